package dalbelio.DStrike;

/**
 * A marker on the board. Type 70 marks a place to fly over; a taken one turns to type 0.
 */
public class Blip {
	public int type;
	public int x;
	public int y;

	public Blip(final int type, final int x, final int y) {
		this.type = type;
		this.x = x;
		this.y = y;
	}
}
