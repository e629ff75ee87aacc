import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;

public final class Screen {
	/** Size and centre of the full-screen canvas. */
	public static int width, height, centerX, centerY;

	/** Shows the text in an alert for the given time. */
	public static final void showMessage(String text, int millis) {
		Alert alert = new Alert(null, text, null, AlertType.ERROR);
		alert.setTimeout(millis);
		Display.getDisplay(AppLink.instance).setCurrent(alert);
		GameUtil.pause(millis);
	}
}
