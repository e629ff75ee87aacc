/*
 * Checks that all four slots start empty, then moves the unit and sets an item and a flag.
 * Cancelling and a failing save leave the slots unchanged. The game is saved to slot 1, the player
 * quits, the flags are reset, and the game is restored from that slot.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SaveTest {
	private static final String EMPTY = "-------------------";

	@Test
	public void saveInALevelAndReopenTheSlot() throws Exception {
		Host.mainMenu();
		Host.choose("Play");
		assertEquals("[New game, 0- " + EMPTY + ", 1- " + EMPTY + ", 2- " + EMPTY + ", 3- " + EMPTY + "]",
				Host.waitFor(ListMenu.class).items.toString());
		LevelScreen level = Host.playing(Host.newGame());
		Unit ash = level.units[0];
		Host.hold(Host.UP, () -> ash.y <= 120);
		LevelScreen.ownedItems[0][5] = true;
		LevelScreen.flags[40] = 7;

		// Cancelling the slot list saves nothing; a save that fails says so.
		Host.press(Host.RIGHT_SOFT);
		Host.choose("Save");
		assertEquals("Save", Host.waitFor(ListMenu.class).title);
		Host.press(Host.RIGHT_SOFT);
		byte[] flags = LevelScreen.flags;
		// With no flags the save fails. The flags are put back right after the message, so the
		// real save has them.
		LevelScreen.flags = null;
		Host.choose("Save");
		Host.choose("2- " + EMPTY);
		assertEquals("The game could not be saved.", Host.waitFor(MessageBox.class).text);
		Host.press(Host.FIRE);
		LevelScreen.flags = flags;

		Host.choose("Save");
		Host.choose("1- " + EMPTY);
		assertEquals("Game saved.", Host.waitFor(MessageBox.class).text);
		Host.press(Host.FIRE);
		Host.choose("Quit");

		Host.pressOnToMainMenu();
		// Resetting makes flags[40] read 7 afterwards only if it came from the slot.
		LevelScreen.resetFlags();
		Host.choose("Play");
		ListMenu slots = Host.waitFor(ListMenu.class);
		assertEquals("0- " + EMPTY, slots.items.elementAt(1));
		// A used slot shows its index and a date and time stamp in place of dashes.
		assertTrue(((String) slots.items.elementAt(2)).matches("1- \\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("2- " + EMPTY, slots.items.elementAt(3));
		Host.choose((String) slots.items.elementAt(2));
		LevelScreen restored = Host.playing();
		assertEquals(2, restored.levelNumber);
		assertEquals(ash.x, restored.units[0].x);
		assertEquals(ash.y, restored.units[0].y);
		assertEquals(88, restored.units[1].y);
		assertEquals(7, LevelScreen.flags[40]);
		assertTrue(LevelScreen.ownedItems[0][5]);
	}
}
