/*
 * A modal menu holding a list of texts, each paired with an int value. The texts and values are
 * kept as two parallel Vectors that addItem keeps in step. runGame clears the pick and loops until
 * a key sets done. Up and down wrap the highlighted index. After each key, first is moved so that
 * the index stays inside the visible window of rows. paint sizes a box to the widest text, draws
 * the canvas underneath, then draws the title, the visible slice of rows and up to three key
 * hints.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** A list to choose from: up/down move, fire or the left soft key choose, the right soft key cancels. */
public class ListMenu extends BaseCanvas {
	/** The hints drawn over the left soft key, the right soft key and fire; '\uffff' draws none. */
	public char leftSoftKey = 'O', rightSoftKey = 'X', fireKey = 'O';
	/**
	 * Index i of items and index i of values describe the same entry.
	 */
	final Vector items = new Vector();
	private final Vector values = new Vector();
	private final int rows;
	final String title;
	private final int style;
	private boolean cancelable = true;
	/**
	 * The highlighted entry. first is the top row currently visible.
	 */
	int index;
	private int first, selection = -1;

	public ListMenu(byte[] textIds, int rows, String title, int style, int[] values) {
		// Byte ids are looked up in text group 0.
		this(texts(textIds), rows, title, style, values);
	}

	public ListMenu(String[] items, int rows, String title, int style, int[] values) {
		for (int i = 0; i < items.length; i++) {
			// With no values array, each item returns its own position. Inserting at i appends,
			// since the list already holds i items.
			addItem(items[i], values == null ? i : values[i], i);
		}
		this.rows = rows;
		this.title = title;
		this.style = style;
	}

	private static String[] texts(byte[] textIds) {
		String[] texts = new String[textIds.length];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = Assets.getText(0, textIds[i]);
		}
		return texts;
	}

	/** Inserts an item that returns the value when chosen. */
	public final void addItem(String text, int value, int position) {
		// Later entries shift down one place. Vector throws if position is greater than the
		// current size.
		items.insertElementAt(text, position);
		values.insertElementAt(new Integer(value), position);
	}

	public final void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	/** The value of the item chosen, or -1 when cancelled. */
	public final int getSelection() {
		return selection;
	}

	public final void dispose() {
		items.removeAllElements();
		values.removeAllElements();
	}

	public final void runGame() throws Exception {
		selection = -1;
		waitUntilDone();
	}

	public final void onKeyPressed(int keyCode) {
		int count = items.size();
		if (keyCode == 8192) {
			index = (index + count - 1) % count;
		} else if (keyCode == 12288) {
			index = (index + 1) % count;
		} else if (keyCode == FIRE || keyCode == 6) {
			// Choosing is always allowed, even when cancelling is not.
			selection = ((Integer) values.elementAt(index)).intValue();
			done = true;
		} else if (keyCode == 7 && cancelable) {
			done = true;
		}
		// Example: with 3 rows shown and index moving from 2 to 3 while first is 0, first becomes
		// 3 - 3 + 1 = 1. Wrapping back to index 0 sets first to 0.
		int shown = shown();
		if (index < first) {
			first = index;
		} else if (index >= first + shown) {
			first = index - shown + 1;
		}
	}

	public final void onKeyReleased(int keyCode) {
	}

	private int shown() {
		// A rows value of 0, or one larger than the list, shows every item.
		return rows == 0 || rows > items.size() ? items.size() : rows;
	}

	public final void paint(Graphics g, boolean refresh) {
		if (below != null) {
			below.paint(g, true);
		}
		Assets.clip(0, 0, Screen.width, Screen.height);
		Assets.selectFont("fd");
		int line = Assets.textHeight("") + 2;
		int width = title == null ? 0 : Assets.textWidth(title);
		for (int i = 0; i < items.size(); i++) {
			width = Math.max(width, Assets.textWidth((String) items.elementAt(i)));
		}
		// Adds 8 pixels of padding per side, but never wider than the screen.
		width = Math.min(width + 16, Screen.width);
		int shown = shown();
		int height = (shown + (title == null ? 0 : 1)) * line + 8;
		int x = (Screen.width - width) / 2;
		// Style 0 centres the box vertically. Any other style places it one line above the bottom,
		// clear of the hints.
		int y = style == 0 ? (Screen.height - height) / 2 : Screen.height - height - line;
		drawBox(g, x, y, width, height);
		y += 4;
		if (title != null) {
			Assets.setFontColors(new int[]{0, 0xFFEECC44});
			Assets.drawString(g, Screen.centerX, y, Graphics.HCENTER | Graphics.TOP, title);
			y += line;
		}
		for (int i = first; i < first + shown; i++) {
			if (i == index) {
				g.setColor(0x592800);
				g.fillRect(x + 2, y + (i - first) * line, width - 4, line);
			}
			Assets.setFontColors(new int[]{0, i == index ? 0xFFFFFFFF : 0xFFBD7531});
			Assets.drawString(g, Screen.centerX, y + (i - first) * line + 1, Graphics.HCENTER | Graphics.TOP, (String) items.elementAt(i));
		}
		Assets.setFontColors(new int[]{0, 0xFFEECC44});
		drawHint(g, leftSoftKey, 2, Graphics.LEFT | Graphics.BOTTOM);
		drawHint(g, fireKey, Screen.centerX, Graphics.HCENTER | Graphics.BOTTOM);
		// When the menu cannot be cancelled, the right hint is hidden so the key does not appear
		// to do anything.
		drawHint(g, cancelable ? rightSoftKey : '\uffff', Screen.width - 2, Graphics.RIGHT | Graphics.BOTTOM);
	}

	private void drawHint(Graphics g, char hint, int x, int anchor) {
		if (hint != '\uffff') {
			Assets.drawString(g, x, Screen.height, anchor, String.valueOf(hint));
		}
	}
}
