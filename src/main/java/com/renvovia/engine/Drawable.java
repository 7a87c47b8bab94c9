package com.renvovia.engine;

import javax.microedition.lcdui.Graphics;

/**
 * Position and size shared by everything painted. getWidth2 and getHeight2 default to the stored
 * size.
 */
public abstract class Drawable {
	protected int posX, posY, width, height;

	public abstract void paint(Graphics g, int cl, int ct, int settings);

	public int getHeight2() {
		return height;
	}

	public int getWidth2() {
		return width;
	}

	public abstract void update(long deltaMs);
}
