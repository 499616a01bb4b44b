/*
 * Runs the whole game as a state machine keyed by the int field state. Each run call sleeps out
 * the rest of a frame delay chosen by state, calls updateState, requests a repaint and schedules
 * itself again with Display.callSerially, so every call is one tick. updateState advances
 * per-state counters and picks nextState; when it differs from state, enterState releases what the
 * old state held, loads what the new one needs, and only then assigns state. keyPressed turns raw
 * key codes into keyAction codes and, per state, moves menus, scrolls text, steers the GameBoard
 * or writes nextState for the next tick to apply. The constructor parses /string.str into
 * Resources; GameState carries the saved level, scores and names that the menu, death, win and
 * name-entry states share.
 */
package dalbelio.DStrike;

import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MainCanvas extends FullCanvas implements Runnable {
	/**
	 * Built by setMessage from all lines of the latest message and handed to the navigator when
	 * state 18 is entered.
	 */
	String pendingText;
	/**
	 * Set once the shoot sound has been restarted for the current fire press; keyReleased clears
	 * it, so holding fire restarts the sound at most once per press.
	 */
	boolean shootPlayed = false;
	/**
	 * Raised on entering state 11 or 21 when the score beats the record table's last row; it gates
	 * letter entry and saving in state 4.
	 */
	private static boolean nameEntryActive = false;
	/**
	 * The six letters of the name being typed; every save path resets it to six spaces.
	 */
	private static char[] nameChars = new char[6];
	/**
	 * The letter still cycling under multi-tap entry, or the empty string when no letter is
	 * pending.
	 */
	private static String currentChar = "";
	/**
	 * Time of the last digit press in name entry, or -1 when no letter is pending; state 4 commits
	 * the pending letter 750 ms after it.
	 */
	private static long keyPressTime = -1L;
	private static long splashStartTime = 0L;
	private static int nameCursor = 0;
	private static int score = 0;
	/**
	 * Record-table row that receives the new score, or -1 when the score earns no row.
	 */
	private static int nameEntryRow = -1;
	/**
	 * Frame delay in milliseconds for every state that run gives no delay of its own.
	 */
	public static long defaultFrameDelay = 50L;
	/**
	 * Minimum milliseconds between ticks, picked by run from state; 0 means the tick never sleeps.
	 */
	long sleepDelay = -1L;
	private long lastFrameTime = System.currentTimeMillis();
	private volatile Thread thread = null;
	private DStrike midlet;
	public GameBoard gameScreen;
	private MusicPlayer music;
	private Player shootPlayer;
	private Player explosionPlayer;
	private GameState recordTable;
	private static Runtime runtime = Runtime.getRuntime();
	private static Display display;
	/**
	 * Action code of the last key press, reset to 0 on release and on every state change: 1 for
	 * 2/-1, 2 for 6/-4, 3 for 8/-2, 4 for 4/-3, 5 for star or -6, 6 for pound or -7, 7 for 5, code
	 * 8 or FIRE, and 8 to 12 for keys 1, 3, 7, 9 and 0.
	 */
	public int keyAction;
	private boolean keyActive;
	/**
	 * Recent raw key codes, trimmed to the length of Resources.cheatWinLevel, compared against the
	 * cheat sequences.
	 */
	private Vector keyHistory;
	private boolean quitPending = false;
	/**
	 * Index of the next loading step in state 6; one step runs per tick.
	 */
	public int gameStep = 0;
	private Image jbImage = null;
	private Image mcfImage = null;
	private int frameCounter = 0;
	private Image splashBgImage = null;
	private Image mboxImage = null;
	private Image splashTextImage = null;
	private Image splashHelicImage = null;
	private Image splashRotor1Image = null;
	private Image splashRotor2Image = null;
	private Image requestImage = null;
	/**
	 * Pixels of the menu box image that have risen from the bottom edge.
	 */
	private int mboxScrollY = 0;
	/**
	 * Left edge of the sliding title, starting at the screen width and stopping at 12.
	 */
	private int titleX = 0;
	/**
	 * Main-menu frame count: its parity picks the rotor image and its remainder by
	 * Resources.blinkPeriod blinks the idle menu item.
	 */
	private int animFrame = 0;
	private boolean animFinished = false;
	/**
	 * Menu item being scrolled to; while it differs from currentItem, scrollOffset grows until the
	 * swap finishes.
	 */
	private int selectedItem = 0;
	private int currentItem = 0;
	private int scrollOffset = 0;
	/**
	 * 1 when the new menu item slides in from the left, 2 when it slides in from the right.
	 */
	private int scrollDirection = 0;
	public static boolean introPending = false;
	public int blinkCounter = 0;
	/**
	 * Current height of the message panel: it grows by 4 per tick in states 8 and 11 and shrinks
	 * by 4 in state 9.
	 */
	public int progress = 0;
	public int elapsedCounter = 0;
	/**
	 * Tick count in states 7, 18 and 19; the minimap hides live targets on odd values to make them
	 * blink.
	 */
	public int tickCounter = 0;
	/**
	 * Written as 1 with state 7, 2 with state 18 and 3 with state 19 when the pause screens are
	 * switched.
	 */
	public static int menuMode = 1;
	private Image overlayImage = null;
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Derived from the panel geometry in state 0 and used to shift the level 4 minimap.
	 */
	public int textX = 0;
	public int textY = 0;
	private String textBuffer = "";
	private static String softKey1Name = "Softkey1";
	private static String softKey2Name = "Softkey2";
	public int state = 0;
	/**
	 * A state change requested by updateState or keyPressed; updateState applies it at the end of
	 * a tick and then copies state back into it.
	 */
	public int nextState;
	/**
	 * State picked from the main menu, copied into nextState by the state 1 tick; -1 means none.
	 */
	private int queuedState = -1;
	/**
	 * Parser cursor shared by loadStrings and readStrings: section is the current target of the
	 * string file, vari the records already read into it.
	 */
	byte section = 0;
	byte vari = 0;
	int paintCount = 0;
	/**
	 * Vertical offsets for the bobbing helicopter on the main menu; waveIndex walks across them
	 * and back, and waveForward holds the direction.
	 */
	byte[] waveOffsets;
	byte waveIndex;
	boolean waveForward;
	public static MainCanvas instance;

	/**
	 * Creates the canvas on first call, which also loads every string from the resource file.
	 */
	public static MainCanvas getInstance() {
		if (MainCanvas.instance == null) {
			MainCanvas.instance = new MainCanvas();
		}
		return MainCanvas.instance;
	}

	/**
	 * Reads /string.str byte by byte; each newline byte closes a record, and section decides where
	 * that record is stored. Records in sections 0, 1 and 3 to 17 exclude the newline, while
	 * sections 2, 18 and 19 keep newlines and join several lines into one text. After the
	 * briefings, and after each counted section from 7 to 16, the byte right after the newline is
	 * read as a single digit giving the record count of the next section, so each such section can
	 * hold 0 to 9 records.
	 */
	private void loadStrings() {
		try {
			final InputStream inStream = this.getClass().getResourceAsStream("/string.str");
			final DataInputStream dataInput = new DataInputStream(inStream);
			if (inStream != null) {
				// Resets the cursor so the sections are filled in file order from the first one.
				section = 0;
				vari = 0;
				int lineCount = 0;
				int current;
				while ((current = dataInput.read()) != -1) {
					if (current == 10) {
						switch (section) {
						case 0: {
							// Section 0: the first seven lines become the seven menu items.
							if (vari < 7) {
								Resources.menuItems[vari] = new String(textBuffer);
								textBuffer = "";
								++vari;
							}
							if (vari == 7) {
								++section;
								vari = 0;
								break;
							}
							break;
						}
						case 1: {
							// Section 1: two lines become the labels for sound off and sound on,
							// chosen later by soundEnabled as index 0 or 1.
							if (vari < 2) {
								Resources.soundLabels[vari] = new String(textBuffer);
								textBuffer = "";
								++vari;
							}
							if (vari == 2) {
								++section;
								vari = 0;
								break;
							}
							break;
						}
						case 2: {
							// Section 2: fifteen lines, newlines included, build the single help
							// text.
							if (vari < 15) {
								textBuffer += (char) current;
								++vari;
							}
							if (vari == 15) {
								Resources.helpText = new String(textBuffer);
								textBuffer = "";
								++section;
								vari = 0;
								break;
							}
							break;
						}
						case 3:
						case 4:
						case 5:
						case 6: {
							// Sections 3 to 6 hold one line each, giving the four level briefings
							// indexed by section minus 3.
							Resources.briefings[section - 3] = new String(textBuffer);
							textBuffer = "";
							++section;
							vari = 0;
							if (section == 7) {
								// The count for section 7 comes from the digit that follows this
								// newline; for example the byte '3' gives 51 - 48 = 3 lines.
								lineCount = readDigit(dataInput);
								break;
							}
							break;
						}
						case 7: {
							// Each array is created once with the count just read; readStrings
							// then fills one slot per newline and advances section when the count
							// is reached.
							if (Resources.level1Intro == null) {
								Resources.level1Intro = new String[lineCount];
							}
							readStrings(lineCount, Resources.level1Intro);
							if (section == 8) {
								lineCount = readDigit(dataInput);
								break;
							}
							break;
						}
						case 8: {
							if (Resources.event1Messages == null) {
								Resources.event1Messages = new String[lineCount];
							}
							readStrings(lineCount, Resources.event1Messages);
							if (section == 9) {
								lineCount = readDigit(dataInput);
								break;
							}
							break;
						}
						case 9: {
							if (Resources.event2Messages == null) {
								Resources.event2Messages = new String[lineCount];
							}
							readStrings(lineCount, Resources.event2Messages);
							if (section == 10) {
								lineCount = readDigit(dataInput);
								break;
							}
							break;
						}
						case 10: {
							if (Resources.event3Messages == null) {
								Resources.event3Messages = new String[lineCount];
							}
							readStrings(lineCount, Resources.event3Messages);
							if (section == 11) {
								lineCount = readDigit(dataInput);
								break;
							}
							break;
						}
						case 11: {
							if (Resources.event4Messages == null) {
								Resources.event4Messages = new String[lineCount];
							}
							readStrings(lineCount, Resources.event4Messages);
							if (section == 12) {
								lineCount = readDigit(dataInput);
								break;
							}
							break;
						}
						case 12: {
							if (Resources.event5Messages == null) {
								Resources.event5Messages = new String[lineCount];
							}
							readStrings(lineCount, Resources.event5Messages);
							if (section == 13) {
								lineCount = readDigit(dataInput);
								break;
							}
							break;
						}
						case 13: {
							if (Resources.level3Intro == null) {
								Resources.level3Intro = new String[lineCount];
							}
							readStrings(lineCount, Resources.level3Intro);
							if (section == 14) {
								lineCount = readDigit(dataInput);
								break;
							}
							break;
						}
						case 14: {
							if (Resources.level4Intro == null) {
								Resources.level4Intro = new String[lineCount];
							}
							readStrings(lineCount, Resources.level4Intro);
							if (section == 15) {
								lineCount = readDigit(dataInput);
								break;
							}
							break;
						}
						case 15: {
							if (vari == 0) {
								Resources.event8Messages = new String[lineCount];
							}
							readStrings(lineCount, Resources.event8Messages);
							if (section == 16) {
								lineCount = readDigit(dataInput);
								break;
							}
							break;
						}
						case 16: {
							if (vari == 0) {
								Resources.event9Messages = new String[lineCount];
							}
							readStrings(lineCount, Resources.event9Messages);
							if (section == 17) {
								lineCount = readDigit(dataInput);
								break;
							}
							break;
						}
						case 17: {
							if (vari == 0) {
								Resources.event10Messages = new String[lineCount];
							}
							readStrings(lineCount, Resources.event10Messages);
							break;
						}
						case 18: {
							// Section 18: two lines with newlines kept form the score label used
							// on the death screen.
							if (vari < 2) {
								textBuffer += (char) current;
								++vari;
							}
							if (vari == 2) {
								Resources.scoreLabel = new String(this.textBuffer);
								System.out.println(Resources.scoreLabel);
								textBuffer = "";
								++section;
								vari = 0;
								break;
							}
							break;
						}
						case 19: {
							// Section 19: 38 lines with newlines kept form the about text.
							if (vari < 38) {
								textBuffer += (char) current;
								++vari;
							}
							if (vari == 38) {
								Resources.aboutText = new String(this.textBuffer);
								textBuffer = "";
								++section;
								vari = 0;
								break;
							}
							break;
						}
						default: {
							break;
						}
						}
					}
					// bytes 192..255 are Windows-1251 Cyrillic letters, shifted to their Unicode range
					if (current >= 192 && current <= 255 && current != 10) {
						current += 848;
						textBuffer += (char) current;
					} else if (current != 10) {
						textBuffer += (char) current;
					}
				}
			}
			// From here the about text is patched: the version string replaces the characters
			// starting at the first '1'. If fewer characters than the version's length follow that
			// '1', the array write throws, the catch ends the method, and the unpatched text
			// stays.
			dataInput.close();
			// the MIDlet version overwrites the about text from its first '1' on
			final char[] aboutChars = Resources.aboutText.toCharArray();
			final String version = DStrike.instance.getAppProperty("MIDlet-Version");
			System.out.println(aboutChars);
			for (int i = 0; i < aboutChars.length; ++i) {
				if (aboutChars[i] == '1') {
					for (int j = 0; j < version.length(); ++j) {
						aboutChars[i + j] = version.charAt(j);
					}
					break;
				}
			}
			Resources.aboutText = new String(aboutChars);
			System.out.println(Resources.aboutText);
		} catch (Exception e) {
			// Any failure, including a missing resource, keeps every Resources field that was not
			// yet assigned at its earlier value.
			return;
		}
	}

	/**
	 * Returns the next byte minus '0', so '0' to '9' give 0 to 9; a read failure gives 0.
	 */
	private static int readDigit(final DataInputStream dataInputStream) {
		try {
			return dataInputStream.read() - '0';
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Stores one record into array[vari]. When lineCount records have been stored, it moves to the
	 * next section and resets vari.
	 */
	private void readStrings(final int lineCount, final String[] array) {
		// With a count of zero nothing is stored, and the section advances at this same newline.
		if (vari < lineCount) {
			array[vari] = new String(textBuffer);
			textBuffer = "";
			++vari;
		}
		if (vari == lineCount) {
			++section;
			vari = 0;
		}
	}

	/**
	 * The wave table holds 13 zeros, 13 of -1 and 13 of -2, so the helicopter rises 2 pixels and
	 * back over a 38-step swing. The display must be looked up before loadStrings, which reads the
	 * MIDlet version through DStrike.instance.
	 */
	public MainCanvas() {
		this.waveOffsets = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2 };
		this.waveIndex = 0;
		this.waveForward = false;
		MainCanvas.nameChars = new char[] { ' ', ' ', ' ', ' ', ' ', ' ' };
		this.keyHistory = new Vector();
		this.midlet = DStrike.getInstance();
		MainCanvas.display = Display.getDisplay(this.midlet);

		this.loadStrings();
	}

	/**
	 * The new thread runs only the first tick; later ticks are queued on the display with
	 * callSerially.
	 */
	public final synchronized void start() {
		(this.thread = new Thread(this)).start();
	}

	public final synchronized void stop() {
		this.thread = null;
	}

	/**
	 * Sleeps only what remains of sleepDelay since the last tick. For example, in state 10 with
	 * the default 50 ms and 20 ms already gone, it sleeps 30 ms; states given 0 never sleep. If
	 * updateState or repaint throws, callSerially is never reached and no further tick is queued.
	 */
	public final void run() {
		try {
			final long elapsed = System.currentTimeMillis() - this.lastFrameTime;
			this.sleepDelay = MainCanvas.defaultFrameDelay;
			switch (this.state) {
			case 1: {
				this.sleepDelay = 30L;
				break;
			}
			case 2:
			case 7:
			case 11:
			case 15:
			case 18:
			case 19:
			case 20: {
				this.sleepDelay = 0L;
				break;
			}
			case 4: {
				this.sleepDelay = 50L;
				break;
			}
			case 6: {
				this.sleepDelay = 0L;
				break;
			}
			case 8: {
				this.sleepDelay = 10L;
				break;
			}
			case 10: {
				this.sleepDelay = MainCanvas.defaultFrameDelay;
				break;
			}
			case 16: {
				this.sleepDelay = 50L;
				break;
			}
			case 22: {
				this.sleepDelay = 10L;
				break;
			}
			default: {
				break;
			}
			}
			if (this.sleepDelay > -1L && elapsed < this.sleepDelay) {
				Thread.sleep(this.sleepDelay - elapsed);
			}
			this.updateState();
			this.repaint();
			MainCanvas.display.callSerially(this);
			this.lastFrameTime = System.currentTimeMillis();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Advances the current state by one tick; any nextState it or keyPressed set is applied at the
	 * end through enterState. An assignment here overwrites a key-requested state from the same
	 * tick.
	 */
	private void updateState() {
		switch (this.state) {
		case 0: {
			// State 0 runs once at start-up, records the screen size and moves to the splash
			// screen.
			MainCanvas.screenWidth = this.getWidth();
			MainCanvas.screenHeight = this.getHeight();
			this.textX = Resources.panelWidth - 10 - 4 - Resources.panelX - 3;
			this.textY = Resources.panelHeight - 10 - 4 - Resources.panelY - 10;
			this.nextState = 16;
			break;
		}
		case 6: {
			// Loading is spread over ticks so the loading screen repaints between the heavy steps.
			// Steps 2 to 8 build and fill the GameBoard, steps 0, 1, 7 and 9 only wait, and at
			// step 10 the default branch moves to the briefing, 11 ticks in all.
			MainCanvas.runtime.gc();
			MainCanvas.runtime.gc();
			MainCanvas.runtime.gc();
			MainCanvas.runtime.gc();
			MainCanvas.runtime.gc();
			switch (this.gameStep) {
			case 2: {
				if (this.gameScreen == null) {
					this.gameScreen = new GameBoard(MainCanvas.screenWidth, MainCanvas.screenHeight);
				}
				break;
			}
			case 3: {
				this.gameScreen.initScreen();
				break;
			}
			case 4: {
				this.gameScreen.loadImages();
				break;
			}
			case 5: {
				this.gameScreen.createUnits();
				break;
			}
			case 6: {
				this.gameScreen.loadLevel(Resources.level);
				break;
			}
			case 8: {
				this.gameScreen.finishLoading();
				break;
			}
			case 0:
			case 1:
			case 7:
			case 9: {
				break;
			}
			default: {
				this.nextState = 20;
				break;
			}
			}
			++this.gameStep;
			break;
		}
		case 4: {
			++this.blinkCounter;
			// A pending multi-tap letter left alone for over 750 ms is committed and the cursor
			// moves on, stopping at index 5, the last of six slots.
			if (MainCanvas.keyPressTime != -1L && MainCanvas.nameEntryActive && System.currentTimeMillis() - MainCanvas.keyPressTime > 750L) {
				MainCanvas.nameChars[MainCanvas.nameCursor] = MainCanvas.currentChar.charAt(0);
				MainCanvas.currentChar = "";
				MainCanvas.keyPressTime = -1L;
				if (MainCanvas.nameCursor < 5) {
					++MainCanvas.nameCursor;
				}
			}
			break;
		}
		case 18: {
			++this.tickCounter;
			break;
		}
		case 8: {
			// The message panel opens 4 pixels per tick; with a panel height of 30 it goes 28, 32
			// and is then set to 30.
			if (this.progress < Resources.messagePanelHeight) {
				this.progress += 4;
			} else {
				this.progress = Resources.messagePanelHeight;
			}
			this.elapsedCounter += 2;
			break;
		}
		case 9: {
			// Closing the panel returns to play once its height reaches 0; a completed level sets
			// phase 6 so the next play tick moves on. Clearing introPending stops the level intro
			// from opening again after a message closes.
			this.progress -= 4;
			if (this.progress <= 0) {
				this.nextState = 10;
				if (this.gameScreen.levelCompleted) {
					this.gameScreen.phase = 6;
				}
			}
			introPending = false;
			break;
		}
		case 7: {
			++this.tickCounter;
			break;
		}
		case 19: {
			++this.tickCounter;
			break;
		}
		case 10: {
			// The explosion sound restarts when it is past two thirds of its duration, stopped, or
			// at time 0, so rapid explosions do not restart it on every tick.
			if (this.gameScreen.explosionPending && Resources.soundEnabled && this.explosionPlayer != null && (this.explosionPlayer.getMediaTime() > this.explosionPlayer.getDuration() / 3L * 2L || this.explosionPlayer.getState() != Player.STARTED || this.explosionPlayer.getMediaTime() == 0L)) {
				try {
					this.explosionPlayer.stop();
					this.explosionPlayer.start();
					this.explosionPlayer.setMediaTime(0L);
				} catch (MediaException me) {}
				this.gameScreen.explosionPending = false;
			}
			// keyAction stays 7 while fire is held, so weapon 1 fires every tick; weapons 4 and 8
			// clear it and fire once per press.
			if (this.keyAction == 7) {
				if (Resources.soundEnabled && this.shootPlayer != null && !this.shootPlayed && (this.shootPlayer.getMediaTime() > this.shootPlayer.getDuration() / 3L * 2L || this.shootPlayer.getState() != Player.STARTED || this.shootPlayer.getMediaTime() == 0L) && this.gameScreen.weapon == 1) {
					try {
						this.shootPlayer.stop();
						this.shootPlayer.start();
						this.shootPlayer.setMediaTime(0L);
					} catch (MediaException me) {}
					this.shootPlayed = true;
				}

				this.gameScreen.fire();
				if (this.gameScreen.weapon == 4 || this.gameScreen.weapon == 8) {
					this.keyAction = 0;
				}
			}
			// When waveTimer passes ten times waveDuration, level 1 wave 4 starts the boss wave
			// and restarts the timer; in every other case play ends in state 11.
			if (this.gameScreen.waveTimer > 10 * this.gameScreen.waveDuration) {
				if (this.gameScreen.wave == 4 & Resources.level == 1) {
					this.gameScreen.phase = 5;
					this.gameScreen.startBossWave();
					++this.gameScreen.wave;
					this.gameScreen.waveTimer = 0;
				} else {
					this.nextState = 11;
				}
			}
			// Phase 6 means the level is won: the level number rises and state 21 saves progress
			// and starts the next load.
			if (this.gameScreen.phase == 6) {
				++Resources.level;
				this.nextState = 21;
				break;
			}
			// Event codes from the board pick the message to show; code 7 reuses the level 3 intro
			// and code 6 has no message. setMessage requests state 8, which this same tick
			// applies.
			switch (this.gameScreen.pollEvent()) {
			case 1: {
				this.setMessage(Resources.event1Messages);
				break;
			}
			case 2: {
				this.setMessage(Resources.event2Messages);
				break;
			}
			case 3: {
				this.setMessage(Resources.event3Messages);
				break;
			}
			case 4: {
				this.setMessage(Resources.event4Messages);
				break;
			}
			case 5: {
				this.setMessage(Resources.event5Messages);
				break;
			}
			case 7: {
				this.setMessage(Resources.level3Intro);
				break;
			}
			case 8: {
				this.setMessage(Resources.event8Messages);
				break;
			}
			case 9: {
				this.setMessage(Resources.event9Messages);
				break;
			}
			case 10: {
				this.setMessage(Resources.event10Messages);
				break;
			}
			default: {
				break;
			}
			}
			// introPending is raised on entering the loading state, so the intro of levels 1, 3
			// and 4 opens on the first playing frame after a load. Level 2 has no intro here.
			if (Resources.level == 1 && introPending) {
				this.setMessage(Resources.level1Intro);
				introPending = false;
			}
			if (Resources.level == 3 && introPending) {
				this.setMessage(Resources.level3Intro);
				introPending = false;
			}
			if (Resources.level == 4 && introPending) {
				this.setMessage(Resources.level4Intro);
				introPending = false;
			}
			break;
		}
		case 21: {
			// Levels 1 to 4 save the running score and reload immediately; once the level reaches
			// 5 the state stays on the win picture until a key is pressed.
			if (Resources.level <= 4) {
				this.recordTable.saveProgress(this.computeScore());
				this.nextState = 6;
			}
			break;
		}
		case 11: {
			// The death panel opens the same way as the message panel, 4 pixels per tick up to its
			// full height.
			if (this.progress < Resources.messagePanelHeight) {
				this.progress += 4;
			} else {
				this.progress = Resources.messagePanelHeight;
			}
			break;
		}
		case 1: {// MAIN_MENU
			++this.animFrame;
			// The wave index moves one step per tick and flips direction at either end of the
			// table.
			if (this.waveForward && this.waveIndex < this.waveOffsets.length - 1) {
				++this.waveIndex;
			} else if (!this.waveForward && this.waveIndex > 0) {
				--this.waveIndex;
			}
			if (this.waveIndex == this.waveOffsets.length - 1 || this.waveIndex == 0) {
				this.waveForward = !this.waveForward;
			}
			// Intro order: the menu box rises 2 pixels per tick, then the title slides left 2
			// pixels per tick to x = 12, then animFinished unlocks menu input. With a 128-pixel
			// screen the title takes 58 ticks.
			if (this.mboxScrollY < this.mboxImage.getHeight() - 2) {
				this.mboxScrollY += 2;
			} else {
				this.mboxScrollY = this.mboxImage.getHeight();
				if (this.titleX > 12 && !this.animFinished) {
					this.titleX -= 2;
				} else {
					this.titleX = 12;
					this.animFinished = true;
					if (this.selectedItem != this.currentItem) {
						// A menu change scrolls 5 pixels per tick; once the offset reaches the
						// text width the new item becomes current.
						this.scrollOffset += 5;
						if (this.scrollOffset >= Resources.menuTextWidth) {
							this.currentItem = this.selectedItem;
							this.scrollOffset = 0;
						}
					}
				}
			}
			if (this.queuedState != -1) {
				this.nextState = this.queuedState;
			}
			break;
		}
		case 16: {// SPLASH
			++this.frameCounter;
			// The splash lasts 6 seconds before the main menu.
			if (System.currentTimeMillis() - MainCanvas.splashStartTime > 6000L) {
				this.nextState = 1;
			}
			break;
		}
		default: {
			break;
		}
		}
		if (this.state != this.nextState) {
			this.enterState(this.nextState);
		}
		// Resetting nextState to state means a later change has to be requested anew.
		this.nextState = this.state;
	}

	/**
	 * Leaves the current state, enters nextstate and assigns state last, so the first switch still
	 * sees the state being left. Key state is cleared so a held action does not carry over.
	 */
	private void enterState(final int nextstate) {
		this.keyAction = 0;
		this.keyActive = false;
		MainCanvas.runtime.gc();
		switch (this.state) {
		case 10: {
			// Leaving play for the minimap pause, a message or the quit prompt keeps the board;
			// any other exit disposes it.
			if (nextstate != 7 && nextstate != 8 && nextstate != 22) {
				MainCanvas.runtime.gc();
				this.gameScreen.dispose();
				this.gameScreen.clearUnits();
				MainCanvas.runtime.gc();
				MainCanvas.runtime.gc();
				MainCanvas.runtime.gc();
				MainCanvas.runtime.gc();
			}
			break;
		}
		case 1: {
			// Leaving the main menu drops its images, saves and releases the record table, and
			// closes the menu music.
			MainCanvas.nameEntryActive = false;
			this.queuedState = -1;
			MainCanvas.runtime.gc();
			this.splashBgImage = null;
			this.mboxImage = null;
			this.splashTextImage = null;
			this.splashHelicImage = null;
			this.splashRotor1Image = null;
			this.splashRotor2Image = null;
			if (this.recordTable != null) {
				this.recordTable.save();
				this.recordTable = null;
			}
			this.music.close();
			MusicPlayer.release();
			this.music = null;
			MainCanvas.runtime.gc();
			break;
		}
		case 16: {
			MainCanvas.runtime.gc();
			this.jbImage = null;
			this.mcfImage = null;
			MainCanvas.runtime.gc();
			break;
		}
		case 21:
		case 11: {
			MainCanvas.runtime.gc();
			this.overlayImage = null;
			MainCanvas.runtime.gc();
			break;
		}
		case 18:
		case 17: {
			// Leaving the help or info pages resets the navigator's scroll so the next page starts
			// at the top.
			Navigator.scrollLine = 0;
			break;
		}
		default: {
			break;
		}
		}
		MainCanvas.runtime.gc();
		switch (nextstate) {
		case 6: {
			// introPending is raised here, so the level intro opens on the first play tick after
			// loading.
			this.gameStep = 0;
			introPending = true;
			Resources.getNavigator().setText(Resources.loadingText, null, null, null);
			break;
		}
		case 4: {
			// Name entry reloads the table and, when the score qualifies, inserts it. Scanning
			// from the last row upward, the first row whose score beats the new one puts the entry
			// just below it; if none does and the top score is not higher, it goes on top. For
			// example, with scores 900, 500, 300 and a new 400, the scan stops at 500 and the
			// entry takes row 2. nameEntryActive is only raised when the score beats the last row,
			// so the found row is always inside the table.
			this.recordTable = new GameState();
			if (this.recordTable != null) {
				this.recordTable.load();
			}
			MainCanvas.nameCursor = 0;
			MainCanvas.currentChar = "";
			MainCanvas.keyPressTime = -1L;
			MainCanvas.nameEntryRow = -1;
			if (MainCanvas.nameEntryActive) {
				for (int i = Resources.lastRecordIndex; i >= 0; --i) {
					if (MainCanvas.nameEntryRow == -1 && this.recordTable.scores[i] > MainCanvas.score) {
						MainCanvas.nameEntryRow = i + 1;
						break;
					}
				}
				if (MainCanvas.nameEntryRow == -1 && this.recordTable.scores[0] <= MainCanvas.score) {
					MainCanvas.nameEntryRow = 0;
				}
				if (MainCanvas.nameEntryRow != -1) {
					// Rows from the entry row down shift one place, dropping the last row, and the
					// new row gets the score with an empty name.
					for (int i = Resources.lastRecordIndex - 1; i >= MainCanvas.nameEntryRow; --i) {
						this.recordTable.names[i + 1] = this.recordTable.names[i];
						this.recordTable.scores[i + 1] = this.recordTable.scores[i];
					}
					this.recordTable.scores[MainCanvas.nameEntryRow] = MainCanvas.score;
					this.recordTable.names[MainCanvas.nameEntryRow] = "";
				}
			}
			Resources.getNavigator().setText("", null, null, null);
			break;
		}
		case 7: {
			MainCanvas.menuMode = 1;
			break;
		}
		case 8: {//MESSAGE_SHOW
			Resources.getNavigator().setText(Resources.helpText, null, null, null);
			break;
		}
		case 2: {
			Resources.getNavigator().setText(Resources.helpText, null, null, null);
			break;
		}
		case 10: {
			this.startSounds();
			break;
		}
		case 11: {// DEAD STATE
			MainCanvas.runtime.gc();
			if (this.overlayImage != null) {
				this.overlayImage = null;
			}
			// The death screen loads its picture, computes the score and shows the score label
			// with it as a one-line message. messageFromGame is false here, unlike messages set by
			// setMessage.
			this.overlayImage = Resources.loadImage("/dead.png");
			final String[] message = new String[1];
			MainCanvas.score = this.computeScore();
			this.recordTable = new GameState();
			if (this.recordTable != null) {
				this.recordTable.load();
			}
			message[0] = Resources.scoreLabel + MainCanvas.score + "\n ";
			if (MainCanvas.score > this.recordTable.scores[Resources.lastRecordIndex]) {
				MainCanvas.nameEntryActive = true;
			}
			Resources.messageLines = message;
			Resources.messageLine = 0;
			Resources.messageFromGame = false;
			this.progress = 0;
			this.elapsedCounter = 0;
			this.blinkCounter = 0;
			MainCanvas.runtime.gc();
			break;
		}
		case 15: {
			Resources.getNavigator().setText(Resources.aboutText, null, null, null);
			break;
		}
		case 3: {
			this.midlet.notifyDestroyed();
			break;
		}
		case 21: {
			MainCanvas.runtime.gc();
			if (this.overlayImage != null) {
				this.overlayImage = null;
			}
			// Each completed level passes through here with a 1000 point bonus on its score, but
			// the win picture is only drawn once the level number reaches 5.
			this.overlayImage = Resources.loadImage("/win.png");
			this.recordTable = new GameState();
			if (this.recordTable != null) {
				this.recordTable.load();
			}
			MainCanvas.score = this.computeScore() + 1000;
			if (MainCanvas.score > this.recordTable.scores[Resources.lastRecordIndex]) {
				MainCanvas.nameEntryActive = true;
			}
			MainCanvas.runtime.gc();
			break;
		}
		case 18: {
			// On level 2 wave 1 this page is shown empty; otherwise it shows the text last built
			// by setMessage.
			if (Resources.level == 2 && this.gameScreen.wave == 1) {
				Resources.getNavigator().setText("", null, null, null);
				break;
			}
			System.out.println(this.pendingText);
			Resources.getNavigator().setText(this.pendingText, null, null, null);
			break;
		}
		case 16: {
			MainCanvas.runtime.gc();
			this.jbImage = Resources.loadImage("/jb.png");
			this.mcfImage = Resources.loadImage("/mcf.png");
			MainCanvas.splashStartTime = System.currentTimeMillis();
			MainCanvas.runtime.gc();
			Resources.getNavigator();
			break;
		}
		case 20: {
			// The briefing for level n is briefings[n - 1], so Resources.level must be 1 to 4
			// here.
			Resources.getNavigator().setText(Resources.briefings[Resources.level - 1], null, null, null);
			break;
		}
		case 1: {
			this.queuedState = -1;
			this.animFrame = 0;
			this.selectedItem = this.currentItem;
			this.titleX = MainCanvas.screenWidth;
			MainCanvas.runtime.gc();
			this.splashBgImage = Resources.loadImage("/splash_bg.png");
			this.mboxImage = Resources.loadImage("/mbox.png");
			this.splashTextImage = Resources.loadImage("/splash_text.png");
			this.splashHelicImage = Resources.loadImage("/splash_helic.png");
			this.splashRotor1Image = Resources.loadImage("/splash_rotor1.png");
			this.splashRotor2Image = Resources.loadImage("/splash_rotor2.png");
			this.requestImage = Resources.loadImage("/request.png");
			this.recordTable = new GameState();
			if (this.recordTable != null) {
				this.recordTable.load();
			}
			// The menu starts on item 0, the continue entry, only when a saved level exists;
			// otherwise it starts on item 1.
			if (this.recordTable.getSavedLevel() > 0) {
				this.currentItem = this.selectedItem = 0;
			} else {
				this.currentItem = this.selectedItem = 1;
			}
			MainCanvas.runtime.gc();
			// Item 2 is the sound toggle, whose label follows soundEnabled.
			Resources.menuItems[2] = Resources.soundLabels[Resources.soundEnabled ? 1 : 0];
			this.music = new MusicPlayer();
			this.music.load("/main.mid", "audio/midi");
			if (Resources.soundEnabled) {
				MusicPlayer.setMuted(false);
				this.music.play();
			} else {
				MusicPlayer.setMuted(true);
			}
			break;
		}
		case 19: {
			// The info page's first three entries get fixed negative codes chosen by wave; the
			// rest copy the kill counts, with the five heavy counters summed, then armor, fuel and
			// the three ammo counts.
			switch (this.gameScreen.wave) {
			case 1: {
				Resources.infoValues[0] = -3;
				Resources.infoValues[1] = -2;
				Resources.infoValues[2] = -2;
				break;
			}
			case 2: {
				Resources.infoValues[0] = -1;
				Resources.infoValues[1] = -3;
				Resources.infoValues[2] = -2;
				break;
			}
			case 3: {
				Resources.infoValues[0] = -1;
				Resources.infoValues[1] = -1;
				Resources.infoValues[2] = -3;
				break;
			}
			default: {
				break;
			}
			}
			Resources.infoValues[3] = this.gameScreen.lightKills;
			Resources.infoValues[4] = this.gameScreen.mediumKills;
			Resources.infoValues[5] = this.gameScreen.heavyKills1 + this.gameScreen.heavyKills3 + this.gameScreen.heavyKills2 + this.gameScreen.heavyKills4 + this.gameScreen.heavyKills5;
			Resources.infoValues[6] = this.gameScreen.armor;
			Resources.infoValues[7] = this.gameScreen.fuel;
			Resources.infoValues[8] = this.gameScreen.cannonAmmo;
			Resources.infoValues[9] = this.gameScreen.missileAmmo;
			Resources.infoValues[10] = this.gameScreen.rocketAmmo;
			Resources.getNavigator().setText("", null, null, null);
			break;
		}
		default: {
			break;
		}
		}
		this.state = nextstate;
	}

	/**
	 * Draws the current state; any exception is swallowed, which can leave the frame partly drawn.
	 */
	protected final void paint(final Graphics gr) {
		try {
			switch (this.state) {
			case 1: {
				gr.drawImage(this.splashBgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				gr.drawImage(this.mboxImage, 0, MainCanvas.screenHeight - this.mboxScrollY, Graphics.TOP | Graphics.LEFT);
				// The clip keeps the sliding title from drawing left of titleX.
				gr.setClip(this.titleX, MainCanvas.screenHeight - Resources.splashTextOffset, MainCanvas.screenWidth - this.titleX, this.splashTextImage.getHeight());
				gr.drawImage(this.splashTextImage, this.titleX, MainCanvas.screenHeight - Resources.splashTextOffset, Graphics.TOP | Graphics.LEFT);
				gr.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
				gr.drawImage(this.splashHelicImage, 0, 24 + this.waveOffsets[this.waveIndex], Graphics.TOP | Graphics.LEFT);
				if (this.animFrame % 2 == 0) {
					gr.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
					gr.drawImage(this.splashRotor1Image, 0, this.waveOffsets[this.waveIndex], Graphics.TOP | Graphics.LEFT);
				} else {
					gr.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
					gr.drawImage(this.splashRotor2Image, 0, this.waveOffsets[this.waveIndex], Graphics.TOP | Graphics.LEFT);
				}
				if (this.animFinished) {
					if (this.selectedItem != this.currentItem) {
						final String currentText = Resources.menuItems[this.currentItem];
						final String nextText = Resources.menuItems[this.selectedItem];
						final int currentWidth = Resources.getFont().stringWidth(currentText);
						final int nextWidth = Resources.getFont().stringWidth(nextText);
						// Direction 1 slides the old text right by scrollOffset while the new text
						// starts one text width to the left; at offset equal to the width the new
						// text sits centred. Direction 2 mirrors this from the right.
						if (this.scrollDirection == 1) {
							Resources.getFont().drawString(gr, Resources.menuTextX + (Resources.menuTextWidth - currentWidth) / 2 + this.scrollOffset, Resources.menuTextY, currentText, -1);
							Resources.getFont().drawString(gr, Resources.menuTextX - (Resources.menuTextWidth - nextWidth) / 2 - nextWidth + this.scrollOffset, Resources.menuTextY, nextText, -1);
						} else if (this.scrollDirection == 2) {
							Resources.getFont().drawString(gr, Resources.menuTextX + (Resources.menuTextWidth - currentWidth) / 2 - this.scrollOffset, Resources.menuTextY, currentText, -1);
							Resources.getFont().drawString(gr, Resources.menuTextX + Resources.menuTextWidth + (Resources.menuTextWidth - nextWidth) / 2 - this.scrollOffset, Resources.menuTextY, nextText, -1);
						}
						// The menu box is redrawn in strips left and right of the text area to
						// cover text sliding out of it.
						gr.setClip(0, Resources.menuTextY, Resources.menuTextX, Resources.menuTextHeight);
						gr.drawImage(this.mboxImage, 0, MainCanvas.screenHeight - this.mboxScrollY, Graphics.TOP | Graphics.LEFT);
						gr.setClip(Resources.menuTextX + Resources.menuTextWidth, Resources.menuTextY, (MainCanvas.screenWidth - Resources.menuTextWidth) / 2, Resources.menuTextHeight + 1);
						gr.drawImage(this.mboxImage, 0, MainCanvas.screenHeight - this.mboxScrollY, Graphics.TOP | Graphics.LEFT);
					} else if (this.animFrame % Resources.blinkPeriod > 0 && this.animFrame % Resources.blinkPeriod < Resources.blinkPeriod / 2) {
						final String text = Resources.menuItems[this.currentItem];
						final int textWidth = Resources.getFont().stringWidth(text);
						Resources.getFont().drawString(gr, Resources.menuTextX + (Resources.menuTextWidth - textWidth) / 2 + this.scrollOffset, Resources.menuTextY, text, -1);
					}
				}
				break;
			}
			case 4: {
				Resources.getNavigator().paintScreen("рекорды", 1, gr);
				final int y = Resources.getFont().getHeight() + 1;
				if (this.recordTable != null) {
					for (int i = 0; i < 9; ++i) {
						if (i != MainCanvas.nameEntryRow) {
							// Names longer than six letters are cut in the table itself, which
							// matches the six-slot entry.
							if (this.recordTable.names[i].length() > 6) {
								this.recordTable.names[i] = this.recordTable.names[i].substring(0, 6);
							}
							Resources.getFont().drawText(gr, 15, 45 + i * y, (i + 1) + ". " + this.recordTable.names[i], -1);
							Resources.getFont().drawNumber(gr, 110, 45 + i * y, this.recordTable.scores[i], -1);
						} else {
							Resources.getFont().drawText(gr, 15, 45 + i * y, (i + 1) + ". " + new String(MainCanvas.nameChars), -1);
							if (MainCanvas.currentChar != "") {
								// A pending letter is drawn over the slot at the cursor, 10 pixels
								// per slot from x = 40.
								Resources.getFont().drawText(gr, 40 + new String(MainCanvas.nameChars).substring(0, MainCanvas.nameCursor).length() * 10, 45 + i * y, MainCanvas.currentChar, -1);
							}
							Resources.getFont().drawNumber(gr, 110, 45 + i * y, MainCanvas.score, -1);
						}
					}
				}
				// The cursor block shows on blinkCounter values 1 to 3 of every 8.
				if (this.blinkCounter % 8 > 0 && this.blinkCounter % 8 < 4 && MainCanvas.nameEntryActive && MainCanvas.nameEntryRow != -1) {
					gr.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
					gr.setColor(0);
					gr.fillRect(40 + 10 * MainCanvas.nameCursor, 42 + MainCanvas.nameEntryRow * y + Resources.getFont().getHeight() - 10, 9, 10);
					break;
				}
				break;
			}
			case 6: {
				Resources.getNavigator().paintScreen("", 3, gr);
				MainCanvas.runtime.gc();
				return;
			}
			case 7: {// minimap
				int offsetX = 0;
				int offsetY = 0;
				Resources.getNavigator().paintScreen("", 4, gr);
				// Minimap: each tile is 2 pixels, with tiles 1 to 25 drawn as one dot and tiles 26
				// to 47 as a 2 by 2 square in another colour. On level 4 the map is shifted once
				// the player passes mapRows * 10 or mapCols * 10 pixels.
				gr.setClip(Resources.panelX + 3, Resources.panelY + 10, Resources.panelWidth - 10 - 4, Resources.panelHeight - 10 - 4);
				gr.setColor(237, 187, 118);
				gr.fillRect(Resources.panelX + 3, Resources.panelY + 10, Resources.panelWidth - 10 - 4, Resources.panelHeight - 10 - 4);
				if (Resources.level == 4) {
					if (this.gameScreen.playerX >= this.gameScreen.mapRows * 10) {
						offsetX = this.gameScreen.mapRows * 2 - this.textX - 24;
					} else {
						offsetX = 0;
					}
					if (this.gameScreen.playerY >= this.gameScreen.mapCols * 10) {
						offsetY = this.gameScreen.mapCols * 2 - this.textY - 41;
					} else {
						offsetY = 0;
					}
				}
				final int mapX = Resources.panelX + 3;
				final int mapY = Resources.panelY + 8;
				for (int ii = 0; ii < this.gameScreen.mapRows; ++ii) {
					for (int jj = 0; jj < this.gameScreen.mapCols; ++jj) {
						final byte tile = this.gameScreen.tileMap[ii * this.gameScreen.mapRows + jj];
						if (tile > 0 && tile <= 25) {
							gr.setColor(7557147);
							gr.fillRect(mapX + jj * 2 - offsetX, mapY + ii * 2 - offsetY, 1, 1);
						}
						if (tile > 25 && tile <= 47) {
							gr.setColor(7373580);
							gr.fillRect(mapX + jj * 2 - offsetX, mapY + ii * 2 - offsetY, 2, 2);
						}
					}
				}
				byte nextTarget = 0;
				// Units of type 106 are left off. Mission targets blink by being skipped on odd
				// ticks while alive and turn red once destroyed; all other units are yellow over a
				// black square offset by 3 pixels.
				for (int k = 0; k < this.gameScreen.units.size(); ++k) {
					boolean isTarget = false;
					final Entity unit = (Entity) this.gameScreen.units.elementAt(k);
					if (unit.type != 106) {
						if (this.gameScreen.wave == 3 && Resources.level == 1 && unit.type == 81) {
							isTarget = true;
							if (unit.type == 81 && unit.health > 0 && this.tickCounter % 2 != 0) {
								continue;
							}
						}
						// On level 4 wave 1 the targets are matched in the order of targetIndices,
						// up to ten of them.
						if (this.gameScreen.wave == 1 && Resources.level == 4 && k == this.gameScreen.targetIndices[nextTarget] && nextTarget < 10) {
							isTarget = true;
							++nextTarget;
							if (this.tickCounter % 2 != 0 && unit.health > 0) {
								continue;
							}
						}
						if (this.gameScreen.wave == 2 && Resources.level == 4 && k == 11) {
							isTarget = true;
							if (this.tickCounter % 2 != 0 && unit.health > 0) {
								continue;
							}
						}
						if (this.gameScreen.wave == 1 && Resources.level == 2 && k == 3) {
							isTarget = true;
							if (this.tickCounter % 2 != 0) {
								continue;
							}
						}
						if (this.gameScreen.wave == 2 && Resources.level == 2 && k == 0) {
							isTarget = true;
							if (this.tickCounter % 2 != 0) {
								continue;
							}
						}
						if (this.gameScreen.wave == 1 && Resources.level == 3 && unit.type == 81) {
							isTarget = true;
							if (unit.type == 81 && unit.health > 0 && this.tickCounter % 2 != 0) {
								continue;
							}
						}
						gr.setColor(0);
						gr.fillRect(mapX + 2 * unit.x / this.gameScreen.tileWidth + 3 - offsetX, mapY + 2 * unit.y / this.gameScreen.tileHeight + 3 - offsetY, 4, 4);
						if (isTarget && unit.health <= 0) {
							gr.setColor(255, 0, 0);
						} else {
							gr.setColor(255, 255, 0);
						}
						gr.fillRect(mapX + 2 * unit.x / this.gameScreen.tileWidth - offsetX, mapY + 2 * unit.y / this.gameScreen.tileHeight + 2 - offsetY, 4, 4);
					}
				}
				final int markerX = mapX + this.gameScreen.playerX / this.gameScreen.tileWidth * 2;
				final int markerY = mapY + this.gameScreen.playerY / this.gameScreen.tileHeight * 2;
				// cosine and sine return values scaled by 1000, so this gives an 8 pixel heading
				// line; dirY is subtracted because screen y grows downward.
				final int dirX = 8 * this.gameScreen.cosine(this.gameScreen.getAngle()) / 1000;
				final int dirY = 8 * this.gameScreen.sine(this.gameScreen.getAngle()) / 1000;
				if (this.gameScreen.wave == 2 && Resources.level == 1 && this.tickCounter % 2 == 0 && this.gameScreen.showMarkers) {
					gr.setColor(0);
					for (int l = 0; l < this.gameScreen.markers.size(); ++l) {
						final Blip blip = (Blip) this.gameScreen.markers.elementAt(l);
						if (blip.type == 70) {
							gr.fillRect(mapX + 2 * blip.x / this.gameScreen.tileWidth - offsetX, mapY + 2 * blip.y / this.gameScreen.tileHeight - offsetY, 2, 2);
						}
					}
				}
				gr.setColor(255, 255, 255);
				gr.drawLine(markerX - offsetX, markerY - offsetY, markerX + dirX - offsetX, markerY - dirY - offsetY);
				gr.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
				gr.drawImage(Resources.getNavigator().playerIcon, markerX - 3 - offsetX, markerY - 3 - offsetY, Graphics.TOP | Graphics.LEFT);
				break;
			}
			case 9:
			case 10:
			case 8: {
				++this.paintCount;
				this.gameScreen.draw(gr);
				// In message states the board is drawn but update is not called, so the world
				// pauses under the panel; only state 10 advances it.
				if (this.state == 8 || this.state == 9) {
					if (Resources.level != 2) {
						this.gameScreen.drawHud(gr);
					}
					Resources.getNavigator().paintScreen("", 6, gr);
				} else {
					this.gameScreen.update();
					if (Resources.level != 2) {
						this.gameScreen.drawHud(gr);
					}
					Resources.getNavigator().paintHud(gr);
					gr.setClip(0, 0, 100, 20);
					break;
				}
				break;
			}
			case 11: {
				gr.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
				gr.drawImage(this.overlayImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				Resources.getNavigator().paintScreen("", 6, gr);
				break;
			}
			case 15: {
				Resources.getNavigator().paintScreen("об авторах", 1, gr);
				break;
			}
			case 16: {
				// The splash shows the first picture for 4 seconds, then the second centred on
				// white until 6 seconds, then nothing.
				if (System.currentTimeMillis() - MainCanvas.splashStartTime < 4000L) {
					gr.drawImage(this.mcfImage, 0, 0, Graphics.TOP | Graphics.LEFT);
					Resources.getFont().drawString(gr, 48, 20, "", -1);
					break;
				}
				if (System.currentTimeMillis() - MainCanvas.splashStartTime < 6000L) {
					gr.setColor(255, 255, 255);
					gr.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
					gr.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
					final int x = (MainCanvas.screenWidth - this.jbImage.getWidth()) / 2;
					final int y2 = (MainCanvas.screenHeight - this.jbImage.getHeight()) / 2;
					gr.drawImage(this.jbImage, x, y2, Graphics.TOP | Graphics.LEFT);
					break;
				}
				return;
			}
			case 18: {
				Resources.getNavigator().paintScreen("помощь", 2, gr);
				break;
			}
			case 19: {
				Resources.getNavigator().paintScreen("информация", 7, gr);
				break;
			}
			case 20: {
				Resources.getNavigator().paintScreen("брифинг", 8, gr);
				break;
			}
			case 2: {
				Resources.getNavigator().paintScreen("помощь", 1, gr);
				break;
			}
			case 21: {
				if (Resources.level == 5) {
					gr.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
					gr.drawImage(this.overlayImage, 0, 0, Graphics.TOP | Graphics.LEFT);
					this.quitPending = false;
					break;
				}
				return;
			}
			case 22: {
				gr.drawImage(this.requestImage, 0, MainCanvas.screenHeight - this.requestImage.getHeight(), Graphics.TOP | Graphics.LEFT);
				Resources.getFont().drawString(gr, 35, MainCanvas.screenHeight - 30, "хотите выйти?", -1);
				break;
			}
			default:
				return;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Records the key for cheat matching, maps it to keyAction, and then acts on it for the
	 * current state. State changes go through nextState or queuedState and take effect on the next
	 * tick.
	 */
	public final void keyPressed(int k) {
		final Integer keyToAdd = new Integer(k);
		this.keyHistory.addElement(keyToAdd);
		if (this.keyHistory.size() > Resources.cheatWinLevel.length) {
			this.keyHistory.removeElementAt(0);
		}
		if (this.state == 10) {
			// The win cheat ends handling of this key at once; the other two cheats let the key go
			// on to its usual action.
			if (this.matchesKeySequence(keyToAdd, Resources.cheatWinLevel)) {
				this.gameScreen.phase = 6;
				return;
			}
			if (this.matchesKeySequence(keyToAdd, Resources.cheatInvulnerable)) {
				this.gameScreen.invulnerable = !this.gameScreen.invulnerable;
			}
			if (this.matchesKeySequence(keyToAdd, Resources.cheatAmmo)) {
				this.gameScreen.cannonAmmo = 500;
				this.gameScreen.missileAmmo = 40;
				this.gameScreen.rocketAmmo = 20;
			}
		}
		switch (k) {
		case -4:
		case KEY_NUM6: {
			this.keyAction = 2;
			this.keyActive = true;
			break;
		}
		case -3:
		case KEY_NUM4: {
			this.keyAction = 4;
			this.keyActive = true;
			break;
		}
		case -2:
		case KEY_NUM8: {
			this.keyAction = 3;
			this.keyActive = true;
			break;
		}
		case -1:
		case KEY_NUM2: {
			this.keyAction = 1;
			this.keyActive = true;
			break;
		}
		case 8:
		case KEY_NUM5: {
			// During name entry the 5 key types letters, so only key code 8 selects there.
			if (MainCanvas.nameEntryActive && k == 8 || !MainCanvas.nameEntryActive || this.state != 4) {
				this.keyAction = 7;
				this.keyActive = true;
			}
			break;
		}
		case KEY_POUND: {
			this.keyAction = 6;
			this.keyActive = true;
			break;
		}
		case KEY_STAR: {
			this.keyAction = 5;
			this.keyActive = true;
			break;
		}
		case KEY_NUM0: {
			this.keyAction = 12;
			this.keyActive = true;
			break;
		}
		case KEY_NUM1: {
			this.keyAction = 8;
			this.keyActive = true;
			break;
		}
		case KEY_NUM3: {
			this.keyAction = 9;
			this.keyActive = true;
			break;
		}
		case KEY_NUM7: {
			this.keyAction = 10;
			this.keyActive = true;
			break;
		}
		case KEY_NUM9: {
			this.keyAction = 11;
			this.keyActive = true;
			break;
		}
		default: {
			switch (this.getGameAction(k)) {
			case -1: {
				this.keyAction = 1;
				this.keyActive = true;
				break;
			}
			case -2: {
				this.keyAction = 3;
				this.keyActive = true;
				break;
			}
			case -4: {
				this.keyAction = 2;
				this.keyActive = true;
				break;
			}
			case -3: {
				this.keyAction = 4;
				this.keyActive = true;
				break;
			}
			case FIRE: {
				this.keyAction = 7;
				this.keyActive = true;
				break;
			}
			default: {
				this.keyAction = 0;
				this.keyActive = false;
				break;
			}
			}
			break;
		}
		}
		// The soft keys count as actions 5 and 6 only when nothing above matched.
		if (!this.keyActive) {
			if (k == -6) {
				this.keyAction = 5;
				this.keyActive = true;
			} else if (k == -7) {
				this.keyAction = 6;
				this.keyActive = true;
			}
		}
		if (this.state == 1) {
			// Menu input is ignored until the intro has finished and no scroll is running.
			if (this.animFinished && this.currentItem == this.selectedItem) {
				switch (this.keyAction) {
				case 2: {
					this.selectedItem = this.currentItem + 1;
					this.scrollDirection = 2;
					// Moving right past the last item wraps to item 0 when a save exists, else to
					// item 1, so the continue item is reachable only with a saved level.
					if (this.selectedItem > Resources.menuItemCount - 1) {
						if (this.recordTable.getSavedLevel() > 0) {
							this.selectedItem = 0;
							break;
						}
						this.selectedItem = 1;
						break;
					}
					break;
				}
				case 4: {
					this.selectedItem = this.currentItem - 1;
					this.scrollDirection = 1;
					if ((this.selectedItem < 1 && this.recordTable.getSavedLevel() == 0) || (this.selectedItem < 0 && this.recordTable.getSavedLevel() > 0)) {
						this.selectedItem = Resources.menuItemCount - 1;
						break;
					}
					this.selectedItem = this.currentItem - 1;
					break;
				}
				case 7: {
					switch (this.currentItem) {
					case 0: {
						// Continue restores the saved level and score as bonusScore and zeroes the
						// kill counters before loading.
						Resources.level = this.recordTable.getSavedLevel();
						if (this.gameScreen == null) {
							this.gameScreen = new GameBoard(MainCanvas.screenWidth, MainCanvas.screenHeight);
						}
						this.gameScreen.bonusScore = this.recordTable.savedScore;
						this.queuedState = 6;
						this.gameScreen.lightKills = 0;
						this.gameScreen.mediumKills = 0;
						this.gameScreen.heavyKills1 = 0;
						this.gameScreen.heavyKills2 = 0;
						this.gameScreen.heavyKills3 = 0;
						this.gameScreen.heavyKills4 = 0;
						this.gameScreen.heavyKills5 = 0;
						break;
					}
					case 1: {
						Resources.level = 1;
						// A new game overwrites the saved progress with level 1 and score 0.
						this.recordTable.saveProgress(0);
						this.queuedState = 6;
						break;
					}
					case 2: {
						Resources.soundEnabled = !Resources.soundEnabled;
						Resources.menuItems[2] = Resources.soundLabels[Resources.soundEnabled ? 1 : 0];
						if (Resources.soundEnabled) {
							MusicPlayer.setMuted(false);
							break;
						}
						MusicPlayer.setMuted(true);
						break;
					}
					case 3: {
						this.queuedState = 4;
						break;
					}
					case 4: {
						this.queuedState = 2;
						break;
					}
					case 5: {
						this.queuedState = 15;
						break;
					}
					case 6: {
						this.queuedState = 3;
						break;
					}
					}
					break;
				}
				}
			}
		} else if (this.state == 20) {
			// On the briefing, up and down scroll and any other action starts play.
			switch (this.keyAction) {
			case 1: {
				Navigator.scrollUp();
				break;
			}
			case 3: {
				Navigator.scrollDown();
				break;
			}
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 2: {
				this.nextState = 10;
				break;
			}
			}
		} else if (this.state == 18) {
			// The pause pages form a ring: right goes from minimap to help to info and back, left
			// goes the other way, and actions 5 to 7 resume play.
			switch (this.keyAction) {
			case 1: {
				Navigator.scrollUp();
				break;
			}
			case 3: {
				Navigator.scrollDown();
				break;
			}
			case 2: {
				MainCanvas.menuMode = 3;
				this.nextState = 19;
				break;
			}
			case 4: {
				MainCanvas.menuMode = 1;
				this.nextState = 7;
				break;
			}
			case 5:
			case 6:
			case 7: {
				this.nextState = 10;
				break;
			}
			}
		} else if (this.state == 19) {
			switch (this.keyAction) {
			case 1: {
				Navigator.scrollUp();
				break;
			}
			case 3: {
				Navigator.scrollDown();
				break;
			}
			case 2: {
				MainCanvas.menuMode = 1;
				this.nextState = 7;
				break;
			}
			case 4: {
				MainCanvas.menuMode = 2;
				this.nextState = 18;
				break;
			}
			case 5:
			case 6:
			case 7: {
				this.nextState = 10;
				break;
			}
			}
		} else if (this.state == 7) {
			switch (this.keyAction) {
			case 4: {
				MainCanvas.menuMode = 3;
				this.nextState = 19;
				break;
			}
			case 5:
			case 6:
			case 7: {
				this.nextState = 10;
				break;
			}
			case 2: {
				MainCanvas.menuMode = 2;
				this.nextState = 18;
				break;
			}
			}
		} else if (this.state == 8) {//SHOW MESSAGE
			switch (this.keyAction) {
			// Fire closes the message through state 9; up and down move messageLine within the
			// message lines.
			case 7: {
				this.nextState = 9;
				if (this.quitPending) {
					this.nextState = 21;
					break;
				}
				break;
			}
			case 1: {
				if (Resources.messageLine > 0) {
					--Resources.messageLine;
				}
				break;
			}
			case 3: {
				if (Resources.messageLine < Resources.messageLines.length - 1) {
					++Resources.messageLine;
				}
				break;
			}
			}
		} else if (this.state == 21) {
			// Any key on the win or death screen goes to name entry if the score qualified, else
			// to the menu.
			if (MainCanvas.nameEntryActive) {
				this.nextState = 4;
			} else {
				this.nextState = 1;
			}
		} else if (this.state == 11) {
			if (MainCanvas.nameEntryActive) {
				this.nextState = 4;
			} else {
				this.nextState = 1;
			}
		} else if (this.state == 22) {
			switch (this.keyAction) {
			// Confirming the quit prompt returns to the menu and drops the bonus score; the right
			// soft key resumes.
			case 5: {
				this.nextState = 1;
				this.gameScreen.bonusScore = 0;
				break;
			}
			case 6: {
				this.nextState = 10;
				break;
			}
			}
		} else if (this.state == 10) {
			// Phase 7 blocks all play input.
			if (this.gameScreen.phase == 7) {
				return;
			}
			switch (this.keyAction) {
			case 1: {
				// Up raises speed to at most 3 and down lowers it to at least -2; movement is
				// recomputed only when the new speed points that way.
				this.gameScreen.speedChanged = 1;
				++this.gameScreen.speed;
				if (this.gameScreen.speed > 3) {
					this.gameScreen.speed = 3;
				}
				if (this.gameScreen.speed > 0) {
					this.gameScreen.updateMovement();
				}
				break;
			}
			case 2: {
				this.gameScreen.turnRight();
				this.gameScreen.updateMovement();
				break;
			}
			case 3: {
				--this.gameScreen.speed;
				if (this.gameScreen.speed < -2) {
					this.gameScreen.speedChanged = 1;
					this.gameScreen.speed = -2;
				}
				if (this.gameScreen.speed < 0) {
					this.gameScreen.updateMovement();
				}
				break;
			}
			case 4: {
				this.gameScreen.turnLeft();
				this.gameScreen.updateMovement();
				break;
			}
			case 5: {
				this.nextState = 22;
				return;
			}
			case 6: {
				this.nextState = 7;
				return;
			}
			case 7: {
				// Clearing fireDelay lets the board fire on the next tick; keyAction 7 keeps
				// firing while held.
				this.gameScreen.fireDelay = 0;
				return;
			}
			case 8: {
				// Keys 1, 7 and 9 select weapons 1, 4 and 8.
				this.gameScreen.weapon = 1;
				this.gameScreen.weaponChanged = true;
				return;
			}
			case 10: {
				this.gameScreen.weapon = 4;
				this.gameScreen.weaponChanged = true;
				return;
			}
			case 11: {
				this.gameScreen.weapon = 8;
				this.gameScreen.weaponChanged = true;
				return;
			}
			}
		} else if (this.state == 2) {
			switch (this.keyAction) {
			case 7: {
				this.nextState = 1;
				break;
			}
			case 3: {
				Navigator.scrollDown();
				break;
			}
			case 1: {
				Navigator.scrollUp();
				break;
			}
			}
		} else if (this.state == 15) {
			switch (this.keyAction) {
			case 7: {
				this.nextState = 1;
				break;
			}
			case 3: {
				Navigator.scrollDown();
				break;
			}
			case 1: {
				Navigator.scrollUp();
				break;
			}
			}

		} else if (this.state == 4) {//ENTRY NAME
			switch (this.keyAction) {
			// Any soft key or select saves the typed name into the entry row and returns to the
			// menu.
			case 7:
			case 6:
			case 5: {
				this.nextState = 1;
				if (MainCanvas.nameEntryActive) {
					this.recordTable.names[MainCanvas.nameEntryRow] = new String(MainCanvas.nameChars);
					MainCanvas.nameChars = new char[] { ' ', ' ', ' ', ' ', ' ', ' ' };
					if (this.recordTable != null) {
						this.recordTable.save();
					}
					this.recordTable = null;
				}
				MainCanvas.nameEntryActive = false;
				break;
			}
			}
			if (k < KEY_NUM0 || k > KEY_NUM9 || !MainCanvas.nameEntryActive) {
				if (this.keyAction == 2 && MainCanvas.nameEntryActive) {
					if (MainCanvas.nameCursor < 5) {
						++MainCanvas.nameCursor;
					}
				} else if (this.keyAction == 4 && MainCanvas.nameEntryActive) {
					if (MainCanvas.nameCursor >= 1) {
						--MainCanvas.nameCursor;
					}
				} else if (k == -7) {
					if (MainCanvas.nameEntryActive) {
						MainCanvas.nameEntryActive = false;
						this.recordTable.scores[MainCanvas.nameEntryRow] = MainCanvas.score;
						this.recordTable.names[MainCanvas.nameEntryRow] = new String(MainCanvas.nameChars);
						this.recordTable.save();
						MainCanvas.nameEntryActive = false;
						MainCanvas.nameChars = new char[] { ' ', ' ', ' ', ' ', ' ', ' ' };
						MainCanvas.score = -1;
						MainCanvas.nameEntryRow = -1;
					} else {
						this.keyPressed(KEY_STAR);
					}
				}
			} else {
				// multi-tap letter entry: repeated presses of a digit cycle through its letters
				MainCanvas.keyPressTime = System.currentTimeMillis();
				// Multi-tap: the first press of a digit shows its first letter. A further press of
				// the same digit advances cyclically, so with letters "abc" and 'c' pending, (2 +
				// 1) % 3 picks 'a'. A press of a different digit commits the pending letter, moves
				// the cursor and starts that digit's first letter. Each press restarts the 750 ms
				// commit timer.
				if (MainCanvas.currentChar == "") {
					MainCanvas.currentChar = String.valueOf(Resources.keyLetters[k - KEY_NUM0].charAt(0));
					MainCanvas.nameChars[MainCanvas.nameCursor] = MainCanvas.currentChar.charAt(0);
				} else {
					final int charIndex = Resources.keyLetters[k - KEY_NUM0].indexOf(MainCanvas.currentChar);
					final int charListLength = Resources.keyLetters[k - KEY_NUM0].length();
					if (charIndex == -1) {
						MainCanvas.nameChars[MainCanvas.nameCursor] = MainCanvas.currentChar.charAt(0);
						if (MainCanvas.nameCursor < 5) {
							++MainCanvas.nameCursor;
						}
						MainCanvas.currentChar = String.valueOf(Resources.keyLetters[k - KEY_NUM0].charAt(0));
						MainCanvas.nameChars[MainCanvas.nameCursor] = MainCanvas.currentChar.charAt(0);
					} else {
						MainCanvas.currentChar = String.valueOf(Resources.keyLetters[k - KEY_NUM0].charAt(Math.abs((charIndex + 1) % charListLength)));
						MainCanvas.nameChars[MainCanvas.nameCursor] = MainCanvas.currentChar.charAt(0);
					}
				}
			}
		} else if (this.state == 19) {
			switch (this.keyAction) {
			case 1: {
				Navigator.scrollUp();
				break;
			}
			case 3: {
				Navigator.scrollDown();
				break;
			}
			}
		} else if (this.state == 18) {
			switch (this.keyAction) {
			case 1: {
				Navigator.scrollUp();
				break;
			}
			case 3: {
				Navigator.scrollDown();
				break;
			}
			}
		}
	}

	/**
	 * Clearing keyAction here stops continuous fire and steering; resetting shootPlayed lets the
	 * next fire press restart the shoot sound.
	 */
	public final void keyReleased(final int k) {
		this.keyActive = false;
		this.keyAction = 0;
		if (this.shootPlayer != null && this.shootPlayed) {
			this.shootPlayed = false;
		}
		switch (k) {
		case KEY_NUM1:
		case KEY_NUM2:
		case KEY_NUM3:
		case KEY_NUM4:
		case KEY_NUM5:
		case KEY_NUM6:
		case KEY_NUM8:
		case -1:
		case -2:
		case -3:
		case -4:
		case 8: {
			this.keyActive = false;
			break;
		}
		}
		if (this.getKeyName(k).equals(MainCanvas.softKey1Name) || this.getKeyName(k).equals(MainCanvas.softKey2Name)) {
			this.keyActive = false;
		}
	}

	/**
	 * Compares the stored keys from the oldest onward with the code; it matches only when every
	 * one of the code's keys was found in order. For example, code {a, b, c} and history [a, b, c]
	 * give j = 3 and a match. A match clears the history so the same presses cannot trigger twice.
	 */
	private boolean matchesKeySequence(final Integer actionToAdd, final int[] cheatCode) {
		int j = 0;
		while (j < this.keyHistory.size()) {
			if (((Integer) this.keyHistory.elementAt(j)).intValue() != cheatCode[j]) {
				break;
			}
			++j;
		}
		if (j == cheatCode.length) {
			this.keyHistory.removeAllElements();
			return true;
		}
		return false;
	}

	/**
	 * Kills are worth 10, 30 and 60 by class, plus bonusScore; for example 3 light, 2 medium, 1
	 * heavy and a bonus of 100 give 30 + 60 + 60 + 100 = 250.
	 */
	private int computeScore() {
		int n = 0;
		n += this.gameScreen.lightKills * 10;
		n += this.gameScreen.mediumKills * 30;
		n += (this.gameScreen.heavyKills1 + this.gameScreen.heavyKills3 + this.gameScreen.heavyKills2 + this.gameScreen.heavyKills4 + this.gameScreen.heavyKills5) * 60;
		n += this.gameScreen.bonusScore;
		return n;
	}

	/**
	 * Players are rebuilt on every entry into play, and the previous ones closed first. If creation
	 * fails, the game runs silent; every use checks for null.
	 */
	private void startSounds() {
		if (this.shootPlayer != null) {
			this.shootPlayer.close();
			this.shootPlayer = null;
		}
		if (this.explosionPlayer != null) {
			this.explosionPlayer.close();
			this.explosionPlayer = null;
		}
		// With sound off both players stay null, which every use checks.
		if (!Resources.soundEnabled) {
			return;
		}
		try {
			this.shootPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/shoot.wav"), "audio/x-wav");
			this.shootPlayer.realize();
			// A loop count of 1 plays each sound once per start.
			this.shootPlayer.setLoopCount(1);
			this.explosionPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/explosion.wav"), "audio/x-wav");
			this.explosionPlayer.realize();
			this.explosionPlayer.setLoopCount(1);
		} catch (Exception e) {}
	}

	/**
	 * Shows a message from play: pendingText joins every line after " <" with no separator, for
	 * the navigator on state 18. messageFromGame marks it as coming from play, and the nextState
	 * request opens the panel at the end of the current tick.
	 */
	private void setMessage(final String[] messages) {
		Resources.messageLines = messages;
		this.pendingText = " <";
		for (int k = 0; k < Resources.messageLines.length; ++k) {
			for (int m = 0; m < Resources.messageLines[k].length(); ++m) {
				this.pendingText += Resources.messageLines[k].charAt(m);
			}
		}
		Resources.messageLine = 0;
		Resources.messageFromGame = true;
		this.nextState = 8;
	}
}
