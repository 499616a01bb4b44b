/*
 * Drives the main menu through the shared Phone harness, from the launch sequence to each menu
 * entry. Start-up is checked against the values Phone.start recorded. Wrapping and the optional
 * continue entry are checked against progress written with store. The sound toggle, help, about
 * and records pages are each opened with select, and every screen test ends by returning to state
 * 1 so the next test begins at the menu.
 */
package dalbelio.DStrike;

import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest extends Phone {
	@Test
	public void startShowsTheSplashThenTheMenuIntroAndMusic() throws Exception {
		assertTrue(sawSplash);
		// Launch to menu, measured around the splash wait in Phone.start, must take at least six
		// seconds.
		assertTrue(startMillis >= 6000);
		assertEquals(12, get(canvas, "titleX"));
		assertEquals(Resources.loadImage("/mbox.png").getHeight(), get(canvas, "mboxScrollY"));
		// Sampling waveIndex 200 ms apart shows the menu keeps animating while idle.
		final Object bob = get(canvas, "waveIndex");
		Thread.sleep(200);
		assertNotEquals(bob, get(canvas, "waveIndex"));
		assertNotNull(get(MusicPlayer.class, "current"));
	}

	@Test
	public void menuWrapsAndOffersContinueOnlyWithASave() throws Exception {
		// Level 0 stores no progress, so item 0 is absent: the menu opens on item 1, LEFT wraps to
		// 6 and RIGHT wraps back to 1.
		store(0, 0);
		assertEquals(1, menuItem());
		press(LEFT);
		waitMenuIdle();
		assertEquals(6, menuItem());
		press(RIGHT);
		waitMenuIdle();
		assertEquals(1, menuItem());

		// With level 2 saved, item 0 exists, the menu opens on it, and wrapping runs between 0 and
		// 6.
		store(2, 300);
		assertEquals(0, menuItem());
		press(LEFT);
		waitMenuIdle();
		assertEquals(6, menuItem());
		press(RIGHT);
		waitMenuIdle();
		assertEquals(0, menuItem());
	}

	@Test
	public void soundTogglesTheLabelAndTheMusic() throws Exception {
		select(2);
		// The pause gives the toggle time to reach MusicPlayer before muted is read.
		Thread.sleep(100);
		assertFalse(Resources.soundEnabled);
		assertEquals(Resources.soundLabels[0], Resources.menuItems[2]);
		assertEquals(Boolean.TRUE, get(MusicPlayer.class, "muted"));
		press(FIRE);
		assertTrue(Resources.soundEnabled);
		assertEquals(Resources.soundLabels[1], Resources.menuItems[2]);
		assertEquals(Boolean.FALSE, get(MusicPlayer.class, "muted"));
	}

	@Test
	public void helpShowsTheHelpTextAndScrolls() throws Exception {
		select(4);
		waitState(2);
		// Splitting without a limit drops trailing empty lines, so this counts the nonblank-ended
		// lines of the help text.
		assertEquals(15, Resources.helpText.split("\n").length);
		press(DOWN);
		press(DOWN);
		assertEquals(2, Navigator.scrollLine);
		press(UP);
		assertEquals(1, Navigator.scrollLine);
		press(FIRE);
		waitState(1);
	}

	@Test
	public void aboutShowsTheVersionAndScrolls() throws Exception {
		select(5);
		waitState(15);
		assertTrue(Resources.aboutText.indexOf("1.0.0") > 0);
		// The -1 limit keeps trailing empty strings, so length minus one equals the number of
		// newlines, 38.
		assertEquals(38, Resources.aboutText.split("\n", -1).length - 1);
		press(DOWN);
		assertEquals(1, Navigator.scrollLine);
		press(FIRE);
		waitState(1);
	}

	@Test
	public void recordsShowTheStoredTable() throws Exception {
		// One score, 900, is written under name P0 while the table keeps all 9 rows.
		store(0, 0, 900);
		select(3);
		waitState(4);
		final GameState shown = (GameState) get(canvas, "recordTable");
		assertEquals("P0", shown.names[0]);
		assertEquals(900, shown.scores[0]);
		assertEquals(9, shown.names.length);
		press(FIRE);
		waitState(1);
	}
}
