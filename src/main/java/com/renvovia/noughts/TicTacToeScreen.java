package com.renvovia.noughts;

import com.renvovia.engine.BaseScreen;
import com.renvovia.engine.BitmapFont;
import com.renvovia.engine.Drawable;
import com.renvovia.engine.EngineMidlet;
import com.renvovia.engine.FixedMath;
import com.renvovia.engine.GameScreen;
import com.renvovia.engine.GlyphSheet;
import com.renvovia.engine.GradientBackground;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The play screen. It also holds the stores, the board and the resources that the menu reads, and
 * hands over to the menu for every screen that is not play.
 */
public final class TicTacToeScreen extends BaseScreen {

    /**
     * The midlet's image scale, at least 1. Borders and margins are this many pixels thick.
     */
    public static int CELL_SCALE = 1;

    // ---- stores and rules ----
    protected GameOptions settings = new GameOptions();
    protected Score score = new Score();
    protected GameState storage = new GameState();
    protected Board board = new Board();
    protected ComputerPlayer computer = new ComputerPlayer(board);

    // ---- names ----
    /**
     * Default names, the same as GameOptions' defaults, and the computer's name.
     */
    protected String player1Key = "1UP";
    protected String player2Key = "2UP";
    protected String computerKey = "CPU";
    /**
     * Set by the menu from the settings each time it shows a screen.
     */
    protected String playerOneName;
    protected String playerTwoName;

    // ---- resources ----
    protected String[] musicFiles = { "menu.mid" };
    /**
     * 0 is the font sheet and 1 the title.
     */
    protected Image[] images = new Image[2];
    protected BitmapFont[] fonts = new BitmapFont[1];
    /**
     * 0 is the play background and 1 the menu gradient, which the menu configures.
     */
    protected Drawable[] layers = new Drawable[2];

    // ---- score texts ----
    protected String playerOneWinsText;
    protected String playerOneLossesText;
    protected String tiesText;
    protected String playerTwoWinsText;
    protected String playerTwoLossesText;

    // ---- play ----
    protected int cursorRow = 1;
    protected int cursorCol = 1;
    protected String turnLabel;
    protected String winLabel;
    protected String tieLabel;

    public TicTacToeScreen(XnOMidlet midlet) {
        super(midlet);
        CELL_SCALE = midlet.getScale();
        GameScreen screen = midlet.getCurrentScreen();
        images[0] = midlet.loadImage("font.png");
        images[1] = midlet.loadImage("title.png");
        // The sheet holds 16 by 4 square glyphs from character 32, so its width gives their size.
        int glyph = images[0].getWidth() / 16;
        fonts[0] = new BitmapFont(new GlyphSheet(images[0], 0, 0,
            images[0].getWidth(), images[0].getHeight(), glyph, glyph), 32);
        layers[0] = new GradientBackground(screen.getCanvasWidth(), screen.getCanvasHeight(), 0xFFFFFF);
        layers[1] = new GradientBackground(screen.getCanvasWidth(), screen.getCanvasHeight(),
            100, 200, 255, CELL_SCALE);
        turnLabel = midlet.getString("PLY00");
        winLabel = midlet.getString("PLY01");
        tieLabel = midlet.getString("PLY02");
        computer.setOptions(settings);
        // A new board holds 0 in every cell, which play takes as taken.
        board.reset();
    }

    // ========================================================================
    // Hand-over
    // ========================================================================

    /**
     * Builds the menu screen before it becomes the scene, so it is never drawn without items.
     */
    protected final void showMenu(int screen) {
        MenuScreen menu = ((XnOMidlet) midlet).menu;
        menu.showMenu(screen);
        midlet.getCurrentScreen().setScene(menu);
    }

    /**
     * Menu's Continue and No on the in-game exit prompt. A game saved by an earlier run is put
     * back on a ready board first.
     */
    public final synchronized void onContinue() {
        if (board.getState() == 100 && storage.hasSaved) {
            board.clearCells();
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    board.setCell(i, j, storage.getCell(i, j));
                }
            }
            board.updateState();
        }
        updateCommands();
        midlet.getCurrentScreen().setScene(this);
    }

    /**
     * Play on settings and after a finished game: a new round with the current settings. The
     * player who starts plays 'X', and 'X' moves first.
     */
    public final synchronized void startNewGame() {
        board.clearCells();
        int first = settings.firstPlayer;
        if (first == 2)
            first = FixedMath.randomRange(0, 1);
        if (first == 0) {
            storage.setPlayer1(88);
            storage.setPlayer2(79);
        } else {
            storage.setPlayer1(79);
            storage.setPlayer2(88);
        }
        storage.setCurrentPlayer(88);
        cursorRow = 1;
        cursorCol = 1;
        updateCommands();
        midlet.getCurrentScreen().setScene(this);
        answerIfComputer();
    }

    /**
     * Called when settings open: drops the stored game and readies the board. Options and scores
     * stay.
     */
    public final void restoreState() {
        storage.initDefaults();
        board.reset();
    }

    /**
     * Shows the credits from any screen, and ends the MIDlet once the credits have timed out.
     */
    public final void onHide() {
        if (((XnOMidlet) midlet).menu.screenState == 16)
            midlet.exit();
        else
            showMenu(16);
    }

    /**
     * Keeps a game in progress in the game store, marks a finished one as none, and leaves a
     * ready board's stored game as it is. Then all three stores are written and closed.
     */
    protected final void saveAndClose() {
        if (board.getState() != 100) {
            storage.setHasSaved(!board.isOver());
            storage.setLogicState(board.getState());
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    storage.setCell(i, j, board.getCell(i, j));
                }
            }
        }
        settings.saveAndClose();
        score.saveAndClose();
        storage.saveAndClose();
    }

    /**
     * Player one's wins and losses, the ties, and player two's wins and losses.
     */
    protected final void updateScores() {
        playerOneWinsText = EngineMidlet.formatNumber(score.playerOneWins, 3);
        playerOneLossesText = EngineMidlet.formatNumber(score.playerTwoWins, 3);
        tiesText = EngineMidlet.formatNumber(score.ties, 3);
        playerTwoWinsText = EngineMidlet.formatNumber(score.playerTwoWins, 3);
        playerTwoLossesText = EngineMidlet.formatNumber(score.playerOneWins, 3);
    }

    // ========================================================================
    // Play
    // ========================================================================

    private void updateCommands() {
        setLeftCommand(cmdMenu);
        if (board.isOver())
            setRightCommand(cmdPlay);
        else
            setRightCommand(cmdExit);
    }

    private boolean isComputerTurn() {
        return settings.players == 0 && storage.getCurrentPlayer() == storage.getPlayer2();
    }

    /**
     * A taken cell is refused by the board, and the turn stays.
     */
    private void playAt(int row, int col) {
        if (board.isOver())
            return;
        try {
            board.play(row, col, storage.getCurrentPlayer());
        } catch (RuntimeException e) {
            return;
        }
        passTurn();
        answerIfComputer();
    }

    private void answerIfComputer() {
        if (!board.isOver() && isComputerTurn()) {
            computer.takeTurn(storage.getCurrentPlayer());
            board.play(computer.getMoveRow(), computer.getMoveCol(), storage.getCurrentPlayer());
            passTurn();
        }
    }

    private void passTurn() {
        if (board.isOver()) {
            endGame();
            return;
        }
        if (storage.getCurrentPlayer() == 88)
            storage.setCurrentPlayer(79);
        else
            storage.setCurrentPlayer(88);
    }

    /**
     * Counts the win or the tie, saves the scores and offers the next round.
     */
    private void endGame() {
        int state = board.getState();
        if (state == 102)
            score.ties++;
        else if (winnerMark(state) == storage.getPlayer1())
            score.playerOneWins++;
        else
            score.playerTwoWins++;
        score.writeAllRecords();
        updateScores();
        updateCommands();
    }

    private static int winnerMark(int state) {
        return state == 103 ? 88 : 79;
    }

    private String nameOf(int mark) {
        return mark == storage.getPlayer1() ? playerOneName : playerTwoName;
    }

    // ========================================================================
    // Input
    // ========================================================================

    protected final void onCommand(String command) {
        if (command == cmdMenu)
            showMenu(1);
        else if (command == cmdExit)
            showMenu(6);
        else if (command == cmdPlay)
            startNewGame();
    }

    protected final synchronized void handleKey(int keyCode) {
        super.handleKey(keyCode);
        int action = gameView.getGameAction(keyCode);
        if (action == GameCanvas.UP || keyCode == GameCanvas.KEY_NUM2) {
            if (cursorRow > 0)
                cursorRow--;
        } else if (action == GameCanvas.DOWN || keyCode == GameCanvas.KEY_NUM8) {
            if (cursorRow < 2)
                cursorRow++;
        } else if (action == GameCanvas.LEFT || keyCode == GameCanvas.KEY_NUM4) {
            if (cursorCol > 0)
                cursorCol--;
        } else if (action == GameCanvas.RIGHT || keyCode == GameCanvas.KEY_NUM6) {
            if (cursorCol < 2)
                cursorCol++;
        } else if (action == GameCanvas.FIRE || keyCode == GameCanvas.KEY_NUM5) {
            playAt(cursorRow, cursorCol);
        }
    }

    /**
     * GameScreen hands taps here: the bottom band holds the two command labels, left and right
     * half, and a tap on the board plays the cell under it.
     */
    public final synchronized void onPointerPressed(int x, int y) {
        if (y >= height - commandBand()) {
            onCommand(commands[x < width / 2 ? 0 : 1]);
            return;
        }
        int cell = cellSize();
        int left = boardLeft();
        int top = boardTop();
        if (x >= left && x < left + 3 * cell && y >= top && y < top + 3 * cell) {
            cursorRow = (y - top) / cell;
            cursorCol = (x - left) / cell;
            playAt(cursorRow, cursorCol);
        }
    }

    // ========================================================================
    // Rendering
    // ========================================================================

    private int commandBand() {
        return fonts[0].getHeight() + CELL_SCALE * 4;
    }

    /**
     * Names take the two font rows at the top; the status line and the commands the bottom band.
     */
    protected final int boardTop() {
        return fonts[0].getHeight() * 3;
    }

    protected final int boardLeft() {
        return (width - 3 * cellSize()) / 2;
    }

    protected final int cellSize() {
        int room = height - boardTop() - commandBand() - fonts[0].getHeight() * 2;
        return Math.min(width - CELL_SCALE * 8, room) / 3;
    }

    public final synchronized void paint(Graphics g, int cl, int ct, int flags) {
        BitmapFont font = fonts[0];
        int fh = font.getHeight();
        int s = CELL_SCALE;
        int cell = cellSize();
        int left = boardLeft();
        int top = boardTop();
        layers[0].paint(g, cl, ct, flags);

        // Names with their marks: player one left, player two right.
        String one = (char) storage.getPlayer1() + " " + playerOneName;
        String two = playerTwoName + " " + (char) storage.getPlayer2();
        font.drawString(g, one, s * 2, fh, Graphics.TOP | Graphics.LEFT);
        font.drawString(g, two, width - s * 2, fh, Graphics.TOP | Graphics.RIGHT);

        // Grid, marks and cursor
        g.setColor(0);
        for (int i = 1; i < 3; i++) {
            g.fillRect(left + i * cell - s, top, s * 2, 3 * cell);
            g.fillRect(left, top + i * cell - s, 3 * cell, s * 2);
        }
        int pad = cell / 5;
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                int x = left + j * cell + pad;
                int y = top + i * cell + pad;
                int size = cell - 2 * pad;
                for (int k = 0; k < s * 2; k++) {
                    if (board.getCell(i, j) == 88) {
                        g.setColor(0xC00000);
                        g.drawLine(x + k, y, x + size - s * 2 + k, y + size);
                        g.drawLine(x + size - k, y, x + s * 2 - k, y + size);
                    } else if (board.getCell(i, j) == 79) {
                        g.setColor(0x0000C0);
                        g.drawArc(x + k, y + k, size - 2 * k, size - 2 * k, 0, 360);
                    }
                }
            }
        }
        g.setColor(0x00A000);
        for (int k = 0; k < s * 2; k++) {
            g.drawRect(left + cursorCol * cell + k, top + cursorRow * cell + k,
                cell - 1 - 2 * k, cell - 1 - 2 * k);
        }

        // Winning line through the centres of its first and last cells, and the status line
        String status;
        int state = board.getState();
        if (state == 103 || state == 104) {
            int[][] line = board.findWinningLine(winnerMark(state));
            g.setColor(0);
            for (int k = -s; k <= s; k++) {
                g.drawLine(left + line[0][1] * cell + cell / 2 + k, top + line[0][0] * cell + cell / 2,
                    left + line[2][1] * cell + cell / 2 + k, top + line[2][0] * cell + cell / 2);
            }
            status = nameOf(winnerMark(state)) + " " + winLabel;
        } else if (state == 102) {
            status = tieLabel;
        } else {
            status = nameOf(storage.getCurrentPlayer()) + " " + turnLabel;
        }
        font.drawString(g, status, width / 2, top + 3 * cell + fh / 2, Graphics.TOP | Graphics.HCENTER);

        int y = height - fh - s * 2;
        if (commands[0] != null)
            font.drawString(g, commands[0], 0, y, Graphics.TOP | Graphics.LEFT);
        if (commands[1] != null)
            font.drawString(g, commands[1], width, y, Graphics.TOP | Graphics.RIGHT);
    }
}
