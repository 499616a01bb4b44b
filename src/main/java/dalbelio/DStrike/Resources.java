package dalbelio.DStrike;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Texts, layout and settings shared by the screens. The texts are filled by
 * MainCanvas.loadStrings from /string.str.
 */
public final class Resources {
	public static String[] menuItems = new String[7];
	public static String[] soundLabels = new String[2];
	public static String[] briefings = new String[4];
	public static String[] level1Intro;
	public static String[] event1Messages;
	public static String[] event2Messages;
	public static String[] event3Messages;
	public static String[] event4Messages;
	public static String[] event5Messages;
	public static String[] level3Intro;
	public static String[] level4Intro;
	public static String[] event8Messages;
	public static String[] event9Messages;
	public static String[] event10Messages;
	public static String helpText;
	public static String scoreLabel;
	public static String aboutText;
	public static String loadingText = "загрузка...";

	// the minimap panel; the map is drawn inside it from +3, +10 at size -14
	public static int panelX = 33;
	public static int panelY = 50;
	public static int panelWidth = 110;
	public static int panelHeight = 110;
	public static int messagePanelHeight = 80;
	public static int menuItemCount = 7;
	// the menu's text window, inside /mbox.png once it has risen
	public static int menuTextX = 28;
	public static int menuTextY = 184;
	public static int menuTextWidth = 120;
	public static int menuTextHeight = 20;
	public static int blinkPeriod = 16;
	public static int splashTextOffset = 100;
	public static int lastRecordIndex = 8;

	public static int level = 1;
	public static boolean soundEnabled = true;
	public static int messageLine = 0;
	public static String[] messageLines;
	public static boolean messageFromGame = false;
	public static int[] infoValues = new int[11];
	// the multi-tap letters of keys 0..9
	public static String[] keyLetters = { " 0", ".1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9" };
	// key codes typed during play: 0 3 0 3 0 3 wins the level, 3 3 0 0 3 3 toggles invulnerability,
	// 0 0 3 3 0 0 fills the ammo
	public static int[] cheatWinLevel = { Canvas.KEY_NUM0, Canvas.KEY_NUM3, Canvas.KEY_NUM0, Canvas.KEY_NUM3, Canvas.KEY_NUM0, Canvas.KEY_NUM3 };
	public static int[] cheatInvulnerable = { Canvas.KEY_NUM3, Canvas.KEY_NUM3, Canvas.KEY_NUM0, Canvas.KEY_NUM0, Canvas.KEY_NUM3, Canvas.KEY_NUM3 };
	public static int[] cheatAmmo = { Canvas.KEY_NUM0, Canvas.KEY_NUM0, Canvas.KEY_NUM3, Canvas.KEY_NUM3, Canvas.KEY_NUM0, Canvas.KEY_NUM0 };

	private static Navigator navigator;
	private static GameFont font;

	public static Navigator getNavigator() {
		if (Resources.navigator == null) {
			Resources.navigator = new Navigator();
		}
		return Resources.navigator;
	}

	public static GameFont getFont() {
		if (Resources.font == null) {
			Resources.font = new GameFont();
		}
		return Resources.font;
	}

	public static Image loadImage(final String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			return null;
		}
	}
}
