/*
 * Drives whole runs of the MIDlet through Phone to check leaving and coming back: exit through the
 * credits; options, scores and an unfinished game carried across two starts in file stores; and a
 * hide-show or pause-resume that keeps one game loop and the board.
 */
package com.renvovia.noughts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.renvovia.engine.GameScreen;

public class LeaveIT {
    /**
     * The marks as the board holds them, the character codes of 'X' and 'O'.
     */
    private static final int X = 88, O = 79;

    /**
     * Each test starts with no record store files.
     */
    @Before
    public void deleteStores() {
        delete(new File(System.getProperty("user.home"), ".microemulator"));
    }

    /**
     * Deletes depth first, since a directory must be empty before it can go; listFiles gives null
     * for a plain or missing file, which ends the recursion.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++)
            delete(children[i]);
        file.delete();
    }

    private static Phone startWithFiles() throws Exception {
        // Puts --rms file after launch's --rms memory, so the stores go to files that a second
        // start in the same test reads.
        return Phone.start("--rms", "file");
    }

    /**
     * Waits out the credits and the whole end of the MIDlet, then checks that it has ended: the
     * game and the screen dropped and the host on to another MIDlet.
     */
    private static void assertCreditsThenEnd(Phone phone) throws Exception {
        // The game must still be held here, since destroyApp clears it only after saving.
        assertEquals(16, phone.menu().menuId);
        assertNotNull(phone.midlet.game);
        // Polls every 100 ms for up to 20 seconds, because the end does not follow the key press
        // at once.
        long end = System.currentTimeMillis() + 20000;
        while (!ended(phone.midlet) && System.currentTimeMillis() < end)
            Thread.sleep(100);
        assertNull(phone.midlet.game);
        assertNull(phone.midlet.getCurrentScreen());
        assertFalse(MIDletBridge.getCurrentMIDlet() == phone.midlet);
    }

    private static boolean ended(XnOMidlet midlet) {
        return midlet.game == null && midlet.getCurrentScreen() == null
            && MIDletBridge.getCurrentMIDlet() != midlet;
    }

    @Test
    public void exitYesShowsCreditsThenEndsFromMenuAndFromAGame() throws Exception {
        Phone phone = Phone.start();
        // The left soft key answers the sound prompt without sound, and five steps down past the
        // hidden Continue row reach Exit, whose prompt is menu 2.
        phone.press(Phone.LEFT_SOFT);
        phone.down(5);
        phone.press(Phone.FIRE);
        assertEquals(2, phone.menu().menuId);
        phone.press(Phone.RIGHT_SOFT);
        assertCreditsThenEnd(phone);

        phone = Phone.start();
        phone.newGame(1, 0, 0);
        // In play the right soft key is Exit, which asks through menu 6, and its Yes also goes
        // through the credits.
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(6, phone.menu().menuId);
        phone.press(Phone.RIGHT_SOFT);
        assertCreditsThenEnd(phone);
    }

    @Test
    public void optionsAndScoresSetInOneRunAreThereInTheNext() throws Exception {
        Phone phone = startWithFiles();
        // Two players, a random first player and sound off; the two fires on row 1 leave player
        // one named A for the restart to find.
        phone.openSettings(1, 0, 2);
        phone.toRow(1);
        phone.press(Phone.FIRE);
        phone.press(Phone.FIRE);
        phone.press(Phone.RIGHT_SOFT);
        phone.press(Phone.RIGHT_SOFT);
        // Each index maps to row i / 3 and column i % 3, so the first mover takes 0, 1 and 2, the
        // top row, on the fifth move.
        int[] win = { 0, 3, 1, 4, 2 };
        for (int i = 0; i < win.length; i++)
            phone.tapCell(win[i] / 3, win[i] % 3);
        assertTrue(phone.game().board.isOver());
        phone.press(Phone.LEFT_SOFT);
        phone.down(6);
        phone.press(Phone.FIRE);
        phone.press(Phone.RIGHT_SOFT);
        assertCreditsThenEnd(phone);

        phone = startWithFiles();
        GameOptions settings = phone.game().settings;
        assertFalse(settings.isSound());
        assertEquals(1, settings.players);
        assertEquals(2, settings.firstPlayer);
        assertEquals("A", settings.player1Name);
        Score score = phone.game().score;
        // The first player was random, so only the total shows one win; a finished game is stored
        // as none.
        assertEquals(1, score.playerOneWins + score.playerTwoWins);
        assertFalse(phone.game().storage.hasSaved);
    }

    @Test
    public void gameLeftMidwayComesBackAfterRestartUntilNewGameDropsIt() throws Exception {
        Phone phone = startWithFiles();
        // Two players with player one first, so X plays (0,0) and (2,2) and O plays (1,1), leaving
        // O to move; the next start is expected to bring this game back.
        phone.newGame(1, 0, 0);
        phone.play(0, 0);
        phone.play(1, 1);
        phone.play(2, 2);
        int[][] board = phone.cells();

        phone = startWithFiles();
        phone.press(Phone.LEFT_SOFT);
        MenuScreen menu = phone.menu();
        assertNotNull(menu.items[1]);
        phone.down(1);
        phone.press(Phone.FIRE);
        assertSame(phone.game(), phone.scene());
        assertArrayEquals(board, phone.cells());
        assertEquals(O, phone.game().storage.getCurrentPlayer());
        phone.play(0, 2);
        assertEquals(O, phone.game().board.getCell(0, 2));

        // Up to New game opens menu 4, the confirmation shown while a game is kept; Yes opens the
        // settings, which drop the kept game, so the menu comes back without Continue.
        phone.press(Phone.LEFT_SOFT);
        phone.press(phone.action(Canvas.UP));
        phone.press(Phone.FIRE);
        assertEquals(4, menu.menuId);
        phone.press(Phone.RIGHT_SOFT);
        phone.press(Phone.LEFT_SOFT);
        assertEquals(1, menu.menuId);
        assertNull(menu.items[1]);
    }

    @Test
    public void hiddenAndShownWithinAFrameLeavesOneGameLoop() throws Exception {
        Phone phone = Phone.start();
        Thread old = (Thread) Phone.field(GameScreen.class, "gameThread", phone.screen());
        // Hidden and shown back to back, the old loop thread must end while the current one runs.
        phone.screen().hideNotify();
        phone.screen().showNotify();
        old.join(10000);
        assertFalse(old.isAlive());
        assertTrue(((Thread) Phone.field(GameScreen.class, "gameThread", phone.screen())).isAlive());
    }

    @Test
    public void pauseThenResumeKeepsTheGameOnScreen() throws Exception {
        Phone phone = Phone.start();
        phone.newGame(1, 0, 0);
        phone.play(0, 0);
        int[][] board = phone.cells();
        MIDletBridge.getMIDletAccess().pauseApp();
        phone.settle();
        MIDletBridge.getMIDletAccess().startApp();
        phone.settle();
        assertSame(phone.game(), phone.scene());
        assertTrue(phone.screen().isRunning());
        assertArrayEquals(board, phone.cells());
        // The second move is O's, so play went on where it stopped.
        phone.play(2, 2);
        assertEquals(O, phone.game().board.getCell(2, 2));
        assertEquals(X, phone.game().board.getCell(0, 0));
    }
}
