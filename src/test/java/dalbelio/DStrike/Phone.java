package dalbelio.DStrike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.BeforeClass;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet under MicroEmulator's Headless mode, as DStrike starts it, and drives
 * MainCanvas with key presses. Each test class runs in a JVM of its own and begins each test at the
 * main menu.
 */
public abstract class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, STAR = 42, HASH = 35;
	static MainCanvas canvas;
	static boolean sawSplash;
	static long startMillis;

	interface Condition {
		boolean holds() throws Exception;
	}

	/** Starts the emulator and waits for the main menu, noting the splash on the way. */
	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("java.awt.headless", "true");
		final long begin = System.currentTimeMillis();
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "dalbelio.DStrike.DStrike" });
		canvas = MainCanvas.getInstance();
		waitFor(new Condition() {
			public boolean holds() {
				sawSplash |= canvas.state == 16;
				return canvas.state == 1;
			}
		});
		startMillis = System.currentTimeMillis() - begin;
		waitMenuIdle();
	}

	static void waitFor(final Condition condition) throws Exception {
		final long end = System.currentTimeMillis() + 20000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out in state " + canvas.state);
			}
			Thread.sleep(5);
		}
	}

	static void waitState(final int state) throws Exception {
		waitFor(new Condition() {
			public boolean holds() {
				return canvas.state == state;
			}
		});
	}

	/** Presses and, two frames later, releases a key. */
	static void press(final int key) throws Exception {
		canvas.keyPressed(key);
		Thread.sleep(120);
		canvas.keyReleased(key);
		Thread.sleep(20);
	}

	static Object get(final Object owner, final String name) throws Exception {
		final Field field = (owner instanceof Class ? (Class) owner : owner.getClass()).getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner instanceof Class ? null : owner);
	}

	static void waitMenuIdle() throws Exception {
		waitFor(new Condition() {
			public boolean holds() throws Exception {
				return canvas.state == 1 && ((Boolean) get(canvas, "animFinished")).booleanValue() && get(canvas, "currentItem").equals(get(canvas, "selectedItem"));
			}
		});
	}

	static int menuItem() throws Exception {
		return ((Integer) get(canvas, "currentItem")).intValue();
	}

	/** Slides the menu right to the item and selects it. */
	static void select(final int item) throws Exception {
		waitMenuIdle();
		while (menuItem() != item) {
			press(RIGHT);
			waitMenuIdle();
		}
		press(FIRE);
	}

	/** Leaves whatever screen is shown for the idle main menu. */
	@Before
	public void toMenu() throws Exception {
		for (int i = 0; i < 30 && canvas.state != 1; ++i) {
			final int state = canvas.state;
			press(state == 10 ? STAR : state == 22 ? SOFT_LEFT : state == 7 || state == 18 || state == 19 ? SOFT_RIGHT : FIRE);
			Thread.sleep(300);
		}
		waitMenuIdle();
	}

	/**
	 * Stores the progress to continue from (none for level 0) and, when given, the records' scores,
	 * from the help page, where no menu holds the table.
	 */
	static void store(final int level, final int score, final int... scores) throws Exception {
		select(4);
		waitState(2);
		final int current = Resources.level;
		Resources.level = level;
		final GameState state = new GameState();
		state.load();
		for (int i = 0; i < scores.length; ++i) {
			state.names[i] = "P" + i;
			state.scores[i] = scores[i];
		}
		state.saveProgress(score);
		Resources.level = current;
		press(FIRE);
		waitMenuIdle();
	}

	static GameBoard board() {
		return canvas.gameScreen;
	}

	/** Starts a new game and waits for play, with the level 1 intro open. */
	static void newGame() throws Exception {
		select(1);
		waitState(20);
		press(FIRE);
		waitState(8);
	}

	/** Closes the open message, checking that it is the one expected. */
	static void closeMessage(final String[] expected) throws Exception {
		waitState(8);
		assertSame(expected, Resources.messageLines);
		press(FIRE);
		waitFor(new Condition() {
			public boolean holds() {
				return canvas.state != 8 && canvas.state != 9;
			}
		});
	}

	/** Flies to 40 pixels south of the unit, facing it, and fires rockets until it is destroyed. */
	static void destroy(final int index) throws Exception {
		final Entity unit = (Entity) board().units.elementAt(index);
		board().invulnerable = true;
		board().playerX = unit.x;
		board().playerY = unit.y + 40;
		press('9');
		for (int i = 0; i < 10 && unit.health > 0; ++i) {
			board().rocketAmmo = 20;
			press(FIRE);
		}
		assertTrue(unit.health <= 0);
	}

	static void type(final int[] keys) throws Exception {
		for (int i = 0; i < keys.length; ++i) {
			press(keys[i]);
		}
	}

	static void assertState(final int state) {
		assertEquals(state, canvas.state);
	}
}
