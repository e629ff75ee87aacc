/*
 * Shows a story picture centred on a black screen, with wrapped gold text above or below it.
 * runGame blocks until a key press sets done, and dispose removes the picture from the sheet
 * cache.
 */
import javax.microedition.lcdui.Graphics;

/** A story picture with its text under it or over its top; any key closes it. */
public final class TitleCard extends BaseCanvas {
	Sprite picture;
	private final boolean textBelow;
	final String text;

	public TitleCard(String picture, boolean textBelow, String text) throws Exception {
		this.picture = SheetLoader.load(picture + ".is");
		this.textBelow = textBelow;
		// Eight pixels narrower than the screen, so centred lines keep a 4-pixel margin each side.
		this.text = Assets.wrapText(text, Screen.width - 8);
	}

	public final void runGame() throws Exception {
		waitUntilDone();
	}

	public final void onKeyPressed(int keyCode) {
		done = true;
	}

	public final void onKeyReleased(int keyCode) {
	}

	public final void dispose() {
		SheetLoader.unload(picture);
		picture = null;
	}

	public final void paint(Graphics g, boolean refresh) {
		g.setClip(0, 0, Screen.width, Screen.height);
		g.setColor(0);
		g.fillRect(0, 0, Screen.width, Screen.height);
		picture.draw(g, 0, Screen.centerX, Screen.centerY, Graphics.HCENTER | Graphics.VCENTER, 0);
		// The picture is drawn centred, so its edges lie half a frame height from the centre and
		// the text starts 4 pixels beyond them.
		int half = picture.frameHeight(0) / 2;
		Assets.selectFont("fd");
		// Set on every paint with a transparent background; it is not stored for the font because
		// applyFontColors is not called.
		Assets.setFontColors(new int[]{0, 0xFFEECC44});
		Assets.clip(0, 0, Screen.width, Screen.height);
		if (textBelow) {
			Assets.drawString(g, Screen.centerX, Screen.centerY + half + 4, Graphics.HCENTER | Graphics.TOP, text);
		} else {
			Assets.drawString(g, Screen.centerX, Screen.centerY - half - 4, Graphics.HCENTER | Graphics.BOTTOM, text);
		}
	}
}
