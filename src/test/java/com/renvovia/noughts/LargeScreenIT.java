/*
 * Runs the MIDlet on a 400 by 480 resizable device, where the scale is 2, and checks that the
 * title image, the glyphs and main-menu taps all follow it.
 */
package com.renvovia.noughts;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class LargeScreenIT {

    @Test
    public void imagesFontAndMenusFollowScaleTwo() throws Exception {
        Phone phone = Phone.start("--resizableDevice", "400", "480");
        TicTacToeScreen game = phone.game();
        assertEquals(2, TicTacToeScreen.CELL_SCALE);
        Image title = Image.createImage("/res/title.png");
        assertEquals(2 * title.getWidth(), game.images[1].getWidth());
        Image font = Image.createImage("/res/font.png");
        assertEquals(2 * font.getWidth() / 16, game.fonts[0].getHeight());

        phone.press(Phone.RIGHT_SOFT);
        int fh = game.fonts[0].getHeight();
        // Rows sit 2 * fh apart from itemTop, so this taps the middle of row 3, which opens help,
        // menu 7.
        phone.tap(200, phone.menu().itemTop + 3 * 2 * fh + fh / 2);
        assertEquals(7, phone.menu().menuId);
    }
}
