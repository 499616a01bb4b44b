package dalbelio.DStrike;

import static dalbelio.DStrike.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
	@Test
	public void exitEndsTheMidlet() throws Exception {
		start();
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
