/*
 * Starts a new game and checks the opening box and the three story cards by picture name. It then
 * checks the level menu's entries, Objective and Sound, and the item dialog. Quit must lead back
 * to the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The level menu and the item dialog, from a new game. */
public class LevelMenuTest {
	@Test
	public void levelMenuAndItemDialog() throws Exception {
		Host.mainMenu();
		Host.choose("Play");
		Host.choose("New game");
		assertTrue(Host.waitFor(MessageBox.class).text.startsWith("The valley lies quiet."));
		Host.press(Host.FIRE);
		for (String card : new String[]{"dream.is", "map.is", "ctlogo.is"}) {
			assertEquals(card, Host.waitFor(TitleCard.class).picture.name);
			Host.press(Host.FIRE);
		}
		LevelScreen level = Host.playing();
		assertEquals(2, level.levelNumber);

		// The right soft key opens the level menu, and a second press closes it again.
		Host.press(Host.RIGHT_SOFT);
		assertEquals("[Continue, Objective, Save, Sound, Quit]", Host.waitFor(ListMenu.class).items.toString());
		Host.press(Host.RIGHT_SOFT);
		Host.playing(level);

		Host.press(Host.RIGHT_SOFT);
		Host.choose("Objective");
		assertEquals("Talk to the elder.", Host.waitFor(MessageBox.class).text);
		Host.press(Host.FIRE);
		// Choosing Sound and then Yes returns to the level menu, where Continue resumes the level.
		Host.choose("Sound");
		Host.choose("Yes");
		Host.choose("Continue");
		Host.playing(level);
		assertTrue(GameUtil.soundEnabled);

		// Facing nothing, the item dialog only shows what is carried in this act.
		LevelScreen.ownedItems[0][3] = true;
		Host.press(Host.LEFT_SOFT);
		Dialog items = Host.waitFor(Dialog.class);
		assertEquals("[3]", items.owned.toString());
		Host.press(Host.FIRE);
		// The choice is 0, the position of the only entry, while the item itself is 3.
		assertEquals(0, items.getChoice());
		Host.playing(level);

		Host.press(Host.RIGHT_SOFT);
		Host.choose("Quit");
		Host.pressOnToMainMenu();
	}
}
