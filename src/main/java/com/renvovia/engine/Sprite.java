package com.renvovia.engine;

import javax.microedition.lcdui.Graphics;

/**
 * A positioned object drawn with the current frame of its animator. Sprites
 * can be chained through their next reference.
 */
public final class Sprite extends Drawable {
	protected int zOrder;
	protected Sprite next;
	protected FrameSet[] frames;
	protected int frameIndex;
	protected Animator animator;

	public final Sprite getNext() {
		return next;
	}

	/**
	 * A negative zOrder hides the sprite. The image is frame animator.getFrameIndex() of frame set
	 * frameIndex, drawn relative to cl, ct.
	 */
	public final void paint(Graphics g, int cl, int ct, int anchor) {
		if (zOrder > -1) {
			GameScreen.drawImage(
					g,
					frames[frameIndex].getFrame(animator.getFrameIndex()),
					posX - cl, posY - ct, anchor);
		}
	}

	/**
	 * Size follows the current frame, not the stored width.
	 */
	public final int getWidth() {
		return frames[frameIndex].getFrame(animator.getFrameIndex()).getWidth();
	}

	public final int getHeight() {
		return frames[frameIndex].getFrame(animator.getFrameIndex()).getHeight();
	}

	public final void update(long deltaMs) {
		animator.update(deltaMs);
	}
}
