/*
 * Runs one level of play: loadLevel parses the level text into a square tile map, units, markers
 * and waves, and finishLoading resets the player and opens the first wave. Each update moves the
 * helicopter, ages and spawns enemy shells, and lets checkWave test the current wave's goal, while
 * draw and drawHud paint the visible window of the map. The units vector keeps the level's units
 * below unitCount and live shells above it, so firing, gun aiming and target checks stop at
 * unitCount. A finished wave leaves its event code for pollEvent and then sets levelCompleted,
 * sets phase 6 or moves to the next wave.
 */
package dalbelio.DStrike;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game: the player's helicopter over a level's map, its units, markers and waves. A level is
 * read from /levelN.txt (see loadLevel).
 */
public class GameBoard {
	// cosine x1000 of the 16 headings, anticlockwise from east
	private static final int[] COSINES = { 1000, 924, 707, 383, 0, -383, -707, -924, -1000, -924, -707, -383, 0, 383, 707, 924 };
	// by weapon 1 (cannon), 4 (missiles) and 8 (rockets): reach in pixels, damage, reload in updates
	private static final int[] REACH = { 80, 140, 120 };
	private static final int[] DAMAGE = { 1, 4, 8 };
	private static final int[] RELOAD = { 2, 8, 12 };
	/**
	 * Labels by weapon index, in the same order as REACH.
	 */
	private static final String[] WEAPON_NAMES = { "пушка ", "ракеты ", "нурс " };
	// health by unit type 80 (light), 81 and 82 (medium), 83 to 87 (heavy, one kind each)
	private static final int[] HEALTH = { 2, 4, 4, 8, 8, 8, 8, 40 };
	/**
	 * Unit types from this one up fire shells at the player.
	 */
	private static final int FIRST_GUN = 82;
	/**
	 * Its health is the last HEALTH entry, 40.
	 */
	private static final int BOSS = 87;
	private static final int SHELL = 106;
	/**
	 * A gun fires only while the player is nearer than this; the shell's life of 110 / 5 + 2 = 24
	 * updates lets it cover that distance at 5 pixels an update.
	 */
	private static final int GUN_REACH = 110;
	private static final int SHELL_SPEED = 5;
	// wave goals in the level file
	private static final int DESTROY = 0;
	private static final int TAKE_MARKERS = 1;
	private static final int HOLD_OUT = 2;

	/**
	 * Set to 6 when a finished wave's end is 2 and to 7 when armor or fuel runs out; finishLoading
	 * resets it to 0.
	 */
	public int phase = 0;
	public int wave = 1;
	/**
	 * Counts updates since the wave began; checkWave and finishLoading reset it.
	 */
	public int waveTimer = 0;
	public int waveDuration = 0;
	public boolean levelCompleted = false;
	public boolean explosionPending = false;
	/**
	 * When set, a shell that hits is still removed but takes no armor.
	 */
	public boolean invulnerable = false;
	public int lightKills = 0;
	public int mediumKills = 0;
	public int heavyKills1 = 0;
	public int heavyKills2 = 0;
	public int heavyKills3 = 0;
	public int heavyKills4 = 0;
	public int heavyKills5 = 0;
	public int bonusScore = 0;
	public int armor = 0;
	public int fuel = 0;
	public int cannonAmmo = 0;
	public int missileAmmo = 0;
	public int rocketAmmo = 0;
	public int playerX = 0;
	public int playerY = 0;
	public int mapRows = 0;
	public int mapCols = 0;
	public byte[] tileMap;
	public int tileWidth = 20;
	public int tileHeight = 20;
	public Vector units = new Vector();
	public Vector markers = new Vector();
	public boolean showMarkers = false;
	/**
	 * Indices into units of the current wave's targets, ended by -1; startWave copies at most 16
	 * of a wave's targets.
	 */
	public int[] targetIndices = new int[16];
	public int speed = 0;
	/**
	 * drawHud reads this and weaponChanged, then clears them, to light the panel.
	 */
	public int speedChanged = 0;
	public int weapon = 1;
	public boolean weaponChanged = false;
	/**
	 * Updates left before the next shot; update counts it down.
	 */
	public int fireDelay = 0;

	private final int screenWidth;
	private final int screenHeight;
	/**
	 * Heading index 0..15 into COSINES; 4 points up the screen.
	 */
	private int angle = 4;
	/**
	 * Pixels moved per update, set by updateMovement.
	 */
	private int moveX = 0;
	private int moveY = 0;
	/**
	 * Top-left world pixel of the screen window, kept inside the map by update.
	 */
	private int viewX = 0;
	private int viewY = 0;
	// units before this index are the level's, the shells come after them
	private int unitCount = 0;
	// each wave: goal, duration, event code, end, targets
	private int[][] waves;
	private int startX = 0;
	private int startY = 0;
	private int event = 0;
	private int tick = 0;
	private int hudFlash = 0;
	/**
	 * End point of the last shot, drawn as a line while shotTime lasts.
	 */
	private int shotX = 0;
	private int shotY = 0;
	private int shotTime = 0;
	private Image tileImage1;
	private Image tileImage2;
	private Image heliImage;
	private Image unitImage;
	/**
	 * The level text and the read position, held only while loadLevel runs.
	 */
	private byte[] data;
	private int pos;

	public GameBoard(final int screenWidth, final int screenHeight) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	}

	/**
	 * Resets the camera and the timed effects, not the level.
	 */
	public void initScreen() {
		this.viewX = 0;
		this.viewY = 0;
		this.shotTime = 0;
		this.hudFlash = 0;
	}

	public void loadImages() {
		this.tileImage1 = Resources.loadImage("/tile1.png");
		this.tileImage2 = Resources.loadImage("/tile2.png");
		this.heliImage = Resources.loadImage("/heli.png");
		this.unitImage = Resources.loadImage("/unit.png");
	}

	public void dispose() {
		this.tileImage1 = null;
		this.tileImage2 = null;
		this.heliImage = null;
		this.unitImage = null;
	}

	public void createUnits() {
		this.clearUnits();
	}

	/**
	 * Must run before loadLevel, which appends to units and markers instead of replacing them.
	 */
	public void clearUnits() {
		this.units.removeAllElements();
		this.markers.removeAllElements();
		this.unitCount = 0;
	}

	/**
	 * Reads /levelN.txt: "size startCol startRow", size rows of size tiles ('.' none, 'a'..'y' 1-25,
	 * 'A'..'V' 26-47), the unit count and "type col row" each, the marker count and "type col row"
	 * each, the wave count and "goal duration code end count targets..." each (goal 0 destroy the
	 * targets, 1 take the type-70 markers, 2 hold out; end 0 next wave, 1 level completed, 2 phase
	 * 6). Units and markers stand at the centre of their tile. Level 1 begins a new game, so it
	 * zeroes the score.
	 */
	public void loadLevel(final int level) {
		if (level == 1) {
			this.lightKills = this.mediumKills = this.bonusScore = 0;
			this.heavyKills1 = this.heavyKills2 = this.heavyKills3 = this.heavyKills4 = this.heavyKills5 = 0;
		}
		try {
			// Reads the whole resource into memory; if it is missing or a read fails, the method
			// returns and the board keeps what it had.
			final InputStream in = this.getClass().getResourceAsStream("/level" + level + ".txt");
			final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1) {
				bytes.write(b);
			}
			in.close();
			this.data = bytes.toByteArray();
		} catch (Exception e) {
			return;
		}
		this.pos = 0;
		// The map is square, so one size serves rows and columns. A start tile becomes its centre
		// pixel: column 3 with 20-pixel tiles gives 3 * 20 + 10 = 70.
		this.mapRows = this.mapCols = this.nextInt();
		this.startX = this.nextX();
		this.startY = this.nextY();
		this.tileMap = new byte[this.mapRows * this.mapCols];
		for (int i = 0; i < this.tileMap.length; ++i) {
			this.skipSpace();
			final int c = this.data[this.pos++];
			// Each tile is one non-space character: 'c' gives 3, 'B' gives 27, and anything below
			// 'A', such as '.', gives 0, drawn as no tile.
			this.tileMap[i] = (byte) (c >= 'a' ? c - 'a' + 1 : c >= 'A' ? c - 'A' + 26 : 0);
		}
		for (int n = this.nextInt(); n > 0; --n) {
			final int type = this.nextInt();
			// Types must lie in 80..87 to index HEALTH.
			this.units.addElement(new Entity(type, GameBoard.HEALTH[type - 80], this.nextX(), this.nextY()));
		}
		// Everything loaded so far is a level unit; shells go above this count later.
		this.unitCount = this.units.size();
		for (int n = this.nextInt(); n > 0; --n) {
			this.markers.addElement(new Blip(this.nextInt(), this.nextX(), this.nextY()));
		}
		this.waves = new int[this.nextInt()][];
		for (int w = 0; w < this.waves.length; ++w) {
			// The four head values come before the target count that sizes the row, so they are
			// held aside and copied in.
			final int[] head = { this.nextInt(), this.nextInt(), this.nextInt(), this.nextInt() };
			this.waves[w] = new int[4 + this.nextInt()];
			System.arraycopy(head, 0, this.waves[w], 0, 4);
			for (int i = 4; i < this.waves[w].length; ++i) {
				this.waves[w][i] = this.nextInt();
			}
		}
		this.data = null;
	}

	/**
	 * Steps over every byte at or below space, which covers blanks and line breaks.
	 */
	private void skipSpace() {
		while (this.data[this.pos] <= ' ') {
			++this.pos;
		}
	}

	/**
	 * Builds the value digit by digit: "47" gives 4 * 10 + 7 = 47.
	 */
	private int nextInt() {
		this.skipSpace();
		int n = 0;
		while (this.pos < this.data.length && this.data[this.pos] > ' ') {
			n = n * 10 + this.data[this.pos++] - '0';
		}
		return n;
	}

	private int nextX() {
		return this.nextInt() * this.tileWidth + this.tileWidth / 2;
	}

	private int nextY() {
		return this.nextInt() * this.tileHeight + this.tileHeight / 2;
	}

	/**
	 * Call after loadLevel, since it takes the start tile and the first wave from it; resets the
	 * supplies, the heading (up) and the wave state.
	 */
	public void finishLoading() {
		this.armor = 100;
		this.fuel = 5000;
		this.cannonAmmo = 500;
		this.missileAmmo = 40;
		this.rocketAmmo = 20;
		this.playerX = this.startX;
		this.playerY = this.startY;
		this.angle = 4;
		this.speed = 0;
		this.moveX = this.moveY = 0;
		this.fireDelay = 0;
		this.phase = 0;
		this.wave = 1;
		this.waveTimer = 0;
		this.levelCompleted = false;
		this.event = 0;
		this.startWave();
	}

	/**
	 * Turns the current wave's row into the goal in force: its duration, whether markers show, and
	 * its target list, with -1 filling the slots past its count.
	 */
	private void startWave() {
		final int[] row = this.waves[this.wave - 1];
		this.waveDuration = row[1];
		this.showMarkers = row[0] == GameBoard.TAKE_MARKERS;
		for (int i = 0; i < this.targetIndices.length; ++i) {
			this.targetIndices[i] = i < row.length - 4 ? row[4 + i] : -1;
		}
	}

	/**
	 * Level 1 wave 4 has run out: the boss comes, as the only target of the next wave, ahead of the
	 * player. A downed player stays down.
	 */
	public void startBossWave() {
		// Drops every live shell first, so the boss lands exactly at unitCount and joins the
		// level's units.
		while (this.units.size() > this.unitCount) {
			this.units.removeElementAt(this.unitCount);
		}
		// Places the boss 100 pixels ahead (a cosine x1000 divided by 10), kept on the map: facing
		// east from (50, 50) it lands at (150, 50).
		this.units.addElement(new Entity(GameBoard.BOSS, GameBoard.HEALTH[GameBoard.BOSS - 80], this.clamp(this.playerX + this.cosine(this.angle) / 10, this.mapCols * this.tileWidth), this.clamp(this.playerY - this.sine(this.angle) / 10, this.mapRows * this.tileHeight)));
		this.targetIndices[0] = this.unitCount++;
		this.targetIndices[1] = -1;
		// wave counts from 1, so waves[wave] is the row after the current one.
		this.waveDuration = this.waves[this.wave][1];
		this.showMarkers = false;
		if (this.armor <= 0 || this.fuel <= 0) {
			this.phase = 7;
		}
	}

	/**
	 * Hands out the last finished wave's event code once, then 0 until another wave finishes.
	 */
	public int pollEvent() {
		final int code = this.event;
		this.event = 0;
		return code;
	}

	public int getAngle() {
		return this.angle;
	}

	public int cosine(final int a) {
		return GameBoard.COSINES[a];
	}

	/**
	 * Sine is the cosine 12 steps (270 degrees) further on: for heading 4 it reads COSINES[0] =
	 * 1000.
	 */
	public int sine(final int a) {
		return GameBoard.COSINES[(a + 12) % 16];
	}

	public void turnLeft() {
		this.angle = (this.angle + 1) % 16;
	}

	/**
	 * Fifteen steps anticlockwise equal one clockwise, so 0 wraps to 15.
	 */
	public void turnRight() {
		this.angle = (this.angle + 15) % 16;
	}

	/**
	 * Call after any change of speed or heading, because update moves by the stored values. At
	 * speed 2 and heading 2 (45 degrees) both are 6 * 707 / 1000 = 4, with y negated to move up.
	 */
	public void updateMovement() {
		this.moveX = this.speed * 3 * this.cosine(this.angle) / 1000;
		this.moveY = -this.speed * 3 * this.sine(this.angle) / 1000;
	}

	/**
	 * Keeps a coordinate within 0..size-1.
	 */
	private int clamp(final int value, final int size) {
		return Math.max(0, Math.min(size - 1, value));
	}

	/**
	 * One frame of play: the player flies and burns fuel, shells fly, guns fire, and the wave is
	 * checked. A downed player (phase 7) makes the wave timer run out a short while later.
	 */
	public void update() {
		++this.tick;
		++this.waveTimer;
		if (this.fireDelay > 0) {
			--this.fireDelay;
		}
		if (this.shotTime > 0) {
			--this.shotTime;
		}
		if (this.phase == 7) {
			// With duration 50 the timer jumps to at least 470, 30 updates short of 500; max never
			// moves a timer back.
			this.waveTimer = Math.max(this.waveTimer, 10 * this.waveDuration - 30);
		} else {
			// Fuel burns one unit per update, and only while moving.
			if (this.speed != 0) {
				this.playerX = this.clamp(this.playerX + this.moveX, this.mapCols * this.tileWidth);
				this.playerY = this.clamp(this.playerY + this.moveY, this.mapRows * this.tileHeight);
				--this.fuel;
			}
			// Shells move before the check, so a hit in this update can down the player before the
			// wave goal is tested.
			this.updateShells();
			if (this.armor <= 0 || this.fuel <= 0) {
				this.phase = 7;
				this.speed = 0;
			} else {
				this.checkWave();
			}
		}
		// Centres the view on the player but stops at the map's edges; on a map no larger than the
		// screen the min goes negative and max holds it at 0.
		this.viewX = Math.max(0, Math.min(this.mapCols * this.tileWidth - this.screenWidth, this.playerX - this.screenWidth / 2));
		this.viewY = Math.max(0, Math.min(this.mapRows * this.tileHeight - this.screenHeight, this.playerY - this.screenHeight / 2));
	}

	/**
	 * Moves, ages and retires the shells, then on every 25th tick lets each live gun in reach fire
	 * one.
	 */
	private void updateShells() {
		// The index advances only when the shell stays, because a removal shifts the next shell
		// into slot i.
		for (int i = this.unitCount; i < this.units.size();) {
			final Entity shell = (Entity) this.units.elementAt(i);
			shell.x += shell.dx;
			shell.y += shell.dy;
			--shell.health;
			// A hit means within 10 pixels on both axes, a square box.
			final boolean hit = Math.abs(shell.x - this.playerX) < 10 && Math.abs(shell.y - this.playerY) < 10;
			if (hit && !this.invulnerable) {
				this.armor -= 10;
			}
			if (hit || shell.health <= 0) {
				this.units.removeElementAt(i);
			} else {
				++i;
			}
		}
		if (this.tick % 25 != 0) {
			return;
		}
		for (int i = 0; i < this.unitCount; ++i) {
			final Entity gun = (Entity) this.units.elementAt(i);
			final int dx = this.playerX - gun.x;
			final int dy = this.playerY - gun.y;
			// Integer length of the offset: (60, 80) gives 100.
			final int distance = (int) Math.sqrt(dx * dx + dy * dy);
			// distance > 0 keeps the division below from dividing by zero when the player is right
			// over the gun.
			if (gun.type >= GameBoard.FIRST_GUN && gun.health > 0 && distance < GameBoard.GUN_REACH && distance > 0) {
				final Entity shell = new Entity(GameBoard.SHELL, GameBoard.GUN_REACH / GameBoard.SHELL_SPEED + 2, gun.x, gun.y);
				// Splits speed 5 along the offset: (60, 80) at distance 100 gives dx 3 and dy 4.
				shell.dx = dx * GameBoard.SHELL_SPEED / distance;
				shell.dy = dy * GameBoard.SHELL_SPEED / distance;
				this.units.addElement(shell);
			}
		}
	}

	private void checkWave() {
		// Once the level is won or phase 6 is set, the finished wave is not applied again.
		if (this.levelCompleted || this.phase == 6) {
			return;
		}
		final int[] row = this.waves[this.wave - 1];
		// Hold-out waves never finish here; the other goals start as done and any unmet part
		// clears that.
		boolean done = row[0] != GameBoard.HOLD_OUT;
		if (row[0] == GameBoard.TAKE_MARKERS) {
			for (int i = 0; i < this.markers.size(); ++i) {
				final Blip blip = (Blip) this.markers.elementAt(i);
				// Flying within 15 pixels of a type-70 marker takes it; the wave is done when none
				// is left.
				if (blip.type == 70 && Math.abs(blip.x - this.playerX) < 15 && Math.abs(blip.y - this.playerY) < 15) {
					blip.type = 0;
				}
				done &= blip.type != 70;
			}
		} else if (row[0] == GameBoard.DESTROY) {
			// Walks the target list up to its -1; an empty list counts as done at once.
			for (int i = 0; this.targetIndices[i] != -1; ++i) {
				done &= ((Entity) this.units.elementAt(this.targetIndices[i])).health <= 0;
			}
		}
		if (!done) {
			return;
		}
		this.event = row[2];
		this.waveTimer = 0;
		// End 1 wins the level, 2 sets phase 6, and any other value starts the next row.
		if (row[3] == 1) {
			this.levelCompleted = true;
		} else if (row[3] == 2) {
			this.phase = 6;
		} else {
			++this.wave;
			this.startWave();
		}
	}

	/**
	 * Fires the selected weapon when it is loaded and has ammo left: the shot flies along the heading
	 * and hits the first live unit in its reach.
	 */
	public void fire() {
		final int w = this.weaponIndex();
		// Reload, an empty magazine or a downed player stops the shot before any ammo is spent.
		if (this.fireDelay > 0 || this.ammo() <= 0 || this.phase == 7) {
			return;
		}
		if (w == 0) {
			--this.cannonAmmo;
		} else if (w == 1) {
			--this.missileAmmo;
		} else {
			--this.rocketAmmo;
		}
		this.fireDelay = GameBoard.RELOAD[w];
		final int cos = this.cosine(this.angle);
		final int sin = this.sine(this.angle);
		int reach = GameBoard.REACH[w];
		Entity target = null;
		for (int i = 0; i < this.unitCount; ++i) {
			final Entity unit = (Entity) this.units.elementAt(i);
			final int dx = unit.x - this.playerX;
			final int dy = this.playerY - unit.y;
			// Projects the unit's offset onto the heading: along is the distance forward and
			// across the sideways miss, with y flipped because screen y grows downward. Facing
			// east, a unit 50 right and 5 down gives along 50 and across 5.
			final int along = (dx * cos + dy * sin) / 1000;
			final int across = (dx * sin - dy * cos) / 1000;
			if (unit.health > 0 && along > 0 && along <= reach && Math.abs(across) < 12) {
				// Shrinking reach to each hit lets a later unit win only when nearer, so the
				// target is the nearest live unit within 12 pixels of the line.
				reach = along;
				target = unit;
			}
		}
		// The shot line ends at the target, or at full reach on a miss.
		this.shotX = this.playerX + reach * cos / 1000;
		this.shotY = this.playerY - reach * sin / 1000;
		this.shotTime = 3;
		if (target != null) {
			target.health -= GameBoard.DAMAGE[w];
			if (target.health <= 0) {
				this.explosionPending = true;
				this.countKill(target.type);
			}
		}
	}

	// 0 cannon, 1 missiles, 2 rockets
	private int weaponIndex() {
		// Any weapon value other than 1 and 4 counts as rockets.
		return this.weapon == 1 ? 0 : this.weapon == 4 ? 1 : 2;
	}

	private int ammo() {
		return this.weapon == 1 ? this.cannonAmmo : this.weapon == 4 ? this.missileAmmo : this.rocketAmmo;
	}

	private void countKill(final int type) {
		switch (type) {
		case 80:
			++this.lightKills;
			break;
		case 81:
		case 82:
			++this.mediumKills;
			break;
		case 83:
			++this.heavyKills1;
			break;
		case 84:
			++this.heavyKills2;
			break;
		case 85:
			++this.heavyKills3;
			break;
		case 86:
			++this.heavyKills4;
			break;
		// Takes type 87, the boss, along with any other type not listed.
		default:
			++this.heavyKills5;
			break;
		}
	}

	public void draw(final Graphics g) {
		g.setClip(0, 0, this.screenWidth, this.screenHeight);
		g.setColor(0xD8C088);
		g.fillRect(0, 0, this.screenWidth, this.screenHeight);
		// Starts from the tile under the view's corner and stops past the screen's edge or the
		// map's end, so only tiles in view are drawn.
		for (int row = this.viewY / this.tileHeight; row < this.mapRows && row * this.tileHeight < this.viewY + this.screenHeight; ++row) {
			for (int col = this.viewX / this.tileWidth; col < this.mapCols && col * this.tileWidth < this.viewX + this.screenWidth; ++col) {
				final byte tile = this.tileMap[row * this.mapRows + col];
				if (tile > 0) {
					// Tile values above 25, the upper-case letters, use the second image.
					g.drawImage(tile > 25 ? this.tileImage2 : this.tileImage1, col * this.tileWidth - this.viewX, row * this.tileHeight - this.viewY, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		for (int i = 0; this.showMarkers && i < this.markers.size(); ++i) {
			final Blip blip = (Blip) this.markers.elementAt(i);
			if (blip.type == 70) {
				g.setColor(0xFF0000);
				g.drawRect(blip.x - 8 - this.viewX, blip.y - 8 - this.viewY, 16, 16);
			}
		}
		for (int i = 0; i < this.units.size(); ++i) {
			final Entity unit = (Entity) this.units.elementAt(i);
			if (unit.type == GameBoard.SHELL) {
				g.setColor(0xFF0000);
				g.fillRect(unit.x - 1 - this.viewX, unit.y - 1 - this.viewY, 3, 3);
			} else if (unit.health > 0) {
				g.drawImage(this.unitImage, unit.x - this.unitImage.getWidth() / 2 - this.viewX, unit.y - this.unitImage.getHeight() / 2 - this.viewY, Graphics.TOP | Graphics.LEFT);
			} else {
				g.setColor(0x303030);
				g.fillRect(unit.x - 6 - this.viewX, unit.y - 6 - this.viewY, 12, 12);
			}
		}
		final int x = this.playerX - this.viewX;
		final int y = this.playerY - this.viewY;
		g.drawImage(this.heliImage, x - this.heliImage.getWidth() / 2, y - this.heliImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
		g.setColor(0);
		g.drawLine(x, y, x + 14 * this.cosine(this.angle) / 1000, y - 14 * this.sine(this.angle) / 1000);
		if (this.shotTime > 0) {
			g.setColor(0xFFFF00);
			g.drawLine(x, y, this.shotX - this.viewX, this.shotY - this.viewY);
		}
	}

	/**
	 * Armor, fuel, the selected weapon with its ammo and the speed; a change of speed or weapon
	 * lights the panel for a moment.
	 */
	public void drawHud(final Graphics g) {
		// The flash is set here rather than where speed or weapon change, so it lasts 10 drawn
		// frames.
		if (this.speedChanged != 0 || this.weaponChanged) {
			this.hudFlash = 10;
			this.speedChanged = 0;
			this.weaponChanged = false;
		}
		if (this.hudFlash > 0) {
			--this.hudFlash;
		}
		final int line = Resources.getFont().getHeight();
		g.setClip(0, 0, this.screenWidth, this.screenHeight);
		g.setColor(this.hudFlash > 0 ? 0xFFFF80 : 0xFFFFFF);
		g.fillRect(0, 0, this.screenWidth, 2 * line + 2);
		Resources.getFont().drawString(g, 2, 1, "броня " + this.armor + "  топливо " + this.fuel, -1);
		Resources.getFont().drawString(g, 2, 1 + line, GameBoard.WEAPON_NAMES[this.weaponIndex()] + this.ammo() + "  скорость " + this.speed, -1);
	}
}
