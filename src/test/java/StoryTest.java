import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Plays the story from a new game to the winning ending, as a player does. */
public class StoryTest {
	@Test
	public void playTheStoryToTheWin() throws Exception {
		Host.mainMenu();
		Host.choose("Play");
		LevelScreen village = Host.playing(Host.newGame());
		assertEquals(2, village.levelNumber);
		assertEquals("the opening waits for the elder's walk", 88, village.units[1].y);
		assertEquals("the opening sets the objective", 0, LevelScreen.flags[33]);
		Unit ash = village.units[0];

		// Look at and push the sign: its script, then the stock reply.
		Host.hold(Host.UP, () -> ash.y <= 88);
		// Prop 1 is the sign, and its name shows while it is hovered.
		Host.hold(Host.LEFT, () -> village.hoverProp == 1);
		assertEquals("Sign", village.currentText);
		// FIRE, a direction and FIRE pick an action. Here DOWN looks, and in the next step RIGHT
		// pushes.
		Host.press(Host.FIRE, Host.DOWN, Host.FIRE);
		assertEquals("The sign says: Village.", Host.speech(village));
		Host.press(Host.FIRE, Host.RIGHT, Host.FIRE);
		assertEquals("It won't move.", Host.speech(village));

		// Talk to the elder and answer his question.
		Host.hold(Host.RIGHT, () -> village.hoverUnit == 1);
		assertEquals("Elder", village.unitName);
		// UP picks talking to the hovered unit.
		Host.press(Host.FIRE, Host.UP, Host.FIRE);
		assertEquals("The amulet is gone!", Host.speech(village));
		ListMenu answers = Host.waitFor(ListMenu.class);
		assertEquals("[Where is the amulet?, Goodbye.]", answers.items.toString());
		// FIRE takes the first answer.
		Host.press(Host.FIRE);
		// The chosen answer is spoken first, then the elder's reply.
		assertEquals("Where is the amulet?", Host.speech(village));
		assertTrue(Host.speech(village).startsWith("It lies in a chest in the cave."));
		assertEquals("the cave opens on the map", 1, LevelScreen.flags[28]);
		assertTrue("the elder gives the coin", LevelScreen.ownedItems[0][1]);

		// Through the gate to the map, and into the forest.
		Host.hold(Host.LEFT, () -> ash.x <= 104);
		Host.hold(Host.UP, () -> village.hoverProp == 0);
		Host.press(Host.FIRE);
		ListMenu map = Host.waitFor(ListMenu.class);
		assertEquals("[Village, Forest, River, Cave, Lake]", map.items.toString());
		Host.choose("Forest");
		LevelScreen forest = Host.playing();
		assertEquals(4, forest.levelNumber);
		assertFalse("the key lies hidden", forest.props[2].visible);

		// Push the rock: the view shakes, the rock moves, the key shows; take it from beside it.
		Host.hold(Host.RIGHT, () -> forest.hoverProp == 1);
		Host.press(Host.FIRE, Host.RIGHT, Host.FIRE);
		assertTrue("the view shakes", forest.shakeTicks > 0);
		assertEquals("Something shines under it.", Host.speech(forest));
		// The push moves the rock to x 136, uncovering the key.
		assertEquals(136, forest.props[1].x);
		assertTrue(forest.props[2].visible);
		Host.hold(Host.RIGHT, () -> forest.units[0].x >= 100);
		Host.hold(Host.DOWN, () -> forest.units[0].y >= 120);
		// The key is taken from its right: Ash stands there and faces LEFT.
		Host.press(Host.FIRE, Host.LEFT, Host.FIRE);
		assertEquals("The key! Now to the cave.", Host.speech(forest));
		assertTrue(LevelScreen.ownedItems[0][0]);

		// The map now holds the hills, the ruins and the tower, and no forest.
		Host.hold(Host.UP, () -> forest.units[0].y <= 104);
		Host.hold(Host.LEFT, () -> forest.hoverProp == 0);
		Host.press(Host.FIRE);
		map = Host.waitFor(ListMenu.class);
		assertEquals("[Village, River, Cave, Hills, Ruins, Lake, Tower]", map.items.toString());
		Host.choose("Cave");
		LevelScreen cave = Host.playing();

		// Use the key on the chest: the key is gone, the amulet is ours.
		Host.hold(Host.UP, () -> cave.hoverProp == 1);
		// The left soft key opens the item dialog. Picking item 0, the key, uses it on the hovered
		// chest.
		Host.press(Host.LEFT_SOFT);
		Host.pick(0);
		assertEquals("The amulet!", Host.speech(cave));
		assertFalse(LevelScreen.ownedItems[0][0]);
		assertTrue(LevelScreen.ownedItems[0][4]);
		Host.hold(Host.DOWN, () -> cave.hoverProp == 0);
		Host.press(Host.FIRE);
		map = Host.waitFor(ListMenu.class);
		// With the amulet taken, only the village and the tower remain.
		assertEquals("[Village, Tower]", map.items.toString());
		Host.choose("Village");

		// Entering the village again applies its opening at once; give the amulet to the elder.
		LevelScreen home = Host.playing();
		// The elder is already at 88, with no walk to wait for.
		assertEquals(88, home.units[1].y);
		Host.hold(Host.UP, () -> home.units[0].y <= 88);
		Host.hold(Host.RIGHT, () -> home.hoverUnit == 1);
		Host.press(Host.LEFT_SOFT);
		Host.pick(4);
		assertEquals("You brought it back!", Host.speech(home));
		// Giving the amulet ends the story: a title card, then a link question.
		Host.waitFor(TitleCard.class);
		Host.press(Host.FIRE);
		ListMenu link = Host.waitFor(ListMenu.class);
		assertEquals("[Yes, No]", link.items.toString());
		// No returns to the main menu, while Yes in MenuTest ends the game.
		Host.choose("No");
		Host.pressOnToMainMenu();
	}
}
