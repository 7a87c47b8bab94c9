package com.renvovia.engine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the visible part of a grid of tiles, either as static images or as
 * frames of animated sprites, and updates those animations.
 */
public final class TileMap extends Drawable {
	protected byte[][] tiles, attributes;
	protected int tileWidth, tileHeight, viewCols, viewRows, mapRows, mapCols;
	protected Image[] tileImages;
	protected Animator[] sprites;
	protected TileInfo tileInfo;

	public final void paint(Graphics g, int cl, int ct, int anchor) {
		// Start cell and pixel offset within it: tileWidth 16 and cl 40 give column 2, drawn from
		// x = -8.
		int startCol = cl / tileWidth;
		int startRow = ct / tileHeight;
		int origLeft = cl % tileWidth;
		int origTop = ct % tileHeight;
		// Stops at the view size or the map edge, whichever comes first.
		for (int i = startRow, y = 0; i < startRow + viewRows && i < mapRows; i++, y += tileHeight) {
			for (int j = startCol, x = 0; j < startCol + viewCols && j < mapCols; j++, x += tileWidth) {
				int tileIndex = tiles[i][j];
				if (tileInfo.isVisible(tileIndex)) {
					if (tileInfo.isAnimated(tileIndex)) {
						drawSprite(g, tileInfo.getTile(tileIndex), i, j, x - origLeft,
								y - origTop);
					} else {
						// Stored tile values are 1-based indexes into tileImages.
						GameScreen.drawImage(g, tileImages[tileIndex - 1], x
								- origLeft, y - origTop,
								Graphics.LEFT | Graphics.TOP);
					}
				}
				if (tileInfo.hasOverlay(tileIndex)) {
					drawSprite(g, tileInfo.getOverlay(tileIndex), i, j, x - origLeft, y
							- origTop);
				}
				if (tileInfo.isFlagged(tileIndex) && attributes[i][j] < 0) {
					// A flagged tile's cell has its attribute flag (bit 7) cleared once it is painted.
					attributes[i][j] -= 128;
				}
			}
		}
	}

	private void drawSprite(Graphics g, int tileIndex, int i, int j, int x,
			int y) {
		Animator anim = sprites[tileIndex];
		// offset the animation frame by the tile position
		int frameIdx = anim.getFrameIndex() + (i + j)
				% anim.getSequence().getFrameCount();
		if (frameIdx >= anim.getSequence().getFrameCount()) {
			frameIdx -= anim.getSequence().getFrameCount();
		}
		GameScreen.drawImage(g, anim.getSequence().getFrame(frameIdx), x, y,
				Graphics.LEFT | Graphics.TOP);
	}

	public final void update(long deltaMs) {
		for (int i = 0; i < sprites.length; i++) {
			// Empty entries are skipped.
			if (sprites[i] != null) {
				sprites[i].update(deltaMs);
			}
		}
	}
}
