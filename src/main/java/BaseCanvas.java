import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/** A full-screen canvas that runs its own loop while it is shown. */
public abstract class BaseCanvas extends Canvas {
	public static boolean redraw, active;
	/** The canvas shown now, and the one this canvas was shown over. */
	private static BaseCanvas top;
	protected BaseCanvas below;
	/** Set by a box's keys when it is to close. */
	protected boolean done;

	public BaseCanvas() {
		setFullScreenMode(true);
		// Every canvas writes the shared screen size, so the last one made sets it.
		Screen.width = getWidth();
		Screen.height = getHeight();
		Screen.centerX = Screen.width / 2;
		Screen.centerY = Screen.height / 2;
	}

	public abstract void paint(Graphics g, boolean refresh);

	public abstract void runGame() throws Exception;

	public abstract void onKeyPressed(int keyCode);

	public abstract void onKeyReleased(int keyCode);

	protected final void paint(Graphics g) {
		paint(g, redraw);
	}

	/** Repaints and waits until it is done. */
	public final void repaintNow() {
		repaint();
		serviceRepaints();
	}

	/** Shows this canvas, runs its loop in the calling thread, then shows again what was there before. */
	public final void showModal() throws Exception {
		Display display = Display.getDisplay(AppLink.instance);
		// A stack of shown canvases: this one keeps the one below and puts it back in finally,
		// even when runGame throws.
		below = top;
		top = this;
		display.setCurrent(this);
		try {
			runGame();
		} finally {
			top = below;
			if (below != null) {
				display.setCurrent(below);
			}
		}
	}

	/** Repaints until a key sets done. */
	protected final void waitUntilDone() {
		done = false;
		// Keys arrive as events and end the loop by setting done; this loop only repaints.
		while (!done) {
			repaintNow();
			// 40 ms between repaints is about 25 a second.
			GameUtil.pause(40);
		}
	}

	protected final void keyPressed(int keyCode) {
		onKeyPressed(translate(keyCode));
	}

	protected final void keyReleased(int keyCode) {
		onKeyReleased(translate(keyCode));
	}

	/** Game actions become 8192 up, 4096 left, 12288 down, 16384 right, 8 fire; other negative codes are negated. */
	private int translate(int keyCode) {
		// Digits 0-9 (codes 48-57) pass unchanged before getGameAction, so number keys are never
		// read as directions.
		if (keyCode >= 48 && keyCode <= 57) {
			return keyCode;
		}
		switch (getGameAction(keyCode)) {
			case UP:
				return 8192;
			case LEFT:
				return 4096;
			case DOWN:
				return 12288;
			case RIGHT:
				return 16384;
			case FIRE:
				return FIRE;
		}
		// Negating turns the soft keys' -6 and -7 into 6 and 7, which the boxes read as choose and
		// cancel.
		return keyCode < 0 ? -keyCode : keyCode;
	}

	/** Draws a framed box: black inside, a gold border. */
	protected static final void drawBox(Graphics g, int x, int y, int w, int h) {
		g.setClip(0, 0, Screen.width, Screen.height);
		g.setColor(0);
		g.fillRect(x, y, w, h);
		g.setColor(0xEECC44);
		// drawRect covers w+1 by h+1 pixels, hence the -1 to keep the border on the filled area.
		g.drawRect(x, y, w - 1, h - 1);
	}
}
