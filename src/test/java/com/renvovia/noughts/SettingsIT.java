/*
 * Checks the settings screen (menu 8) and its name-entry screen (menu 10) by key presses and taps.
 * Each test reads both the MenuScreen rows and the GameOptions those rows edit. The setup leaves
 * the cursor where FIRE opens player one's name entry, so each test counts its down moves from
 * there.
 */
package com.renvovia.noughts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Before;
import org.junit.Test;

public class SettingsIT {
    private Phone phone;
    private MenuScreen menu;
    private GameOptions settings;

    /**
     * Answers the sound prompt and opens settings through New game.
     */
    @Before
    public void openSettings() throws Exception {
        phone = Phone.start();
        phone.press(Phone.LEFT_SOFT);
        phone.press(Phone.FIRE);
        menu = phone.menu();
        settings = phone.game().settings;
        assertEquals(8, menu.menuId);
    }

    @Test
    public void modeSkillAndWhoStartsCycle() throws Exception {
        // One row down is the mode row. Two-player mode fills row 4 with player two's name and
        // empties row 5, the skill row; one-player mode does the reverse.
        phone.down(1);
        phone.press(Phone.FIRE);
        assertEquals(1, settings.players);
        assertEquals("Name: 2UP", menu.items[4]);
        assertNull(menu.items[5]);
        phone.press(Phone.FIRE);
        assertEquals(0, settings.players);
        assertNull(menu.items[4]);
        assertNotNull(menu.items[5]);

        // down(1) passes the empty row 4 and lands on the skill row, 5.
        phone.down(1);
        assertEquals(5, menu.settingRow);
        // Skill starts at 1, and each FIRE steps it through 2, 0, 1; the row must show the very
        // label object for that skill.
        int[] skills = { 2, 0, 1 };
        for (int i = 0; i < skills.length; i++) {
            phone.press(Phone.FIRE);
            assertEquals(skills[i], settings.getSkill());
            assertSame(menu.skillLabels[skills[i]], menu.items[5]);
        }

        phone.down(1);
        // Who starts begins at 0 and cycles through three values.
        int[] starts = { 1, 2, 0 };
        for (int i = 0; i < starts.length; i++) {
            phone.press(Phone.FIRE);
            assertEquals(starts[i], settings.firstPlayer);
        }
    }

    @Test
    public void tapOnTheLowerPartOfASettingsRowChangesThatSetting() throws Exception {
        // Rows are 2*fh apart, so y lies 3*fh/2 - 1 into the fifth band below itemTop, in its
        // lower half; with fh of 10 that is itemTop + 94. That band must be the skill row, so one
        // tap moves skill from 1 to 2 and leaves firstPlayer unchanged.
        int fh = phone.game().fonts[0].getHeight();
        phone.tap(phone.screen().getWidth() / 2, menu.itemTop + 4 * 2 * fh + 3 * fh / 2 - 1);
        assertEquals(5, menu.settingRow);
        assertEquals(2, settings.getSkill());
        assertEquals(0, settings.firstPlayer);
    }

    /**
     * Taps the middle of a name-entry key: letters 0..25, 26 the delete key.
     */
    private void tapLetter(int index) throws Exception {
        // Keys sit seven to a row, 2*fh apart across from left and pitch apart down from itemTop;
        // left centres the width of the entry screen's item 1. For example, index 25 is column 4,
        // row 3, giving x = left + 8*fh + fh/2.
        int fh = phone.game().fonts[0].getHeight();
        int left = (phone.screen().getWidth() - phone.game().fonts[0].getStringWidth(menu.items[1])) / 2;
        int pitch = fh + 2 * TicTacToeScreen.CELL_SCALE;
        phone.tap(left + index % 7 * 2 * fh + fh / 2, menu.itemTop + index / 7 * pitch + fh / 2);
    }

    @Test
    public void lettersByFireAndTapDeleteAtMostFiveAndOkStores() throws Exception {
        // FIRE opens entry, FIRE adds A, '6' moves on so FIRE adds B, then a tap adds Z.
        phone.press(Phone.FIRE);
        assertEquals(10, menu.menuId);
        phone.press(Phone.FIRE);
        phone.press('6');
        phone.press(Phone.FIRE);
        tapLetter(25);
        assertEquals("ABZ", menu.nameBuffer.toString());
        // After the delete, four FIRE presses on A add only three letters, because the name stops
        // at five: AB plus AAA.
        tapLetter(26);
        phone.press('6');
        phone.press(Phone.FIRE, 4);
        assertEquals("ABAAA", menu.nameBuffer.toString());
        assertEquals("Name: ABAAA", menu.items[5]);

        // RIGHT_SOFT stores the buffer and returns to settings. LEFT_SOFT, down(1) and FIRE then
        // reach the screen that lists player one by name.
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(8, menu.menuId);
        assertEquals("ABAAA", settings.player1Name);
        assertEquals("Name: ABAAA", menu.items[1]);
        phone.press(Phone.LEFT_SOFT);
        phone.down(1);
        phone.press(Phone.FIRE);
        assertEquals("Player 1 - ABAAA", menu.items[1]);
    }

    @Test
    public void cancelKeepsOldNameAndEmptyNameGivesDefault() throws Exception {
        // The buffer starts empty each time entry opens. OK after one A stores A, cancel after
        // adding B keeps A, and OK with no letters stores the default 1UP.
        phone.press(Phone.FIRE);
        phone.press(Phone.FIRE);
        phone.press(Phone.RIGHT_SOFT);
        assertEquals("A", settings.player1Name);

        phone.press(Phone.FIRE);
        phone.press('6');
        phone.press(Phone.FIRE);
        phone.press(Phone.LEFT_SOFT);
        assertEquals(8, menu.menuId);
        assertEquals("A", settings.player1Name);

        phone.press(Phone.FIRE);
        phone.press(Phone.RIGHT_SOFT);
        assertEquals("1UP", settings.player1Name);
        assertEquals("Name: 1UP", menu.items[1]);
    }
}
