package com.renvovia.engine;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A group of Drawables shown over the scene and painted relative to one scroll position.
 */
public final class ScrollableGroup {
	protected Vector drawables = new Vector();
	protected int scrollX, scrollY;

	public final void update(long deltaMs) {
		for (int i = 0; i < drawables.size(); i++) {
			((Drawable) drawables.elementAt(i)).update(deltaMs);
		}
	}

	/**
	 * Paints the Drawables in the order they were added, with the scroll position as the left and
	 * top of the view.
	 */
	public final void render(Graphics g) {
		for (int i = 0; i < drawables.size(); i++) {
			((Drawable) drawables.elementAt(i)).paint(g, scrollX, scrollY,
					Graphics.LEFT | Graphics.TOP);
		}
	}
}
