import javax.microedition.lcdui.Graphics;

/** The board seen from above: rows of tiles of bl.is, its props and units, and the camera over them. */
public final class GameBoard {
	public static int tileSize = 16;
	/** The board's rectangle on screen. */
	public int offsetX, offsetY, viewWidth, viewHeight;
	public final Camera camera = new Camera(this);
	/** The point the camera moves to. */
	public int cursorX, cursorY;
	private final Sprite sheet;
	private final String[] rows;
	/** The board's size in pixels. */
	private final int width, height;
	private final Unit[] units;
	private final Prop[] props;
	private final Prop[] order;
	private boolean highlight;
	private int markX, markY;
	private int tick;

	public GameBoard(Sprite sheet, String[] rows, Unit[] units, Prop[] props) {
		this.sheet = sheet;
		this.rows = rows;
		width = rows[0].length() * tileSize;
		height = rows.length * tileSize;
		this.units = units;
		this.props = props;
		order = new Prop[units.length + props.length];
		System.arraycopy(units, 0, order, 0, units.length);
		System.arraycopy(props, 0, order, units.length, props.length);
		panTo(0, 14, Screen.width, Screen.height - 14);
	}

	public final int screenX(int x, int y, int z) {
		return x;
	}

	public final int screenY(int x, int y, int z) {
		return y - z;
	}

	public final void panTo(int x, int y, int width, int height) {
		offsetX = x;
		offsetY = y;
		viewWidth = width;
		viewHeight = height;
	}

	/** Centres the camera on the point at once. */
	public final void scrollTo(int x, int y, int z) {
		setCursorTo(x, y, z);
		moveCamera(Integer.MAX_VALUE);
	}

	public final void setCursorTo(int x, int y, int z) {
		cursorX = screenX(x, y, z);
		cursorY = screenY(x, y, z);
	}

	private static int limit(int position, int size, int view) {
		return size <= view ? (size - view) / 2 : Math.max(0, Math.min(position, size - view));
	}

	public final void focusOn(int x, int y, int z) {
		markX = screenX(x, y, z);
		markY = screenY(x, y, z);
	}

	public final void setHighlight(boolean on) {
		highlight = on;
	}

	public final void clearSelection() {
		highlight = false;
	}

	public final void reset() {
		clearSelection();
	}

	/** The active, visible unit in the tile in front of the selected unit, or -1. */
	public final int pickUnit(int selected) {
		for (int i = 0; i < units.length; i++) {
			if (i != selected && units[i].active && units[i].visible && units[selected].faces(units[i])) {
				return i;
			}
		}
		return -1;
	}

	/** Whether the board's edge or an active prop or unit stops the unit at (x, y). */
	final boolean blocks(Unit unit, int x, int y) {
		if (x < tileSize / 2 || y < tileSize / 2 || x > width - tileSize / 2 || y > height - tileSize / 2) {
			return true;
		}
		for (int i = 0; i < order.length; i++) {
			if (order[i] != unit && order[i].active && unit.overlaps(x, y, order[i])) {
				return true;
			}
		}
		return false;
	}

	/** Sorts props and units for drawing, the nearest last. */
	public final void refreshView() {
		for (int i = 1; i < order.length; i++) {
			Prop prop = order[i];
			int j = i;
			for (; j > 0 && order[j - 1].y > prop.y; j--) {
				order[j] = order[j - 1];
			}
			order[j] = prop;
		}
	}

	/** Steps every unit and prop, and the camera towards the cursor. */
	public final void update() {
		tick++;
		for (int i = 0; i < order.length; i++) {
			order[i].update(this);
		}
		moveCamera(4);
	}

	/** Moves the camera towards the cursor by at most step pixels, keeping it on the board. */
	private void moveCamera(int step) {
		int x = limit(cursorX - viewWidth / 2, width, viewWidth);
		int y = limit(cursorY - viewHeight / 2, height, viewHeight);
		camera.x += Math.max(-step, Math.min(step, x - camera.x));
		camera.y += Math.max(-step, Math.min(step, y - camera.y));
	}

	public final void draw(Graphics g, boolean redraw) {
		g.setClip(offsetX, offsetY, viewWidth, viewHeight);
		g.setColor(0);
		g.fillRect(offsetX, offsetY, viewWidth, viewHeight);
		int left = offsetX - camera.x;
		int top = offsetY - camera.y;
		for (int row = 0; row < rows.length; row++) {
			for (int column = 0; column < rows[row].length(); column++) {
				sheet.draw(g, rows[row].charAt(column) - '0', left + column * tileSize, top + row * tileSize,
						Graphics.LEFT | Graphics.TOP, 0);
			}
		}
		for (int i = 0; i < order.length; i++) {
			Prop prop = order[i];
			if (prop.visible) {
				prop.draw(g, sheet, left + screenX(prop.x, prop.y, prop.z), top + screenY(prop.x, prop.y, prop.z), tick);
			}
		}
		if (highlight) {
			int x = left + markX;
			int y = top + markY - tileSize / 2 - 2 - (tick & 2);
			g.setColor(0xEECC44);
			g.fillTriangle(x - 4, y - 5, x + 4, y - 5, x, y);
		}
		g.setClip(0, 0, Screen.width, Screen.height);
	}

	public final void release() {
		SheetLoader.unload(sheet);
	}
}
