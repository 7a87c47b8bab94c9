/*
 * Draws text from a grid of equal-size glyph cells. Each character becomes a cell index, and the
 * index gives the cell's column and row in the sheet. The whole sheet image is then drawn shifted
 * so that only that cell falls inside a one-glyph clip. drawChars applies the anchor once, then
 * steps right one glyph width per character.
 */
package com.renvovia.engine;

import javax.microedition.lcdui.Graphics;

/**
 * Fixed-width bitmap font drawn from a glyph sheet. Supports the horizontal
 * and vertical anchors of Graphics.
 */
public final class BitmapFont {
	protected GlyphSheet glyphSheet;
	protected int firstChar;

	public BitmapFont(GlyphSheet glyphSheet, int firstChar) {
		this.glyphSheet = glyphSheet;
		this.firstChar = firstChar;
	}

	/**
	 * All glyphs share one width, so 5 characters of 8 pixels take 40.
	 */
	private int widthOf(int length) {
		return length * glyphSheet.glyphWidth;
	}

	public final int getHeight() {
		return glyphSheet.glyphHeight;
	}

	public final int getStringWidth(String text) {
		return widthOf(text.length());
	}

	private void drawChars(Graphics g, char[] data, int offset, int length,
			int x, int y, int anchor) {
		if ((anchor & Graphics.RIGHT) != 0) {
			x -= widthOf(length);
		} else if ((anchor & Graphics.HCENTER) != 0) {
			x -= widthOf(length) / 2;
		}
		if ((anchor & Graphics.BOTTOM) != 0) {
			y -= glyphSheet.glyphHeight;
		} else if ((anchor & Graphics.VCENTER) != 0) {
			y -= glyphSheet.glyphHeight / 2;
		}
		// drawChar replaces the clip for each glyph, so the caller's clip is saved here and put
		// back after the loop.
		int origClipX = g.getClipX();
		int origClipY = g.getClipY();
		int origClipWidth = g.getClipWidth();
		int origClipHeight = g.getClipHeight();
		for (int i = 0; i < length; i++) {
			drawChar(g, data[offset + i], x, y, Graphics.TOP | Graphics.LEFT);
			x += glyphSheet.glyphWidth;
		}
		g.setClip(origClipX, origClipY, origClipWidth, origClipHeight);
	}

	private void drawChar(Graphics g, char c, int x, int y, int anchor) {
		int index = glyphIndex(c);
		// The row length is sheetWidth / glyphWidth. A 128-pixel sheet of 8-pixel glyphs holds 16
		// cells per row, so index 35 sits in column 3, row 2.
		int cellX = glyphSheet.sheetX
				+ (index % (glyphSheet.sheetWidth / glyphSheet.glyphWidth))
				* glyphSheet.glyphWidth;
		int cellY = glyphSheet.sheetY
				+ (index / (glyphSheet.sheetWidth / glyphSheet.glyphWidth))
				* glyphSheet.glyphHeight;
		// The shift makes the chosen cell land exactly at (x, y), and the clip set next hides the
		// rest of the sheet.
		int mapX = x - cellX;
		int mapY = y - cellY;
		g.setClip(x, y, glyphSheet.glyphWidth, glyphSheet.glyphHeight);
		GameScreen.drawImage(g, glyphSheet.image, mapX, mapY, anchor);
	}

	private int glyphCount() {
		return (glyphSheet.sheetWidth / glyphSheet.glyphWidth)
				* (glyphSheet.sheetHeight / glyphSheet.glyphHeight);
	}

	private int glyphIndex(char c) {
		int index = c - firstChar;
		// From code 97 ('a' in ASCII) on, a sheet of fewer than 97 glyphs reuses the cells 32
		// places lower, so 'a' is drawn with the 'A' cell.
		if (c >= 97 && glyphCount() < 97) {
			index -= 32;
		}
		return index;
	}

	public final void drawString(Graphics g, String s, int x, int y, int anchor) {
		drawChars(g, s.toCharArray(), 0, s.length(), x, y, anchor);
	}
}
