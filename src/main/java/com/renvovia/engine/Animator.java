/*
 * Plays a frame sequence over time: update adds elapsed milliseconds and steps frameIndex once the
 * sequence's duration is passed, and draw paints the current frame. setSequence must come before
 * draw or update, which read the sequence directly.
 */
package com.renvovia.engine;

import javax.microedition.lcdui.Graphics;

public final class Animator
{
	protected FrameSet sequence;
	protected int frameIndex;
	protected boolean playing;
	protected long elapsed;

	public final void setSequence(FrameSet sequence)
	{
		this.sequence = sequence;
		reset();
	}

	private void reset()
	{
		frameIndex = 0;
		elapsed = 0;
	}

	public final void start()
	{
		playing = true;
	}

	public final void stop()
	{
		playing = false;
	}

	public final boolean isPlaying()
	{
		return playing;
	}

	public final int getFrameIndex()
	{
		return frameIndex;
	}

	public final FrameSet getSequence()
	{
		return sequence;
	}

	public final void draw(Graphics graphics, int xDest, int yDest, int alignment)
	{
		if (sequence.getFrame(frameIndex) != null)
		{
			GameScreen.drawImage(graphics, sequence.getFrame(frameIndex), xDest, yDest, alignment);
		}
	}

	public final void update(long elapsedTime)
	{
		if (playing)
		{
			if (sequence.getDuration() > 0)
			{
				elapsed += elapsedTime;

				// The test is strictly greater: with a duration of 100, elapsed 90 plus 30 gives
				// 120, which advances one frame and keeps 20. A long update still moves only one
				// frame.
				if (elapsed > sequence.getDuration())
				{
					if (frameIndex == sequence.getFrameCount() - 1)
					{
						if (sequence.isLooping())
						{
							frameIndex = 0;
						}
						else
						{
							stop();
						}
					}
					else
					{
						++frameIndex;
					}
					elapsed -= sequence.getDuration();
				}
			}
		}
	}
}
