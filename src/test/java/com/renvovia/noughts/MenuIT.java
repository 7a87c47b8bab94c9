/*
 * Checks the main menu and the screens it opens, by keys and by taps, starting each test from the
 * main menu reached with sound on. Row 1, Continue, stays hidden while no game is saved, and both
 * keys and taps pass it over.
 */
package com.renvovia.noughts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.jar.JarFile;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.renvovia.engine.BaseScreen;
import com.renvovia.engine.GameScreen;

public class MenuIT {
    private Phone phone;
    private MenuScreen menu;

    @Before
    public void startWithSound() throws Exception {
        phone = Phone.start();
        phone.press(Phone.RIGHT_SOFT);
        menu = phone.menu();
    }

    /**
     * Taps the middle of a main-menu row.
     */
    private void tapRow(int row) throws Exception {
        int fh = phone.game().fonts[0].getHeight();
        // The band of row r starts 2 * r * fh below itemTop, and the tap lands half a font height
        // into it.
        phone.tap(phone.screen().getWidth() / 2, menu.itemTop + row * 2 * fh + fh / 2);
    }

    @Test
    public void keysSkipHiddenContinueRowAndFireOpensRow() throws Exception {
        assertNull(menu.items[1]);
        // One step down from row 0 lands on row 2, skipping the hidden row; '8' also moves down.
        phone.down(1);
        assertEquals(2, menu.selectedIndex);
        phone.press('8');
        assertEquals(3, menu.selectedIndex);
        // -1 then '2' bring the selection back to row 0, passing over row 1 upward as well.
        phone.press(-1);
        phone.press('2');
        assertEquals(0, menu.selectedIndex);
        phone.press('8');
        phone.press('5');
        assertEquals(5, menu.menuId);
        // Back and fire reopen the scores, so the menu keeps its selection.
        phone.press(Phone.LEFT_SOFT);
        phone.press(Phone.FIRE);
        assertEquals(5, menu.menuId);
    }

    @Test
    public void tapOpensRowAndTapOnHiddenRowDoesNothing() throws Exception {
        // A tap on the hidden row leaves the main menu, menu 1, unchanged.
        tapRow(1);
        assertEquals(1, menu.menuId);
        tapRow(3);
        assertEquals(7, menu.menuId);
    }

    @Test
    public void tapOnTheLowerPartOfARowOpensThatRow() throws Exception {
        int fh = phone.game().fonts[0].getHeight();
        // The y is 1.5 * fh - 1 into the 2 * fh band of row 5, for example pixel 11 of 16 with fh
        // 8, and it still opens about, menu 3.
        phone.tap(phone.screen().getWidth() / 2, menu.itemTop + 5 * 2 * fh + 3 * fh / 2 - 1);
        assertEquals(3, menu.menuId);
    }

    @Test
    public void soundRowSwitchesMusicOffAndOn() throws Exception {
        assertNotNull(player());
        // Three steps from row 0, past the hidden row, reach the sound row 4; fire swaps its
        // label, clears the setting and drops the player, and a second fire restores all three.
        phone.down(3);
        phone.press(Phone.FIRE);
        assertSame(menu.soundLabels[1], menu.items[4]);
        assertTrue(!phone.game().settings.isSound());
        assertNull(player());
        phone.press(Phone.FIRE);
        assertSame(menu.soundLabels[0], menu.items[4]);
        assertTrue(phone.game().settings.isSound());
        assertNotNull(player());
    }

    @Test
    public void musicThatCannotPlayAfterResumeLeavesTheMenuRunning() throws Exception {
        MIDletBridge.getMIDletAccess().pauseApp();
        Field soundName = GameScreen.class.getDeclaredField("soundName");
        soundName.setAccessible(true);
        // soundName is private in GameScreen, so reflection points the music at a missing file
        // while paused, for resume to try.
        soundName.set(phone.screen(), "missing.mid");
        MIDletBridge.getMIDletAccess().startApp();
        // Fire on row 0 must still open menu 8, with the loop running after the failed music
        // start.
        phone.press(Phone.FIRE);
        assertEquals(8, menu.menuId);
        assertTrue(phone.screen().isRunning());
    }

    @Test
    public void helpPagesEndWithoutNextAndMenuReturns() throws Exception {
        tapRow(3);
        // Four Next presses reach page 4, the last, which has no right command.
        for (int page = 0; page < 4; page++) {
            assertSame(BaseScreen.cmdNext, phone.commands(menu)[1]);
            phone.press(Phone.RIGHT_SOFT);
        }
        assertEquals(4, menu.helpPage);
        assertEquals(phone.midlet.getString("HLP41"), menu.items[1]);
        assertNull(phone.commands(menu)[1]);
        phone.press(Phone.LEFT_SOFT);
        assertEquals(1, menu.menuId);
    }

    @Test
    public void scoresShowNamesAndZeroCountsOnFirstStart() throws Exception {
        tapRow(2);
        assertEquals(5, menu.menuId);
        // The rows carry the default names, with the computer as player two.
        assertTrue(menu.items[1].endsWith(" - 1UP"));
        assertTrue(menu.items[2].endsWith(" - CPU"));
        TicTacToeScreen game = phone.game();
        String[] counts = { game.playerOneWinsText, game.playerOneLossesText, game.tiesText,
            game.playerTwoWinsText, game.playerTwoLossesText };
        // formatNumber pads each count to three digits, so zero reads 000.
        for (int i = 0; i < counts.length; i++)
            assertEquals("000", counts[i]);
        phone.press(Phone.LEFT_SOFT);
        assertEquals(1, menu.menuId);
    }

    @Test
    public void aboutShowsTheJarsMidletVersion() throws Exception {
        JarFile jar = new JarFile("target/noughts.jar");
        String version = jar.getManifest().getMainAttributes().getValue("MIDlet-Version");
        jar.close();
        tapRow(5);
        assertEquals(3, menu.menuId);
        assertEquals("version: " + version, menu.items[2]);
        phone.press(Phone.LEFT_SOFT);
        assertEquals(1, menu.menuId);
    }

    @Test
    public void exitAsksFirstAndNoReturns() throws Exception {
        // Five steps down past the hidden row reach the exit row; the left soft key, No, leaves
        // its prompt, menu 2, for the main menu.
        phone.press(phone.action(Canvas.DOWN), 5);
        phone.press(Phone.FIRE);
        assertEquals(2, menu.menuId);
        phone.press(Phone.LEFT_SOFT);
        assertEquals(1, menu.menuId);
    }

    private Object player() throws Exception {
        return Phone.field(GameScreen.class, "player", phone.screen());
    }
}
