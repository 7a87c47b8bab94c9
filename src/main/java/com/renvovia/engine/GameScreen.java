/*
 * Full-screen canvas that runs the game on its own thread: run updates the overlay or else the
 * scene, renders it, flushes, and waits out a 58 ms frame. Key events become a bit mask of game
 * actions that the loop hands to the scene. showNotify and hideNotify start and pause the loop,
 * and the current sound request is kept so it plays again when the loop restarts. Without platform
 * double buffering, drawing goes to an off-screen image that flushGraphics copies to the screen.
 */
package com.renvovia.engine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class GameScreen extends GameCanvas implements Runnable, PlayerListener
{
	/**
	 * Soft key codes are shared by all instances; 0 means not yet found, which makes showNotify
	 * run detection.
	 */
	public static int softLeftKey = 0;
	public static int softRightKey = 0;

	protected Graphics screenGraphics;
	protected Image backBuffer;
	protected Graphics backGraphics;
	protected int canvasWidth;
	protected int canvasHeight;

	/**
	 * Bit n is set while a key mapped to game action n is held.
	 */
	protected int keyStates;

	protected int backgroundColor = 0x808080;

	/**
	 * Where the back buffer lands on the screen; when either offset is above zero, getGraphics
	 * first fills the screen with backgroundColor.
	 */
	protected int offsetX;
	protected int offsetY;

	protected boolean running;

	protected boolean threadRunning = false;

	protected boolean paused;

	protected volatile Thread gameThread;

	protected EngineMidlet midlet;

	protected BaseScreen scene;
	protected ScrollableGroup overlay;

	protected boolean inKeyDispatch;

	protected boolean fixedFrameRate = true;

	protected Player player;
	protected boolean playerStarted;
	protected int volume;
	/**
	 * Kept after a pause so run can replay the sound; resetSoundState clears them only when
	 * nothing was playing.
	 */
	protected String soundName;
	protected String soundType;
	protected int loopCount;

	public GameScreen(EngineMidlet midlet)
	{
		super(false);
		super.setFullScreenMode(true);

		this.midlet = midlet;

		setSize(super.getWidth(), super.getHeight());

		volume = 100;
	}

	private void setSize(int canvasWidth, int canvasHeight)
	{
		this.canvasWidth = canvasWidth;
		this.offsetX = 0;

		this.canvasHeight = canvasHeight;
		this.offsetY = 0;
	}

	private void pressKey(int key)
	{
		key = getGameAction(key);
		// An unmapped key has action 0 and sets bit 0; FIRE, action 8, sets bit 256.
		keyStates |= 1 << key;
	}

	private void releaseKey(int key)
	{
		key = getGameAction(key);
		keyStates &= ~(1 << key);
	}

	protected final void keyPressed(int key)
	{
		pressKey(key);

		if (scene != null)
		{
			// The scene gets the raw key code here, while polled handling gets game-action bits.
			scene.handleKey(key);
		}
	}

	protected final void keyRepeated(int key)
	{
	}

	protected final void keyReleased(int key)
	{
		releaseKey(key);
	}

	public final int getGameAction(int key)
	{
		int gameAction = super.getGameAction(key);

		// Number keys stand in when the platform reports no game action, so the keypad works as a
		// direction pad.
		if (gameAction == 0)
		{
			switch (key)
			{
				case KEY_NUM1:
					gameAction = GAME_A;
					break;
				case KEY_NUM3:
					gameAction = GAME_B;
					break;
				case KEY_NUM7:
					gameAction = GAME_C;
					break;
				case KEY_NUM9:
					gameAction = GAME_D;
					break;
				case KEY_NUM5:
					gameAction = FIRE;
					break;
				case KEY_NUM2:
					gameAction = UP;
					break;
				case KEY_NUM4:
					gameAction = LEFT;
					break;
				case KEY_NUM6:
					gameAction = RIGHT;
					break;
				case KEY_NUM8:
					gameAction = DOWN;
					break;
			}
		}
		return gameAction;
	}

	public final int getKeyStates()
	{
		return keyStates;
	}

	private void clearKeyStates()
	{
		keyStates = 0;
	}

	public final void sizeChanged(int width, int height)
	{
		setSize(width, height);
		screenGraphics = null;
		backGraphics = null;

		// Clearing both graphics first makes getGraphics fetch new screen graphics and size a new
		// back buffer to the new width and height.
		getGraphics();

		midlet.startGame();
	}

	public final int getCanvasWidth()
	{
		return canvasWidth;
	}

	public final int getCanvasHeight()
	{
		return canvasHeight;
	}

	public final void paint(Graphics graphics)
	{
		// Hosts that show the canvas through paint get the off-screen buffer that flushGraphics
		// filled.
		super.paint(graphics);
	}

	public final void showNotify()
	{
		if ((softLeftKey == 0) || (softRightKey == 0))
		{
			detectSoftKeys();
		}

		if (!isRunning())
		{
			startThread();
		}
		else
		{
			resume();
		}
	}

	public final void hideNotify()
	{
		if (!midlet.isPaused())
		{
			if (isRunning())
			{
				pause();
			}
		}
	}

	public final Graphics getGraphics()
	{
		Graphics g;
		// Repeats until the canvas hands back graphics; the screen graphics are then kept until
		// sizeChanged clears them.
		while (screenGraphics == null)
		{
			screenGraphics = super.getGraphics();
			if ((offsetX > 0) || (offsetY > 0))
			{
				int original = screenGraphics.getColor();
				screenGraphics.setColor(backgroundColor);
				screenGraphics.fillRect(0, 0, super.getWidth(), super.getHeight());
				screenGraphics.setColor(original);
			}
		}
		if (!super.isDoubleBuffered())
		{
			if (backGraphics == null)
			{
				backBuffer = Image.createImage(canvasWidth, canvasHeight);
				backGraphics = backBuffer.getGraphics();
			}
			g = backGraphics;
		}
		else
		{
			g = super.getGraphics();
		}
		return g;
	}

	public final void flushGraphics()
	{
		if (!super.isDoubleBuffered())
		{
			// The back buffer reaches the screen only through this copy, so drawing on it without
			// flushGraphics shows nothing.
			screenGraphics.drawImage(backBuffer, offsetX, offsetY, Graphics.LEFT | Graphics.TOP);
		}
		super.flushGraphics();
	}

	private void detectSoftKeys()
	{
		softLeftKey = 0;
		softRightKey = 0;
		// Common soft key codes are tried first. A code is taken when its name has SOFT, SELECT or
		// ACTION together with 1 or LEFT, or with 2 or RIGHT, and getKeyName errors for unknown
		// codes are skipped.
		int[] possibleSoftKeys = { -1, -4, -6, -7, -21, -22, 21, 22 };
		for (int i = 0; (i < possibleSoftKeys.length) && ((softLeftKey == 0) || (softRightKey == 0)); i++)
		{
			try
			{
				String keyName = getKeyName(possibleSoftKeys[i]).toUpperCase();
				if ((keyName.indexOf("SOFT") != -1) || (keyName.indexOf("SELECT") != -1) || (keyName.indexOf("ACTION") != -1))
				{
					if ((keyName.indexOf("1") != -1) || (keyName.indexOf("LEFT") != -1))
					{
						softLeftKey = possibleSoftKeys[i];
					}

					if ((keyName.indexOf("2") != -1) || (keyName.indexOf("RIGHT") != -1))
					{
						softRightKey = possibleSoftKeys[i];
					}
				}
			}
			catch (Exception exception)
			{
			}
		}
		// Then every code from -100 to 99 is probed until both keys are found.
		for (int i = -100; (i < 100) && ((softLeftKey == 0) || (softRightKey == 0)); i++)
		{
			try
			{
				String keyName = getKeyName(i).toUpperCase();
				if ((keyName.indexOf("SOFT") != -1) || (keyName.indexOf("SELECT") != -1) || (keyName.indexOf("ACTION") != -1))
				{
					if ((keyName.indexOf("1") != -1) || (keyName.indexOf("LEFT") != -1))
					{
						softLeftKey = i;
					}

					if ((keyName.indexOf("2") != -1) || (keyName.indexOf("RIGHT") != -1))
					{
						softRightKey = i;
					}
				}
			}
			catch (Exception exception)
			{
				String error = "Error while checking if SOFTKEY='" + i + "'.\nReason: " + exception.toString();
				EngineMidlet.log("ERROR: " + error);
			}
		}
		// If either key is missing, both fall back to the star and pound key codes, so a single
		// key that was found is replaced too.
		if ((softLeftKey == 0) || (softRightKey == 0)) // Force keys
		{
			softLeftKey = '*';
			softRightKey = '#';
		}
	}

	private void updateGame(long elapsedTime)
	{
		// An overlay takes over updates: the scene is not updated while one is set.
		if (overlay != null)
		{
			overlay.update(elapsedTime);
		}
		else if (scene != null)
		{
			scene.update(elapsedTime);
		}
	}

	private void dispatchKeys()
	{
		if (!inKeyDispatch)
		{
			inKeyDispatch = true;
			int keys = getKeyStates();
			if (scene != null)
			{
				scene.onKeyPressed(keys);
			}
			inKeyDispatch = false;
		}
	}

	public final void setScene(BaseScreen screen)
	{
		scene = screen;
		// screen must not be null; attachView lets the scene reach this canvas.
		scene.attachView(this);
	}

	protected String[] resourceNames;

	public final void loadResourceNames()
	{
		resourceNames = new String[18];

		for (int id = 0; id < resourceNames.length; ++id)
		{
			// Eighteen names, for ids 0 to 17, each from formatNumber with an argument of 2.
			resourceNames[id] = EngineMidlet.formatNumber(id, 2);
		}
	}

	private void startThread()
	{
		// Does nothing while running is set, so a resume while the loop still runs starts no
		// second thread.
		if (!running)
		{
			running = true;
			paused = false;
			gameThread = new Thread(this);
			gameThread.start();
		}
	}

	protected final void pause()
	{
		if (!paused)
		{
			paused = true;
			clearKeyStates();
			// Runs before stopThread so that playerStarted is checked before the player is
			// stopped. While a sound plays, its name is kept for replay.
			resetSoundState();
			stopThread();
		}
	}

	private void resume()
	{
		paused = false;
		clearKeyStates();
		startThread();
	}

	public final void notifySceneReset()
	{
		if (scene != null)
		{
			scene.layout();
		}
	}

	protected final void stopThread()
	{
		// The loop exits after its current frame, and the thread is not joined. A thread started
		// again before that has replaced gameThread, so the old loop still ends.
		running = false;
		paused = false;
		stopSound();
		System.gc();
	}

	public final void run()
	{
		threadRunning = true;
		long lastTime = 0;
		long currentTime = 0;
		long lastKeyPressTime = 0;
		long keyRepeatDelay = 50;

		clearKeyStates();
		inKeyDispatch = false;

		replaySound();
		// The identity check ends this loop once another thread has replaced gameThread.
		while (running && (gameThread == Thread.currentThread()))
		{
			lastTime = currentTime;
			currentTime = System.currentTimeMillis();
			// Keys go to the scene only after more than 50 ms since the last dispatch; frames last
			// at least 58 ms, so that is every frame.
			if (keyRepeatDelay < (currentTime - lastKeyPressTime))
			{
				dispatchKeys();
				lastKeyPressTime = currentTime;
			}

			if (lastTime == 0)
			{
				// The first frame has no previous time, so it updates by 0 ms.
				updateGame(0);
			}
			else
			{
				// Clamp long frames to a fixed step
				if (fixedFrameRate && ((currentTime - lastTime) >= 58))
				{
					// A 200 ms stall therefore advances the game by only 58 ms, so the world slows
					// instead of jumping.
					updateGame(58);
				}
				else
				{
					updateGame(currentTime - lastTime);
				}
			}

			if (overlay != null)
			{
				overlay.render(getGraphics());
				flushGraphics();
			}
			else if (scene != null)
			{
				scene.paint(getGraphics(), 0, 0, 0);
				flushGraphics();
			}

			// Yields until 58 ms have passed since this frame began, which caps the loop near 17
			// frames per second.
			while (((System.currentTimeMillis() - currentTime) < 58))
			{
				Thread.yield();
			}
		}
		threadRunning = false;
	}

	public final boolean isRunning()
	{
		return running;
	}

	public static Image[] sliceImages(Image[] src, int firstIndex, int lastIndex)
	{
		// Both ends are included: sliceImages(src, 2, 4) copies src[2], src[3] and src[4].
		Image[] dst = new Image[lastIndex - firstIndex + 1];
		for (int i = firstIndex, max = lastIndex + 1, d = 0; i < max; d++, i++)
		{
			dst[d] = src[i];
		}
		return dst;
	}

	public static Image[] buildImageTiles(GlyphSheet[] glyphSheets)
	{
		int j;
		int i;
		int imgCount = 0;

		for (j = 0; j < glyphSheets.length; j++)
		{
			// Integer division drops partial tiles at the right and bottom edges: a 64 by 40 sheet
			// of 16 by 16 glyphs gives 4 times 2, or 8 tiles.
			imgCount += (glyphSheets[j].sheetWidth / glyphSheets[j].glyphWidth)
				* (glyphSheets[j].sheetHeight / glyphSheets[j].glyphHeight);
		}

		Image[] tiles = new Image[imgCount];

		int k = 0;

		for (j = 0; j < glyphSheets.length; j++)
		{
			for (i = 0; i < (glyphSheets[j].sheetHeight / glyphSheets[j].glyphHeight); i++)
			{
				// Tiles are cut row by row, left to right, sheet after sheet, and index k follows
				// that order.
				for (int c = 0; c < (glyphSheets[j].sheetWidth / glyphSheets[j].glyphWidth); c++)
				{
					tiles[k++] = Image.createImage(glyphSheets[j].image,
						glyphSheets[j].sheetX + (c * glyphSheets[j].glyphWidth),
						glyphSheets[j].sheetY + (i * glyphSheets[j].glyphHeight),
						glyphSheets[j].glyphWidth, glyphSheets[j].glyphHeight, Sprite.TRANS_NONE);
				}
			}
		}

		return tiles;
	}

	private Player createPlayer(String soundName, String soundType)
	{
		Player player = midlet.loadSound(soundName, soundType);
		player.addPlayerListener(this);
		return player;
	}

	public final boolean isPlayerStarted()
	{
		return playerStarted;
	}

	public final void playerUpdate(Player player, String event, Object eventData)
	{
		if (event.equals(PlayerListener.STARTED))
		{
			playerStarted = true;
		}
		else if (event.equals(PlayerListener.STOPPED))
		{
			playerStarted = false;
		}
		else if (event.equals(PlayerListener.END_OF_MEDIA))
		{
			playerStarted = false;
		}
		else if (event.equals(PlayerListener.CLOSED))
		{
			playerStarted = false;
		}
	}

	public final void playSound(String soundName, String soundType, int loopCount)
	{
		// The new name, type and loop count are stored before the attempt, so a later replaySound
		// repeats this request.
		stopSound();
		this.soundName = soundName;
		this.soundType = soundType;
		this.loopCount = loopCount;
		try
		{
			if (player != null)
			{
				while (player.getState() == Player.STARTED)
				{
				}
				stopSound();
			}
			player = createPlayer(soundName, soundType);
			player.setLoopCount(loopCount);
			VolumeControl volumeControl =
				(VolumeControl)player
				.getControl("VolumeControl");
			volumeControl.setLevel(volume);
			player.start();
		}
		catch (Exception exception)
		{
			String error = "Unable to play sound.\nReason: " + exception.toString();
			exception.printStackTrace();
			// Any failure, including a missing volume control, is rethrown as a RuntimeException
			// with the reason.
			throw new RuntimeException(error);
		}
	}

	private void resetSoundState()
	{
		if (playerStarted)
		{
			stopSound();
		}
		else
		{
			soundName = null;
			soundType = null;
			loopCount = -1;
		}
	}

	private void replaySound()
	{
		if (soundName != null)
		{
			boolean retry = true;
			// One try: a sound that cannot be played is left silent, so the frame loop still starts.
			while (retry)
			{
				try
				{
					playSound(soundName, soundType, loopCount);
					retry = false;
				}
				catch (Exception exception)
				{
					retry = false;
				}
			}
		}
	}

	public final void stopSound()
	{
		try
		{
			if (player != null)
			{
				// The player is stopped, released and closed in that order, then dropped, so the
				// next playSound builds a new one.
				player.stop();
				player.deallocate();
				player.close();
				player = null;
			}
		}
		catch (MediaException exception)
		{
			String error = "Unable to stop sound.\nReason: " + exception.toString();
			throw new RuntimeException(error);
		}
	}

	public static void drawImage(Graphics g, Image img, int x, int y, int flags)
	{
		g.drawImage(img, x, y, flags);
	}

	public final void pointerPressed(int x, int y)
	{
		if (scene != null)
		{
			scene.onPointerPressed(x, y);
		}
	}

	public final void pointerReleased(int x, int y)
	{
	}
}
