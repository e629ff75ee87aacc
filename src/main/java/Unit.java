import javax.microedition.lcdui.Graphics;

/** A unit that walks the board. Facing 0 down, 1 right, 2 up, 3 left. */
public final class Unit extends Prop {
	private static final int[] STEP_X = {0, 1, 0, -1};
	private static final int[] STEP_Y = {1, 0, -1, 0};
	private static final int SPEED = 4;
	public int drawOffset, drawWidth, drawHeight;
	/** 0 standing, 9 to 11 poses, 12 a step to take. */
	private int action;
	private boolean walking;
	private int targetX, targetY;

	public final void setAction(int action) {
		this.action = action;
	}

	/** Back to standing. */
	public final void refresh() {
		action = 0;
	}

	/** Whether the tile in front of this unit overlaps the other. */
	public final boolean faces(Prop other) {
		int f = facing & 3;
		return overlaps(x + STEP_X[f] * GameBoard.tileSize, y + STEP_Y[f] * GameBoard.tileSize, other);
	}

	/** Adds 1 walk to (a, b), 8 face a and the poses 9 to 11 to the prop commands. */
	public final void runCommand(int command, int a, int b) {
		switch (command) {
			case 1:
				targetX = a;
				targetY = b;
				walking = true;
				busy = 1;
				break;
			case 8:
				facing = a;
				refresh();
				break;
			case 9:
			case 10:
			case 11:
				action = command;
				busy = 8;
				break;
			default:
				super.runCommand(command, a, b);
		}
	}

	public final void update(GameBoard board) {
		if (action == 12) {
			action = 0;
			int f = facing & 3;
			int nextX = x + STEP_X[f] * SPEED;
			int nextY = y + STEP_Y[f] * SPEED;
			if (!board.blocks(this, nextX, nextY)) {
				x = nextX;
				y = nextY;
			}
		}
		if (walking) {
			x += Math.max(-SPEED, Math.min(SPEED, targetX - x));
			y += Math.max(-SPEED, Math.min(SPEED, targetY - y));
			walking = x != targetX || y != targetY;
			busy = walking ? 1 : 0;
		} else if (busy > 0 && --busy == 0) {
			refresh();
		}
	}

	public final void draw(Graphics g, Sprite sheet, int screenX, int screenY, int tick) {
		sheet.draw(g, stance + (action != 0 || walking ? 1 : 0), screenX, screenY, Graphics.HCENTER | Graphics.VCENTER, 0);
	}
}
