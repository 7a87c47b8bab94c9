/*
 * Paints a full-width area either in one color or as overlapping horizontal bands. The band colors
 * come from a palette that configure builds, darkening toward the top. The single-color
 * constructor selects solid mode, and configure switches to gradient mode.
 */
package com.renvovia.engine;

import javax.microedition.lcdui.Graphics;

/**
 * Background painted either as a solid color or as horizontal bands of a
 * darkening color gradient.
 */
public final class GradientBackground extends Drawable {
	protected int color;
	/**
	 * Three ints per entry, with entry k at index 3k. configure writes entries 1 to 100, and entry
	 * 0 stays black.
	 */
	protected int[] palette = new int[364];
	protected int red = 100;
	int green = 200;
	int blue = 255;
	protected int mode;
	protected static int MODE_SOLID = 0;
	protected static int MODE_GRADIENT = 1;
	protected int step;

	public GradientBackground(int backgroundWidth, int backgroundHeight,
			int backgroundColor) {
		init(backgroundWidth, backgroundHeight, backgroundColor);
	}

	public GradientBackground(int backgroundWidth, int backgroundHeight,
			int r, int g, int b, int multiple) {
		configure(backgroundWidth, backgroundHeight, r, g, b, multiple);
	}

	private void init(int backgroundWidth, int backgroundHeight,
			int backgroundColor) {
		width = backgroundWidth;
		height = backgroundHeight;
		color = backgroundColor;
		mode = MODE_SOLID;
	}

	public final void configure(int backgroundWidth, int backgroundHeight,
			int r, int g, int b, int multiple) {
		width = backgroundWidth;
		height = backgroundHeight;
		red = r;
		green = g;
		blue = b;
		step = multiple;
		// Entry 100 holds the given color, and each lower entry drops every channel by 3, floored
		// at 0. For example, red 100 becomes 97 at entry 99.
		for (int i = 100; i > 0; i--) {
			palette[i * 3] = r;
			palette[i * 3 + 1] = g;
			palette[i * 3 + 2] = b;
			if (b > 3) {
				b -= 3;
			} else {
				b = 0;
			}
			if (g > 3) {
				g -= 3;
			} else {
				g = 0;
			}
			if (r > 3) {
				r -= 3;
			} else {
				r = 0;
			}
		}
		mode = MODE_GRADIENT;
	}

	public final void paint(Graphics g, int cl, int ct, int anchor) {
		if (mode == MODE_SOLID) {
			paintSolid(g);
		} else {
			paintGradient(g);
		}
	}

	private void paintSolid(Graphics g) {
		g.setColor(color);
		g.fillRect(0, 0, width, height);
	}

	private void paintGradient(Graphics g) {
		// With step 1 and height 160, i runs from 20 to 0, giving 21 bands. The bottom band uses
		// entry 99, and each band upward uses an entry 4 lower, reaching 19 at the top. Bands are
		// 16·step tall but start 8·step apart, so each later band covers the upper half of the one
		// below.
		int destHeight = 8 * step;
		int rectHeight = 16 * step;
		int lineOffset = 18 * step;
		int n = 99;
		for (int i = height / destHeight + 1; --i >= 0; n -= 4) {
			if (n < 0) {
				n = 0;
			}
			red = palette[n * 3];
			green = palette[n * 3 + 1];
			blue = palette[n * 3 + 2];
			g.setColor(red, green, blue);
			g.fillRect(0, i * destHeight, width, rectHeight);
			g.drawLine(0, i * destHeight + lineOffset, width, i * destHeight
					+ lineOffset);
		}
	}

	public final void update(long deltaMs) {

	}
}
