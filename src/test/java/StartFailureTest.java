import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

public class StartFailureTest {
	@Test
	public void anExceptionInTheGameIsShownAsAMessage() throws Exception {
		// With no microedition.profiles the main menu cannot be built: MainCanvas meets a NullPointerException.
		System.clearProperty("microedition.profiles");
		Host.start();
		// DOWN then FIRE answers No to the sound question.
		Host.press(Host.DOWN, Host.FIRE);
		// Capped at 200 presses, so the test fails instead of looping forever if no Alert ever
		// appears.
		for (int i = 0; i < 200 && !(Host.current() instanceof Alert); i++) {
			Host.press(Host.FIRE);
		}
		assertTrue(((Alert) Host.current()).getString().startsWith("java.lang.NullPointerException"));
		Host.waitForEnd();
	}
}
