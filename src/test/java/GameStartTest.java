/*
 * Launches the game once in MicroEmulator's headless device with an in-memory record store and the
 * built JAD, and hands every test the same running MIDlet. start launches only when the bridge
 * holds no MIDlet, so state left by one test is seen by the next. It then polls until the canvas
 * reports finished with its splash screen gone, the point at which the main menu is up.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Starts the real MIDlet in MicroEmulator's headless device, as a phone starts it.
 */
public class GameStartTest {

    static GolfMIDlet start() throws Exception {
        // Skipping the launch when a MIDlet is current keeps a single instance across all test
        // classes.
        if (MIDletBridge.getCurrentMIDlet() == null) {
            org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GolfMIDlet", "--propertiesjad", "target/golf.jad"});
        }
        GolfMIDlet midlet = null;
        // Up to 300 polls 100 ms apart, about 30 seconds, before giving up.
        for (int i = 0; i < 300; i++) {
            midlet = (GolfMIDlet) MIDletBridge.getCurrentMIDlet();
            if (midlet != null && midlet.canvas != null && midlet.canvas.finished && midlet.canvas.splashScreen == null) {
                return midlet;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("the main menu did not appear");
    }

    @Test
    public void splashAndLoadingEndOnTheMainMenu() throws Exception {
        GolfMIDlet midlet = start();
        MenuScreen menu = midlet.canvas.menuScreen;
        assertEquals(0, menu.menuId);
        assertEquals("Main Menu", menu.title);
        assertNotNull(midlet.canvas.data);
        assertNotNull(HoleScene.courseData);
        // down then select opens the quick play setup; back returns
        midlet.canvas.keyPressed(-2);
        midlet.canvas.keyPressed(-6);
        assertEquals(2, menu.menuId);
        midlet.canvas.keyPressed(-7);
        assertEquals(0, menu.menuId);
    }
}
