import java.io.File;
import java.io.FileWriter;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs the game in a headless MicroEmulator and plays it by keys, as a player does. */
final class Host {
	/** The screen the last key was pressed on. */
	private static Displayable pressed;
	/**
	 * Raw negative codes, as many phones send; the canvas translates them.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	/** Starts the game's MIDlet with the manifest's attributes and waits for the sound question. */
	static Menu start() throws Exception {
		File jad = File.createTempFile("amulet", ".jad");
		FileWriter out = new FileWriter(jad);
		// Attributes the game can read with getAppProperty.
		out.write("MIDlet-Version: 1.0.0\nWap-0-URL: http://localhost/news\nWap-0-MENU: News\nWap-0-TEXT: Open the news?\n"
				+ "Wap-1-URL: http://localhost/more\nWap-1-MENU: More games\nWap-1-TEXT: Get more games?\n");
		out.close();
		// AppLink is the MIDlet class to start.
		Headless.main(new String[]{"--propertiesjad", jad.getPath(), "--appclassloader", "system", "AppLink"});
		return waitFor(Menu.class);
	}

	/** Starts the game, answers No to sound and presses on through the title sequence to the main menu. */
	static ListMenu mainMenu() throws Exception {
		// getProfile reads this property.
		System.setProperty("microedition.profiles", "MIDP-2.0");
		start();
		// Down then fire answers No to sound.
		press(DOWN, FIRE);
		return pressOnToMainMenu();
	}

	/** Presses fire on the title screens until the main menu shows. */
	static ListMenu pressOnToMainMenu() throws InterruptedException {
		// Presses while the screen is still the one last pressed on or not exactly a ListMenu; at
		// most 200 presses.
		for (int i = 0; i < 200 && (current() == pressed || current().getClass() != ListMenu.class); i++) {
			press(FIRE);
		}
		ListMenu menu = waitFor(ListMenu.class);
		if (!menu.items.contains("Play")) {
			throw new AssertionError("not the main menu: " + menu.items);
		}
		return menu;
	}

	/** What the game shows; asks for no display before the game has made its own, as a second one would take its place. */
	static Displayable current() {
		DisplayAccess display = MIDletBridge.getMIDletAccess(AppLink.instance).getDisplayAccess();
		return display == null ? null : display.getDisplay().getCurrent();
	}

	/** Waits until a screen of exactly this class, other than the one last pressed on, is shown. */
	static <T> T waitFor(Class<T> type) throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			// Skipping the screen last pressed on waits for a key's effect; at most 400 checks 50
			// ms apart, about 20 s.
			if (AppLink.instance != null && current() != pressed && current() != null && current().getClass() == type) {
				return type.cast(current());
			}
			Thread.sleep(50);
		}
		throw new AssertionError("shown: " + current() + ", not a " + type.getName());
	}

	/** Waits until the game has ended (the MIDlet is destroyed). */
	static void waitForEnd() throws InterruptedException {
		// Waits at most 100 times 50 ms, about 5 s.
		for (int i = 0; i < 100 && MIDletBridge.getMIDletContext(AppLink.instance) != null; i++) {
			Thread.sleep(50);
		}
		if (MIDletBridge.getMIDletContext(AppLink.instance) != null) {
			throw new AssertionError("the game goes on");
		}
	}

	/** Presses and releases each key on the screen shown. */
	static void press(int... keys) throws InterruptedException {
		for (int key : keys) {
			BaseCanvas canvas = (BaseCanvas) current();
			pressed = canvas;
			canvas.keyPressed(key);
			// Pauses after press and release so the game's loop sees each.
			Thread.sleep(100);
			canvas.keyReleased(key);
			Thread.sleep(150);
		}
	}

	/** Holds the key down until the condition holds, then lets it go. */
	static void hold(int key, BooleanSupplier until) throws InterruptedException {
		BaseCanvas canvas = (BaseCanvas) current();
		pressed = canvas;
		canvas.keyPressed(key);
		// Waits at most 800 times 10 ms, about 8 s, then checks once more after release.
		for (int i = 0; i < 800 && !until.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		canvas.keyReleased(key);
		Thread.sleep(200);
		if (!until.getAsBoolean()) {
			throw new AssertionError("holding " + key + " did not get there");
		}
	}

	/** Waits for a unit to speak, returns what it says (lines joined) and presses fire to go on. */
	static String speech(LevelScreen level) throws InterruptedException {
		// Waits up to 4 s for speech, mode 7 or 9.
		for (int i = 0; i < 200 && level.mode != 7 && level.mode != 9; i++) {
			Thread.sleep(20);
		}
		String text = level.pendingText.replace('~', ' ');
		press(FIRE);
		return text;
	}

	/** Picks the item in the item dialog shown. */
	static void pick(int item) throws InterruptedException {
		Dialog dialog = waitFor(Dialog.class);
		int index = dialog.owned.indexOf(Integer.valueOf(item));
		if (index < 0) {
			throw new AssertionError("item " + item + " not in " + dialog.owned);
		}
		for (int i = 0; i < index; i++) {
			press(DOWN);
		}
		press(FIRE);
	}

	/** Chooses the item with this text in the list shown. */
	static void choose(String text) throws InterruptedException {
		ListMenu menu = waitFor(ListMenu.class);
		int index = menu.items.indexOf(text);
		if (index < 0) {
			throw new AssertionError(text + " not in " + menu.items);
		}
		// The list wraps, so stepping down always reaches the index.
		while (menu.index != index) {
			press(DOWN);
		}
		press(FIRE);
	}

	/** Starts a new game from the slot list and presses on through the story cards into level 2. */
	static LevelScreen newGame() throws Exception {
		choose("New game");
		waitFor(MessageBox.class);
		press(FIRE);
		// Three story cards come before the level.
		for (int card = 0; card < 3; card++) {
			waitFor(TitleCard.class);
			press(FIRE);
		}
		return waitFor(LevelScreen.class);
	}

	/** Waits until the level shown is in play (mode 0), going on past what is said. */
	static LevelScreen playing() throws InterruptedException {
		return playing(waitFor(LevelScreen.class));
	}

	static LevelScreen playing(LevelScreen level) throws InterruptedException {
		for (int i = 0; i < 300 && level.mode != 0; i++) {
			// Modes 7, 9 and 10 wait for fire; other modes are left to run. At most 300 times 50
			// ms, about 15 s.
			if (level.mode == 7 || level.mode == 9 || level.mode == 10) {
				press(FIRE);
			}
			Thread.sleep(50);
		}
		if (level.mode != 0) {
			throw new AssertionError("level " + level.levelNumber + " stays in mode " + level.mode);
		}
		return level;
	}
}
