import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static menu screens, drawn with BitmapFont. Screen 0 is the title, 1 the main menu, 2 loading
 * (mode 5 makes it the level start screen), 7 and 8 the screens GameLoop opens for updateFrame
 * results 3 and 4, 9 the pause menu. Inside the main menu, page 1 is Options, 2 Help, 3 About.
 */
public final class MenuScreen {

	// keys are ignored until this has counted down, 20 a frame
	public static int menuDelay;

	// set when the screen must be drawn whole; the pause menu is drawn over the game once
	public static boolean needsRedraw;

	// false when res.dat says SPRESENT: FALSE; backImage and logoImage are then not drawn
	public static boolean spritesPresent = true;

	// the message set by show is on screen
	public static boolean visible;

	public static Image backImage;
	public static Image logoImage;

	// drawn behind the message set by show
	public static Image background;

	private static final String HELP = "4 6 WALK. HOLD 5 OR 2 TO CHARGE AN ATTACK, RELEASE TO STRIKE. 0 OR 8 WEAPON. SOFT KEY PAUSE.";

	private static GameLoop loop;
	public static int screen;
	private static int mode;
	public static int page;
	public static int selected;
	private static int progress;
	public static String[] items;

	// what each item returns to GameLoop; a negative value opens that page of the main menu
	private static int[] results;

	private static String title, text, soft;

	public static void open(GameLoop game, int newScreen) {
		loop = game;
		screen = newScreen;
		mode = 0;
		progress = 0;
		reset();
		needsRedraw = true;
		if (backImage == null) {
			backImage = GameLoop.loadImage("/back");
		}
		if (logoImage == null) {
			logoImage = GameLoop.loadImage("/logo");
		}
		if (screen == 1) {
			items = new String[] { GameLoop.continueText, GameLoop.startText, GameLoop.optionsText,
			        GameLoop.helpText, GameLoop.aboutText, GameLoop.exitText };
			results = new int[] { 4, 3, -1, -2, -3, 5 };
		} else if (screen == 7) {
			items = new String[] { GameLoop.continueText, GameLoop.exitText };
			results = new int[] { 6, 7 };
		} else if (screen == 8) {
			items = new String[] { GameLoop.continueText };
			results = new int[] { 6 };
		} else if (screen == 9) {
			items = new String[] { GameLoop.continueText, GameLoop.exitText };
			results = new int[] { 4, 5 };
		}
	}

	public static void setMode(int newMode) {
		mode = newMode;
	}

	public static void reset() {
		selected = 0;
		page = 0;
	}

	public static void setProgress(int step) {
		progress += step;
		loop.refresh();
	}

	public static void show(String newTitle, String newText, String newSoft) {
		title = newTitle;
		text = newText;
		soft = newSoft;
		// the key that brought the message up must not close it
		GameCanvas.keyState = 0;
	}

	/**
	 * Returns 0 for nothing, 1 or 2 for a key handled inside the menu, else the chosen item's
	 * result. Bits: 0x2 up, 0x80 down, 0x10 or 0x4000 select, 0x8000 back.
	 */
	public static int processKeys(int keys) {
		if (menuDelay > 0) {
			menuDelay -= 20;
			return 0;
		}
		if (GameLogic.gameOver) {
			// any key closes the final message; progress is reset and saved, as screen 8 does
			if (keys != 0) {
				visible = false;
				GameLogic.gameOver = false;
				GameLogic.backgroundLoaded = false;
				GameLogic.resetAll();
				GameLogic.saveProgress();
				GameCanvas.keyState = 0;
				GameLoop.state = 1;
				loop.enterState();
			}
			return 0;
		}
		if ((keys & 0x8000) != 0 && page != 0) {
			page = 0;
			return 2;
		}
		if (page == 0 && (keys & 0x2) != 0) {
			selected = (selected + items.length - 1) % items.length;
			return 1;
		}
		if (page == 0 && (keys & 0x80) != 0) {
			selected = (selected + 1) % items.length;
			return 1;
		}
		if ((keys & 0x4010) == 0) {
			return 0;
		}
		if (page == 1) {
			GameLoop.soundEnabled = !GameLoop.soundEnabled;
			if (GameLoop.soundEnabled) {
				GameLoop.playMenuMusic = true;
			} else {
				GameLoop.silence();
			}
			return 2;
		}
		if (page != 0) {
			return 0;
		}
		if (results[selected] < 0) {
			page = -results[selected];
			return 2;
		}
		return results[selected];
	}

	public static void paint(Graphics g) {
		paint(g, screen != 9);
	}

	/**
	 * full clears the screen first; otherwise the page is drawn over what is there, as the pause
	 * menu is over the dimmed game and the final message over the game.
	 */
	public static void paint(Graphics g, boolean full) {
		// nothing is drawn before the first screen opens; the fonts load just before it
		if (loop == null) {
			return;
		}
		int width = GameLoop.screenWidth;
		int height = GameLoop.screenHeight;
		int line = BitmapFont.getHeight() + 6;
		int y;
		g.setClip(0, 0, width, height);
		if (full) {
			g.setColor(0);
			g.fillRect(0, 0, width, height);
			if (spritesPresent && backImage != null) {
				g.drawImage(backImage, width >> 1, height >> 1, Graphics.HCENTER | Graphics.VCENTER);
			}
		}
		needsRedraw = false;
		if (visible) {
			if (background != null) {
				g.drawImage(background, width >> 1, height >> 1, Graphics.HCENTER | Graphics.VCENTER);
			}
			y = height / 3;
			if (title != null) {
				y = drawWrapped(g, title, y);
			}
			drawWrapped(g, text, y);
			if (soft != null) {
				BitmapFont.drawText(g, soft, width - 2, height - 2, Graphics.RIGHT | Graphics.BOTTOM);
			}
			return;
		}
		if (spritesPresent && logoImage != null && full) {
			g.drawImage(logoImage, width >> 1, 4, Graphics.HCENTER | Graphics.TOP);
		}
		y = height / 3;
		if (screen == 0) {
			BitmapFont.drawText(g, GameLoop.pressKeyText, width >> 1, height - line * 2, Graphics.HCENTER | Graphics.TOP);
		} else if (screen == 2) {
			if (mode == 5) {
				BitmapFont.drawText(g, String.valueOf(GameLogic.levelIndex + 1), width >> 1, y, Graphics.HCENTER | Graphics.TOP);
			}
			// loadLevel reports 5 for each of its 11 steps
			g.setColor(0xFFFFFF);
			g.drawRect(10, height >> 1, width - 21, 6);
			g.fillRect(10, height >> 1, Math.min(progress, 55) * (width - 20) / 55, 7);
			if (GameLoop.state == 11) {
				BitmapFont.drawText(g, GameLoop.pressKeyText, width >> 1, height - line * 2, Graphics.HCENTER | Graphics.TOP);
			}
		} else if (page == 1) {
			drawItem(g, GameLoop.soundEnabled ? GameLoop.soundOnText : GameLoop.soundOffText, y, true);
		} else if (page == 2) {
			drawWrapped(g, HELP, drawWrapped(g, GameLoop.helpText, y));
		} else if (page == 3) {
			drawWrapped(g, GameLoop.version, drawWrapped(g, GameLoop.aboutText, y));
		} else {
			if (screen == 8) {
				y = drawWrapped(g, GameLogic.message, y);
			}
			if (!full) {
				// the pause menu's box
				g.setColor(0);
				g.fillRect(8, y - 4, width - 16, items.length * line + 6);
			}
			for (int i = 0; i < items.length; i++) {
				drawItem(g, items[i], y + i * line, i == selected);
			}
		}
		if (page != 0) {
			BitmapFont.drawText(g, GameLoop.backText, width - 2, height - 2, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}

	private static void drawItem(Graphics g, String label, int y, boolean chosen) {
		g.setColor(chosen ? 0xA00000 : 0);
		g.fillRect(12, y - 2, GameLoop.screenWidth - 24, BitmapFont.getHeight() + 4);
		BitmapFont.drawText(g, label, GameLoop.screenWidth >> 1, y, Graphics.HCENTER | Graphics.TOP);
	}

	/**
	 * Breaks the text at spaces into centred lines that fit the screen less a margin; returns the
	 * y below the last line.
	 */
	private static int drawWrapped(Graphics g, String str, int y) {
		String line = "";
		int start = 0;
		while (start <= str.length()) {
			int end = str.indexOf(' ', start);
			if (end < 0) {
				end = str.length();
			}
			String word = str.substring(start, end);
			if (line.length() > 0 && BitmapFont.getTextWidth(line + " " + word) > GameLoop.screenWidth - 16) {
				BitmapFont.drawText(g, line, GameLoop.screenWidth >> 1, y, Graphics.HCENTER | Graphics.TOP);
				y += BitmapFont.getHeight() + 2;
				line = word;
			} else {
				line = line.length() > 0 ? line + " " + word : word;
			}
			start = end + 1;
		}
		BitmapFont.drawText(g, line, GameLoop.screenWidth >> 1, y, Graphics.HCENTER | Graphics.TOP);
		return y + BitmapFont.getHeight() + 6;
	}
}
