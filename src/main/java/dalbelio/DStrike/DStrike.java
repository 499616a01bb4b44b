/*
 * Shows the game canvas each time the app becomes active but starts its loop only on the first
 * activation, so a resume after pauseApp shows the canvas again without a second start; pausing
 * and destroying both stop it.
 */
package dalbelio.DStrike;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows MainCanvas and starts its loop once.
 */
public final class DStrike extends MIDlet {
	public static DStrike instance;
	private boolean started = false;

	public DStrike() {
		DStrike.instance = this;
	}

	static DStrike getInstance() {
		return DStrike.instance;
	}

	protected void startApp() {
		Display.getDisplay(this).setCurrent(MainCanvas.getInstance());
		if (!this.started) {
			this.started = true;
			MainCanvas.getInstance().start();
		}
	}

	protected void pauseApp() {
		MainCanvas.getInstance().stop();
	}

	protected void destroyApp(final boolean unconditional) {
		MainCanvas.getInstance().stop();
	}
}
