/*
 * Plays through the game via the Phone harness: starting and continuing, message paging, flight,
 * weapons, kill counts, damage, the pause and quit screens, cheats and a full run of levels 1 to
 * 4. Tests reach into GameBoard fields directly, placing the player, topping up ammo or setting
 * invulnerable, so the outcome does not hinge on timing. destroy, closeMessage and waitState keep
 * each step in order, since keys pressed before the game reaches the expected state would be
 * handled by another screen.
 */
package dalbelio.DStrike;

import static org.junit.Assert.*;

import org.junit.Test;

public class PlayTest extends Phone {
	/**
	 * Reads a fresh GameState from the record store, so the value reflects what was persisted
	 * rather than Resources.level.
	 */
	private static int savedLevel() {
		final GameState state = new GameState();
		state.load();
		return state.getSavedLevel();
	}

	@Test
	public void newGameLoadsShowsTheBriefingAndSavesLevelOne() throws Exception {
		// Level 3 is saved first so the check that a new game saves level 1 proves an overwrite.
		store(3, 200);
		select(1);
		waitState(6);
		waitState(20);
		assertEquals(1, Resources.level);
		assertEquals(1, savedLevel());
		// DOWN and UP do not leave state 20, while the '0' key does move on to the message in
		// state 8.
		press(DOWN);
		press(UP);
		assertState(20);
		press('0');
		waitState(8);
		assertEquals(1, board().wave);
		assertEquals(0, board().phase);
		assertTrue(board().units.size() > 0);
	}

	@Test
	public void continueStartsFromTheSavedLevelAndScore() throws Exception {
		// With progress saved, item 0 is current, so FIRE continues at level 3 with 500 carried as
		// bonusScore and no kills.
		store(3, 500);
		assertEquals(0, menuItem());
		press(FIRE);
		waitState(20);
		press(FIRE);
		closeMessage(Resources.level3Intro);
		assertEquals(3, Resources.level);
		assertEquals(500, board().bonusScore);
		assertEquals(0, board().lightKills + board().mediumKills + board().heavyKills1);
	}

	@Test
	public void missionMessagesPageAndClose() throws Exception {
		newGame();
		assertSame(Resources.level1Intro, Resources.messageLines);
		assertTrue(Resources.messageFromGame);
		// The second DOWN leaves messageLine at 1, so paging stops at the last page of the intro.
		press(DOWN);
		assertEquals(1, Resources.messageLine);
		press(DOWN);
		assertEquals(1, Resources.messageLine);
		press(UP);
		assertEquals(0, Resources.messageLine);
		press(FIRE);
		waitState(10);
	}

	@Test
	public void flyingSpeedsUpSlowsReversesTurnsAndBurnsFuel() throws Exception {
		newGame();
		closeMessage(Resources.level1Intro);
		final int angle = board().getAngle();
		final int y = board().playerY;
		final int fuel = board().fuel;
		// Four UP presses leave speed at 3. Later, six DOWN presses end at -2, and two UP presses
		// from there give 0, where playerY stops changing.
		press(UP);
		press(UP);
		press(UP);
		press(UP);
		assertEquals(3, board().speed);
		Thread.sleep(300);
		assertTrue(board().playerY < y);
		assertTrue(board().fuel < fuel);
		press(LEFT);
		// Angles wrap within 16 directions: from angle 0, one LEFT gives 1 and two RIGHT give 15.
		assertEquals((angle + 1) % 16, board().getAngle());
		press(RIGHT);
		press(RIGHT);
		assertEquals((angle + 15) % 16, board().getAngle());
		press(LEFT);
		for (int i = 0; i < 6; ++i) {
			press(DOWN);
		}
		assertEquals(-2, board().speed);
		final int back = board().playerY;
		Thread.sleep(300);
		assertTrue(board().playerY > back);
		press(UP);
		press(UP);
		final int stopped = board().playerY;
		Thread.sleep(300);
		assertEquals(stopped, board().playerY);
	}

	@Test
	public void weaponsSpendTheirAmmoUntilItRunsOut() throws Exception {
		newGame();
		closeMessage(Resources.level1Intro);
		// Keys 1, 7 and 9 select weapons 1, 4 and 8. One missile shot takes 40 down to 39, and the
		// second rocket shot with one round leaves the count at 0.
		press('1');
		assertEquals(1, board().weapon);
		press(FIRE);
		assertTrue(board().cannonAmmo < 500);
		press('7');
		assertEquals(4, board().weapon);
		press(FIRE);
		assertEquals(39, board().missileAmmo);
		press('9');
		assertEquals(8, board().weapon);
		board().rocketAmmo = 1;
		press(FIRE);
		press(FIRE);
		assertEquals(0, board().rocketAmmo);
	}

	@Test
	public void killsCountIntoTheirClass() throws Exception {
		newGame();
		closeMessage(Resources.level1Intro);
		// Unit 6 counts as a light kill, unit 8 as heavyKills2, and units 0 to 2 as two medium
		// kills and one heavyKills1.
		destroy(6);
		assertEquals(1, board().lightKills);
		destroy(8);
		assertEquals(1, board().heavyKills2);
		destroy(0);
		destroy(1);
		destroy(2);
		assertEquals(2, board().mediumKills);
		assertEquals(1, board().heavyKills1);
		// computeScore is private, hence the reflection. The expected 190 is 10 for the light
		// kill, 30 for each medium and 60 for each heavy kill.
		final java.lang.reflect.Method score = MainCanvas.class.getDeclaredMethod("computeScore");
		score.setAccessible(true);
		assertEquals(10 + 2 * 30 + 2 * 60, score.invoke(canvas));
	}

	@Test
	public void enemyShellsLowerArmorAndACrashEndsTheGame() throws Exception {
		newGame();
		closeMessage(Resources.level1Intro);
		final Entity gun = (Entity) board().units.elementAt(0);
		// destroy leaves invulnerable set, so it is cleared before parking 60 pixels south of unit
		// 0 to draw its fire.
		board().invulnerable = false;
		board().playerX = gun.x;
		board().playerY = gun.y + 60;
		waitFor(new Condition() {
			public boolean holds() {
				return board().armor < 100;
			}
		});
		// Dropping armor to 1 makes the next hit end the flight in phase 7, after which UP no
		// longer changes speed.
		board().armor = 1;
		waitFor(new Condition() {
			public boolean holds() {
				return board().phase == 7;
			}
		});
		press(UP);
		assertEquals(0, board().speed);
		waitState(11);
	}

	@Test
	public void pausePagesCycleAndResume() throws Exception {
		newGame();
		closeMessage(Resources.level1Intro);
		// HASH opens page 7. RIGHT cycles 7, 18, 19 and back to 7, and LEFT steps from 7 back to
		// 19.
		press(HASH);
		waitState(7);
		press(RIGHT);
		waitState(18);
		press(RIGHT);
		waitState(19);
		assertEquals(-3, Resources.infoValues[0]);
		assertEquals(100, Resources.infoValues[6]);
		press(RIGHT);
		waitState(7);
		press(LEFT);
		waitState(19);
		// SOFT_LEFT resumes play from a pause page, SOFT_RIGHT reopens the pause from play, and
		// FIRE resumes again.
		press(SOFT_LEFT);
		waitState(10);
		press(SOFT_RIGHT);
		waitState(7);
		press(FIRE);
		waitState(10);
	}

	@Test
	public void quitPromptAsksThenResumesOrQuits() throws Exception {
		newGame();
		closeMessage(Resources.level1Intro);
		// STAR opens the prompt in state 22, where SOFT_RIGHT resumes and SOFT_LEFT quits to the
		// menu.
		press(STAR);
		waitState(22);
		press(SOFT_RIGHT);
		waitState(10);
		press(SOFT_LEFT);
		waitState(22);
		press(SOFT_LEFT);
		waitState(1);
	}

	@Test
	public void cheatsToggleInvulnerabilityFillAmmoAndWinTheLevel() throws Exception {
		newGame();
		closeMessage(Resources.level1Intro);
		board().invulnerable = false;
		// Each cheat is an array of key codes typed in order during play.
		type(Resources.cheatInvulnerable);
		assertTrue(board().invulnerable);
		board().missileAmmo = 0;
		type(Resources.cheatAmmo);
		assertEquals(40, board().missileAmmo);
		type(Resources.cheatWinLevel);
		waitState(20);
		assertEquals(2, Resources.level);
		assertEquals(2, savedLevel());
	}

	@Test
	public void wavesOfEveryLevelLeadToTheWinPicture() throws Exception {
		newGame();
		closeMessage(Resources.level1Intro);
		// level 1: targets, markers, radars, holding out, the boss
		destroy(0);
		destroy(1);
		destroy(2);
		closeMessage(Resources.event1Messages);
		assertTrue(board().showMarkers);
		for (int i = 0; i < board().markers.size(); ++i) {
			final Blip blip = (Blip) board().markers.elementAt(i);
			board().playerX = blip.x;
			board().playerY = blip.y;
			// Each wait gives the game loop time to register the player standing on the blip.
			Thread.sleep(150);
		}
		closeMessage(Resources.event2Messages);
		destroy(3);
		destroy(4);
		destroy(5);
		closeMessage(Resources.event3Messages);
		assertEquals(4, board().wave);
		// Pushing waveTimer to ten times waveDuration skips the holding-out wait.
		board().waveTimer = 10 * board().waveDuration;
		waitFor(new Condition() {
			public boolean holds() {
				return board().wave == 5;
			}
		});
		destroy(board().targetIndices[0]);
		closeMessage(Resources.event4Messages);
		waitState(20);
		assertEquals(2, savedLevel());
		// level 2: unit 3, then unit 0
		press(FIRE);
		waitState(10);
		destroy(3);
		closeMessage(Resources.event5Messages);
		destroy(0);
		waitState(20);
		assertEquals(3, Resources.level);
		// level 3: the radars, then units 4 and 5
		press(FIRE);
		closeMessage(Resources.level3Intro);
		destroy(0);
		destroy(1);
		destroy(2);
		// After the radars, the test expects the level 3 intro lines to be shown again.
		closeMessage(Resources.level3Intro);
		destroy(4);
		destroy(5);
		closeMessage(Resources.event8Messages);
		waitState(20);
		// level 4: ten targets, then unit 11
		press(FIRE);
		closeMessage(Resources.level4Intro);
		// A -1 at targetIndices[10] ends the list, leaving ten targets on level 4.
		assertEquals(-1, board().targetIndices[10]);
		for (int i = 0; i < 10; ++i) {
			destroy(i);
		}
		closeMessage(Resources.event9Messages);
		destroy(11);
		closeMessage(Resources.event10Messages);
		// Finishing level 4 leads to state 21 rather than another briefing, with Resources.level
		// at 5.
		waitState(21);
		assertEquals(5, Resources.level);
	}
}
