import com.nokia.mid.sound.Sound;

import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main thread and state machine. State -1 is a splash, 0 the title, 1 the main menu, 4 gameplay,
 * 11 the level start screen, and 99 ends the run loop.
 */
public final class GameLoop extends GameCanvas implements Runnable {

	// main thread
	public volatile Thread thread;

	// pointer to instance of Main
	private final Main midlet;

	// Key-value table for string constants
	public Hashtable props;

	// main game loop state
	public static byte state;

	// enables the level-skip key
	public static boolean canAct = false;

	// provider specific color, also the splash background color
	public static int provColor;

	// allows held keys to keep acting
	public static boolean inputReady = true;

	// sound playback enabled
	public static boolean soundEnabled = false;

	// play the menu music on the next update
	public static boolean playMenuMusic = true;

	// image shown by the current splash screen
	public static Image splashImage;

	// time the title screen was shown
	private static long introStart;

	// used to cap framerate, store current time
	private static long frameStart;

	// flag signaling pause/unpause
	public static boolean paused = false;

	// general screen counter for any screen
	public static byte tickCounter;

	// animation frame counter while playing
	private static byte frameCounter;

	// frame skip mechanism
	public static int skipCounter = 0;
	public static int frameSkip = 0;

	// strings from the resource file
	public static String soundOnText, soundOffText, continueText, startText;
	public static String optionsText, helpText, version, aboutText;
	public static String backText, exitText, pressKeyText;

	// Sound players
	public static final byte[] soundBgm = new byte[] { 2, 74, 58, 64, 4, 0,
	        -99, 32, -125, 104, 54, -125, 104, 54, -125, 104, 54, -125, 104,
	        54, -126, -88, 42, -126, -88, 42, -126, -88, 42, -126, -88, 42,
	        -125, 104, 56, -125, 104, 73, 20, 32, -38, 18, 73, 8, 54, -124,
	        -107, 66, 10, -96, -86, 10, -96, -86, 10, -96, -86, 10, -96, -86,
	        13, -96, -38, 13, -96, -38, 13, -96, -38, 13, -96, -38, 10, -96,
	        -86, 10, -96, -86, 10, -96, -86, 10, -96, -86, 13, -96, -30, 13,
	        -95, 36, 80, -125, 104, 73, 36, 32, -38, 18, 85, 8, 42, -126,
	        -88, 42, -126, -88, 42, -126, -88, 42, -126, -88, 0 };

	public static final byte[] soundSelect = new byte[] { 2, 74, 58, 64, 4, 0,
	        7, 40, 77, -123, 88 };
	public static final byte[] soundIntro = new byte[] { 2, 74, 58, 64, 4, 0,
	        7, 40, 101, -123, -40 };

	private static void resetState(boolean flag) {
		// clear controls
		keyState = 0;
		keyUp = false;

		// State 4 resets only the world. Any state other than 4 and 9 resets only the menu.
		if (state == 9) {
			GameWorld.reset(flag);
			MenuScreen.reset();
			MenuScreen.menuDelay = 100;
		} else if (state == 4) {
			GameWorld.reset(flag);
		} else {
			MenuScreen.reset();
			MenuScreen.menuDelay = 100;
		}
		System.gc();
	}

	private void leaveScreen() {
		resetState(true);
	}

	private static void handleInput() {
		// Player moving?
		if ((keyState & 8) != 0) {
			GameLogic.startLeftMove();
			return;
		}
		
		if ((keyState & 0x20) != 0) {
			GameLogic.startRightMove();
			return;
		}

		// key 0x10 pressed, or still held while repeat is allowed
		if (((keyState & 0x10) != 0 || ((prevKeyState & 0x10) != 0 && inputReady))) {

			// if the key was released
			if (keyState != 0 && keyUp) {

				// stop held keys from repeating
				inputReady = false;
			}

			GameLogic.altAttack();
			return;
		}
		// key 2 pressed, or still held while repeat is allowed
		else if (((keyState & 2) != 0 || ((prevKeyState & 2) != 0 && inputReady))) {
			// if the key was released
			if (keyState != 0 && keyUp) {

				// stop held keys from repeating
				inputReady = false;
			}

			GameLogic.attack();
			return;
		}

		if ((keyState & 0x10000) != 0 || (keyState & 0x80) != 0) {
			// clear both bits
			keyState &= ~0x10000;
			keyState &= ~0x80;

			// change the input slot
			GameLogic.nextSlot();
			return;
		}
		// level-skip key, only when allowed
		if ((keyState & 0x1000) != 0 && canAct) {
			keyState &= ~0x1000;

			// load next level
			GameLogic.advanceLevel((byte) 255);
		}

		// no key pressed
		if (keyState == 0) {
			GameLogic.syncState();
		}
	}

	public GameLoop(Main midlet) {
		// pointer to MIDLET class instance
		this.midlet = midlet;

		// counter before user can interact while in menus
		MenuScreen.menuDelay = 100;
	}

	public final void enterState() {
		// free memory
		System.gc();

		// switch state
		switch (state) {
		// show title screen
		case 0:
			// initialize menu
			MenuScreen.open(this, 0);

			// draw the first frame
			MenuScreen.needsRedraw = true;
			refresh();
			introStart = System.currentTimeMillis();
			break;

		// menu screens
		case 1:
		case 7:
		case 8:
		case 9:
			// initialize menu
			MenuScreen.open(this, state);

			// pause menu: continue in state 10
			if (state == 9) {
				// State 9 immediately becomes 10. updateState has no case 9, so the pause menu
				// runs as state 10.
				state = 10;
				MenuScreen.menuDelay = 10;
				playMenuMusic = true;
			}
			
			// main menu: play the music again
			if (state == 1) {
				playMenuMusic = true;
			}
			break;
		// init a new game
		case 2:
			GameLogic.resetAll();
			GameLogic.facing = 1;
			GameLogic.selectState(true);
			initGame(true);
			break;
		// load saved game
		case 3:
			initGame(false);
			break;
		case 6:
			// load images if they aren't loaded already
			if (MenuScreen.backImage == null) {
				MenuScreen.backImage = GameLoop.loadImage("/back");
			}

			if (MenuScreen.logoImage == null) {
				MenuScreen.logoImage = GameLoop.loadImage("/logo");
			}
			initGame(true);
			break;
		}
	}


	private void initGame(boolean newGame) {
		// free current data
		GameLoop.silence();
		System.gc();

		// initialize menu
		MenuScreen.open(this, 2);

		// draw current screen
		refresh();

		if (newGame) {
			// reset game state
			GameLogic.statusCode = 0;
			GameLogic.saveProgress();
		} else {
			// load saved game state
			GameLogic.loadProgress();
		}

		// load the current level
		MenuScreen.setMode(5);
		MenuScreen.reset();
		// Levels always come from 0.wds, where levelIndex picks one.
		GameWorld.loadLevel((byte) 0, GameLogic.levelIndex);
		GameWorld.setScreenSize(screenWidth, screenHeight);
		GameWorld.scrollToHero();

		MenuScreen.setMode(5);

		keyState = 0;
		keyUp = false;
		MenuScreen.needsRedraw = true;

		frameStart = System.currentTimeMillis();

		// enter the level start screen with delay
		MenuScreen.menuDelay = 11;
		// The level start screen (state 11) waits for any key before play begins.
		state = 11;

		// render new level pos
		refresh();
	}

	public static void paintFrame(Graphics g) {
		if (state == -1) {
			if (splashImage != null) {
				g.setColor(provColor);
				g.fillRect(0, 0, screenWidth, screenHeight);
				// centre the splash image on the screen
				GameCanvas.graphics.drawImage(splashImage, screenWidth >> 1,
				        screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
			}
		} else {
			if (state == 4) {
				// The frame counter wraps through 0 to 63, which keeps it clear of 127, the value
				// that forces actors to redraw.
				GameWorld.render(g, (byte) ((++frameCounter) & 63));
				return;
			}
			if (state == 10 && MenuScreen.needsRedraw == true) {
				GameWorld.render(g, (byte) 127);
				g.setColor(0);
				g.setClip(0, 0, screenWidth, screenHeight);
				int i;
				// Black lines on every second row dim the frozen game view behind the pause menu.
				for (i = 0; i < screenHeight; i += 2) {
					g.drawLine(0, i, screenWidth, i);
				}
			}

			// draw current menu
			if (state != 9) {
				MenuScreen.paint(g);
			}
		}
	}

	private int getIntProp(String p, int def) {
		String value;
		// Returns def when the key is missing or is not an integer.
		if ((value = (String) props.get(p)) == null) {
			return def;
		}
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
			return def;
		}
	}

	private String getProp(String p) {
		String value;
		if ((value = (String) props.get(p)) == null) {
			// A missing key returns the key itself, so absent strings show their key name.
			return p;
		}
		return value;
	}

	public final void hideNotify() {
		paused = true;
		MenuScreen.needsRedraw = true;
		suspend();
	}

	private void loadResources() {
		// wait until graphics are ready
		while (graphics == null) {
			try {
				Thread.sleep(10);
			} catch (Exception e) {
				/**/
			}
		}

		// draw background
		graphics.setColor(16777215);
		graphics.fillRect(0, 0, 500, 500);
		refresh();

		// Screen size is read only after the first refresh.
		screenWidth = GameCanvas.instance.getWidth();
		screenHeight = GameCanvas.instance.getHeight();

		// load string properties from the resource file
		loadProps("/res");

		// provColor must already be loaded, because the first splash uses it. showSplash
		// overwrites provColor, so afterwards it holds the last splash colour. A missing splash
		// image is skipped without any delay.
		showSplash("/prov", provColor, 1000);
		showSplash("/cinema", 0, 2500);
		showSplash("/mind", 16777215, 2500);
		showSplash("/logo4", 0, 2000);
		GameLoop.state = 0;

		// load bitmap fonts
		BitmapFont.loadFonts(midlet, "/");

		// start by showing the title screen
		enterState();
	}

	private void loadProps(String propName) {
		try {
			// each entry is a UTF string of the form "KEY: value"
			props = new Hashtable();
			DataInputStream input = new DataInputStream(
			        GameWorld.resourceClass.getResourceAsStream(propName + ".dat"));
			String entry;
			int colon;
			try {
				// readUTF throws EOFException at the end of the stream. That exception, not a null
				// result, is what ends this loop.
				while ((entry = input.readUTF()) != null) {
					// The value starts two characters after the colon, skipping ": ". For
					// example, "BCK: Back" gives key "BCK" and value "Back". Entries without a
					// colon are ignored.
					if ((colon = entry.indexOf(':')) > -1) {
						props.put(entry.substring(0, colon), entry.substring(colon + 2,
						        entry.length()));
					}
				}
			} catch (Exception e) {
			}

			// close stream and allow gc to take hash table
			input.close();
			System.gc();
		} catch (Exception e) {
		}

		// save common game properties
		soundOnText = getProp("SON");
		soundOffText = getProp("SOFF");
		continueText = getProp("CONT");
		startText = getProp("STRT");
		optionsText = getProp("OPTN");
		helpText = getProp("HLP");
		exitText = getProp("EXT");
		aboutText = getProp("ABT");

		// version text from jad file
		version = Main.instance.getAppProperty("MIDlet-Version");
		if (version == null) {
			version = "1.0";
		}

		backText = getProp("BCK");
		getProp("YES");
		getProp("NO");
		pressKeyText = getProp("PKEY");

		// some providers have their own colors
		provColor = getIntProp("ProvColor", 16777215);
		// soft key codes
		keyLeftSoft = getIntProp("LSK1", keyLeftSoft);
		keyLeftSoftAlt = getIntProp("LSK2", keyLeftSoftAlt);
		keyRightSoft = getIntProp("RSK1", keyRightSoft);
		keyRightSoftAlt = getIntProp("RSK2", keyRightSoftAlt);

		if (getProp("SPRESENT").equals("FALSE")) {
			MenuScreen.spritesPresent = false;
		}

		// allow user to skip frames, default is 0
		frameSkip = getIntProp("MAXRDR", 0);

		GameLogic.message = getProp("FINALTXT");
		// The table is dropped here, so getProp and getIntProp must not be called after this
		// point.
		props = null;
		System.gc();
	}

	public static final Image loadImage(String fileName) {
		Image image = null;
		try {
			// load an image from application jar file
			image = Image.createImage(fileName + ".png");

		} catch (Exception e) {
		}
		return image;
	}

	private static void suspend() {
		MenuScreen.needsRedraw = true;
		// stop all sound
		silence();
		// Only gameplay and the level start screen request the pause menu. In state 4 this bit is
		// acted on by updateState.
		if (state == 4 || state == 11) {
			// request the pause menu
			keyState |= 0x8000;
		}
	}

	public static void playSound(int soundID) {
		// if sound is disabled then return
		if (!soundEnabled) {
			return;
		}

		// silent tone
		byte[] tunes = new byte[] { 0 };

		byte[] soundData = null;

		if (soundID == 0) {
			soundData = soundBgm;

		}

		if (soundID == 4) {
			soundData = soundSelect;
		} else if (soundID == 8) {
			// turn off sound
			soundData = tunes;
		} else if (soundID == 11) {
			soundData = soundIntro;

		}

		if (soundData != null) {
			try {
				Sound currSnd = new Sound(soundData, Sound.FORMAT_TONE);

				currSnd.play(1);
			} catch (Exception e) {
			}
		}
	}

	public static void playSoundCue(int soundID) {
		playSound(soundID);
	}

	public final void run() {
		// main thread of the game
		Thread currentThread = Thread.currentThread();

		// init the application
		loadResources();

		try {
			// Runs until the thread field no longer refers to this thread, or the state becomes
			// 99.
			while (currentThread == thread && state != 99) {
				// pause if user switched apps
				if (paused) {
					// While paused the loop only yields, without sleeping, and no state updates
					// happen.
					Thread.yield();
				} else {
					// save current time
					frameStart = System.currentTimeMillis();

					// update current state
					updateState(tickCounter++);

					// render only every (frameSkip + 1) frames
					++skipCounter;

					// frameSkip 0 renders every frame, and 2 renders every third frame.
					if (skipCounter > frameSkip) {
						// call render method
						refresh();

						// reset counter
						skipCounter = 0;
					}

					// clear buttons state if no more key events have occurred
					if (keyUp) {
						// The released keys are kept in prevKeyState, so handleInput can still see
						// them as held on the next frame.
						prevKeyState = keyState;
						keyState = 0;
					}

					// get time (ms) for code to execute
					long elapsed = System.currentTimeMillis() - frameStart;

					// wait out the rest of the 60 ms frame
					if (elapsed < 60) {
						// Pads each frame to 60 ms. Slower frames just yield, and the lost time is
						// not made up.
						Thread.sleep(60 - elapsed);
					} else {
						Thread.yield();
					}
				}
			}
		} catch (Exception e) {
		}

		// Runs after the loop exits or throws, and ends the application.
		try {
			// Destroy the screen
			leaveScreen();

			// quit all sounds
			silence();

			// destroy current thread
			thread = null;

			// free memory
			System.gc();

			// Exit application
			midlet.notifyDestroyed();
		} catch (Exception e) {
		}
	}

	private void showSplash(String imageName, int splashColor, int delay) {
		// set background color
		provColor = splashColor;

		splashImage = GameLoop.loadImage(imageName);
		if (splashImage == null) {
			return;
		}
		GameLoop.state = -1;
		refresh();

		try {
			Thread.sleep(delay);
		} catch (InterruptedException ie) {
		}
		splashImage = null;
		System.gc();
	}

	public final void showNotify() {
		paused = false;
		MenuScreen.needsRedraw = true;
		if (state == 1) {
			playSound(0);
		}
	}

	public final void showGame() {
		// load the screen. Setting it again while it is shown would make the emulator send
		// hideNotify after showNotify, which leaves the game paused.
		if (midlet != null && Display.getDisplay(midlet).getCurrent() != this) {
			Display.getDisplay(midlet).setCurrent(this);
		}
		showNotify();
	}

	public static void silence() {
		try {
			// Sound is forced on so the silent tone plays even when sound is off, then the
			// previous setting is restored.
			boolean oldState = soundEnabled;
			// force playback of the silent tone
			soundEnabled = true;
			playSound(8);
			soundEnabled = oldState;
		} catch (Exception e) {
		}
	}

	// process user input for the current state
	private void updateState(byte frameCount) {
		++tapCount;

		// only the menu takes keys while game has ended
		if (GameLogic.gameOver == true) {
			// Once the game is over, keys go only to the menu and the state switch is skipped.
			MenuScreen.processKeys(keyState);
			return;
		}

		// choose next screen based on current state and user input
		switch (state) {
		case 0:
			// show the main menu after the title delay
			if (System.currentTimeMillis() - introStart > 2500) {
				leaveScreen();
				state = 1;
				enterState();
			}
			break;
		case 1: {
			// play the sound
			if (playMenuMusic) {
				// only play the sound once
				playMenuMusic = false;
				playSound(0);
			}

			// if a key was pressed while in the menu
			switch (MenuScreen.processKeys(keyState)) {
			case 2:
				// clear keys to prevent extra updates
				keyState = 0;
				keyUp = false;
				break;
			case 1:
				// clear keys to prevent extra updates
				keyState = 0;
				keyUp = false;
				break;
			case 3:
				// start a new game
				leaveScreen();
				state = 2;
				enterState();
				break;

			case 4:
				// load the saved game
				leaveScreen();
				state = 3;
				enterState();
				break;

			case 5:
				// leave the application
				state = 99;
				break;

			case 0:
				break;
			}

			break;
		}
		case 4: {
			// update user input
			handleInput();

			// update main game frame, returns code on level advance/lose/etc.
			int result = GameLogic.updateFrame();

			// update actors
			GameWorld.update(frameCount);

			// Result 2 resets with false, while results 3 and 4 go through leaveScreen, which
			// resets with true.
			if (result == 2) {
				resetState(false);
				state = 6;
				enterState();
			} else if (result == 3) {
				leaveScreen();
				state = 7;
				enterState();
			} else if (result == 4) {
				leaveScreen();
				state = 8;
				enterState();
			}

			// quit request
			if ((keyState & 0x200) != 0) {
				state = 99;
			}

			// open the pause menu if requested
			if ((keyState & 0x8000) == 0 && (keyState & 0x4000) == 0) {
				break;
			}
			keyState = 0;
			keyUp = false;
			state = 9;
			enterState();
			break;
		}
		case 6:
		case 7:
			switch (MenuScreen.processKeys(keyState)) {
			case 0:
				break;
			case 1:
				keyState = 0;
				keyUp = false;
				break;
			case 2:
				keyState = 0;
				keyUp = false;
				break;
			case 6:
				// save the game, then load it
				GameLogic.saveProgress();

				leaveScreen();
				state = 3;
				enterState();
				break;

			case 7:
				// save the game, then return to menu
				GameLogic.saveProgress();
				leaveScreen();
				state = 1;
				enterState();
				break;
			}

			break;
		case 8:
			switch (MenuScreen.processKeys(keyState)) {
			case 0:
				break;
			case 1:
				// clear keys to prevent extra updates
				keyState = 0;
				keyUp = false;
				break;
			case 2:
				// clear keys to prevent extra updates
				keyState = 0;
				keyUp = false;
				break;
			case 6:
				// reset game state variables, save data, return to menu
				GameLogic.resetAll();
				GameLogic.saveProgress();

				leaveScreen();
				state = 1;
				enterState();
				break;
			}

			break;

		// pause menu
		case 10:
			int choice = MenuScreen.processKeys(keyState);

			// play sound
			if (playMenuMusic) {
				// only play the sound once
				playMenuMusic = false;
				// Menu music starts only after the menu has handled this frame's keys.
				playSound(0);
			}

			switch (choice) {
			case 0:
				break;
			case 1:
				// clear keys to prevent extra updates
				keyState = 0;
				keyUp = false;
				break;
			case 2:
				// clear keys to prevent extra updates
				keyState = 0;
				keyUp = false;
				break;
			case 4:
				// resume the game
				GameLoop.silence();

				MenuScreen.reset();
				MenuScreen.menuDelay = 100;

				state = 4;

				keyState = 0;
				keyUp = false;
				break;
			case 5:
				// return to the main menu
				leaveScreen();
				state = 1;
				enterState();
				break;

			}

			break;
		// level start screen: any key begins playing
		case 11:
			if (keyState != 0) {
				// Since the state is still 11 here, leaveScreen resets only the menu, and play
				// then begins. A soft key is kept, so that play opens the pause menu at once.
				int softKeys = keyState & 0xC000;
				leaveScreen();
				keyState = softKeys;
				state = 4;
			}
			break;
		}
	}
}
