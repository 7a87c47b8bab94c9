/*
 * Runs every menu-side screen of the noughts-and-crosses game: the main list, confirmation and
 * about messages, high scores, paged help, match settings, letter-grid name entry and a timed
 * splash. showMenu(id) is the entry point for each screen. It fills items and the two soft
 * commands, picks a tint for the shared gradient layer, keeps the requested id in menuId and the
 * drawing mode in screenState, and marks the layout dirty. paint, handleKey and onPointerPressed
 * switch on screenState, while handleCommand switches on menuId, because requests 2, 3, 4, 6 and 9
 * all share the message mode 11. Names, match options and sound are read from and written to
 * game.settings, and game-flow actions are passed to the TicTacToeScreen held in game.
 */
package com.renvovia.noughts;

import com.renvovia.engine.BaseScreen;
import com.renvovia.engine.BitmapFont;
import com.renvovia.engine.EngineMidlet;
import com.renvovia.engine.FixedMath;
import com.renvovia.engine.GradientBackground;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * One screen object changes mode in place, so selectedIndex, settingRow and helpPage carry over
 * from one showMenu call to the next unless a case resets them.
 */
public final class MenuScreen extends BaseScreen {

    // ---- state ----
    public int screenState = 1;
    /**
     * Id last passed to showMenu, kept even when screenState is switched to the shared message
     * mode 11; handleCommand uses it to decide what Yes, No or Back mean. Starts at 1, the main
     * menu.
     */
    public int menuId = 1;
    /**
     * Set by every showMenu call and cleared by the first paint that recomputes drawX, drawY,
     * itemX and itemTop; onPointerPressed reads itemTop as that paint last cached it.
     */
    protected boolean layoutDirty;

    // ---- game reference ----
    protected TicTacToeScreen game;

    // ---- list menu data ----
    protected int selectedIndex;
    /**
     * Rows of the current screen, replaced by a new array on each showMenu call; a null entry is a
     * hidden row. On message, help, settings, name and score screens index 0 is a title drawn
     * apart from the rest, while on the main menu and splash every index is a row.
     */
    protected String[] items = null;
    /**
     * These label arrays hold the exact String objects that are placed into items, so the toggles
     * can recognise the current choice with == instead of equals.
     */
    protected String[] soundLabels = new String[2];
    protected String[] modeLabels = new String[2];
    /**
     * Index 3 is a second wording for firstPlayer 2 that is used only against the computer (see
     * updateLabels).
     */
    protected String[] firstPlayerLabels = new String[4];
    protected String[] skillLabels = new String[3];
    protected String[] networkLabels = new String[2];
    /**
     * Text drawn before a player name: the settings prefix on screen 8, replaced by the name-entry
     * prefix while screen 10 is shown.
     */
    protected String namePrefix;

    // ---- menu gradient ----
    protected int highlightRed = -1;
    /**
     * Colour components for the current screen, passed to the gradient layer and used to fill the
     * boxes; each case in showMenu replaces the -1 starting values.
     */
    protected int highlightGreen = -1;
    protected int highlightBlue = -1;

    // ---- help page ----
    protected int helpPage;

    // ---- layout ----
    protected int drawX;
    /**
     * Top-left of the screen's title or logo, recomputed whenever layoutDirty is set.
     */
    protected int drawY;

    // ---- settings menu ----
    protected int settingRow;

    // ---- timer ----
    protected long timeoutMillis = 5000L;
    /**
     * Milliseconds spent on the splash (state 16); zeroed by showMenu(16) and compared with
     * timeoutMillis in tickTimer.
     */
    protected long elapsedMillis;

    // ---- name entry ----
    protected StringBuffer nameBuffer = new StringBuffer();
    /**
     * Selected cell of the name-entry grid: cells 0-25 are the letters 'A' to 'Z' (appended as
     * letterIndex + 65), and cell 26 is the delete key.
     */
    protected int letterIndex;
    /**
     * itemX and itemTop are the left edge of the text column and the y of the first row. The paint
     * methods cache them, and onPointerPressed reuses them as the origin of its tap grids.
     */
    protected int itemX;
    protected int itemTop;

    /**
     * Takes the game screen from the midlet and keeps the currently shown screen as gameView,
     * which is later used for screen size, key-to-action mapping and sound. Help starts at page 0
     * and the cursor starts on row 0.
     */
    public MenuScreen(XnOMidlet midlet) {
        super(midlet);
        this.game = midlet.game;
        this.gameView = midlet.getCurrentScreen();
        this.selectedIndex = 0;
        this.helpPage = 0;
    }

    // ========================================================================
    // Game flow
    // ========================================================================

    private void stopMusic() {
        gameView.stopSound();
    }

    /**
     * Leaves the menu for the game in progress, stopping menu music before control passes to
     * game.onContinue.
     */
    private void continueGame() {
        stopMusic();
        game.onContinue();
    }

    /**
     * Follows the same order as continueGame: stop the menu music, then ask the game for a fresh
     * match.
     */
    private void startNewGame() {
        stopMusic();
        game.startNewGame();
    }

    /**
     * True when there is something to resume: either a stored game that is not a network match, or
     * a board whose getState() is anything other than 100. It decides whether the main menu shows
     * its second row and whether the first row asks for confirmation before starting.
     */
    private boolean hasSavedGame() {
        return (game.storage.hasSaved && game.settings.network == 0)
            || game.board.getState() != 100;
    }

    // ========================================================================
    // Menu creation & state
    // ========================================================================

    public final synchronized void showMenu(int screen) {
        // Both soft commands are cleared first, so a screen that sets one or none never inherits a
        // label from the previous screen. syncSettings runs before the switch because updateLabels
        // in case 8 reads the names it copies.
        commands[0] = null;
        commands[1] = null;
        menuId = screen;
        syncSettings();

        switch (screen) {
            case 1: // main menu
                // The main menu has seven fixed slots. activateSelection switches on the slot
                // index, so rows must keep their positions even when one of them is null.
                items = new String[7];
                items[0] = midlet.getString("MNU01");
                // The continue slot is null when hasSavedGame is false; paintMainMenu leaves a gap
                // for it, and the cursor keys step over it.
                if (hasSavedGame())
                    items[1] = midlet.getString("MNU02");
                else
                    items[1] = null;
                items[2] = midlet.getString("MNU03");
                items[3] = midlet.getString("MNU04");
                items[5] = midlet.getString("MNU07"); // about
                items[6] = midlet.getString("MNU08"); // exit
                highlightRed = 243; highlightGreen = 168; highlightBlue = 166;

                // Slot 4 shows whichever of these two label objects matches the current sound
                // setting; activateSelection later compares items[4] by reference against these
                // same objects.
                soundLabels[0] = midlet.getString("MNU05"); // sound on
                soundLabels[1] = midlet.getString("MNU06"); // sound off
                if (game.settings.isSound())
                    items[4] = soundLabels[0];
                else
                    items[4] = soundLabels[1];

                // Returning to the main menu puts help back on its first page and the settings
                // cursor on the player-one name row.
                helpPage = 0;
                settingRow = 1;
                // Music is started only if sound is on and the player is not already running, so
                // coming back to the main menu does not restart the tune.
                if (game.settings.isSound()) {
                    if (!gameView.isPlayerStarted())
                        gameView.playSound(game.musicFiles[0], "audio/midi", -1);
                }
                break;

            // Screen 6 reuses the exit prompt text but keeps menuId 6, so in handleCommand No
            // resumes the game through continueGame instead of returning to the main menu.
            case 6:
                menuId = 6;
            case 2: // confirm exit
                // Exit confirmation (2) and the in-game quit prompt (6) share this content: a
                // title plus three lines, with No on the left soft key and Yes on the right.
                items = new String[4];
                items[0] = midlet.getString("XIT00");
                items[1] = midlet.getString("XIT01");
                items[2] = midlet.getString("XIT02");
                items[3] = midlet.getString("XIT03");
                commands[0] = cmdNo;
                commands[1] = cmdYes;
                // screen becomes 11 only for screenState, so paint uses the shared message layout,
                // while menuId keeps the original id for handleCommand.
                screen = 11;
                highlightRed = 143; highlightGreen = 227; highlightBlue = 143;
                break;

            case 3: // about
                items = new String[8];
                items[0] = midlet.getString("ABT00");
                items[1] = midlet.getString("ABT01");
                // The version line is built at runtime from the midlet rather than read as a
                // resource string.
                items[2] = "version: " + midlet.getVersion();
                items[3] = midlet.getString("ABT02");
                items[4] = midlet.getString("ABT03");
                items[5] = midlet.getString("ABT04");
                items[6] = midlet.getString("ABT05");
                items[7] = midlet.getString("ABT06");
                commands[0] = cmdBack;
                screen = 11;
                highlightRed = 193; highlightGreen = 186; highlightBlue = 233;
                break;

            case 4: // confirm new game
                // On the new-game confirmation, Yes goes on to settings (screen 8) and No returns
                // to the main menu (see handleCommand).
                items = new String[5];
                items[0] = midlet.getString("NEW00");
                items[1] = midlet.getString("NEW01");
                items[2] = midlet.getString("NEW02");
                items[3] = midlet.getString("NEW03");
                items[4] = midlet.getString("NEW04");
                commands[0] = cmdNo;
                commands[1] = cmdYes;
                screen = 11;
                highlightRed = 143; highlightGreen = 227; highlightBlue = 143;
                break;

            case 5: // high scores
                items = new String[6];
                items[0] = midlet.getString("SCR00");
                // Player rows take their names straight from game.settings. Against the computer
                // (players 0), the second row shows computerKey instead of player2Name.
                items[1] = midlet.getString("SCRP1") + " - " + game.settings.player1Name;
                if (game.settings.players == 0)
                    items[2] = midlet.getString("SCRP2") + " - " + game.computerKey;
                else
                    items[2] = midlet.getString("SCRP2") + " - " + game.settings.player2Name;
                // Slots 3 to 5 are column headings. paintHighScores draws slot 3 at the left, slot
                // 4 centred and slot 5 at the right, with each player's figures under them.
                items[3] = midlet.getString("SCRWI");
                items[4] = midlet.getString("SCRTI");
                items[5] = midlet.getString("SCRLO");
                // High scores keeps its own state 5 instead of 11, because paintHighScores has a
                // two-block layout.
                commands[0] = cmdBack;
                highlightRed = 255; highlightGreen = 241; highlightBlue = 175;
                break;

            case 7: // help
                // Slot 0 is the heading and slots 1-8 are the body of page helpPage. Pages 0 to 3
                // set Next; page 4 leaves commands[1] null, so paging stops there.
                items = new String[9];
                items[0] = midlet.getString("HLP00");
                if (helpPage == 0) {
                    items[1] = midlet.getString("HLP01");
                    items[2] = midlet.getString("HLP02");
                    items[3] = midlet.getString("HLP03");
                    items[4] = midlet.getString("HLP04");
                    items[5] = midlet.getString("HLP05");
                    items[6] = midlet.getString("HLP06");
                    items[7] = midlet.getString("HLP07");
                    items[8] = midlet.getString("HLP08");
                    commands[1] = cmdNext;
                } else if (helpPage == 1) {
                    items[1] = midlet.getString("HLP11");
                    items[2] = midlet.getString("HLP12");
                    items[3] = midlet.getString("HLP13");
                    items[4] = midlet.getString("HLP14");
                    items[5] = midlet.getString("HLP15");
                    items[6] = midlet.getString("HLP16");
                    items[7] = midlet.getString("HLP17");
                    items[8] = midlet.getString("HLP18");
                    commands[1] = cmdNext;
                } else if (helpPage == 2) {
                    items[1] = midlet.getString("HLP21");
                    items[2] = midlet.getString("HLP22");
                    items[3] = midlet.getString("HLP23");
                    items[4] = midlet.getString("HLP24");
                    items[5] = midlet.getString("HLP25");
                    items[6] = midlet.getString("HLP26");
                    items[7] = midlet.getString("HLP27");
                    items[8] = midlet.getString("HLP28");
                    commands[1] = cmdNext;
                } else if (helpPage == 3) {
                    items[1] = midlet.getString("HLP31");
                    items[2] = midlet.getString("HLP32");
                    items[3] = midlet.getString("HLP33");
                    items[4] = midlet.getString("HLP34");
                    items[5] = midlet.getString("HLP35");
                    items[6] = midlet.getString("HLP36");
                    items[7] = midlet.getString("HLP37");
                    items[8] = midlet.getString("HLP38");
                    commands[1] = cmdNext;
                } else if (helpPage == 4) {
                    items[1] = midlet.getString("HLP41");
                    items[2] = midlet.getString("HLP42");
                    items[3] = midlet.getString("HLP43");
                    items[4] = midlet.getString("HLP44");
                    items[5] = midlet.getString("HLP45");
                    items[6] = midlet.getString("HLP46");
                    items[7] = midlet.getString("HLP47");
                    items[8] = midlet.getString("HLP48");
                }
                // Menu sits on the left of every help page; handleCommand answers it with
                // showMenu(1), which also resets helpPage.
                commands[0] = cmdMenu;
                highlightRed = 255; highlightGreen = 161; highlightBlue = 181;
                break;

            case 8: // settings
                // Settings slots are: 0 title, 1 player-one name, 2 mode, 3 network, 4 player-two
                // name, 5 skill and 6 first player. updateLabels fills slots 1-6 and nulls the
                // ones that do not apply.
                items = new String[7];
                items[0] = midlet.getString("NEW10");
                // namePrefix is reloaded here on every entry, so coming back from name entry,
                // which replaces it, brings back the settings prefix.
                namePrefix = midlet.getString("NEW11");
                modeLabels[0] = midlet.getString("NEW12");
                modeLabels[1] = midlet.getString("NEW13");
                skillLabels[0] = midlet.getString("NEW14");
                skillLabels[1] = midlet.getString("NEW15");
                skillLabels[2] = midlet.getString("NEW16");
                firstPlayerLabels[0] = midlet.getString("NEW17");
                firstPlayerLabels[1] = midlet.getString("NEW18");
                firstPlayerLabels[2] = midlet.getString("NEW19");
                firstPlayerLabels[3] = midlet.getString("NEW20");
                networkLabels[0] = midlet.getString("NEW21");
                networkLabels[1] = midlet.getString("NEW22");
                commands[0] = cmdMenu;
                commands[1] = cmdPlay;
                highlightRed = 13; highlightGreen = 192; highlightBlue = 192;

                // restoreState runs before updateLabels, so the labels are built from whatever
                // game.settings holds after it.
                game.restoreState();
                updateLabels();
                break;

            case 9: // sound toggle
                // A Yes/No question about sound; handleCommand stores the answer, then shows the
                // main menu either way.
                items = new String[3];
                items[0] = midlet.getString("SND00");
                items[1] = midlet.getString("SND01");
                items[2] = midlet.getString("SND02");
                commands[0] = cmdNo;
                commands[1] = cmdYes;
                screen = 11;
                highlightRed = 143; highlightGreen = 227; highlightBlue = 143;
                break;

            case 10: // name entry
                // The name-entry prefix is loaded before items is built, because slot 5 starts as
                // that prefix alone and updateNameField rebuilds it after each key.
                namePrefix = midlet.getString("NAM05");
                items = new String[6];
                items[0] = midlet.getString("NAM00");
                items[1] = midlet.getString("NAM01");
                items[2] = midlet.getString("NAM02");
                items[3] = midlet.getString("NAM03");
                items[4] = midlet.getString("NAM04");
                items[5] = namePrefix;
                commands[0] = cmdCancel;
                commands[1] = cmdOk;
                highlightRed = 13; highlightGreen = 192; highlightBlue = 192;
                // Entry always starts empty with the cursor on 'A'; the current name is not
                // preloaded.
                letterIndex = 0;
                nameBuffer.delete(0, nameBuffer.length());
                break;

            case 16:
                // The splash sets no soft commands, and neither handleKey nor onPointerPressed has
                // a case for state 16, so the screen is left through the timer in update.
                items = new String[7];
                items[0] = midlet.getString("ABT07");
                items[1] = midlet.getString("ABT08");
                items[2] = midlet.getString("ABT01");
                items[3] = midlet.getString("ABT09");
                items[4] = midlet.getString("ABT04");
                items[5] = midlet.getString("ABT05");
                items[6] = midlet.getString("ABT06");
                highlightRed = 193; highlightGreen = 186; highlightBlue = 233;
                // The splash clock restarts on every entry.
                elapsedMillis = 0;
                break;
        }

        // Update menu gradient
        GradientBackground bg = (GradientBackground) game.layers[1];
        // Every paint method draws layers[1] first, so the gradient is reconfigured here once per
        // screen change with the new tint, not on each frame. layers[1] must be a
        // GradientBackground or this cast fails.
        bg.configure(gameView.getWidth(), gameView.getHeight(),
            highlightRed, highlightGreen, highlightBlue, TicTacToeScreen.CELL_SCALE);

        // screenState may differ from menuId here (11 for message screens); layoutDirty makes the
        // next paint recompute positions for the new items.
        screenState = screen;
        layoutDirty = true;
    }

    // ========================================================================
    // Settings sync
    // ========================================================================

    private void syncSettings() {
        // Copies the stored names into the game's working fields. Against the computer (players
        // 0), player two is always shown as computerKey, whatever name is stored.
        game.playerOneName = game.settings.player1Name;
        game.playerTwoName = game.settings.player2Name;
        if (game.settings.players == 0)
            game.playerTwoName = game.computerKey;
    }

    private void updateLabels() {
        // Expects items to be the seven-slot settings array from showMenu(8). The setting values
        // index the label arrays directly, so players and network must be 0 or 1, skill 0 to 2 and
        // firstPlayer 0 to 3.
        items[1] = namePrefix + game.playerOneName;
        items[2] = modeLabels[game.settings.players];
        items[6] = firstPlayerLabels[game.settings.firstPlayer];

        // Against the computer, the network and player-two rows are hidden and skill is shown; in
        // a two-player match skill is hidden instead. Hidden rows are null so the cursor skips
        // them.
        if (game.settings.players == 0) {
            items[5] = skillLabels[game.settings.getSkill()];
            items[3] = null;
            items[4] = null;
            // Against the computer, firstPlayer 2 shows firstPlayerLabels[3] instead of
            // firstPlayerLabels[2].
            if (game.settings.firstPlayer == 2)
                items[6] = firstPlayerLabels[3];
        } else {
            items[5] = null;
            items[3] = networkLabels[game.settings.network];
            // The second name row appears only when network is 0; otherwise slot 4 is null.
            if (game.settings.network == 0)
                items[4] = namePrefix + game.playerTwoName;
            else
                items[4] = null;
        }
    }

    // ========================================================================
    // Rendering
    // ========================================================================

    public final synchronized void paint(Graphics g, int w, int h, int flags) {
        // Drawing follows screenState, not menuId; requests 2, 3, 4, 6 and 9 all arrive here as
        // state 11.
        super.paint(g, w, h, flags);
        switch (screenState) {
            case 16: paintSplash(g, w, h, flags); break;
            case 1:  paintMainMenu(g, w, h, flags); break;
            case 11: paintMessage(g, w, h, flags); break;
            case 10: paintNameEntry(g, w, h, flags); break;
            case 8:  paintOptions(g, w, h, flags); break;
            case 5:  paintHighScores(g, w, h, flags); break;
            case 7:  paintHelp(g, w, h, flags); break;
        }
    }

    /**
     * Rows sit at a fixed pitch of two font heights inside a column as wide as the string
     * "Instructions", and positions are cached on the first paint after showMenu. Example with
     * screen height 320, font height 10 and CELL_SCALE 1: lineHeight is 20, seven rows take 140,
     * and itemTop is 5 + (320 - 140) / 2 + 10 = 105.
     */
    private void paintMainMenu(Graphics g, int w, int h, int flags) {
        int lineHeight = game.fonts[0].getHeight() * 2;
        int maxWidth = game.fonts[0].getStringWidth("Instructions");
        int scrWidth = gameView.getWidth();
        int yPos;

        if (layoutDirty) {
            drawX = (scrWidth - game.images[1].getWidth()) / 2;
            drawY = 5 * TicTacToeScreen.CELL_SCALE;
            itemX = (scrWidth - maxWidth) / 2;
            itemTop = drawY + (gameView.getHeight() - items.length * lineHeight) / 2 + lineHeight / 2;
            layoutDirty = false;
        }

        int startY = itemTop;
        int cursorX = 0;

        // The gradient is drawn first and the logo image over it, so both are repainted on every
        // frame.
        game.layers[1].paint(g, w, h, flags);
        g.drawImage(game.images[1], drawX, drawY, flags);

        // Selection highlight
        yPos = startY + lineHeight * selectedIndex;
        // The selected row gets a white band that starts a quarter row above its text, is one row
        // tall, and has black top and bottom edges CELL_SCALE thick. With the numbers above, slot
        // 2 has its text at y 145 and its band spans y 140 to 160.
        g.setColor(0xFFFFFF);
        g.fillRect(cursorX, yPos - lineHeight / 4, gameView.getWidth(), lineHeight);
        g.setColor(0);
        g.fillRect(cursorX, yPos - lineHeight / 4, gameView.getWidth(), TicTacToeScreen.CELL_SCALE);
        g.fillRect(cursorX, yPos - lineHeight / 4 + lineHeight - TicTacToeScreen.CELL_SCALE, gameView.getWidth(), TicTacToeScreen.CELL_SCALE);

        // Menu items
        int drawY2 = startY;
        // Null rows still advance drawY2, so each slot stays at itemTop + index × lineHeight. Both
        // the highlight and the tap grid in onPointerPressed rely on that position.
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                // Each string is centred inside the fixed column, so rows of different widths
                // share one centre line.
                int textX = itemX + (maxWidth - game.fonts[0].getStringWidth(items[i])) / 2;
                game.fonts[0].drawString(g, items[i], textX, drawY2, flags);
            }
            drawY2 += lineHeight;
        }
    }

    /**
     * Draws items[0] centred at the top and the remaining lines centred inside a box filled with
     * the highlight colour, then the soft-command labels at the bottom.
     */
    private void paintMessage(Graphics g, int w, int h, int flags) {
        int brdHeight = game.fonts[0].getHeight() + TicTacToeScreen.CELL_SCALE * 2;
        int scrWidth = gameView.getWidth();
        int scrHeight = gameView.getHeight();

        if (layoutDirty) {
            drawX = (scrWidth - game.fonts[0].getStringWidth(items[0])) / 2;
            drawY = 5 * TicTacToeScreen.CELL_SCALE;
            itemX = (scrWidth - game.fonts[0].getStringWidth(items[1])) / 2;
            // Vertical centring counts only the items.length - 1 lines below the title.
            itemTop = drawY + (scrHeight - (items.length - 1) * brdHeight) / 2;
            layoutDirty = false;
        }

        int startY = itemTop;

        game.layers[1].paint(g, w, h, flags);
        game.fonts[0].drawString(g, items[0], drawX, drawY, flags);

        // Box
        g.setColor(highlightRed, highlightGreen, highlightBlue);
        // The box is items.length rows tall, one more than the lines it holds, and starts half a
        // row above the first line.
        g.fillRect(0, startY - brdHeight / 2, scrWidth, items.length * brdHeight);
        g.setColor(0);
        g.fillRect(0, startY - brdHeight / 2, scrWidth, TicTacToeScreen.CELL_SCALE);
        g.fillRect(0, startY - brdHeight / 2 + items.length * brdHeight - TicTacToeScreen.CELL_SCALE, scrWidth, TicTacToeScreen.CELL_SCALE);

        // Text
        int drawY2 = startY;
        // Unlike the main menu, null lines take no slot here, so the text is packed together.
        for (int i = 1; i < items.length; i++) {
            if (items[i] != null) {
                int textX = (scrWidth - game.fonts[0].getStringWidth(items[i])) / 2;
                game.fonts[0].drawString(g, items[i], textX, drawY2, flags);
                drawY2 += brdHeight;
            }
        }

        // The left command is drawn at x 0 one row above the bottom edge; the right command is
        // drawn flush with the right edge.
        if (commands[0] != null) {
            drawY2 = scrHeight - brdHeight;
            game.fonts[0].drawString(g, commands[0], 0, drawY2, 0);
        }
        if (commands[1] != null) {
            int textX = scrWidth - game.fonts[0].getStringWidth(commands[1]);
            game.fonts[0].drawString(g, commands[1], textX, drawY2, 0);
        }
    }

    /**
     * Uses the same box-and-lines drawing as paintMessage, but items[0] sits inside the box
     * instead of as a title, drawX and drawY are 0, and the block is centred on the whole screen.
     * The box gets one row more than items.length.
     */
    private void paintSplash(Graphics g, int w, int h, int flags) {
        int brdHeight = game.fonts[0].getHeight() + TicTacToeScreen.CELL_SCALE * 2;
        int maxWidth = game.fonts[0].getStringWidth("Noughts+Crosses");
        int scrWidth = gameView.getWidth();
        int scrHeight = gameView.getHeight();

        if (layoutDirty) {
            drawX = 0;
            drawY = 0;
            itemX = (scrWidth - maxWidth) / 2;
            itemTop = drawY + (scrHeight - items.length * brdHeight) / 2;
            layoutDirty = false;
        }

        int startY = itemTop;

        game.layers[1].paint(g, w, h, flags);

        // Box
        g.setColor(highlightRed, highlightGreen, highlightBlue);
        g.fillRect(0, startY - brdHeight / 2, scrWidth, items.length * brdHeight + brdHeight);
        g.setColor(0);
        g.fillRect(0, startY - brdHeight / 2, scrWidth, TicTacToeScreen.CELL_SCALE);
        g.fillRect(0, startY - brdHeight / 2 + items.length * brdHeight + brdHeight - TicTacToeScreen.CELL_SCALE, scrWidth, TicTacToeScreen.CELL_SCALE);

        // Text
        int drawY2 = startY;
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                int textX = (scrWidth - game.fonts[0].getStringWidth(items[i])) / 2;
                game.fonts[0].drawString(g, items[i], textX, drawY2, flags);
                drawY2 += brdHeight;
            }
        }

        if (commands[0] != null) {
            drawY2 = scrHeight - brdHeight;
            game.fonts[0].drawString(g, commands[0], 0, drawY2, 0);
        }
        if (commands[1] != null) {
            int textX = scrWidth - game.fonts[0].getStringWidth(commands[1]);
            game.fonts[0].drawString(g, commands[1], textX, drawY2, 0);
        }
    }

    /**
     * Like paintMessage, but body lines are left-aligned at itemX, the start of a column as wide
     * as "Noughts+Crosses" centred on screen, so every line of a page starts at the same x.
     */
    private void paintHelp(Graphics g, int w, int h, int flags) {
        int brdHeight = game.fonts[0].getHeight() + TicTacToeScreen.CELL_SCALE * 2;
        int maxWidth = game.fonts[0].getStringWidth("Noughts+Crosses");
        int scrWidth = gameView.getWidth();
        int scrHeight = gameView.getHeight();

        if (layoutDirty) {
            drawX = (scrWidth - game.fonts[0].getStringWidth(items[0])) / 2;
            drawY = 5 * TicTacToeScreen.CELL_SCALE;
            itemX = (scrWidth - maxWidth) / 2;
            itemTop = drawY + (scrHeight - (items.length - 1) * brdHeight) / 2;
            layoutDirty = false;
        }

        int startY = itemTop;

        game.layers[1].paint(g, w, h, flags);
        game.fonts[0].drawString(g, items[0], drawX, drawY, flags);

        // Box
        g.setColor(highlightRed, highlightGreen, highlightBlue);
        g.fillRect(0, startY - brdHeight / 2, scrWidth, items.length * brdHeight);
        g.setColor(0);
        g.fillRect(0, startY - brdHeight / 2, scrWidth, TicTacToeScreen.CELL_SCALE);
        g.fillRect(0, startY - brdHeight / 2 + items.length * brdHeight - TicTacToeScreen.CELL_SCALE, scrWidth, TicTacToeScreen.CELL_SCALE);

        // Text
        int textX = itemX;
        int drawY2 = startY;
        for (int i = 1; i < items.length; i++) {
            if (items[i] != null) {
                game.fonts[0].drawString(g, items[i], textX, drawY2, flags);
                drawY2 += brdHeight;
            }
        }

        if (commands[0] != null) {
            drawY2 = scrHeight - brdHeight;
            game.fonts[0].drawString(g, commands[0], 0, drawY2, 0);
        }
        if (commands[1] != null) {
            int cmdX = scrWidth - game.fonts[0].getStringWidth(commands[1]);
            game.fonts[0].drawString(g, commands[1], cmdX, drawY2, 0);
        }
    }

    /**
     * Settings rows use a pitch of two font heights. Unlike message screens, null rows keep their
     * slot, so slot i is always at itemTop + (i - 1) × brdHeight. That fixed mapping lets the
     * highlight use settingRow directly and lets onPointerPressed turn a tap into a row.
     */
    private void paintOptions(Graphics g, int w, int h, int flags) {
        int brdHeight = game.fonts[0].getHeight() * 2;
        int maxWidth = game.fonts[0].getStringWidth("Noughts+Crosses");
        int scrWidth = gameView.getWidth();
        int scrHeight = gameView.getHeight();

        if (layoutDirty) {
            drawX = (scrWidth - game.fonts[0].getStringWidth(items[0])) / 2;
            drawY = 5 * TicTacToeScreen.CELL_SCALE;
            itemX = (scrWidth - maxWidth) / 2;
            itemTop = drawY + (scrHeight - (items.length - 1) * brdHeight) / 2;
            layoutDirty = false;
        }

        int startY = itemTop;

        game.layers[1].paint(g, w, h, flags);
        game.fonts[0].drawString(g, items[0], drawX, drawY, flags);

        // Box
        g.setColor(highlightRed, highlightGreen, highlightBlue);
        // The box is half a row shorter than items.length rows.
        g.fillRect(0, startY - brdHeight / 2, scrWidth, items.length * brdHeight - brdHeight / 2);
        g.setColor(0);
        g.fillRect(0, startY - brdHeight / 2, scrWidth, TicTacToeScreen.CELL_SCALE);
        g.fillRect(0, startY - brdHeight / 2 + items.length * brdHeight - brdHeight / 2 - TicTacToeScreen.CELL_SCALE, scrWidth, TicTacToeScreen.CELL_SCALE);

        // Highlight
        int yPos = startY + brdHeight * (settingRow - 1);
        // The band for settingRow is drawn before the text, so the label is painted over it.
        // Example: settingRow 3 with brdHeight 20 puts the band's top at itemTop + 40 - 5.
        g.setColor(0xFFFFFF);
        g.fillRect(0, yPos - brdHeight / 4, gameView.getWidth(), brdHeight);
        g.setColor(0);
        g.fillRect(0, yPos - brdHeight / 4, gameView.getWidth(), TicTacToeScreen.CELL_SCALE);
        g.fillRect(0, yPos - brdHeight / 4 + brdHeight - TicTacToeScreen.CELL_SCALE, gameView.getWidth(), TicTacToeScreen.CELL_SCALE);

        // Text
        int textX = itemX;
        int drawY2 = startY;
        for (int i = 1; i < items.length; i++) {
            if (items[i] != null)
                game.fonts[0].drawString(g, items[i], textX, drawY2, flags);
            drawY2 += brdHeight;
        }

        // The command labels are lifted brdHeight / 2 + 2·CELL_SCALE from the bottom edge rather
        // than one row.
        int visualOffset = brdHeight / 2 + TicTacToeScreen.CELL_SCALE * 2;
        if (commands[0] != null) {
            drawY2 = scrHeight - visualOffset;
            game.fonts[0].drawString(g, commands[0], 0, drawY2, 0);
        }
        if (commands[1] != null) {
            int cmdX = scrWidth - game.fonts[0].getStringWidth(commands[1]);
            game.fonts[0].drawString(g, commands[1], cmdX, drawY2, 0);
        }
    }

    /**
     * items[1..4] are the letter-grid rows and items[5] is the prefix plus the typed name, all at
     * a pitch of fullHeight, which is the font height plus 2·CELL_SCALE. The first box covers five
     * rows. The second box is two rows tall, starts one row below the first, and holds the name.
     */
    private void paintNameEntry(Graphics g, int w, int h, int flags) {
        int brdHeight = game.fonts[0].getHeight();
        int fullHeight = brdHeight + TicTacToeScreen.CELL_SCALE * 2;
        int maxWidth = game.fonts[0].getStringWidth("Noughts+Crosses");
        int scrWidth = gameView.getWidth();
        int scrHeight = gameView.getHeight();

        if (layoutDirty) {
            drawX = (scrWidth - game.fonts[0].getStringWidth(items[0])) / 2;
            drawY = 5 * TicTacToeScreen.CELL_SCALE;
            itemX = (scrWidth - maxWidth) / 2;
            itemTop = drawY + (scrHeight - (items.length + 1) * fullHeight) / 2;
            layoutDirty = false;
        }

        int startY = itemTop;

        game.layers[1].paint(g, w, h, flags);
        game.fonts[0].drawString(g, items[0], drawX, drawY, flags);

        // Box 1: letter rows
        g.setColor(highlightRed, highlightGreen, highlightBlue);
        int yPos = startY - fullHeight / 2;
        g.fillRect(0, yPos, scrWidth, (items.length - 1) * fullHeight);
        g.setColor(0);
        g.fillRect(0, yPos, scrWidth, TicTacToeScreen.CELL_SCALE);
        yPos += (items.length - 1) * fullHeight - TicTacToeScreen.CELL_SCALE;
        g.fillRect(0, yPos, scrWidth, TicTacToeScreen.CELL_SCALE);

        // Box 2: entered name
        g.setColor(highlightRed, highlightGreen, highlightBlue);
        yPos += fullHeight;
        g.fillRect(0, yPos, scrWidth, 2 * fullHeight);
        g.setColor(0);
        g.fillRect(0, yPos, scrWidth, TicTacToeScreen.CELL_SCALE);
        g.fillRect(0, yPos + 2 * fullHeight - TicTacToeScreen.CELL_SCALE, scrWidth, TicTacToeScreen.CELL_SCALE);

        // Highlight letter (7 letters per row, index 26 is the wide delete key)
        int textX = (scrWidth - game.fonts[0].getStringWidth(items[1])) / 2;
        // Cells are taken as two font heights apart from the left edge of the centred first row,
        // with col = letterIndex % 7 and row = letterIndex / 7. Example: letterIndex 10 is column
        // 3, row 1, so the box starts six font heights right of textX and one fullHeight below
        // startY, each shifted back by CELL_SCALE.
        int highlightX = textX + letterIndex % 7 * game.fonts[0].getHeight() * 2 - TicTacToeScreen.CELL_SCALE;
        int highlightY = startY + letterIndex / 7 * fullHeight - TicTacToeScreen.CELL_SCALE;
        // The colour is still black from the box edges, so the highlight is a black square. The
        // delete key at 26 gets a box three font heights wide instead of one.
        if (letterIndex < 26)
            g.fillRect(highlightX, highlightY, game.fonts[0].getHeight() + TicTacToeScreen.CELL_SCALE * 2, game.fonts[0].getHeight() + TicTacToeScreen.CELL_SCALE * 2);
        else
            g.fillRect(highlightX, highlightY, game.fonts[0].getHeight() * 3 + TicTacToeScreen.CELL_SCALE * 2, game.fonts[0].getHeight() + TicTacToeScreen.CELL_SCALE * 2);

        // Rows
        int drawY2 = startY;
        // Only slots 1-4 are drawn in this loop, and as in paintMessage a null row takes no space.
        for (int i = 1; i < items.length - 1; i++) {
            if (items[i] != null) {
                textX = (scrWidth - game.fonts[0].getStringWidth(items[i])) / 2;
                game.fonts[0].drawString(g, items[i], textX, drawY2, flags);
                drawY2 += fullHeight;
            }
        }
        textX = itemX;
        // The name line is drawn two rows below the last grid row, inside the second box.
        drawY2 += fullHeight * 2;
        game.fonts[0].drawString(g, items[5], textX, drawY2, flags);

        if (commands[0] != null) {
            drawY2 = scrHeight - fullHeight;
            game.fonts[0].drawString(g, commands[0], 0, drawY2, 0);
        }
        if (commands[1] != null) {
            textX = scrWidth - game.fonts[0].getStringWidth(commands[1]);
            game.fonts[0].drawString(g, commands[1], textX, drawY2, 0);
        }
    }

    /**
     * Draws two four-row boxes, one per player. Each holds a name row, a heading row (items[3]
     * left, items[4] centred, items[5] right) and a row of figures centred under their headings.
     * The layout is centred for eight rows of fullHeight.
     */
    private void paintHighScores(Graphics g, int w, int h, int flags) {
        int brdHeight = game.fonts[0].getHeight();
        int fullHeight = brdHeight + TicTacToeScreen.CELL_SCALE * 2;
        int scrWidth = gameView.getWidth();
        int scrHeight = gameView.getHeight();

        if (layoutDirty) {
            drawX = (scrWidth - game.fonts[0].getStringWidth(items[0])) / 2;
            drawY = 5 * TicTacToeScreen.CELL_SCALE;
            itemX = 0;
            itemTop = drawY + (scrHeight - 8 * fullHeight) / 2;
            layoutDirty = false;
        }

        game.layers[1].paint(g, w, h, flags);
        game.fonts[0].drawString(g, items[0], drawX, drawY, flags);

        BitmapFont font = game.fonts[0];
        int startY = itemTop;

        // Boxes
        int boxX = itemX;
        int boxY = startY - fullHeight / 2;
        g.setColor(highlightRed, highlightGreen, highlightBlue);
        g.fillRect(boxX, boxY, scrWidth, fullHeight * 3 + fullHeight);
        g.setColor(0);
        g.fillRect(boxX, boxY, scrWidth, TicTacToeScreen.CELL_SCALE);
        boxY += fullHeight * 3 + fullHeight - TicTacToeScreen.CELL_SCALE;
        g.fillRect(boxX, boxY, scrWidth, TicTacToeScreen.CELL_SCALE);

        boxY += fullHeight;
        g.setColor(highlightRed, highlightGreen, highlightBlue);
        g.fillRect(boxX, boxY, scrWidth, fullHeight * 3 + fullHeight);
        g.setColor(0);
        g.fillRect(boxX, boxY, scrWidth, TicTacToeScreen.CELL_SCALE);
        g.fillRect(boxX, boxY + fullHeight * 3 + fullHeight - TicTacToeScreen.CELL_SCALE, scrWidth, TicTacToeScreen.CELL_SCALE);

        // Player 1
        EngineMidlet.drawText(g, items[1], itemX, startY, 0, font);
        boxY = startY + fullHeight;
        EngineMidlet.drawText(g, items[3], 0, boxY, 0, font);
        // Figures under the left heading are centred within that heading's width measured from x
        // 0; those under the right heading are centred from that heading's left edge.
        boxX = (EngineMidlet.getTextWidth(items[3], font) - EngineMidlet.getTextWidth(game.playerOneWinsText, font)) / 2;
        EngineMidlet.drawText(g, game.playerOneWinsText, boxX, boxY + fullHeight, 0, font);
        boxX = scrWidth - EngineMidlet.getTextWidth(items[5], font);
        EngineMidlet.drawText(g, items[5], boxX, boxY, 0, font);
        boxX += (EngineMidlet.getTextWidth(items[5], font) - EngineMidlet.getTextWidth(game.playerOneLossesText, font)) / 2;
        EngineMidlet.drawText(g, game.playerOneLossesText, boxX, boxY + fullHeight, 0, font);
        boxX = (scrWidth - EngineMidlet.getTextWidth(items[4], font)) / 2;
        EngineMidlet.drawText(g, items[4], boxX, boxY, 0, font);
        boxX = (scrWidth - EngineMidlet.getTextWidth(game.tiesText, font)) / 2;
        EngineMidlet.drawText(g, game.tiesText, boxX, boxY + fullHeight, 0, font);

        // Player 2
        boxY += fullHeight * 4;
        // The second block starts four rows below the first block's heading row and repeats the
        // same three columns with player two's figures.
        EngineMidlet.drawText(g, items[2], 0, boxY, 0, font);
        boxY += fullHeight;
        EngineMidlet.drawText(g, items[3], 0, boxY, 0, font);
        boxX = (EngineMidlet.getTextWidth(items[3], font) - EngineMidlet.getTextWidth(game.playerTwoWinsText, font)) / 2;
        EngineMidlet.drawText(g, game.playerTwoWinsText, boxX, boxY + fullHeight, 0, font);
        boxX = scrWidth - EngineMidlet.getTextWidth(items[5], font);
        EngineMidlet.drawText(g, items[5], boxX, boxY, 0, font);
        boxX += (EngineMidlet.getTextWidth(items[5], font) - EngineMidlet.getTextWidth(game.playerTwoLossesText, font)) / 2;
        EngineMidlet.drawText(g, game.playerTwoLossesText, boxX, boxY + fullHeight, 0, font);
        boxX = (scrWidth - EngineMidlet.getTextWidth(items[4], font)) / 2;
        EngineMidlet.drawText(g, items[4], boxX, boxY, 0, font);
        boxX = (scrWidth - EngineMidlet.getTextWidth(game.tiesText, font)) / 2;
        // The shared tiesText is reused for player two, placed on the figures row after boxY has
        // moved down one row.
        boxY += fullHeight;
        EngineMidlet.drawText(g, game.tiesText, boxX, boxY, 0, font);

        if (commands[0] != null) {
            boxY = scrHeight - fullHeight;
            game.fonts[0].drawString(g, commands[0], 0, boxY, 0);
        }
        if (commands[1] != null) {
            boxX = scrWidth - game.fonts[0].getStringWidth(commands[1]);
            game.fonts[0].drawString(g, commands[1], boxX, boxY, 0);
        }
    }

    // ========================================================================
    // Update & Input
    // ========================================================================

    public final void update(long elapsed) {
        super.update(elapsed);

        // Only the splash uses per-frame time; the other states change only on input.
        switch (screenState) {
            case 1:
                // no continuous update for list menu
                break;

            case 16:
                tickTimer(elapsed);
                break;
        }
    }

    /**
     * Adds each frame's elapsed time and calls game.onHide once the total passes timeoutMillis.
     * Example: with 40 ms ticks, 125 ticks reach exactly 5000, which is not greater, so the call
     * first comes on tick 126 at 5040.
     */
    private void tickTimer(long elapsed) {
        elapsedMillis += elapsed;
        if (elapsedMillis > timeoutMillis)
            game.onHide();
    }

    /**
     * Only the main menu, settings and name entry take direct keys; the other states respond only
     * through onCommand.
     */
    protected final void handleKey(int keyCode) {
        super.handleKey(keyCode);

        switch (screenState) {
            case 1:
                handleMenuKey(keyCode);
                break;
            case 8:
                handleSettingsKey(keyCode);
                break;
            case 10:
                handleNameKey(keyCode);
                break;
        }
    }

    // ---- List menu input ----

    private void handleMenuKey(int keyCode) {
        // The keypad digits 2, 8, 4, 6 and 5 act as up, down, left, right and fire alongside the
        // game actions.
        if (gameView.getGameAction(keyCode) == GameCanvas.UP || keyCode == GameCanvas.KEY_NUM2) {
            // The cursor moves one row and keeps moving while it lands on a null row, but stops at
            // the ends. Example: with slot 1 null, Down from 0 ends at 2 and Up from 2 ends at 0.
            if (selectedIndex > 0) {
                selectedIndex--;
                while (selectedIndex > 0 && items[selectedIndex] == null)
                    selectedIndex--;
            }
        } else if (gameView.getGameAction(keyCode) == GameCanvas.DOWN || keyCode == GameCanvas.KEY_NUM8) {
            if (selectedIndex < items.length - 1) {
                selectedIndex++;
                while (selectedIndex < items.length - 1 && items[selectedIndex] == null)
                    selectedIndex++;
            }
        } else if (gameView.getGameAction(keyCode) == GameCanvas.FIRE || keyCode == GameCanvas.KEY_NUM5) {
            activateSelection();
        }
    }

    /**
     * Acts on the slot index, not on the label, so slot order here must match showMenu(1). New
     * game (slot 0) goes through the confirmation screen 4 only when hasSavedGame is true;
     * otherwise it goes straight to settings.
     */
    private void activateSelection() {
        switch (selectedIndex) {
            case 0:
                if (hasSavedGame())
                    showMenu(4);
                else
                    showMenu(8);
                break;

            case 1:
                continueGame();
                break;

            case 2:
                showMenu(5);
                break;

            case 3:
                showMenu(7);
                break;

            case 4:
                // The sound row toggles in place without rebuilding the menu. The == test works
                // because items[4] was set from the soundLabels objects themselves.
                if (items[4] == soundLabels[0]) {
                    items[4] = soundLabels[1];
                    game.settings.setSound(false);
                    gameView.stopSound();
                } else {
                    items[4] = soundLabels[0];
                    game.settings.setSound(true);
                    gameView.playSound(game.musicFiles[0], "audio/midi", -1);
                }
                break;

            case 5:
                showMenu(3);
                break;

            case 6:
                showMenu(2);
                break;
        }
    }

    // ---- Settings input ----

    private void handleSettingsKey(int keyCode) {
        // settingRow indexes items directly and stays within 1 to items.length - 1, so the title
        // in slot 0 can never be selected. Null rows are stepped over as on the main menu.
        if (gameView.getGameAction(keyCode) == GameCanvas.UP || keyCode == GameCanvas.KEY_NUM2) {
            if (settingRow > 1) {
                settingRow--;
                while (settingRow > 1 && items[settingRow] == null)
                    settingRow--;
            }
        } else if (gameView.getGameAction(keyCode) == GameCanvas.DOWN || keyCode == GameCanvas.KEY_NUM8) {
            if (settingRow < items.length - 1) {
                settingRow++;
                while (settingRow < items.length - 1 && items[settingRow] == null)
                    settingRow++;
            }
        } else if (gameView.getGameAction(keyCode) == GameCanvas.FIRE || keyCode == GameCanvas.KEY_NUM5) {
            activateSetting();
        }
    }

    /**
     * Rows are counted from 0 here (settingRow - 1). Rows 0 and 3 are the two name rows; they open
     * name entry and leave settingRow set, so handleCommand knows which name to store. Every other
     * row changes its own setting, then syncSettings and updateLabels refresh the labels in place.
     */
    private void activateSetting() {
        switch (settingRow - 1) {
            case 0:
            case 3:
                showMenu(10);
                break;

            case 1:
                // The shown label tells the current mode: label 0 (players 0) switches to 1, and
                // label 1 switches back to 0.
                if (items[2] == modeLabels[0])
                    game.settings.setPlayers(1);
                else if (items[2] == modeLabels[1])
                    game.settings.setPlayers(0);
                syncSettings();
                updateLabels();
                break;

            // The network row only refreshes the labels; network itself is not changed here.
            case 2:
                syncSettings();
                updateLabels();
                break;

            case 4:
                // items[5] shows skillLabels[getSkill()], so each press cycles skill 0 → 1 → 2 →
                // 0.
                if (items[5] == skillLabels[0])
                    game.settings.setSkill(1);
                else if (items[5] == skillLabels[1])
                    game.settings.setSkill(2);
                else if (items[5] == skillLabels[2])
                    game.settings.setSkill(0);
                syncSettings();
                updateLabels();
                break;

            case 5:
                // Cycles firstPlayer through 0, 1, 2 and back to 0. Label 3, shown for firstPlayer
                // 2 against the computer, also leads back to 0.
                if (items[6] == firstPlayerLabels[0])
                    game.settings.setFirstPlayer(1);
                else if (items[6] == firstPlayerLabels[1])
                    game.settings.setFirstPlayer(2);
                else if (items[6] == firstPlayerLabels[2])
                    game.settings.setFirstPlayer(0);
                else if (items[6] == firstPlayerLabels[3])
                    game.settings.setFirstPlayer(0);
                syncSettings();
                updateLabels();
                break;
        }
    }

    // ---- Name entry input ----

    private void handleNameKey(int keyCode) {
        // The grid is seven cells wide with cells 0-26. Up and Down move by 7 and do nothing at
        // the top or bottom edge, while Left and Right wrap between 0 and 26.
        if (gameView.getGameAction(keyCode) == GameCanvas.UP || keyCode == GameCanvas.KEY_NUM2) {
            if (letterIndex >= 7)
                letterIndex -= 7;
        } else if (gameView.getGameAction(keyCode) == GameCanvas.DOWN || keyCode == GameCanvas.KEY_NUM8) {
            if (letterIndex < 21) {
                letterIndex += 7;
                // Cell 27 does not exist, so Down from 20 stays at 20. Down from 19 reaches the
                // delete key 26, and Up from 26 returns to 19.
                if (letterIndex == 27)
                    letterIndex = 20;
            }
        } else if (gameView.getGameAction(keyCode) == GameCanvas.LEFT || keyCode == GameCanvas.KEY_NUM4) {
            // Left from the first cell wraps to the delete key, and Right from the delete key
            // wraps back to 'A'.
            if (letterIndex > 0)
                letterIndex--;
            else
                letterIndex = 26;
        } else if (gameView.getGameAction(keyCode) == GameCanvas.RIGHT || keyCode == GameCanvas.KEY_NUM6) {
            if (letterIndex < 26)
                letterIndex++;
            else
                letterIndex = 0;
        } else if (gameView.getGameAction(keyCode) == GameCanvas.FIRE || keyCode == GameCanvas.KEY_NUM5) {
            updateNameField();
        }
    }

    /**
     * Cell 26 removes the last character if there is one. Any other cell appends letterIndex + 65
     * (0 gives 'A', 25 gives 'Z') while the name is under five characters; after that, letters are
     * ignored. Slot 5 is rebuilt after every press.
     */
    private void updateNameField() {
        switch (letterIndex) {
            case 26:
                if (nameBuffer.length() > 0)
                    nameBuffer.deleteCharAt(nameBuffer.length() - 1);
                break;

            default:
                if (nameBuffer.length() < 5)
                    nameBuffer.append((char) (letterIndex + 65));
                break;
        }
        items[5] = namePrefix + nameBuffer;
    }

    /**
     * Soft commands are ignored on the main menu, for which showMenu(1) sets none; every other
     * state passes them to handleCommand.
     */
    protected final synchronized void onCommand(String cmd) {
        super.onCommand(cmd);

        switch (screenState) {
            case 1:
                // no menu command handling for list menu
                break;
            default:
                handleCommand(cmd);
                break;
        }
    }

    /**
     * Menu and Exit are checked first because they mean the same on every screen. The other
     * commands take their meaning from menuId, so within the shared state 11 No returns to the
     * main menu on exit (2) but resumes play on the quit prompt (6).
     */
    private void handleCommand(String cmd) {
        if (cmd == cmdMenu) {
            showMenu(1);
            return;
        }
        if (cmd == cmdExit) {
            game.onHide();
            return;
        }

        if (menuId == 2) {
            if (cmd == cmdNo) showMenu(1);
            else if (cmd == cmdYes) game.onHide();
        } else if (menuId == 6) {
            // On the in-game quit prompt, No resumes through continueGame, which also stops the
            // menu music.
            if (cmd == cmdNo) {
                continueGame();
            } else if (cmd == cmdYes) {
                game.onHide();
            }
        } else if (menuId == 4) {
            if (cmd == cmdNo) showMenu(1);
            else if (cmd == cmdYes) showMenu(8);
        } else if (menuId == 5 || menuId == 3) {
            if (cmd == cmdBack) showMenu(1);
        } else if (menuId == 7) {
            // helpPage is incremented before showMenu(7) reads it to pick the page text.
            if (cmd == cmdNext) {
                helpPage++;
                showMenu(7);
            }
        } else if (menuId == 8) {
            if (cmd == cmdPlay) {
                // Play starts a match only against the computer or when network is 0; otherwise
                // the settings screen stays as it is.
                if (game.settings.players == 0
                    || game.settings.network == 0)
                    startNewGame();
            }
        } else if (menuId == 9) {
            // Any command on the sound prompt returns to the main menu, but only Yes and No change
            // the setting.
            if (cmd == cmdNo) game.settings.setSound(false);
            else if (cmd == cmdYes) game.settings.setSound(true);
            showMenu(1);
        } else if (menuId == 10) {
            // Cancel falls through to showMenu(8) without saving. OK stores the typed name for the
            // row that opened entry: settingRow 1 for player one, 4 for player two. Any other
            // command returns without leaving entry.
            if (cmd == cmdCancel) {
                // discard changes
            } else if (cmd == cmdOk) {
                // save the name
                if (settingRow == 1) {
                    // A buffer that is empty after trim stores the default player1Key instead of a
                    // blank name.
                    if (nameBuffer.toString().trim().equals(""))
                        game.settings.setPlayer1Name(game.player1Key);
                    else
                        game.settings.setPlayer1Name(nameBuffer.toString());
                } else if (settingRow == 4) {
                    if (nameBuffer.toString().trim().equals(""))
                        game.settings.setPlayer2Name(game.player2Key);
                    else
                        game.settings.setPlayer2Name(nameBuffer.toString());
                }
            } else {
                return;
            }
            // showMenu(8) rebuilds the settings labels, so a new name appears at once.
            showMenu(8);
        }
    }

    // ========================================================================
    // Touch
    // ========================================================================

    public final void onPointerPressed(int x, int y) {
        // Taps are first checked against the two soft-command areas, and a match skips everything
        // below. Otherwise the tap is mapped onto the rows of states 1, 8 or 10, using itemTop as
        // last cached by paint. A line is printed to standard output on each press.
        System.out.println("MENU_SCREEN");

        BitmapFont font = game.fonts[0];
        int margin = TicTacToeScreen.CELL_SCALE * 2;
        int sp = margin * 2;

        // Command bar hit targets
        if (commands[0] != null) {
            int x1 = 0;
            int y1 = gameView.getHeight() - (EngineMidlet.getFontHeight(font) + margin) - margin;
            int x2 = x1 + EngineMidlet.getTextWidth(commands[0], font) + sp;
            int y2 = gameView.getHeight();
            // The left command's target runs from x 0 to its text width plus 4·CELL_SCALE, and up
            // from the bottom by font height plus 4·CELL_SCALE. With font height 10 and CELL_SCALE
            // 1 that is the bottom 14 pixels.
            if (x <= x2 && x >= x1 && y <= y2 && y >= y1) {
                onCommand(commands[0]);
                return;
            }
        }

        // The right command's area runs from 2·CELL_SCALE left of its text to the right edge, at
        // the same height as the left command's area.
        if (commands[1] != null) {
            int x1 = gameView.getWidth() - EngineMidlet.getTextWidth(commands[1], font) - margin;
            int y1 = gameView.getHeight() - (EngineMidlet.getFontHeight(font) + margin) - margin;
            int x2 = gameView.getWidth();
            int y2 = gameView.getHeight();
            if (x <= x2 && x >= x1 && y <= y2 && y >= y1) {
                onCommand(commands[1]);
                return;
            }
        }

        // Menu item hit targets
        switch (screenState) {
            case 1: {
                // Row pitch for the tap grid: two font heights, as the rows are drawn. The tapped
                // row is (y - itemTop) divided by it, truncated.
                int stepFixed = FixedMath.divide(game.fonts[0].getHeight() * 2, 1);
                int spacing = FixedMath.toInt(stepFixed);
                int x1 = 0;
                int y1 = itemTop;
                int x2 = gameView.getWidth();
                // y2 is exclusive, so the computed row is always a valid index. Example with
                // itemTop 105 and spacing 20: a tap at y 150 gives (150 - 105) / 20 = 2, the
                // high-score slot.
                int y2 = y1 + items.length * spacing;

                if (x <= x2 && x >= x1 && y < y2 && y >= y1) {
                    int rowFixed = FixedMath.divideFixed(FixedMath.divide(y - y1, 1), stepFixed);
                    int itemIndex = FixedMath.toInt(rowFixed);
                    // A tap on the hidden continue slot does nothing; any other row is selected
                    // and run as if fire had been pressed.
                    if (itemIndex > -1 && items[itemIndex] != null) {
                        selectedIndex = itemIndex;
                        activateSelection();
                    }
                }
                break;
            }
            case 8: {
                int stepFixed = FixedMath.divide(game.fonts[0].getHeight() * 2, 1);
                int spacing = FixedMath.toInt(stepFixed);
                int x1 = 0;
                int y1 = itemTop;
                int x2 = gameView.getWidth();
                // The grid covers slots 1-6 only, so the title cannot be tapped, and row r maps to
                // settingRow r + 1. Example with spacing 20: a tap 45 pixels below itemTop is row
                // 2, which is settingRow 3, the network row, and it acts only when that row is
                // shown.
                int y2 = y1 + (items.length - 1) * spacing;

                if (x <= x2 && x >= x1 && y < y2 && y >= y1) {
                    int rowFixed = FixedMath.divideFixed(FixedMath.divide(y - y1, 1), stepFixed);
                    int rowIndex = FixedMath.toInt(rowFixed);
                    if (rowIndex > -1 && items[rowIndex + 1] != null) {
                        settingRow = rowIndex + 1;
                        activateSetting();
                    }
                }
                break;
            }
            case 10: {
                // Rows are fullHeight apart and columns are one seventh of the first grid row's
                // text width. Example with a 140-pixel row and fullHeight 12: a tap 65 pixels
                // right of x1 and 30 below itemTop gives column 3, row 2, so letter 17, which
                // appends 'R'.
                int stepFixed = FixedMath.divide(game.fonts[0].getHeight() + 2 * TicTacToeScreen.CELL_SCALE, 1);
                int spacing = FixedMath.toInt(stepFixed);
                int x1 = (gameView.getWidth() - game.fonts[0].getStringWidth(items[1])) / 2;
                int y1 = itemTop;
                int x2 = x1 + game.fonts[0].getStringWidth(items[1]);
                // The target spans four rows. Because y2 is inclusive, a tap exactly on it gives
                // row 4, which the clamps below bring back to 3.
                int y2 = y1 + (items.length - 2) * spacing;
                int colFixed = FixedMath.divide(game.fonts[0].getStringWidth(items[1]), 7);
                int colIndex = FixedMath.divideFixed(FixedMath.divide(x - x1, 1), colFixed);
                int rowIndex = FixedMath.divideFixed(FixedMath.divide(y - y1, 1), stepFixed);

                if (x <= x2 && x >= x1 && y <= y2 && y >= y1) {
                    int col = FixedMath.toInt(colIndex);
                    int row = FixedMath.toInt(rowIndex);
                    // The clamps keep the result inside the 27 cells. The last row holds only
                    // cells 21-26, so a tap on its seventh column becomes the delete key.
                    if (col > 6) col = 6;
                    if (row > 3) row = 3;
                    int letter = row * 7 + col;
                    if (letter > 26) letter = 26;
                    letterIndex = letter;
                    updateNameField();
                }
                break;
            }
        }
    }
}
