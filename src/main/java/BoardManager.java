import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads a level's data file (levelN.txt) and runs its scripts. One entry a line:
 * music NAME; start FLAG (set once the opening has played); row DIGITS (tiles of bl.is);
 * unit X Y STANCE TINT NAME; prop X Y WIDTH DEPTH HEIGHT STANCE TEXT USABLE;
 * ask QUESTION TEXT...; on KIND INDEX ACTION OPTION starts a script (kind 0 prop, 1 unit,
 * 2 the answer ACTION to question INDEX, 3 the opening), each step a line: do A B C D E.
 */
public final class BoardManager {
	private final LevelScreen screen;
	private Hashtable scripts = new Hashtable();
	private Hashtable questions = new Hashtable();
	private boolean[] usable;
	private int startFlag;

	public BoardManager(LevelScreen screen) {
		this.screen = screen;
	}

	public final GameBoard loadBoard(int level) throws Exception {
		String[] lines = Assets.loadLevelText("level" + level + ".txt", 0);
		Vector rows = new Vector();
		Vector units = new Vector();
		Vector props = new Vector();
		Vector script = null;
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			// With no space, space is -1 and rest becomes the whole line.
			int space = line.indexOf(' ');
			String word = space < 0 ? line : line.substring(0, space);
			String rest = line.substring(space + 1);
			if (word.equals("music")) {
				screen.musicName = rest;
			} else if (word.equals("row")) {
				rows.addElement(rest);
			} else if (word.equals("start")) {
				startFlag = numbers(rest)[0];
			} else if (word.equals("unit")) {
				units.addElement(numbers(rest));
			} else if (word.equals("prop")) {
				props.addElement(numbers(rest));
			} else if (word.equals("ask")) {
				// The question's number must be followed by at least one answer number.
				questions.put(rest.substring(0, rest.indexOf(' ')), numbers(rest.substring(rest.indexOf(' ') + 1)));
			} else if (word.equals("on")) {
				script = new Vector();
				// Keyed by the text after "on", so the four numbers must be single-space separated
				// to match script()'s key; a repeated key replaces the earlier script.
				scripts.put(rest, script);
			} else if (word.equals("do")) {
				// A "do" line joins the latest "on" script and must come after an "on" line.
				script.addElement(numbers(rest));
			}
		}
		Sprite sheet = SheetLoader.load("bl.is");
		screen.units = new Unit[units.size()];
		screen.tints = new int[units.size()];
		screen.unitNameIds = new int[units.size()];
		for (int i = 0; i < units.size(); i++) {
			int[] data = (int[]) units.elementAt(i);
			Unit unit = new Unit();
			// Units take one tile on each side; data[2] is the stance and also picks the frame
			// whose size they draw at.
			place(unit, data[0], data[1], GameBoard.tileSize, GameBoard.tileSize, GameBoard.tileSize, data[2]);
			unit.drawWidth = sheet.frameWidth(data[2]);
			unit.drawHeight = sheet.frameHeight(data[2]);
			// Drawn half a frame's height up from their position.
			unit.drawOffset = unit.drawHeight / 2;
			screen.tints[i] = data[3];
			screen.unitNameIds[i] = data[4];
			screen.units[i] = unit;
		}
		screen.props = new Prop[props.size()];
		screen.propTextIds = new int[props.size()];
		usable = new boolean[props.size()];
		for (int i = 0; i < props.size(); i++) {
			int[] data = (int[]) props.elementAt(i);
			screen.props[i] = new Prop();
			place(screen.props[i], data[0], data[1], data[2], data[3], data[4], data[5]);
			screen.propTextIds[i] = data[6];
			// Only 1 marks a prop usable; any other value leaves it off.
			usable[i] = data[7] == 1;
		}
		String[] tiles = new String[rows.size()];
		rows.copyInto(tiles);
		return new GameBoard(sheet, tiles, screen.units, screen.props);
	}

	private static void place(Prop prop, int x, int y, int width, int depth, int height, int stance) {
		prop.x = x;
		prop.y = y;
		prop.width = width;
		prop.depth = depth;
		prop.height = height;
		// Placed things start at rest in their stance: done and not looping, so busy is 0.
		prop.setStance(stance, true, false);
	}

	/** The whole numbers of a line, separated by spaces. */
	private static int[] numbers(String text) {
		String[] words = Assets.split(text, ' ');
		int[] numbers = new int[words.length];
		for (int i = 0; i < numbers.length; i++) {
			numbers[i] = Integer.parseInt(words[i]);
		}
		return numbers;
	}

	private int[][] script(int kind, int index, int action, int option) {
		// For example "0 3 1 0" is the script for using prop 3 with no option.
		Vector steps = (Vector) scripts.get(kind + " " + index + " " + action + " " + option);
		if (steps == null) {
			return null;
		}
		int[][] script = new int[steps.size()][];
		steps.copyInto(script);
		return script;
	}

	/** Plays the opening the first time the level is entered, and applies it at once after that. */
	public final void start() throws Exception {
		int[][] opening = script(3, 0, 0, 0);
		// A level loaded from a save gets no opening at all.
		if (screen.fromSave || opening == null) {
			return;
		}
		// The start flag makes the opening play once; on later visits only its effect is applied.
		if (LevelScreen.flags[startFlag] == 0) {
			LevelScreen.flags[startFlag] = 1;
			screen.runScript(opening);
		} else {
			screen.restoreScript(opening);
		}
	}

	/** The active prop in the tile in front of the selected unit, or -1. */
	public final int findProp(int selected) {
		for (int i = 0; i < screen.props.length; i++) {
			// The first match wins, so when props overlap the earlier one in the file is found.
			if (screen.props[i].active && screen.units[selected].faces(screen.props[i])) {
				return i;
			}
		}
		return -1;
	}

	/** Whether the prop acts at once when selected (a door). */
	public final boolean canUse(int prop) {
		return usable[prop];
	}

	/** Actions on props: 0 look, 1 use, 2 push, 3 take, 4 use the item given as option. */
	public final void performProp(int action, int prop, int option) throws Exception {
		int[][] script = script(0, prop, action, option);
		if (script == null) {
			// With no script, prop actions 0 to 4 show stock scenes 1 to 5; units use scene 6.
			screen.showScene(action + 1);
		} else {
			screen.runScript(script);
		}
	}

	/** Actions on units: 0 look, 1 talk, 2 give the item given as option. */
	public final void performUnit(int action, int unit, int option) throws Exception {
		int[][] script = script(1, unit, action, option);
		if (script == null) {
			screen.showScene(6);
		} else {
			screen.runScript(script);
		}
	}

	/** Offers the answers of the question. */
	public final void askQuestion(int question) {
		screen.chooseOption(question, (int[]) questions.get("" + question));
	}

	/** Runs the script of the answer chosen. */
	public final void endAction(int question, int answer) throws Exception {
		int[][] script = script(2, question, answer, 0);
		// An answer without a script still runs an empty script.
		screen.runScript(script == null ? new int[0][] : script);
	}

	public final void release() {
		// Only after the level is done: script lookups and questions fail once these are null.
		scripts = null;
		questions = null;
	}
}
