/*
 * Holds one looping player in static fields shared by all instances: load creates and realizes it,
 * play starts it unless muted, and setMuted stops or restarts it at once. Before load there is no
 * player, and each call ends in a caught exception.
 */
package dalbelio.DStrike;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The menu music. Where the phone can't play it, every call fails quietly.
 */
public class MusicPlayer {
	private static Player current;
	private static boolean muted = false;

	public void load(final String path, final String mimeType) {
		try {
			MusicPlayer.current = Manager.createPlayer(this.getClass().getResourceAsStream(path), mimeType);
			MusicPlayer.current.realize();
			MusicPlayer.current.setLoopCount(-1);
		} catch (Exception e) {}
	}

	public void play() {
		try {
			if (!MusicPlayer.muted) {
				MusicPlayer.current.start();
			}
		} catch (Exception e) {}
	}

	public void close() {
		try {
			MusicPlayer.current.close();
		} catch (Exception e) {}
	}

	public static void setMuted(final boolean muted) {
		MusicPlayer.muted = muted;
		try {
			if (muted) {
				MusicPlayer.current.stop();
			} else {
				MusicPlayer.current.start();
			}
		} catch (Exception e) {}
	}

	public static void release() {
		MusicPlayer.current = null;
	}
}
