/** A question with two answers. */
public final class Menu extends ListMenu {
	public Menu(String title, String first, String second) {
		super(new String[]{first, second}, 2, title, 0, null);
	}
}
