/*
 * Shows a list of the items marked true in the owned array, under a title text, and lets the
 * player pick one. The constructor collects the item numbers once. runGame clears any earlier pick
 * and loops through waitUntilDone until a key sets done. Up and down move the highlight with
 * wrap-around. Fire or 6 records the highlighted item, and 7 closes without a pick. paint draws
 * the canvas underneath first, then the box, so the list appears over it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** The items owned, under a text; picking one gives it to a unit (target 1) or uses it on a prop (target 2). */
public final class Dialog extends BaseCanvas {
	final Vector owned = new Vector();
	private final int target, verb;
	private final String text;
	private final Sprite icons;
	private int index, selection = -1;

	public Dialog(boolean[] owned, int target, String text) throws Exception {
		// The verb defaults to 3 when the target is 1 and to 2 otherwise.
		this(owned, target, text, target == 1 ? 3 : 2);
	}

	public Dialog(boolean[] owned, int target, String text, int verb) throws Exception {
		icons = SheetLoader.load("items.is");
		// The loop is bounded by both the array and the icon sheet, so an owned item with no icon
		// is never listed.
		for (int i = 0; i < owned.length && i < icons.itemCount(); i++) {
			if (owned[i]) {
				this.owned.addElement(new Integer(i));
			}
		}
		this.target = target;
		this.text = text;
		this.verb = verb;
	}

	/** The item picked, or -1. */
	public final int getSelection() {
		return selection;
	}

	/** The verb when an item was picked for a unit or a prop, else 0. */
	public final int getChoice() {
		// With target 0 this gives 0 even after a pick.
		return selection != -1 && target != 0 ? verb : 0;
	}

	public final void runGame() throws Exception {
		// Cleared on every run, so reopening the dialog never reports the previous pick.
		selection = -1;
		waitUntilDone();
	}

	public final void onKeyPressed(int keyCode) {
		int count = owned.size();
		// The count check avoids a modulo by zero on an empty list. Adding count - 1 keeps the
		// index non-negative: index 0 of 3 becomes 2.
		if (keyCode == 8192 && count > 0) {
			index = (index + count - 1) % count;
		} else if (keyCode == 12288 && count > 0) {
			index = (index + 1) % count;
		} else if (keyCode == FIRE || keyCode == 6) {
			if (count > 0) {
				selection = ((Integer) owned.elementAt(index)).intValue();
			}
			done = true;
		} else if (keyCode == 7) {
			done = true;
		}
	}

	public final void onKeyReleased(int keyCode) {
	}

	public final void paint(Graphics g, boolean refresh) {
		if (below != null) {
			below.paint(g, true);
		}
		// Each row is as tall as the font or an icon, whichever is taller, plus 2. The box holds
		// the text row and one row per item, with 4 pixels of padding above and below.
		int line = Math.max(Assets.textHeight(""), icons.frameHeight(0)) + 2;
		int height = (owned.size() + 1) * line + 8;
		int y = (Screen.height - height) / 2;
		drawBox(g, 8, y, Screen.width - 16, height);
		Assets.selectFont("fd");
		Assets.clip(0, 0, Screen.width, Screen.height);
		Assets.setFontColors(new int[]{0, 0xFFEECC44});
		Assets.drawString(g, Screen.centerX, y + 4, Graphics.HCENTER | Graphics.TOP, text == null ? "" : text);
		for (int i = 0; i < owned.size(); i++) {
			int top = y + 4 + (i + 1) * line;
			int item = ((Integer) owned.elementAt(i)).intValue();
			if (i == index) {
				g.setColor(0x592800);
				g.fillRect(10, top, Screen.width - 20, line);
			}
			icons.draw(g, item, 14, top + 1, Graphics.LEFT | Graphics.TOP, 0);
			Assets.setFontColors(new int[]{0, i == index ? 0xFFFFFFFF : 0xFFBD7531});
			Assets.drawString(g, 18 + icons.frameWidth(item), top + 1, Graphics.LEFT | Graphics.TOP, Assets.getText(2, item));
		}
	}
}
