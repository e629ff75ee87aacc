/*
 * Toggles sound both ways from the main menu and opens About and Help. Answering Yes to More games
 * must end the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {
	@Test
	public void mainMenuEntriesThenALinkEndsTheGame() throws Exception {
		Host.mainMenu();
		Host.choose("Sound");
		Host.choose("Yes");
		assertTrue(GameUtil.soundEnabled);
		Host.choose("Sound");
		Host.choose("No");
		assertFalse(GameUtil.soundEnabled);

		Host.choose("About");
		assertEquals("The Lost Amulet v.1.0.0  Code and story: the Amulet team Art and music: placeholders",
				Host.waitFor(MessageBox.class).text.replace('~', ' '));
		Host.press(Host.FIRE);
		Host.choose("Help");
		assertTrue(Host.waitFor(MessageBox.class).text.startsWith("Walk with the arrows."));
		Host.press(Host.FIRE);

		Host.choose("More games");
		ListMenu question = Host.waitFor(ListMenu.class);
		// The title is the Wap-1-TEXT attribute that Host.start writes into the jad.
		assertEquals("Get more games?", question.title);
		Host.choose("Yes");
		Host.waitForEnd();
	}
}
