import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** The board: entering and leaving, walking and what stops it, facing and acting, and unit script steps. */
public class BoardTest {
	/** The modes the level goes through until the condition holds. */
	private static String modesUntil(LevelScreen level, java.util.function.BooleanSupplier until) throws InterruptedException {
		StringBuilder modes = new StringBuilder();
		// At most 3000 checks 5 ms apart, about 15 s.
		for (int i = 0; i < 3000 && !until.getAsBoolean(); i++) {
			// Each mode is recorded once per run, so " 10 6" means mode 10, then 6.
			if (modes.length() == 0 || !modes.toString().endsWith(" " + level.mode)) {
				modes.append(" " + level.mode);
			}
			Thread.sleep(5);
		}
		return modes.toString();
	}

	@Test
	public void walkFaceActAndRunUnitScripts() throws Exception {
		Host.mainMenu();
		Host.choose("Play");
		LevelScreen village = Host.newGame();
		// Runs until the first thing is said (mode 7).
		String modes = modesUntil(village, () -> village.mode == 7);
		assertEquals("the loading bar is full", 100, village.loadProgress);
		assertTrue("the bars open: " + modes, modes.startsWith(" 10 6"));
		assertEquals("the opening waits for the elder's walk", 88, village.units[1].y);
		Host.playing(village);
		Unit ash = village.units[0];
		// view is private; reflection reaches the board's camera.
		Field field = LevelScreen.class.getDeclaredField("view");
		field.setAccessible(true);
		Camera camera = ((GameBoard) field.get(village)).camera;

		// The board's edge stops the unit; the camera follows it and stays on the board.
		Host.hold(Host.LEFT, () -> ash.x == 8 && camera.getX() == 0);
		Host.press(Host.LEFT);
		assertEquals(8, ash.x);
		assertEquals(3, ash.facing);
		// The camera stops at 224 - 176 = 48.
		Host.hold(Host.RIGHT, () -> ash.x == 168 && camera.getX() == 224 - 176);

		// A prop stops it: facing the well shows its name; taking needs the unit beside it.
		Host.press(Host.RIGHT);
		assertEquals(168, ash.x);
		assertEquals("Well", village.currentText);
		// Fire opens the icons, left picks take, fire acts.
		Host.press(Host.FIRE, Host.LEFT, Host.FIRE);
		assertEquals("I can't take that.", Host.speech(village));
		Host.hold(Host.LEFT, () -> ash.x <= 140);
		Host.hold(Host.RIGHT, () -> village.hoverProp == 2);
		Host.press(Host.FIRE, Host.LEFT, Host.FIRE);
		assertEquals("I am too far away.", Host.speech(village));

		// Fire opens the action icons; the arrows pick the action, the right soft key closes them.
		Host.press(Host.FIRE, Host.UP);
		assertEquals(2, village.mode);
		assertEquals(2, village.actionType);
		Host.press(Host.RIGHT_SOFT);
		assertEquals(0, village.mode);

		// A unit stops it too; looking at the elder, who has no script for it, gives the stock reply.
		Host.hold(Host.UP, () -> ash.y == 104);
		Host.press(Host.UP);
		assertEquals(104, ash.y);
		assertEquals("Elder", village.unitName);
		Host.press(Host.FIRE, Host.DOWN, Host.FIRE);
		assertEquals("They have nothing to say.", Host.speech(village));

		// Leaving closes the bars.
		LevelScreen.flags[35] = 1;
		Host.hold(Host.LEFT, () -> ash.x <= 104);
		Host.hold(Host.UP, () -> village.hoverProp == 0);
		Host.press(Host.FIRE);
		// Leaving shows a list; mode 10 must pass on the way.
		assertTrue(modesUntil(village, () -> Host.current() instanceof ListMenu).contains(" 10"));

		// In the tower the raven, selected by the script, flies off, comes back with a letter and faces left.
		Host.choose("Tower");
		LevelScreen tower = Host.playing();
		Unit raven = tower.units[1];
		// Entering the tower sets flag 37 and puts the raven in looping stance 17.
		assertEquals(1, LevelScreen.flags[37]);
		assertEquals(17, raven.getStance());
		assertTrue("the raven's stance loops", raven.isLooping());
		Host.hold(Host.RIGHT, () -> tower.hoverUnit == 1);
		Host.press(Host.FIRE, Host.UP, Host.FIRE);
		assertEquals("Caw! Let me fly for you.", Host.speech(tower));
		assertEquals("A letter from the top!", Host.speech(tower));
		assertEquals(56, raven.x);
		assertEquals(3, raven.facing);
		// The script selected the raven, unit 0 again by its end.
		assertEquals(0, tower.selectedIndex);
		assertTrue(LevelScreen.ownedItems[0][5]);
		assertEquals(1, LevelScreen.flags[50]);
	}
}
