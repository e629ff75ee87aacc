/*
 * Loads UTF-8 text tables and resource bytes, and draws multi-line strings in one system font with
 * a named palette. selectFont makes a stored palette current. setColor and setFontColors change
 * the current palette, and applyFontColors stores it back under the selected name. Every
 * measuring, wrapping and drawing method splits on '~', so all of them count the same lines.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Texts and fonts. A text file holds one string a line, its tables separated by a line
 * holding only '#'; '~' in a string breaks the line. A font is the system font with a
 * palette: [background, ink] or [background, outline, ink, shadow], ARGB, alpha 0 not drawn.
 */
public final class Assets {
	private static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
	private static final Hashtable fonts = new Hashtable();
	private static String[][] texts;
	private static String fontName;
	/**
	 * Current palette. After selectFont it is the same array as the stored one. It starts with a
	 * transparent background and opaque black ink.
	 */
	private static int[] colors = {0, 0xFF000000};
	/**
	 * Clip applied by every drawString; until clip is called it covers 4096 by 4096 pixels from
	 * the origin.
	 */
	private static int clipX, clipY, clipWidth = 4096, clipHeight = 4096;

	/** The bytes of a resource. */
	static final byte[] read(String file) throws Exception {
		InputStream in = Assets.class.getResourceAsStream("/" + file);
		if (in == null) {
			throw new Exception("missing " + file);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int count;
		while ((count = in.read(buffer)) > 0) {
			out.write(buffer, 0, count);
		}
		in.close();
		return out.toByteArray();
	}

	/** The pieces of the text between the separators. */
	static final String[] split(String text, char separator) {
		Vector pieces = new Vector();
		int start = 0;
		int end;
		do {
			// Empty pieces are kept: "a~" gives ["a", ""], and an empty text gives one empty
			// piece, so every text has at least one line.
			end = text.indexOf(separator, start);
			if (end < 0) {
				end = text.length();
			}
			pieces.addElement(text.substring(start, end));
			start = end + 1;
		} while (end < text.length());
		String[] result = new String[pieces.size()];
		pieces.copyInto(result);
		return result;
	}

	private static final String[][] readTables(String file) throws Exception {
		// Trimming the whole text drops leading and trailing blank lines, and trimming each line
		// also strips a '\r' from CRLF endings. For the lines a, #, b, c the result is [[a], [b,
		// c]].
		String[] all = split(new String(read(file), "UTF-8").trim(), '\n');
		Vector tables = new Vector();
		Vector lines = new Vector();
		for (int i = 0; i < all.length; i++) {
			String line = all[i].trim();
			if (line.equals("#")) {
				tables.addElement(lines);
				lines = new Vector();
			} else {
				lines.addElement(line);
			}
		}
		// The lines after the last '#' form the final table, so n separators give n + 1 tables.
		tables.addElement(lines);
		String[][] result = new String[tables.size()][];
		for (int i = 0; i < result.length; i++) {
			lines = (Vector) tables.elementAt(i);
			result[i] = new String[lines.size()];
			lines.copyInto(result[i]);
		}
		return result;
	}

	public static final void loadTexts(String file) throws Exception {
		texts = readTables(file);
	}

	public static final String getText(int table, int id) {
		return texts[table][id];
	}

	/**
	 * Reads the file anew on each call and leaves the tables from loadTexts untouched.
	 */
	public static final String[] loadLevelText(String file, int table) throws Exception {
		return readTables(file)[table];
	}

	public static final void loadFont(String name) {
		fonts.put(name, new int[]{0, 0xFF000000});
	}

	public static final void copyFont(String from, String to) {
		fonts.put(to, fonts.get(from));
	}

	public static final void selectFont(String name) {
		fontName = name;
		// The name must first be registered by loadFont or copyFont; otherwise the palette becomes
		// null and drawing throws.
		colors = (int[]) fonts.get(name);
	}

	public static final void setFontColors(int[] palette) {
		// The array is used as given, not copied. It is kept for the font only if applyFontColors
		// follows.
		colors = palette;
	}

	/** Keeps the palette set now as the selected font's own. */
	public static final void applyFontColors() {
		fonts.put(fontName, colors);
	}

	public static final void setColor(int rgb) {
		// Works on a copy, so the palette stored for the font keeps its ink. The ink is at index 2
		// of a four-colour palette and index 1 otherwise, and its alpha is forced opaque.
		int[] palette = new int[colors.length];
		System.arraycopy(colors, 0, palette, 0, palette.length);
		palette[palette.length == 4 ? 2 : 1] = 0xFF000000 | rgb;
		colors = palette;
	}

	public static final void clip(int x, int y, int width, int height) {
		clipX = x;
		clipY = y;
		clipWidth = width;
		clipHeight = height;
	}

	public static final int textWidth(String text) {
		String[] lines = split(text, '~');
		int width = 0;
		for (int i = 0; i < lines.length; i++) {
			width = Math.max(width, font.stringWidth(lines[i]));
		}
		return width;
	}

	public static final int textHeight(String text) {
		// Each '~' adds a line, so "a~b" is two font heights and an empty text is one.
		return split(text, '~').length * font.getHeight();
	}

	/** Puts '~' where the lines of the text must break to fit the width. */
	public static final String wrapText(String text, int width) {
		StringBuffer out = new StringBuffer();
		int lineStart = 0;
		int start = 0;
		while (start <= text.length()) {
			int end = start;
			while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '~') {
				end++;
			}
			String word = text.substring(start, end);
			// A word joins the current line with a space only if the line, the space and the word
			// together fit the width; otherwise a '~' starts a new line. A word wider than the
			// width still goes whole on its own line.
			if (out.length() > lineStart) {
				if (font.stringWidth(out.toString().substring(lineStart) + " " + word) > width) {
					out.append('~');
					lineStart = out.length();
				} else {
					out.append(' ');
				}
			}
			out.append(word);
			// An explicit '~' is kept and starts a fresh line for the width test.
			if (end < text.length() && text.charAt(end) == '~') {
				out.append('~');
				lineStart = out.length();
			}
			start = end + 1;
		}
		return out.toString();
	}

	/** Draws the lines of the text; the low byte of the anchor is a Graphics anchor. */
	public static final void drawString(Graphics g, int x, int y, int anchor, String text) {
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		g.setFont(font);
		// Vertical anchoring shifts the whole block once by its total height; with two 12-pixel
		// lines, BOTTOM raises y by 24.
		if ((anchor & Graphics.BOTTOM) != 0) {
			y -= textHeight(text);
		} else if ((anchor & Graphics.VCENTER) != 0) {
			y -= textHeight(text) / 2;
		}
		String[] lines = split(text, '~');
		for (int i = 0; i < lines.length; i++) {
			int width = font.stringWidth(lines[i]);
			int left = x;
			// Horizontal anchoring is done line by line, so each line of a centred text is centred
			// on its own width.
			if ((anchor & Graphics.HCENTER) != 0) {
				left -= width / 2;
			} else if ((anchor & Graphics.RIGHT) != 0) {
				left -= width;
			}
			drawLine(g, lines[i], left, y, width);
			y += font.getHeight();
		}
	}

	private static final void drawLine(Graphics g, String line, int x, int y, int width) {
		// Layers go background, shadow, outline, ink, and each is skipped when its alpha byte is
		// zero. Graphics.setColor uses only the low 24 bits.
		if (colors[0] >>> 24 != 0) {
			g.setColor(colors[0]);
			// The background reaches one pixel past each side of the text, under the outline's
			// sideways offsets.
			g.fillRect(x - 1, y, width + 2, font.getHeight());
		}
		if (colors.length == 4) {
			if (colors[3] >>> 24 != 0) {
				g.setColor(colors[3]);
				g.drawString(line, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
			}
			if (colors[1] >>> 24 != 0) {
				g.setColor(colors[1]);
				g.drawString(line, x - 1, y, Graphics.TOP | Graphics.LEFT);
				g.drawString(line, x + 1, y, Graphics.TOP | Graphics.LEFT);
				g.drawString(line, x, y - 1, Graphics.TOP | Graphics.LEFT);
				g.drawString(line, x, y + 1, Graphics.TOP | Graphics.LEFT);
			}
		}
		int ink = colors[colors.length == 4 ? 2 : 1];
		if (ink >>> 24 != 0) {
			g.setColor(ink);
			g.drawString(line, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	public static final void drawGlyph(Graphics g, int x, int y, int anchor, int table, int id) {
		drawString(g, x, y, anchor, getText(table, id));
	}
}
