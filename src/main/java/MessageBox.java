/*
 * Wraps a text to the box width once, at construction, and shows it modally until fire, 6 or 7
 * sets done. The box height is cut down to what the text and title need. Up and down move the
 * scroll offset by one font line, but only while there is text above or below. paint draws the
 * canvas underneath, then the box, the title and the text. The text is shifted up by scroll and
 * clipped to the area under the title.
 */
import javax.microedition.lcdui.Graphics;

/** Wrapped text in a box, scrolled with up/down, closed by fire or a soft key. */
public final class MessageBox extends BaseCanvas {
	public int width, height;
	private int x, y, scroll;
	final String text, title;
	private final boolean framed;

	public MessageBox(String text, String title) {
		// Leaves 8 pixels at each side and 16 above and below, then centres the box using the
		// height after it has been shrunk to fit.
		this(text, title, 0, 0, Screen.width - 16, Screen.height - 32, true);
		setPosition((Screen.width - width) / 2, (Screen.height - height) / 2);
	}

	public MessageBox(String text, String title, int x, int y, int width, int height, boolean framed) {
		this.text = Assets.wrapText(text, width - 8);
		this.title = title;
		this.framed = framed;
		this.x = x;
		this.y = y;
		this.width = width;
		// Example: if the requested height is 200 but the text needs 60 with no title, the height
		// becomes 68.
		this.height = Math.min(height, Assets.textHeight(this.text) + (title == null ? 0 : Assets.textHeight("")) + 8);
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final void runGame() throws Exception {
		waitUntilDone();
	}

	public final void onKeyPressed(int keyCode) {
		// room is the height of the text area, without padding or the title line.
		int room = height - 8 - (title == null ? 0 : Assets.textHeight(""));
		if (keyCode == 8192 && scroll > 0) {
			scroll -= Assets.textHeight("");
		} else if (keyCode == 12288 && scroll + room < Assets.textHeight(text)) {
			scroll += Assets.textHeight("");
		} else if (keyCode == FIRE || keyCode == 6 || keyCode == 7) {
			done = true;
		}
	}

	public final void onKeyReleased(int keyCode) {
	}

	public final void paint(Graphics g, boolean refresh) {
		if (below != null) {
			below.paint(g, true);
		}
		if (framed) {
			drawBox(g, x, y, width, height);
		} else {
			g.setClip(0, 0, Screen.width, Screen.height);
			g.setColor(0);
			g.fillRect(x, y, width, height);
		}
		int top = y + 4;
		Assets.selectFont("fd");
		Assets.clip(0, 0, Screen.width, Screen.height);
		if (title != null) {
			Assets.setFontColors(new int[]{0, 0xFFEECC44});
			Assets.drawString(g, x + width / 2, top, Graphics.HCENTER | Graphics.TOP, title);
			top += Assets.textHeight("");
		}
		// Clipped from below the title to 4 pixels above the bottom, so scrolled lines never spill
		// over the frame.
		Assets.clip(x, top, width, y + height - 4 - top);
		Assets.setFontColors(new int[]{0, 0xFFFFFFFF});
		Assets.drawString(g, x + width / 2, top - scroll, Graphics.HCENTER | Graphics.TOP, text);
		Assets.clip(0, 0, Screen.width, Screen.height);
	}
}
