/*
 * Runs the game's front end on a canvas: it loads fonts and texts, asks about sound, plays a
 * bar-wipe logo and four timed slides, then loops a title screen and main menu until exiting is
 * set. The blocking sequence in runMainSequence and the drawing in paint share the state field.
 * The sequence sets a state and repaints in a paced loop until paint (bar animation done, logo
 * wipe done) or onKeyPressed moves the state on. Menu picks lead to showScene and startLevel,
 * which call each other to chain title cards and level screens. chooseLevel builds the destination
 * list from LevelScreen.flags.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends BaseCanvas {

	/**
	 * Picks the logo sheet frame drawn in states 2 and 3, and which slide text state 3 shows.
	 */
	private int slideIndex;
	/**
	 * state is read by paint and onKeyPressed to choose what to draw and how a key advances;
	 * rowHeight is the height of each of the ten bands.
	 */
	private int state, baseRowHeight, rowHeight;
	/**
	 * columns is used only for its length as the band count; barHeights holds each band's
	 * remaining height, shrunk by paint.
	 */
	private int[] columns, barHeights;
	/**
	 * Cleared by paint once the top band is gone, which ends the state 2 repaint loop.
	 */
	private boolean animating;
	public Sprite logo;
	public boolean exiting = false;
	private Sprite ctLogo;
	/**
	 * Width in pixels of the clip that reveals ctLogo in state 8; grows by 2 per paint and returns
	 * to 0 when it reaches the frame width.
	 */
	private int wipeOffset;
	/**
	 * Counter from 0 to 99, advanced by the state 9 loop, that decides whether the prompt
	 * brightens or darkens.
	 */
	private int frame;
	/**
	 * Current prompt colour packed as one int; each state 9 paint shifts every channel by 3 and
	 * stores it back, so the fade carries on across frames.
	 */
	private int fadeColor = 0x493B02;

	public final void onKeyReleased(int keyCode) {
	}

	/**
	 * Splits the screen into ten equal bands using integer division; for example a height of 208
	 * gives 20-pixel bands covering rows 0 to 199.
	 */
	public final void initBars() {
		this.columns = new int[10];
		this.barHeights = new int[10];
		this.rowHeight = this.baseRowHeight = Screen.height / 10;

		for (int row = 0; row < this.barHeights.length; ++row) {
			this.barHeights[row] = this.rowHeight;
		}

	}

	/**
	 * Any exception from the sequence is printed and shown as a message for 3000 ms instead of
	 * being passed on.
	 */
	public final void runGame() throws Exception {
		try {
			this.runMainSequence();
		} catch (Exception e) {
			e.printStackTrace();
			Screen.showMessage(e.toString(), 3000);
		}

	}

	public final void runMainSequence() throws Exception {
		GameUtil.resetTimer();
		System.gc();
		this.state = 0;
		Assets.loadFont("fcont");
		Assets.selectFont("fcont");
		Assets.setFontColors(new int[]{0, -16777216, -3280522, -16777216});
		Assets.applyFontColors();
		Assets.loadFont("fd");
		// Gives ft its own copy of fd, so ft can take different colours while fd keeps its own.
		Assets.copyFont("fd", "ft");
		Assets.selectFont("ft");
		Assets.setFontColors(new int[]{-5736654, 0});
		Assets.applyFontColors();
		Assets.loadTexts("txt.stg");
		System.gc();
		active = true;
		this.repaintNow();
		System.out.println("Sonido");
		this.state = 1;
		// Ask whether to play with sound
		Menu soundMenu = new Menu(Assets.getText(0, 2), Assets.getText(0, 12), Assets.getText(0, 13));
		soundMenu.showModal();
		// Only selection 1 turns sound off; any other result enables sound and starts looping
		// music.
		if (soundMenu.getSelection() == 1) {
			GameUtil.setSoundEnabled(false);
			GameUtil.stopMusic();
		} else {
			GameUtil.setSoundEnabled(true);
			GameUtil.playMusic("m1.mid", true);
		}

		System.out.println("logos");
		this.logo = SheetLoader.load("logos.is");
		this.initBars();
		this.state = 2;
		this.animating = true;

		// Each pass resets the timer before repainting and waits on it afterwards, which paces
		// frames at 30 ms; every state 2 paint shrinks the bars until paint clears animating.
		do {
			GameUtil.resetTimer();
			this.repaintNow();
			GameUtil.waitElapsed(30);
		} while (this.animating);

		// Shows four slides for 3000 ms each; slideIndex picks both the logo frame and the slide
		// text.
		this.state = 3;
		GameUtil.resetTimer();
		this.slideIndex = 0;
		this.repaintNow();
		GameUtil.waitElapsed(3000);
		GameUtil.resetTimer();
		this.slideIndex = 1;
		this.repaintNow();
		GameUtil.waitElapsed(3000);
		GameUtil.resetTimer();
		this.slideIndex = 2;
		this.repaintNow();
		GameUtil.waitElapsed(3000);
		GameUtil.resetTimer();
		this.slideIndex = 3;
		this.repaintNow();
		GameUtil.waitElapsed(3000);
		// The logo sheet is released here because no later state draws it.
		SheetLoader.unload(this.logo);
		this.logo = null;
		System.gc();
		this.state = 8;
		// Creates the save store on first run so that readLabel has records to open.
		if (!SaveFile.exists()) {
			SaveFile.create("rms.bin", 1);
		}

		SaveFile.initialize();

		do {
			Assets.clip(0, 0, Screen.width, Screen.height);
			ListMenu mainMenu = new ListMenu(new byte[]{1, 2, 3, 4, 5}, 4, null, 0, new int[]{0, 1, 4, 5, 6});
			// Link entries are skipped on MIDP 1 devices
			if (!GameUtil.getProfile().substring(0, 6).equals("MIDP-1")) {
				if (GameUtil.getAppProperty("Wap-0-URL") != null) {
					mainMenu.addItem(GameUtil.getAppProperty("Wap-0-MENU"), 7, 2);
				}

				if (GameUtil.getAppProperty("Wap-1-URL") != null) {
					mainMenu.addItem(GameUtil.getAppProperty("Wap-1-MENU"), 3, 2);
				}
			}

			// ctLogo is loaded once and kept for every later pass of the menu loop.
			if (this.ctLogo == null) {
				this.ctLogo = SheetLoader.load("ctlogo.is");
				this.ctLogo.prepare();
			}

			this.state = 10;
			GameUtil.resetTimer();
			active = true;
			this.repaintNow();

			// Black pause that lasts up to 2000 ms, or until a key press moves state from 10 to 8.
			do {
				this.repaintNow();
				GameUtil.pause(40L);
			} while (GameUtil.elapsedMillis() < 2000 && this.state == 10);

			this.state = 8;

			// Runs until paint finishes the logo wipe or a key skips it; either way state becomes
			// 9.
			do {
				GameUtil.resetTimer();
				this.repaintNow();
				GameUtil.waitElapsed(30);
			} while (this.state == 8);

			// The pulsing prompt runs until a key moves state to 5; frame wraps at 100 so the fade
			// cycle repeats.
			do {
				GameUtil.resetTimer();
				this.repaintNow();
				GameUtil.waitElapsed(30);
				++this.frame;
				if (this.frame >= 100) {
					this.frame = 0;
				}
			} while (this.state == 9);

			int choice;
			// choice stays -1 for every option except the slot list, so sound, about, help and
			// link picks all return to the menu; the loop ends on a slot pick or on exit.
			do {
				choice = -1;
				if (this.state == 5) {
					mainMenu.showModal();
					System.out.println(mainMenu.getSelection() + "");
					switch (mainMenu.getSelection()) {
						case 0:
							// Entry 0 is the new-game text and entries 1 to 4 are labels of save
							// records 0 to 3, so a pick n of 1 or more refers to record n-1.
							String[] slots = new String[5];
							slots[0] = Assets.getText(0, 11);

							for (int slot = 1; slot < 5; ++slot) {
								slots[slot] = this.readLabel(slot - 1);
							}

							ListMenu slotMenu = new ListMenu(slots, 5, null, 0, null);
							slotMenu.showModal();
							choice = slotMenu.getSelection();
							slotMenu.dispose();
							break;
						case 1:
							ListMenu soundOptions = new ListMenu(new byte[]{12, 13}, 2,
									Assets.getText(0, 2), 0, null);
							soundOptions.showModal();
							switch (soundOptions.getSelection()) {
								case 0:
									GameUtil.setSoundEnabled(true);
									GameUtil.playMusic("m1.mid", true);
									break;
								case 1:
									GameUtil.stopMusic();
									GameUtil.setSoundEnabled(false);
									break;
							}
							soundOptions.dispose();
							break;
						case 2:
							break;
						case 3:
							this.offerLink(GameUtil.getAppProperty("Wap-1-TEXT"), GameUtil.getAppProperty("Wap-1-URL"));
							break;
						case 4:
							MessageBox aboutBox = new MessageBox(Assets.getText(0, 9) + "~v."
									+ AppLink.instance.getAppProperty("MIDlet-Version") + "~~" + Assets.getText(0, 7), null);
							aboutBox.showModal();
							break;
						case 5:
							MessageBox helpBox = new MessageBox(Assets.getText(0, 10), null);
							helpBox.showModal();
							break;
						case 7:
							this.offerLink(GameUtil.getAppProperty("Wap-0-TEXT"), GameUtil.getAppProperty("Wap-0-URL"));
							break;
						default:
							System.out.println("Exit");
							GameUtil.stopMusic();
							GameUtil.setSoundEnabled(false);
							this.exiting = true;
					}
				}
			} while (!this.exiting && choice == -1);

			System.gc();
			mainMenu.dispose();
			if (choice == 0) {
				this.showScene(100);
			} else if (choice > 0) {
				// A slot still holding the placeholder label starts a new game
				if (this.readLabel(choice - 1).equals("" + (choice - 1) + "- -------------------")) {
					this.showScene(100);
				} else {
					this.replayLevel(choice - 1);
				}
			}

			// Music restarts after each game or scene chain returns, before the title sequence
			// runs again.
			GameUtil.playMusic("m1.mid", true);
		} while (!this.exiting);

	}

	/**
	 * Opens the record named by the slot number, reads one UTF string and prefixes "slot- "; for
	 * example slot 0 holding "Forest" gives "0- Forest".
	 */
	public final String readLabel(int slot) throws Exception {
		SaveFile saveFile = new SaveFile(slot + "");
		saveFile.open();
		DataInputStream stream = saveFile.openInput();
		String label = slot + "- " + stream.readUTF();
		stream.close();
		saveFile.close();
		return label;
	}

	/**
	 * Level numbers of 100 or more, when not loading a save, go to showScene as cut scenes.
	 * Otherwise a framed black screen is drawn and LevelScreen runs modally. Its subState and
	 * levelNumber then decide what follows: with subState 0, next levels 0, 1, 3 and 6 open the
	 * destination picker, and any other number starts that level directly. With fromSave true,
	 * level carries the save slot number.
	 */
	public final void startLevel(int level, boolean fromSave) throws Exception {
		System.gc();
		GameUtil.stopMusic();
		if (level >= 100 && !fromSave) {
			this.showScene(level);
		} else {
			this.state = 6;
			this.repaintNow();
			GameUtil.pause(100L);
			// active stays false while the level screen owns the display and is restored once it
			// returns.
			active = false;
			LevelScreen levelScreen = new LevelScreen(level, fromSave);
			levelScreen.showModal();
			int subState = levelScreen.subState;
			int nextLevel = levelScreen.levelNumber;
			// The level's values are read before release, then memory is collected before the next
			// screen loads.
			levelScreen.release();
			active = true;
			System.gc();
			if (subState == 0) {
				if (nextLevel == 0) {
					this.chooseLevel();
				} else if (nextLevel == 1) {
					this.chooseLevel();
				} else if (nextLevel == 3) {
					this.chooseLevel();
				} else if (nextLevel == 6) {
					this.chooseLevel();
				} else {
					this.startLevel(nextLevel, false);
				}
			}

		}
	}

	/**
	 * Starts with all eight destinations available and lets story flags hide some, then maps each
	 * remaining option to a level number (options 0 to 7 map to 2, 4, 5, 11, 7, 8, 10, 12). For
	 * example, with flags[28] and flags[35] at 0 and the other checked flags not 1, options 0, 1,
	 * 2 and 6 remain, giving levels {2, 4, 5, 10}.
	 */
	public final void chooseLevel() throws Exception {
		try {
			int count = 0;
			boolean[] available = new boolean[8];
			available[0] = true;
			available[1] = true;
			available[2] = true;
			available[3] = true;
			available[4] = true;
			available[5] = true;
			available[6] = true;
			available[7] = true;
			// Hide destinations according to the story flags
			if (LevelScreen.flags[28] == 0) {
				available[3] = false;
			}

			if (LevelScreen.flags[34] == 1) {
				available[3] = false;
			}

			if (LevelScreen.flags[35] == 0) {
				available[4] = false;
				available[5] = false;
				available[7] = false;
			}

			if (LevelScreen.flags[37] == 1) {
				available[7] = false;
			}

			if (LevelScreen.flags[41] == 1) {
				available[1] = false;
			}

			if (LevelScreen.flags[62] == 1) {
				available[2] = false;
				available[3] = false;
				available[4] = false;
				available[5] = false;
				available[6] = false;
			}

			// names is indexed by option number, so section 0 of the level text must hold at least
			// eight entries.
			String[] names = Assets.loadLevelText("levtxt.stg", 0);

			int index;
			for (index = 0; index < 8; ++index) {
				if (available[index]) {
					++count;
				}
			}

			// Sized to the count of available options, so labels and levels stay parallel and the
			// menu selection indexes levels directly.
			String[] labels = new String[count];
			int[] levels = new int[count];
			index = 0;

			for (int option = 0; option < 8; ++option) {
				if (available[option]) {
					labels[index] = names[option];
					switch (option) {
						case 0:
							levels[index] = 2;
							break;
						case 1:
							levels[index] = 4;
							break;
						case 2:
							levels[index] = 5;
							break;
						case 3:
							levels[index] = 11;
							break;
						case 4:
							levels[index] = 7;
							break;
						case 5:
							levels[index] = 8;
							break;
						case 6:
							levels[index] = 10;
							break;
						case 7:
							levels[index] = 12;
					}

					++index;
				}
			}

			// All three key fields are overwritten and cancelling is turned off, so the menu
			// returns only after an entry is chosen.
			ListMenu levelMenu = new ListMenu(labels, 8, null, 1, null);
			levelMenu.leftSoftKey = '\uffff';
			levelMenu.rightSoftKey = '\uffff';
			levelMenu.fireKey = '\uffff';
			levelMenu.setCancelable(false);
			levelMenu.showModal();
			int selected = levelMenu.getSelection();
			System.out.println(levelMenu.getSelection() + "");
			levelMenu.dispose();
			this.startLevel(levels[selected], false);
		} catch (Exception e) {
			e.printStackTrace();
			// The exception is printed and then rethrown, so callers still see the failure.
			throw e;
		}

	}

	/**
	 * The slot number goes in as the level with fromSave true, so startLevel never treats it as a
	 * cut scene.
	 */
	public final void replayLevel(int slot) throws Exception {
		this.startLevel(slot, true);
	}

	/**
	 * Each scene first draws the framed black screen. Scene 100 shows the intro box and a card,
	 * resets the story flags and goes on to 101. Scene 101 calls startLevel(102), which returns
	 * here as scene 102 because 102 is at least 100; that scene then starts level 2. Scenes 103 to
	 * 105 show ending cards and return, and 106 shows the winning card plus an optional Wap-1
	 * offer.
	 */
	public final void showScene(int scene) throws Exception {
		this.state = 7;
		this.repaintNow();
		switch (scene) {
			case 100: {
				// The box may be up to the screen size minus 12 pixels; it is then centred from
				// its own measured size.
				MessageBox intro = new MessageBox(Assets.getText(5, 0), null, 6, 4, Screen.width - 12, Screen.height - 12, false);
				intro.setPosition((Screen.width - intro.width) / 2, (Screen.height - intro.height) / 2);
				intro.showModal();
				TitleCard card = new TitleCard("dream", true, Assets.getText(5, 1));
				card.showModal();
				card.dispose();
				// Each card's images are dropped from the sheet cache before the next screen
				// loads.
				SheetLoader.clearCache();
				LevelScreen.resetFlags();
				this.showScene(101);
				break;
			}
			case 101: {
				TitleCard card = new TitleCard("map", false, Assets.getText(5, 2));
				card.showModal();
				card.dispose();
				SheetLoader.clearCache();
				this.startLevel(102, false);
				break;
			}
			case 102: {
				TitleCard card = new TitleCard("ctlogo", true, Assets.getText(5, 8));
				card.showModal();
				card.dispose();
				SheetLoader.clearCache();
				this.startLevel(2, false);
				break;
			}
			case 103: {
				TitleCard card = new TitleCard("end_dead", true, Assets.getText(5, 4));
				card.showModal();
				card.dispose();
				SheetLoader.clearCache();
				break;
			}
			case 104: {
				TitleCard card = new TitleCard("end_dead", true, Assets.getText(5, 5));
				card.showModal();
				card.dispose();
				SheetLoader.clearCache();
				break;
			}
			case 105: {
				TitleCard card = new TitleCard("end_dead", true, Assets.getText(5, 6));
				card.showModal();
				card.dispose();
				SheetLoader.clearCache();
				break;
			}
			case 106: {
				TitleCard card = new TitleCard("end_win", true, Assets.getText(5, 7));
				card.showModal();
				card.dispose();
				SheetLoader.clearCache();
				if (GameUtil.getAppProperty("Wap-1-URL") != null) {
					this.offerLink(GameUtil.getAppProperty("Wap-1-TEXT"), GameUtil.getAppProperty("Wap-1-URL"));
				}
			}
		}

	}

	public final void offerLink(String text, String url) throws Exception {
		// A yes/no list; only selection 0 opens the URL, and the list is disposed either way.
		ListMenu confirmMenu = new ListMenu(new byte[]{12, 13}, 2, text, 0, null);
		confirmMenu.showModal();
		if (confirmMenu.getSelection() == 0) {
			this.openUrl(url);
		}

		confirmMenu.dispose();
	}

	/**
	 * After handing the URL to the platform, it sets state 12, which paint draws as nothing, and
	 * sets exiting, which ends the menu and title loops.
	 */
	public final void openUrl(String url) throws Exception {
		AppLink.instance.platformRequest(url);
		this.state = 12;
		this.exiting = true;
	}

	public final void paint(Graphics graphics, boolean refresh) {
		// The clip is reset on every call because state 8 narrows it to reveal the logo.
		graphics.setClip(0, 0, Screen.width, Screen.height);
		int row;
		int red;
		int green;
		int blue;
		switch (this.state) {
			case 0:
				graphics.setColor(0);
				graphics.fillRect(0, 0, Screen.width, Screen.height);
				graphics.setColor(11184810);
				graphics.drawString("...", Screen.centerX, Screen.height, Graphics.BOTTOM | Graphics.RIGHT);
				break;
			case 1:
				graphics.setColor(11040562);
				graphics.fillRect(0, 0, Screen.width, Screen.height);
				Assets.selectFont("ft");
				Assets.setColor(15649860);
				// Title text shakes by one pixel each frame
				Assets.drawString(graphics, Screen.width / 2 + GameUtil.randomRange(-1, 1),
						Screen.height / 3 + GameUtil.randomRange(-1, 1),
						-16777183, Assets.getText(0, 0));
				break;
			case 2:
				graphics.setColor(16777215);
				graphics.fillRect(0, 0, Screen.width, Screen.height);
				this.logo.draw(graphics, this.slideIndex, Screen.centerX, Screen.centerY,
						-16777213, 0);
				row = 0;

				while (row < this.columns.length) {
					graphics.setColor(0);
					graphics.fillRect(0, row * this.rowHeight, Screen.width,
							this.barHeights[row]);
					++row;
				}

				// Bars shrink from the bottom up, each starting once the one below is partly gone
				this.barHeights[this.barHeights.length - 1] -= 2;

				for (row = this.barHeights.length - 2; row >= 0; --row) {
					if (this.barHeights[row + 1] < this.rowHeight * 4 / 5) {
						this.barHeights[row] -= 2;
					}
				}

				// Bands below the top may already be negative; the animation ends only when band 0
				// drops below zero.
				if (this.barHeights[0] < 0) {
					this.animating = false;
				}
				break;
			case 3:
				graphics.setColor(16777215);
				graphics.fillRect(0, 0, Screen.width, Screen.height);
				Assets.selectFont("fd");
				Assets.setFontColors(new int[]{0, -16777216});
				// Slides 0 to 2 draw a logo frame with wrapped text at the top; slide 3 draws only
				// centred text.
				switch (this.slideIndex) {
					case 0:
						this.logo.draw(graphics, this.slideIndex, Screen.centerX, Screen.centerY,
								-16777213, 0);
						Assets.drawString(graphics, Screen.centerX, 10, -16777199,
								Assets.wrapText(Assets.getText(0, 47), Screen.width - 2));
						break;
					case 1:
						this.logo.draw(graphics, this.slideIndex, Screen.centerX, Screen.centerY,
								-16777213, 0);
						Assets.drawString(graphics, Screen.centerX, 10, -16777199,
								Assets.wrapText(Assets.getText(0, 48), Screen.width - 2));
						break;
					case 2:
						this.logo.draw(graphics, this.slideIndex, Screen.centerX, Screen.centerY,
								-16777213, 0);
						Assets.drawString(graphics, Screen.centerX, 10, -16777199,
								Assets.wrapText(Assets.getText(0, 49), Screen.width - 2));
						break;
					case 3:
						Assets.drawString(graphics, Screen.centerX, Screen.centerY, -16777213,
								Assets.wrapText(Assets.getText(0, 50), Screen.width - 2));
						break;
				}
				break;
			case 4:
			default:
				break;
			case 5:
				graphics.setColor(0);
				graphics.fillRect(0, 0, Screen.width, Screen.height);
				if (this.ctLogo != null) {
					this.ctLogo.draw(graphics, 0, Screen.centerX, 5, -16777199, 0);
				}
				break;
			case 6:
				graphics.setColor(0);
				graphics.fillRect(0, 0, Screen.width, Screen.height);
				graphics.setColor(15649860);
				graphics.drawRect(0, 0, Screen.width - 1, Screen.height - 1);
				break;
			case 7:
				graphics.setColor(0);
				graphics.fillRect(0, 0, Screen.width, Screen.height);
				graphics.setColor(15649860);
				graphics.drawRect(0, 0, Screen.width - 1, Screen.height - 1);
				break;
			case 8:
				graphics.setColor(0);
				graphics.fillRect(0, 0, Screen.width, Screen.height);
				if (this.ctLogo != null) {
					// Reveal the logo through a clip that widens each frame
					graphics.setClip(Screen.centerX + this.ctLogo.frameWidth(0) / 2 - this.wipeOffset, 5, this.wipeOffset,
							this.ctLogo.frameHeight(0));
					this.ctLogo.draw(graphics, 0, Screen.centerX, 5, -16777199, 0);
					this.wipeOffset += 2;
					// paint itself advances the state to 9 once the strip covers the whole frame
					// width, which ends the state 8 loop in runMainSequence.
					if (this.wipeOffset >= this.ctLogo.frameWidth(0)) {
						graphics.setClip(0, 0, Screen.width, Screen.height);
						this.state = 9;
						this.wipeOffset = 0;
					}
				}
				break;
			case 9:
				graphics.setColor(0);
				graphics.fillRect(0, 0, Screen.width, Screen.height);
				if (this.ctLogo != null) {
					this.ctLogo.draw(graphics, 0, Screen.centerX, 5, -16777199, 0);
				}

				Assets.selectFont("fd");
				// Channels are unpacked so each can be stepped and clamped to 0–255 separately
				// before being packed again.
				red = this.fadeColor >> 16 & 255;
				green = this.fadeColor >> 8 & 255;
				blue = this.fadeColor & 255;
				// The prompt brightens during the first half of the frame cycle and darkens during the second
				if (this.frame / 2 < 25) {
					red += 3;
					green += 3;
					blue += 3;
					red = red > 255 ? 255 : red;
					green = green > 255 ? 255 : green;
					blue = blue > 255 ? 255 : blue;
				} else {
					red -= 3;
					green -= 3;
					blue -= 3;
					red = red < 0 ? 0 : red;
					green = green < 0 ? 0 : green;
					blue = blue < 0 ? 0 : blue;
				}

				this.fadeColor = -16777216 | red << 16 | green << 8 | blue;
				Assets.setFontColors(new int[]{0, -16777216 | this.fadeColor});
				Assets.drawGlyph(graphics, Screen.centerX,
						Screen.height - Screen.centerY / 2,
						-16777213, 0, 46);
				break;
			case 10:
				graphics.setColor(0);
				graphics.fillRect(0, 0, Screen.width, Screen.height);
		}

	}

	/**
	 * Any key shortens the current title phase: 10 goes to 8, 8 skips to 9, and 9 opens the menu
	 * (5); other states ignore keys.
	 */
	public final void onKeyPressed(int keyCode) {
		if (this.state == 10) {
			this.state = 8;
		} else if (this.state == 8) {
			this.state = 9;
		} else if (this.state == 9) {
			this.state = 5;
		}

	}
}
