/*
 * Plays three losing endings in a row. Each run starts from the main menu, leaves the village for
 * the map and enters one place. The player then does what sets off that level's deadly script. The
 * run checks the title card that follows and presses on to the main menu, where the next run
 * starts.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The three deaths, each from a level's script, each followed by the main menu. */
public class EndingsTest {
	/** Starts a new game, leaves the village by its gate and picks the place on the map. */
	private static LevelScreen travel(String place) throws Exception {
		Host.choose("Play");
		LevelScreen village = Host.playing(Host.newGame());
		LevelScreen.flags[35] = 1;
		Host.hold(Host.UP, () -> village.hoverProp == 0);
		Host.press(Host.FIRE);
		Host.choose(place);
		return Host.playing();
	}

	private static void ending(String text) throws Exception {
		// Tildes in the card text are compared as spaces.
		assertEquals(text, Host.waitFor(TitleCard.class).text.replace('~', ' '));
		Host.press(Host.FIRE);
		// Returns to the main menu, so the next call to travel can choose Play.
		Host.pressOnToMainMenu();
	}

	@Test
	public void theWolfTheRiverAndTheGhost() throws Exception {
		Host.mainMenu();
		LevelScreen forest = travel("Forest");
		Host.hold(Host.UP, () -> forest.units[0].y <= 40);
		Host.hold(Host.RIGHT, () -> forest.hoverUnit == 1);
		Host.press(Host.FIRE, Host.UP, Host.FIRE);
		assertEquals("Grrr...", Host.speech(forest));
		ending("The wolf was faster. Your journey ends here.");

		LevelScreen river = travel("River");
		// The coin is granted directly, so the item dialog has item 1 to pick.
		LevelScreen.ownedItems[0][1] = true;
		Host.hold(Host.RIGHT, () -> river.hoverUnit == 1);
		// The left soft key opens the item dialog while facing unit 1.
		Host.press(Host.LEFT_SOFT);
		Host.pick(1);
		assertEquals("Step in.", Host.speech(river));
		Host.choose("Cross the river");
		assertEquals("Cross the river", Host.speech(river));
		ending("The river took you. Your journey ends here.");

		LevelScreen ruins = travel("Ruins");
		Host.hold(Host.RIGHT, () -> ruins.units[0].x >= 104);
		Host.hold(Host.DOWN, () -> ruins.units[0].y >= 136);
		// Fire, then left, picks take, as in the board test: taking the lamp wakes the ghost, who
		// is then talked to with fire, up, fire.
		Host.press(Host.FIRE, Host.LEFT, Host.FIRE);
		assertEquals("Who takes my lamp?", Host.speech(ruins));
		Host.hold(Host.UP, () -> ruins.units[0].y <= 72);
		Host.hold(Host.RIGHT, () -> ruins.hoverUnit == 1);
		Host.press(Host.FIRE, Host.UP, Host.FIRE);
		assertEquals("Stay with me...", Host.speech(ruins));
		ending("The ghost keeps you forever. Your journey ends here.");
	}
}
