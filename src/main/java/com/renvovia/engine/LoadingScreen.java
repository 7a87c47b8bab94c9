package com.renvovia.engine;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A simple loading screen. Handles background, progress bar and logo image.
 * Runs a callback once the delay has passed and the progress reached 100.
 */
public final class LoadingScreen extends BaseScreen {
	protected int fillColor;
	protected int borderColor;
	protected EngineMidlet owner;
	protected int percent = 0;
	protected Image logo;
	protected Timer timer = new Timer();
	protected boolean loaded = true;
	protected Runnable onDone;
	protected int bgColor;

	/**
	 * The owner's GameScreen must already exist, because the canvas size is taken from it.
	 */
	public LoadingScreen(EngineMidlet owner) {
		super(owner);
		width = owner.getCurrentScreen().getCanvasWidth();
		height = owner.getCurrentScreen().getCanvasHeight();
		this.owner = owner;
	}

	/**
	 * Also resets progress, the loaded flag and the callback, so call it before runAfterLoad.
	 */
	public final void setColors(int background, int onColor, int offColor) {
		bgColor = background;
		borderColor = onColor;
		fillColor = offColor;
		loaded = false;
		percent = 0;
		onDone = null;
	}

	public final void setLogo(Image image) {
		logo = image;
	}

	public final void update(long deltaMs) {

	}

	public final void paint(Graphics g, int cl, int ct, int anchor) {
		g.setColor(bgColor);
		g.fillRect(0, 0, width, height);
		// The bar is 80x8 units times the scale, centred horizontally with its middle three
		// quarters of the way down. At scale 2 and height 320 its top is at 236, and 30 percent
		// fills 48 pixels.
		int h = 8 * owner.getScale();
		int w = 80 * owner.getScale();
		g.setColor(borderColor);
		g.drawRect((width - w) / 2 - 1, (3 * height - h) / 4 - 1, w + 1,
				h + 1);
		g.setColor(fillColor);
		g.fillRect((width - w) / 2, (3 * height - h) / 4, w * percent / 100, h);
		if (logo != null) {
			g.drawImage(logo, (getWidth() - logo.getWidth()) / 2,
					(getHeight() - logo.getHeight()) / 2,
					Graphics.LEFT | Graphics.TOP);
		}
	}

	public final void runAfterLoad(Runnable runnable, long delay) {
		loaded = false;
		percent = 0;
		onDone = runnable;
		// Runs on the Timer thread. onDone fires here only if setPercent(100) came earlier. The
		// timer's thread ends after this one task.
		timer.schedule(new TimerTask() {
			public final void run() {
				loaded = true;
				fireDone();
				timer.cancel();
			}
		}, delay);
	}

	public final synchronized void fireDone() {
		// Both the elapsed delay and full progress are required, so whichever arrives last
		// triggers the callback, once: the two threads take turns here, and onDone is cleared.
		if(loaded&&percent==100){
			if(onDone!=null){
				onDone.run();
				onDone=null;
			}
		}
	}

	public final synchronized void setPercent(int perc) {
		percent = perc;
		if(perc==100){
			fireDone();
		}
	}
}
