/*
 * Runs startup and shared services. The first startApp creates the display and GameScreen, sets
 * the pixel scale from the canvas size, and shows a LoadingScreen. It then loads
 * messages.properties into the BaseScreen command labels and the digit names. Setting progress to
 * 100 lets the loading screen call onReady once its delay has also passed. Images, sounds and
 * properties are read as class resources under /res/, and images are enlarged by Scale2x passes to
 * match the scale.
 */
package com.renvovia.engine;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * A simple but extendable MIDlet template.
 * Handles resources, resolution, a single Displayable (GameScreen) and a
 * reusable splash loading screen.
 */
public class EngineMidlet extends MIDlet {
	/**
	 * Pixel multiplier set by updateScale: either 1, or twice the whole number of times a canvas
	 * side holds baseSize.
	 */
	protected int scale=1;
	public static int baseSize = 400;
	protected String appName, appVersion;
	public static int minHeight = 128, minWidth = 128;
	protected Display display;
	protected GameScreen mainView;
	protected boolean started;
	protected Hashtable properties;
	/**
	 * Strings for the digits 0 to 9, indexed by digit. They are null until loadResources runs, and
	 * formatNumber reads them.
	 */
	public static String numberNames[];
	protected boolean paused = false;
	protected LoadingScreen spinner;

	public EngineMidlet() {
		properties = new Hashtable();
	}

	/**
	 * mainView must already exist, because LoadingScreen reads its canvas size and the spinner
	 * becomes its scene. Scale must already be set for the logo. onReady runs once the delay in
	 * milliseconds has passed and setPercent(100) has been called.
	 */
	public final void showSplash(String logo, long delay) {
		Image splash = loadImage(logo);
		spinner = new LoadingScreen(this);
		spinner.setColors(0xffffff, 0, 0x357ec7);
		spinner.setLogo(splash);
		mainView.setScene(spinner);
		Runnable r = new Runnable() {
			public final void run() {
				onReady();
			}
		};
		spinner.runAfterLoad(r, delay);
	}

	/**
	 * Does nothing here. It runs from LoadingScreen.fireDone, on the timer thread or on the thread
	 * that called setPercent(100), whichever finished last.
	 */
	public void onReady() {
		
	}

	public final int getScale() {
		return scale;
	}

	/**
	 * Doubles the size of a pixel array using the Scale2x algorithm.
	 */
	public static int[] scale2x(int[] source, int sw, int sh) {
		// source is sw by sh pixels in row order. The result is 2sw by 2sh, so there are four
		// entries per source pixel.
		int[] target = new int[source.length * 4];
		int tw = 2 * sw;
		for (int y = 0; y < sh; y++) {
			for (int x = 0; x < sw; x++) {
				int xleft, xright, ytop, ybottom;
				xleft = x - 1;
				// Neighbours past an edge fall back to the edge pixel itself, so border pixels
				// compare against themselves.
				if (xleft < 0)
					xleft = 0;
				xright = x + 1;
				if (xright > sw - 1)
					xright = sw - 1;
				ytop = y - 1;
				if (ytop < 0)
					ytop = 0;
				ybottom = y + 1;
				if (ybottom > sh - 1)
					ybottom = sh - 1;
				// read the box of pixels
				int top = source[x + sw * ytop];
				int left = source[xleft + sw * y];
				int centre = source[x + sw * y];
				int right = source[xright + sw * y];
				int bottom = source[x + sw * ybottom];
				int e1, e2, e3, e4;
				// A corner takes a neighbour's color only when top differs from bottom, left
				// differs from right, and the two neighbours touching that corner agree. With
				// top=left=A, right=bottom=B and centre C, the block is A, C, C, B from top left
				// to bottom right.
				if (top != bottom && right != left) {
					e1 = left == top ? left : centre;
					e2 = top == right ? right : centre;
					e3 = left == bottom ? left : centre;
					e4 = bottom == right ? right : centre;
				} else {
					e1 = centre;
					e2 = centre;
					e3 = centre;
					e4 = centre;
				}
				int _2x = x * 2;
				int _2y = y * 2;
				target[_2x + _2y * tw] = e1;
				target[_2x + 1 + _2y * tw] = e2;
				target[_2x + (_2y + 1) * tw] = e3;
				target[_2x + 1 + (_2y + 1) * tw] = e4;
			}
		}
		return target;
	}

	public void startApp() {
		try {
			// Only the first call sets things up. Any later call, such as a resume after pauseApp,
			// only shows the canvas again.
			if (!started) {
				display = Display.getDisplay(this);
				mainView = new GameScreen(this);
				// The size check's message names the app, so the name is read before it.
				appName = getProperty("MIDlet-Name", "Unknown");

				// Scale must be set before showSplash, because loadImage scales the logo with it.
				// A screen below the minimum throws here and ends up in the alert below. That is
				// before the canvas is made current, which a host may show after the alert.
				updateScale(mainView.getWidth(), mainView.getHeight());
				display.setCurrent(mainView);
				showSplash("splash.png", 5000);
				// Runs while the splash is up, and each step advances the progress bar. A missing
				// resource or key throws into the catch below.
				loadResources();
				started = true;
				spinner.setPercent(100);
				mainView.loadResourceNames();
			} else {
				display.setCurrent(mainView);
			}
		} catch (Exception e) {
			// With a canvas to return to, the error is shown in an alert that stays until
			// dismissed. Without one, the app logs the message and ends.
			if (mainView != null) {
				showAlert("ERROR", e.getMessage(), AlertType.ERROR, mainView);
				e.printStackTrace();
			} else {
				log("ERROR: " + e.getMessage());
				destroyApp(true);
			}
		}
	}

	public final String getVersion() {
		return appVersion;
	}

	protected void loadResources() {
		appVersion = getProperty("MIDlet-Version", "Unknown");
		getProperty("MIDlet-Vendor", "Unknown");
		spinner.setPercent(10);
		loadProperties("messages.properties");
		spinner.setPercent(20);
		BaseScreen.cmdOk = getString("CMDOK");
		BaseScreen.cmdCancel = getString("CMDCL");
		BaseScreen.cmdYes = getString("CMDYS");
		BaseScreen.cmdNo = getString("CMDNO");
		BaseScreen.cmdMenu = getString("CMDMU");
		getString("CMDSL");
		BaseScreen.cmdExit = getString("CMDEX");
		BaseScreen.cmdBack = getString("CMDBK");
		BaseScreen.cmdNext = getString("CMDNX");
		BaseScreen.cmdPlay = getString("CMDPL");
		getString("CMDRF");
		numberNames = new String[10];
		numberNames[0] = getString("NUM00");
		numberNames[1] = getString("NUM01");
		numberNames[2] = getString("NUM02");
		numberNames[3] = getString("NUM03");
		numberNames[4] = getString("NUM04");
		numberNames[5] = getString("NUM05");
		numberNames[6] = getString("NUM06");
		numberNames[7] = getString("NUM07");
		numberNames[8] = getString("NUM08");
		numberNames[9] = getString("NUM09");
		spinner.setPercent(30);
	}

	/**
	 * Each factor counts whole baseSize units in that side, and a non-zero height factor overrides
	 * the width's. With baseSize 400, a 480x854 canvas gives factorX 1, then factorY 2, so scale
	 * 4. The size limit is checked after scale is set.
	 */
	public void updateScale(int width, int height) {
		int factorX = width / baseSize;
		int factorY = height / baseSize;
		scale = 1;
		if (factorX >= 1) {
			scale = 2 * factorX;
		}
		if (factorY >= 1) {
			scale = 2 * factorY;
		}
		if (width < minWidth || height < minHeight) {
			throw new RuntimeException("This version of '" + appName
					+ "' requires a " + "minimum screen resolution of "
					+ minWidth + "x" + minHeight + ".");
		}
	}

	public void startGame() {
		mainView.notifySceneReset();
	}

	public void pauseApp() {
		paused = true;
		if (mainView != null && mainView.isRunning()) {
			mainView.pause();
		}
	}

	public final boolean isPaused() {
		return paused;
	}

	public void destroyApp(boolean unconditional) {
		if (mainView != null) {
			mainView.stopThread();
		}
		appName = null;
		appVersion = null;
		display = null;
		mainView = null;
		properties = null;
		numberNames = null;
		notifyDestroyed();
	}

	public final GameScreen getCurrentScreen() {
		return mainView;
	}

	public final void exit() {
		destroyApp(true);
	}

	public final void showAlert(String title, String message,
			AlertType alertType, Displayable callback) {
		Alert dialog = new Alert(title);
		dialog.setString(message);
		// The alert stays until dismissed, and then callback becomes current.
		dialog.setTimeout(Alert.FOREVER);
		dialog.setType(alertType);
		display.setCurrent(dialog, callback);
	}

	public static void log(String status) {
		System.out.println(status);
	}

	/**
	 * Reads from the JAD or manifest through getAppProperty. The default is used when the key is
	 * absent, and an exception is thrown only if the default is null too.
	 */
	public final String getProperty(String key, String defaultValue) {
		String value = getAppProperty(key);
		if (value != null) {
			return value;
		}
		if (defaultValue != null) {
			return defaultValue;
		}
		throw new RuntimeException("Property '" + key + "' not found.");
	}

	/**
	 * Builds the number from numberNames, most significant digit first, then pads on the left with
	 * name 0 up to length or cuts to the first length characters. With one-character names, 42 at
	 * length 5 gives three zero names, then 4 and 2. A negative number yields only padding.
	 */
	public static String formatNumber(int number, int length) {
		int numberLength = 0;
		StringBuffer newNumber = new StringBuffer();
		if (number == 0) {
			numberLength = 1;
			newNumber.append(numberNames[0]);
		} else {
			while (number > 0) {
				numberLength++;
				newNumber.insert(0, numberNames[number % 10]);
				number /= 10;
			}
		}
		if (numberLength >= length) {
			return newNumber.toString().substring(0, length);
		} else {
			int padding = length - numberLength;
			for (int j = 0; j < padding; j++) {
				newNumber.insert(0, numberNames[0]);
			}
			return newNumber.toString();
		}
	}

	public final void loadProperties(String resource) {
		readProperties(resource, properties);
	}

	/**
	 * Parses at most 4096 bytes, taking each byte as one char with no character decoding. A key
	 * runs to the first '=', ':' or whitespace, and the rest after one separator and its blanks is
	 * the value as is. Lines whose key starts with '#' are dropped, and a repeated key keeps its
	 * last value.
	 */
	public final void readProperties(String resource, Hashtable hashtable) {
		String whiteSpaceChars = " \t\r\n\f";
		String keyValueSeparators = "=: \t\r\n\f";
		byte allCharacters[] = new byte[4096];
		int totalBytesRead = 0;
		// 0: before key, 1: in key, 2: after separator, 3: in value, 4: after a key that whitespace
		// ended, where one '=' or ':' may still follow
		int state = 0;
		StringBuffer key = new StringBuffer();
		StringBuffer value = new StringBuffer();
		try {
			InputStream propertiesStream = getClass().getResourceAsStream(
					"/res/" + resource);
			if (propertiesStream == null) {
				throw new RuntimeException(
						"Unable to load propeties file '" + resource
								+ "'.\nReason: File not found.");
			}
			// read may return fewer bytes than asked, so this loops until the buffer is full or
			// the stream ends.
			while (totalBytesRead < allCharacters.length) {
				int numberOfBytesRead = propertiesStream.read(allCharacters,
						totalBytesRead, allCharacters.length - totalBytesRead);
				if (numberOfBytesRead < 0) {
					break;
				}
				totalBytesRead += numberOfBytesRead;
			}
			propertiesStream.close();
			for (int i = 0; i < totalBytesRead; i++) {
				// A '\r' byte is dropped entirely, so CRLF line ends behave like LF.
				if (allCharacters[i] != (byte) '\r') {
					if (allCharacters[i] != (byte) '\n') {
						char currentChar = (char) allCharacters[i];
						// The state checks run before the append, so a character that starts the
						// value is kept. For 'KEY = v', the space after the key gives state 4, '='
						// gives 2, the next space stays in 2, and 'v' gives 3.
						if (state == 0 && whiteSpaceChars.indexOf(currentChar) == -1)
							state = 1;
						if (state == 2 && whiteSpaceChars.indexOf(currentChar) == -1)
							state = 3;
						if (state == 4 && whiteSpaceChars.indexOf(currentChar) == -1)
							state = (currentChar == '=' || currentChar == ':') ? 2 : 3;
						if (state == 3)
							value.append(currentChar);
						if (state == 1) {
							if (keyValueSeparators.indexOf(currentChar) == -1)
								key.append(currentChar);
							else
								state = whiteSpaceChars.indexOf(currentChar) == -1 ? 2 : 4;
						}
					}
					// A line is stored at its newline or at the last byte read, so a final line
					// without a newline is kept.
					if (allCharacters[i] == (byte) '\n'
							|| i == totalBytesRead - 1) {
						if (key.length() > 0 && key.charAt(0) != '#') {
							hashtable.put(key.toString(), value.toString());
						}
						state = 0;
						key.delete(0, key.length());
						value.delete(0, value.length());
					}
				}
			}
		} catch (IOException e) {
			throw new RuntimeException("Unable to load properties file '"
					+ resource + "'.\nReason: " + e.toString());
		}
	}

	public final String getString(String key) {
		String string = (String) properties.get(key);
		if (string != null) {
			return string;
		} else {
			throw new RuntimeException("Unable to find value for key '" + key
					+ "' in properties file.");
		}
	}

	public static int getTextWidth(String text, BitmapFont font) {
		return font.getStringWidth(text);
	}

	public static int getFontHeight(BitmapFont font) {
		return font.getHeight();
	}

	public static void drawText(Graphics g, String text, int x, int y,
			int anchor, BitmapFont font) {
		font.drawString(g, text, x, y, anchor);
	}

	public final Image scaleImage(Image image) {
		return upscale(image, scale);
	}

	/**
	 * Each pass doubles both sides while target is at most scale. Scale 1 returns the same image,
	 * scale 2 makes one pass, and scale 4 makes two. A collection is requested around each step
	 * because a pass holds the source and a four-times-larger array at once.
	 */
	public static Image upscale(Image image, int scale) {
		int target = 2;
		Image scaled = image;
		// each pass doubles the image size
		while (target <= scale) {
			System.gc();
			int w = scaled.getWidth();
			int h = scaled.getHeight();
			int[] rgbSource = new int[w * h];
			scaled.getRGB(rgbSource, 0, w, 0, 0, w, h);
			int rgbTarget[] = null;
			System.gc();
			rgbTarget = scale2x(rgbSource, w, h);
			scaled = Image.createRGBImage(rgbTarget, 2 * w, 2 * h, true);
			System.gc();
			target += 2;
		}
		return scaled;
	}

	/**
	 * The image is scaled with the current scale, so updateScale must run before any call.
	 */
	public final Image loadImage(String path) {
		try {
			return scaleImage(Image.createImage("/res/" + path));
		} catch (IOException e) {
			throw new RuntimeException("Unable to load image '" + path
					+ "'.\nReason: " + e.toString());
		}
	}

	public final Player loadSound(String file, String mediaType) {
		InputStream inputStream = null;
		Player player = null;
		try {
			inputStream = getClass().getResourceAsStream("/res/" + file);
			if (inputStream == null) {
				throw new RuntimeException(
						"Unable to load sound '" + file
								+ "'.\nReason: File not found.");
			}
			player = Manager.createPlayer(inputStream, mediaType);
			player.prefetch();
			player.realize();
			return player;
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException("Unable to load sound '" + file
					+ "'.\nReason: " + e.toString());
		} catch (MediaException e) {
			if (player != null) {
				player.close();
			}
			throw new RuntimeException("Unable to load sound '" + file
					+ "'.\nReason: " + e.toString());
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
			}
		}
	}
}
