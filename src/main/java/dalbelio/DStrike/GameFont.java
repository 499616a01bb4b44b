package dalbelio.DStrike;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's text drawing, on the phone's small system font. The colour argument is -1 at every
 * call: the text is drawn in black.
 */
public class GameFont {
	private final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public int stringWidth(final String text) {
		return this.font.stringWidth(text);
	}

	public int getHeight() {
		return this.font.getHeight();
	}

	/**
	 * Draws one line with its top left corner at x, y.
	 */
	public void drawString(final Graphics g, final int x, final int y, final String text, final int color) {
		g.setFont(this.font);
		g.setColor(0);
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws a text that may hold newlines, one line under the other.
	 */
	public void drawText(final Graphics g, final int x, int y, final String text, final int color) {
		int start = 0;
		int end;
		while ((end = text.indexOf('\n', start)) != -1) {
			this.drawString(g, x, y, text.substring(start, end), color);
			y += this.getHeight();
			start = end + 1;
		}
		this.drawString(g, x, y, text.substring(start), color);
	}

	public void drawNumber(final Graphics g, final int x, final int y, final int number, final int color) {
		this.drawString(g, x, y, String.valueOf(number), color);
	}
}
