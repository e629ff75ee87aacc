import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	@Test
	public void titleSequenceAsksForSoundThenReachesTheMainMenu() throws Exception {
		// Set here because Host.start does not set it; without it the main menu cannot be built.
		System.setProperty("microedition.profiles", "MIDP-2.0");
		Menu sound = Host.start();
		assertTrue("the question is drawn over the title", sound.below instanceof MainCanvas);
		assertEquals("[Yes, No]", sound.items.toString());
		Host.press(Host.FIRE);
		assertTrue("Yes turns the music on", GameUtil.soundEnabled);
		ListMenu menu = Host.pressOnToMainMenu();
		assertEquals("[Play, Sound, More games, News, About, Help, Exit]", menu.items.toString());
		Host.choose("Exit");
		Host.waitForEnd();
		// The MIDlet has ended, and sound must be off again.
		assertFalse("Exit stops the music", GameUtil.soundEnabled);
	}
}
