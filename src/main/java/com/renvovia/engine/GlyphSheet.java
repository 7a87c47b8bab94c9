/*
 * Describes an area of an image cut into equal glyph cells, which BitmapFont numbers row by row.
 * The private constructor alone leaves the glyph size at zero.
 */
package com.renvovia.engine;

import javax.microedition.lcdui.Image;

public final class GlyphSheet {
	protected int sheetX, sheetY, sheetWidth, sheetHeight;
	protected Image image;
	protected int glyphWidth;
	protected int glyphHeight;

	private GlyphSheet(Image image, int sx, int sy, int sw, int sh) {
		sheetX = sx;
		sheetY = sy;
		sheetWidth = sw;
		sheetHeight = sh;
		this.image = image;
	}

	public GlyphSheet(Image image, int sx, int sy, int sw, int sh, int gw,
			int gh) {
		this(image, sx, sy, sw, sh);
		glyphWidth = gw;
		glyphHeight = gh;
	}

}
