import javax.microedition.lcdui.Graphics;

/** A thing on the board. Its stance is the frame of bl.is it shows. */
public class Prop {
	public int x, y, z, width, depth, height, facing;
	public boolean active = true, visible = true;
	/** Non-zero while a command runs. */
	public int busy;
	protected int stance;
	private boolean done, loop;

	/** Shows the stance; unless done, busy while its short animation plays once; loop keeps it playing, not busy. */
	public final void setStance(int stance, boolean done, boolean loop) {
		this.stance = stance;
		this.done = done;
		this.loop = loop;
		// Busy for 6 updates; done or looping leaves it 0.
		busy = done || loop ? 0 : 6;
	}

	public final int getStance() {
		return stance;
	}

	public final boolean isDone() {
		return done;
	}

	public final boolean isLooping() {
		return loop;
	}

	/** 2 stance, 3/4 active off/on, 5/6 show/hide, 7 move to (a, b). */
	public void runCommand(int command, int a, int b) {
		switch (command) {
			case 2:
				// b 1 makes the stance loop.
				setStance(a, false, b == 1);
				break;
			case 3:
				active = false;
				break;
			case 4:
				active = true;
				break;
			case 5:
				visible = true;
				break;
			case 6:
				visible = false;
				break;
			case 7:
				x = a;
				y = b;
				break;
		}
	}

	/** Whether this thing, standing at (x, y), overlaps the other. */
	public final boolean overlaps(int x, int y, Prop other) {
		// Both axes must overlap, half the summed sizes by integer division: widths 16 and 16
		// overlap only when centres are under 16 apart.
		return Math.abs(x - other.x) < (width + other.width) / 2 && Math.abs(y - other.y) < (depth + other.depth) / 2;
	}

	public void update(GameBoard board) {
		if (busy > 0) {
			busy--;
		}
	}

	public void draw(Graphics g, Sprite sheet, int screenX, int screenY, int tick) {
		// While busy or looping, the frame rises one pixel on odd ticks.
		int lift = busy > 0 || loop ? tick & 1 : 0;
		sheet.draw(g, stance, screenX, screenY - lift, Graphics.HCENTER | Graphics.VCENTER, 0);
	}
}
