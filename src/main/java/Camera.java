/** The board pixel at the top left of the view. */
public final class Camera {
	int x, y;
	private final GameBoard board;

	Camera(GameBoard board) {
		this.board = board;
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	public final boolean isVisible(Prop unit) {
		int screenX = board.screenX(unit.x, unit.y, unit.z) - x;
		int screenY = board.screenY(unit.x, unit.y, unit.z) - y;
		return screenX >= 0 && screenY >= 0 && screenX < board.viewWidth && screenY < board.viewHeight;
	}
}
