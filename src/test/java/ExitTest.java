/*
 * Starts the shared MIDlet, opens the exit prompt from the main menu with -7 and confirms it with
 * -6, then checks that the canvas asked to stop and the bridge no longer holds a GolfMIDlet.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The main menu's exit prompt, confirmed, ends the MIDlet.
 */
public class ExitTest {

    @Test
    public void confirmingExitEndsTheGame() throws Exception {
        GolfMIDlet midlet = GameStartTest.start();
        midlet.canvas.keyPressed(-7);
        midlet.canvas.keyPressed(-6);
        assertTrue(midlet.canvas.stopRequested);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof GolfMIDlet);
    }
}
