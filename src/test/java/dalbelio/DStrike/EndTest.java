/*
 * Drives game over and win flows through key presses against a stored records table scoring 900
 * down to 100, then reads the table back through GameState to check where a typed name and score
 * landed.
 */
package dalbelio.DStrike;

import static org.junit.Assert.*;

import org.junit.Test;

public class EndTest extends Phone {
	private static final int[] TABLE = { 900, 800, 700, 600, 500, 400, 300, 200, 100 };

	/** Plays a new game that scores the light kills, until level 1's first wave runs out of time. */
	private static void gameOverWith(final int lightKills) throws Exception {
		store(0, 0, TABLE);
		newGame();
		closeMessage(Resources.level1Intro);
		board().lightKills = lightKills;
		// Ten times the duration is the point at which the wave has run out.
		board().waveTimer = 10 * board().waveDuration;
		waitState(11);
	}

	@Test
	public void gameOverShowsTheScoreOverlay() throws Exception {
		gameOverWith(2);
		assertNotNull(get(canvas, "overlayImage"));
		assertEquals(Resources.scoreLabel + 20 + "\n ", Resources.messageLines[0]);
		assertFalse(Resources.messageFromGame);
	}

	@Test
	public void aLowScoreGoesStraightBackToTheMenu() throws Exception {
		// 10 light kills make 100 at the first test's rate of 10 each, which only ties the table's
		// last row.
		gameOverWith(10);
		press(FIRE);
		waitState(1);
	}

	@Test
	public void aHighScoreIsTypedByMultiTapAndStoredInPlace() throws Exception {
		// 450 fits between 500 and 400, so it takes row 5, the rows below move down one and the
		// last score, 100, drops out.
		gameOverWith(45);
		press(FIRE);
		waitState(4);
		press('2');
		press('2');
		Thread.sleep(900);
		// A different key commits the pending letter, so '3' then '4' gives D and starts G.
		press('3');
		press('4');
		Thread.sleep(900);
		press(FIRE);
		waitState(1);
		final GameState stored = new GameState();
		stored.load();
		assertEquals("BDG   ", stored.names[5]);
		assertEquals(450, stored.scores[5]);
		assertEquals(500, stored.scores[4]);
		assertEquals("P5", stored.names[6]);
		assertEquals(400, stored.scores[6]);
		assertEquals(200, stored.scores[8]);
	}

	@Test
	public void aLetterPendingAtConfirmIsStoredAndDoesNotEnterTheNextName() throws Exception {
		gameOverWith(45);
		press(FIRE);
		waitState(4);
		press('2');
		// '3' commits A and leaves D pending when FIRE confirms.
		press('3');
		press(FIRE);
		waitState(1);
		final GameState stored = new GameState();
		stored.load();
		assertEquals("AD", stored.names[5].trim());
		gameOverWith(45);
		press(FIRE);
		waitState(4);
		Thread.sleep(900);
		assertEquals(0, get(MainCanvas.class, "nameCursor"));
		assertEquals(' ', ((char[]) get(MainCanvas.class, "nameChars"))[0]);
	}

	@Test
	public void leftAndRightMoveTheNameCursor() throws Exception {
		gameOverWith(45);
		press(FIRE);
		waitState(4);
		press(RIGHT);
		press(RIGHT);
		assertEquals(2, get(MainCanvas.class, "nameCursor"));
		press(LEFT);
		assertEquals(1, get(MainCanvas.class, "nameCursor"));
	}

	@Test
	public void winningTheLastLevelShowsTheWinPicture() throws Exception {
		store(4, 100, TABLE);
		press(FIRE);
		waitState(20);
		press(FIRE);
		closeMessage(Resources.level4Intro);
		type(Resources.cheatWinLevel);
		waitState(21);
		Thread.sleep(200);
		assertState(21);
		assertEquals(5, Resources.level);
		assertNotNull(get(canvas, "overlayImage"));
		assertEquals(1100, get(MainCanvas.class, "score"));
		press(FIRE);
		waitState(4);
	}
}
