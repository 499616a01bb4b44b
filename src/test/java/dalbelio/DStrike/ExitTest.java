/*
 * Checks that selecting menu item 6 ends the running MIDlet, after which the canvas is left in
 * state 3.
 */
package dalbelio.DStrike;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends Phone {
	@Test
	public void exitEndsTheMidlet() throws Exception {
		assertSame(DStrike.instance, MIDletBridge.getCurrentMIDlet());
		select(6);
		waitFor(new Condition() {
			public boolean holds() {
				return MIDletBridge.getCurrentMIDlet() != DStrike.instance;
			}
		});
		assertState(3);
	}
}
