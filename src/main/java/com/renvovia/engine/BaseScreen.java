package com.renvovia.engine;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for scenes shown inside the main GameScreen. Holds a left and a
 * right command and maps the soft keys, '*' and '#' to them.
 */
public class BaseScreen extends Drawable {
	protected GameScreen gameView;
	protected String[] commands;
	protected EngineMidlet midlet;
	protected int background;
	/**
	 * Shared command labels, filled from messages.properties by EngineMidlet.loadResources. They
	 * are null before that.
	 */
	public static String cmdOk;
	public static String cmdCancel;
	public static String cmdYes;
	public static String cmdNo;
	public static String cmdMenu;
	public static String cmdBack;
	public static String cmdExit;
	public static String cmdNext;
	public static String cmdPlay;

	public BaseScreen(EngineMidlet midlet) {
		this.midlet = midlet;
		// Index 0 is the left command and index 1 the right.
		commands = new String[2];
		background=0xFFFFFF;
	}

	/**
	 * Associates this scene with the root GameScreen and takes over its size.
	 * 
	 * @param obj
	 *            the screen this scene is shown on
	 */
	public final void attachView(GameScreen obj) {
		gameView = obj;
		layout();
	}

	/**
	 * Requires attachView first, since gameView is read here.
	 */
	public void layout() {
		width = gameView.getCanvasWidth();
		height = gameView.getCanvasHeight();
	}

	protected void handleKey(int keyCode) {
		// Star and pound mirror the soft keys. The stored command, possibly null, is passed to
		// onCommand.
		if (keyCode == GameScreen.softLeftKey || keyCode == GameScreen.KEY_STAR) {
			onCommand(commands[0]);
		}
		if (keyCode == GameScreen.softRightKey
				|| keyCode == GameScreen.KEY_POUND) {
			onCommand(commands[1]);
		}
	}

	protected void onKeyPressed(int keyCode) {
		
	}

	/**
	 * Override to support screen-specific drawing.
	 */
	public void paint(Graphics g, int cl, int ct, int anchor) {

	}

	public final void setLeftCommand(String command) {
		commands[0] = command;
	}

	public final void setRightCommand(String command) {
		commands[1] = command;
	}

	protected void onCommand(String command) {
		
	}

	/**
	 * Override to support screen-specific updates.
	 */
	public void update(long deltaMs) {

	}

	public void onPointerPressed(int x, int y) {
		
	}
}
