/*
 * Draws the full-screen text pages and the overlays shown over play. setText wraps a text once and
 * keeps its lines, while the scroll position and line count are static so the key handlers can
 * scroll without an instance. Modes 4 and 6 draw only their panel and leave the rest of the screen
 * as it is; every other mode clears the screen and draws a centred title above a rule.
 */
package dalbelio.DStrike;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text pages and the overlays drawn over play: paintScreen's mode picks which.
 */
public class Navigator {
	/**
	 * Text starts this many pixels down, below the title and its rule at TOP - 3.
	 */
	private static final int TOP = 20;
	private static final String[] MARKS = { "выполнена", "впереди", "текущая" };
	private static final String[] INFO_LABELS = { "цель 1: ", "цель 2: ", "цель 3: ", "легкие: ", "средние: ", "тяжелые: ", "броня: ", "топливо: ", "пушка: ", "ракеты: ", "нурс: " };
	public static int scrollLine = 0;
	private static int lineCount = 0;
	public Image playerIcon = Resources.loadImage("/player.png");
	private Vector lines = new Vector();

	public static void scrollUp() {
		if (Navigator.scrollLine > 0) {
			--Navigator.scrollLine;
		}
	}

	public static void scrollDown() {
		// Stops once the last line sits on the page's last row: 30 lines and a 15-line page allow
		// scrollLine up to 15.
		if (Navigator.scrollLine < Navigator.lineCount - Navigator.pageLines()) {
			++Navigator.scrollLine;
		}
	}

	private static int pageLines() {
		// E.g. (200 - 20) / 12 = 15 rows.
		return (MainCanvas.screenHeight - Navigator.TOP) / Resources.getFont().getHeight();
	}

	/**
	 * Sets the page text, wrapped to the page, and shows it from its top.
	 */
	public void setText(final String text, final String unused1, final String unused2, final String unused3) {
		// Leaves 4 pixels on each side, matching the x of 4 in drawLines.
		this.lines = Navigator.wrap(text, MainCanvas.screenWidth - 8);
		Navigator.lineCount = this.lines.size();
		Navigator.scrollLine = 0;
	}

	/**
	 * Breaks the text into lines at its newlines, and at spaces where a line grows wider than width.
	 */
	private static Vector wrap(final String text, final int width) {
		final Vector out = new Vector();
		String line = "";
		int i = 0;
		// Runs to length inclusive, so a text that ends in a newline or a space still yields a
		// last, possibly empty word.
		while (i <= text.length()) {
			int end = i;
			while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '\n') {
				++end;
			}
			final String word = text.substring(i, end);
			String joined = line.length() == 0 ? word : line + " " + word;
			// Only a line already begun is broken, so a single word wider than the page stays
			// whole on its own line.
			if (line.length() > 0 && Resources.getFont().stringWidth(joined) > width) {
				out.addElement(line);
				joined = word;
			}
			line = joined;
			if (end == text.length() || text.charAt(end) == '\n') {
				out.addElement(line);
				line = "";
			}
			i = end + 1;
		}
		return out;
	}

	private static void drawLines(final Graphics g, final Vector lines, final int first, final int y) {
		final int height = Resources.getFont().getHeight();
		for (int i = first; i < lines.size(); ++i) {
			Resources.getFont().drawString(g, 4, y + (i - first) * height, (String) lines.elementAt(i), -1);
		}
	}

	/**
	 * Modes: 1, 2 and 8 a page of the text set last, 3 loading, 4 the minimap frame, 6 the message
	 * panel, 7 the info page.
	 */
	public void paintScreen(final String title, final int mode, final Graphics g) {
		final int width = MainCanvas.screenWidth;
		final int height = MainCanvas.screenHeight;
		g.setClip(0, 0, width, height);
		if (mode == 4) {
			g.setColor(0x404040);
			g.fillRect(Resources.panelX, Resources.panelY, Resources.panelWidth, Resources.panelHeight);
			return;
		}
		if (mode == 6) {
			// The panel rises from the bottom by the canvas's progress in pixels.
			final int top = height - MainCanvas.getInstance().progress;
			g.setColor(0xE8E0C0);
			g.fillRect(0, top, width, height - top);
			g.setColor(0);
			g.drawLine(0, top, width, top);
			g.setClip(0, top, width, height - top);
			Navigator.drawLines(g, Navigator.wrap(Resources.messageLines[Resources.messageLine], width - 8), 0, top + 3);
			if (Resources.messageFromGame) {
				final String page = (Resources.messageLine + 1) + "/" + Resources.messageLines.length;
				Resources.getFont().drawString(g, width - 4 - Resources.getFont().stringWidth(page), height - Resources.getFont().getHeight(), page, -1);
			}
			return;
		}
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, width, height);
		Resources.getFont().drawString(g, (width - Resources.getFont().stringWidth(title)) / 2, 2, title, -1);
		g.drawLine(0, Navigator.TOP - 3, width, Navigator.TOP - 3);
		if (mode == 7) {
			final Vector info = new Vector();
			for (int i = 0; i < Navigator.INFO_LABELS.length; ++i) {
				final int value = Resources.infoValues[i];
				// The first three rows show a word only for values -1, -2 and -3, which pick
				// MARKS[0], [1] and [2]; the rest show the number.
				info.addElement(Navigator.INFO_LABELS[i] + (i >= 3 ? String.valueOf(value) : value < 0 ? Navigator.MARKS[-1 - value] : ""));
			}
			// Sets lineCount so scrollDown limits against these 11 rows.
			Navigator.lineCount = info.size();
			Navigator.drawLines(g, info, Navigator.scrollLine, Navigator.TOP);
		} else {
			Navigator.drawLines(g, this.lines, Navigator.scrollLine, Navigator.TOP);
		}
		if (mode == 3) {
			g.drawRect(20, height / 2, width - 40, 8);
			// Fills in tenths by gameStep: step 5 fills half the bar.
			g.fillRect(20, height / 2, (width - 40) * MainCanvas.getInstance().gameStep / 10, 8);
		}
	}

	/**
	 * The soft-key hints over play: left asks to quit, right opens the map.
	 */
	public void paintHud(final Graphics g) {
		final int y = MainCanvas.screenHeight - Resources.getFont().getHeight();
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		Resources.getFont().drawString(g, 2, y, "выход", -1);
		Resources.getFont().drawString(g, MainCanvas.screenWidth - 2 - Resources.getFont().stringWidth("карта"), y, "карта", -1);
	}
}
