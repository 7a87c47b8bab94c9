/*
 * Each step sends key or pointer events through the emulator's DisplayAccess and then settles, so
 * it returns only once the queued events have run and a shown menu has been drawn. Private state
 * such as the scene, the commands and the game thread is read by reflection, and the board, menus
 * and settings through public fields. start waits for the sound prompt, openSettings and newGame
 * walk menu rows with repeated keys until the settings read as asked, and play and tapCell enter
 * moves.
 */
package com.renvovia.noughts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarFile;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.renvovia.engine.BaseScreen;
import com.renvovia.engine.GameScreen;

/**
 * Starts XnOMidlet in MicroEmulator's Headless launcher and presses keys and taps as a phone's
 * owner would, waiting for each to be handled.
 */
final class Phone {
    /**
     * Key codes the tests send for the left and right soft keys and for fire.
     */
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int FIRE = -5;

    final XnOMidlet midlet;

    private Phone(XnOMidlet midlet) {
        this.midlet = midlet;
    }

    /**
     * Starts the MIDlet with the jar's manifest as its properties and waits for the sound prompt.
     */
    static Phone start(String... options) throws Exception {
        Phone phone = launch(options);
        phone.waitFor(9);
        return phone;
    }

    static Phone launch(String... options) throws Exception {
        // The jar's manifest, written out as a temporary jad, gives the MIDlet its properties,
        // such as its version.
        File jad = File.createTempFile("noughts", ".jad");
        jad.deleteOnExit();
        JarFile jar = new JarFile("target/noughts.jar");
        OutputStream out = new FileOutputStream(jad);
        jar.getManifest().write(out);
        out.close();
        jar.close();
        // --appclassloader system loads XnOMidlet from the test's class path, so the cast below
        // and the field reads work on the same classes; caller options come after --rms memory.
        List args = new ArrayList(Arrays.asList(new String[] { "--rms", "memory", "--appclassloader", "system" }));
        args.addAll(Arrays.asList(options));
        args.addAll(Arrays.asList(new String[] { "--propertiesjad", jad.getPath(), XnOMidlet.class.getName() }));
        Headless.main((String[]) args.toArray(new String[0]));
        return new Phone((XnOMidlet) MIDletBridge.getCurrentMIDlet());
    }

    /**
     * Waits until the menu shows the given menu id, up to ten seconds.
     */
    void waitFor(int menuId) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Polls every 50 ms until the menu exists, shows the id and is the screen's scene.
        while (!(midlet.menu != null && midlet.menu.menuId == menuId && scene() == midlet.menu)) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("menu " + menuId + " not shown");
            Thread.sleep(50);
        }
        settle();
    }

    GameScreen screen() {
        return midlet.getCurrentScreen();
    }

    BaseScreen scene() throws Exception {
        return (BaseScreen) field(GameScreen.class, "scene", screen());
    }

    /**
     * The left and right command labels of a screen.
     */
    String[] commands(BaseScreen screen) throws Exception {
        return (String[]) field(BaseScreen.class, "commands", screen);
    }

    static Object field(Class type, String name, Object owner) throws Exception {
        // getDeclaredField finds only fields declared by that class itself, so callers pass
        // GameScreen or BaseScreen, not the runtime subclass.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    MenuScreen menu() {
        return midlet.menu;
    }

    TicTacToeScreen game() {
        return midlet.menu.game;
    }

    int action(int gameAction) {
        // Key codes for game actions depend on the device, so they are asked of the screen.
        return screen().getKeyCode(gameAction);
    }

    void press(int keyCode) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        settle();
    }

    void press(int keyCode, int times) throws Exception {
        for (int i = 0; i < times; i++)
            press(keyCode);
    }

    void down(int times) throws Exception {
        press(action(Canvas.DOWN), times);
    }

    void tap(int x, int y) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.pointerPressed(x, y);
        display.pointerReleased(x, y);
        settle();
    }

    /**
     * From the sound prompt or the play screen: to the main menu (sound off at the prompt), New
     * game (confirmed when a game is kept), the given settings, then Play.
     */
    void newGame(int players, int skill, int first) throws Exception {
        openSettings(players, skill, first);
        press(RIGHT_SOFT);
    }

    void openSettings(int players, int skill, int first) throws Exception {
        press(LEFT_SOFT);
        press(FIRE);
        // Menu 4 shows only while a game is kept, and the right soft key confirms it.
        if (menu().menuId == 4)
            press(RIGHT_SOFT);
        GameOptions settings = game().settings;
        toRow(2);
        // Fire on a setting row changes its value, so it is pressed until the value reads as
        // asked.
        while (settings.players != players)
            press(FIRE);
        // Skill is set only for a game against the computer, players 0.
        if (players == 0) {
            toRow(5);
            while (settings.getSkill() != skill)
                press(FIRE);
        }
        toRow(6);
        while (settings.firstPlayer != first)
            press(FIRE);
    }

    void toRow(int row) throws Exception {
        while (menu().settingRow != row)
            press(action(menu().settingRow < row ? Canvas.DOWN : Canvas.UP));
    }

    /**
     * Moves the board cursor with the keypad and plays the cell with fire.
     */
    void play(int row, int col) throws Exception {
        TicTacToeScreen game = game();
        while (game.cursorRow != row)
            press(game.cursorRow < row ? action(Canvas.DOWN) : action(Canvas.UP));
        // Columns move by the '6' and '4' keys while rows use game actions, so both input paths
        // are exercised.
        while (game.cursorCol != col)
            press(game.cursorCol < col ? '6' : '4');
        press(FIRE);
    }

    void tapCell(int row, int col) throws Exception {
        TicTacToeScreen game = game();
        int cell = game.cellSize();
        // Taps the centre of the cell; with boardLeft 10 and cell 60, column 1 is hit at x 10 + 60
        // + 30 = 100.
        tap(game.boardLeft() + col * cell + cell / 2, game.boardTop() + row * cell + cell / 2);
    }

    int[][] cells() {
        // A copy, so a test can compare it with the board after later moves or a restart.
        int[][] cells = new int[3][3];
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 3; j++)
                cells[i][j] = game().board.getCell(i, j);
        return cells;
    }

    /**
     * How many cells hold the mark.
     */
    int count(int mark) {
        int n = 0;
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 3; j++)
                if (game().board.getCell(i, j) == mark)
                    n++;
        return n;
    }

    /**
     * Lets the event queue empty, then, while the menu is shown, waits until the game thread has
     * drawn it, which lays it out for taps.
     */
    void settle() throws Exception {
        final Object done = new Object();
        final boolean[] ran = new boolean[1];
        // The lock is held before posting, so the runnable cannot set ran and notify until wait
        // releases the lock, and no notify is lost. callSerially runs after the events already
        // queued, so once it has run, the earlier presses and taps have been handled; the wait
        // goes in one-second slices up to ten seconds.
        synchronized (done) {
            Display.getDisplay(midlet).callSerially(new Runnable() {
                public void run() {
                    synchronized (done) {
                        ran[0] = true;
                        done.notifyAll();
                    }
                }
            });
            long end = System.currentTimeMillis() + 10000;
            while (!ran[0] && System.currentTimeMillis() < end)
                done.wait(1000);
            if (!ran[0])
                throw new AssertionError("event queue stuck");
        }
        long end = System.currentTimeMillis() + 10000;
        // Polls every 20 ms for up to ten seconds.
        while (menuNotLaidOut()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("menu " + midlet.menu.menuId + " not drawn");
            Thread.sleep(20);
        }
    }

    private boolean menuNotLaidOut() throws Exception {
        MenuScreen menu = midlet.menu;
        GameScreen screen = screen();
        // There is no wait when there is no menu or screen, the loop is stopped or another scene
        // shows, since then the menu is not being drawn.
        if (menu == null || screen == null || !screen.isRunning()
                || field(GameScreen.class, "scene", screen) != menu)
            return false;
        // The flag is read under the menu's lock.
        synchronized (menu) {
            return menu.layoutDirty;
        }
    }
}
