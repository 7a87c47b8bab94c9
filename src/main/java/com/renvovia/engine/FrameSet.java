/*
 * Holds one animation's frame images with its duration and looping flag. frameCount comes from the
 * array length at construction, and getFrame does no range check.
 */
package com.renvovia.engine;

import javax.microedition.lcdui.Image;

/**
 * A group of animation frames with a duration and a looping flag.
 */
public final class FrameSet {
	protected Image[] frames;
	protected long duration;
	protected boolean looping;
	protected int frameCount;

	public FrameSet(Image[] images, long duration, boolean looping) {
		frames = images;
		this.duration = duration;
		this.looping = looping;
		frameCount = images.length;
	}

	public final Image getFrame(int frameIndex) {
		return frames[frameIndex];
	}

	public final int getFrameCount() {
		return frameCount;
	}

	public final long getDuration() {
		return duration;
	}

	public final boolean isLooping() {
		return looping;
	}
}
