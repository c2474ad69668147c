/*
 * Choosing Exit, main menu item 5, must end the game loop's thread and leave the emulator running
 * a MIDlet other than this one.
 */
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends Phone {

    @Test
    public void exitEndsTheMidlet() throws Exception {
        start();
        final Main midlet = Main.instance;
        choose(5);
        waitFor("the loop's end", () -> midlet.runner.thread == null);
        waitFor("the emulator's launcher", () -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
