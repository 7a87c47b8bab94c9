package com.renvovia.engine;

import javax.microedition.lcdui.Graphics;

/**
 * Position and size shared by everything painted. getWidth and getHeight default to the stored
 * size.
 */
public abstract class Drawable {
	protected int posX, posY, width, height;

	public abstract void paint(Graphics g, int cl, int ct, int anchor);

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public abstract void update(long deltaMs);
}
