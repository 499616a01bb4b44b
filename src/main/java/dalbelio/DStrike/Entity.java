package dalbelio.DStrike;

/**
 * A unit on the board, or an enemy shell (type 106). x and y are world pixels; dx and dy move a
 * shell each update.
 */
public class Entity {
	public int type;
	public int health;
	public int x;
	public int y;
	public int dx;
	public int dy;

	public Entity(final int type, final int health, final int x, final int y) {
		this.type = type;
		this.health = health;
		this.x = x;
		this.y = y;
	}
}
