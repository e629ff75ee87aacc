import java.io.File;
import java.io.FileWriter;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs the game in a headless MicroEmulator and plays it by keys, as a player does. */
final class Host {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	/** Starts the game's MIDlet with the manifest's attributes and waits for the sound question. */
	static Menu start() throws Exception {
		File jad = File.createTempFile("amulet", ".jad");
		FileWriter out = new FileWriter(jad);
		out.write("MIDlet-Version: 1.0.0\nWap-0-URL: http://localhost/news\nWap-0-MENU: News\nWap-0-TEXT: Open the news?\n"
				+ "Wap-1-URL: http://localhost/more\nWap-1-MENU: More games\nWap-1-TEXT: Get more games?\n");
		out.close();
		Headless.main(new String[]{"--propertiesjad", jad.getPath(), "--appclassloader", "system", "AppLink"});
		return waitFor(Menu.class);
	}

	/** Starts the game, answers No to sound and presses on through the title sequence to the main menu. */
	static ListMenu mainMenu() throws Exception {
		System.setProperty("microedition.profiles", "MIDP-2.0");
		start();
		press(DOWN, FIRE);
		for (int i = 0; i < 200 && !(current() instanceof ListMenu); i++) {
			press(FIRE);
		}
		return waitFor(ListMenu.class);
	}

	static Displayable current() {
		return Display.getDisplay(AppLink.instance).getCurrent();
	}

	/** Waits until a screen of exactly this class is shown. */
	static <T> T waitFor(Class<T> type) throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			if (AppLink.instance != null && current() != null && current().getClass() == type) {
				return type.cast(current());
			}
			Thread.sleep(50);
		}
		throw new AssertionError("shown: " + current() + ", not a " + type.getName());
	}

	/** Waits until the game has ended (the MIDlet is destroyed). */
	static void waitForEnd() throws InterruptedException {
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
			canvas.keyPressed(key);
			Thread.sleep(100);
			canvas.keyReleased(key);
			Thread.sleep(150);
		}
	}

	/** Chooses the item with this text in the list shown. */
	static void choose(String text) throws InterruptedException {
		ListMenu menu = (ListMenu) current();
		int index = menu.items.indexOf(text);
		if (index < 0) {
			throw new AssertionError(text + " not in " + menu.items);
		}
		for (int i = 0; i < index; i++) {
			press(DOWN);
		}
		press(FIRE);
	}

	/** Starts a new game from the main menu and plays through the story cards into level 2. */
	static LevelScreen newGame() throws Exception {
		mainMenu();
		choose("Play");
		choose("New game");
		waitFor(MessageBox.class);
		press(FIRE);
		for (int card = 0; card < 3; card++) {
			waitFor(TitleCard.class);
			press(FIRE);
		}
		return playing();
	}

	/** Waits until the level shown is in play (mode 0). */
	static LevelScreen playing() throws InterruptedException {
		LevelScreen level = waitFor(LevelScreen.class);
		for (int i = 0; i < 300 && level.mode != 0; i++) {
			if (level.mode == 7 || level.mode == 9) {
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
