import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

import TW2006.archive.Archive;

/**
 * A missing course is downloaded from the stand-in content server (on the JAD's port)
 * through the course list and the download screen, and deleted again in the content screen.
 */
public class DownloadTest {

    /** Starts stubs/ContentServer.java over a folder and waits until it listens. */
    static Process serve(String folder) throws Exception {
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ContentServer.java", "8765", folder)
                .redirectErrorStream(true).redirectOutput(new File("target/content-server.log")).start();
        for (int i = 0; i < 200; i++) {
            try {
                new Socket("127.0.0.1", 8765).close();
                return server;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        server.destroy();
        throw new AssertionError("the content server did not start");
    }

    /** From the main menu, Extras > Courses, cursor on the missing Desert Springs, Get. */
    static MenuScreen openDownload(GolfMIDlet midlet) {
        MenuScreen menu = midlet.canvas.menuScreen;
        while (!menu.items[menu.selected].equals("Extras")) {
            midlet.canvas.keyPressed(-2);
        }
        int[] keys = {-5, -2, -5, -2, -2};
        for (int i = 0; i < keys.length; i++) {
            midlet.canvas.keyPressed(keys[i]);
        }
        assertEquals(9, menu.menuId);
        assertTrue(menu.disabled[2]);
        midlet.canvas.keyPressed(-6);
        assertEquals(19, menu.menuId);
        return menu;
    }

    @Test
    public void installsTheMissingCourseAndDeletesIt() throws Exception {
        GolfMIDlet midlet = GameStartTest.start();
        long size = 0;
        for (File file : new File("stubs/content").listFiles()) {
            size += file.getName().startsWith("dsp") || file.getName().startsWith("desert") ? file.length() : 0;
        }
        Process server = serve("stubs/content");
        MenuScreen menu;
        try {
            menu = openDownload(midlet);
            assertEquals("Desert Springs\n" + size + " bytes", menu.items[0]);
            midlet.canvas.keyPressed(-6);
            assertEquals(9, menu.menuId);
            assertFalse(menu.disabled[2]);
        } finally {
            server.destroy();
            server.waitFor();
        }
        // A round saved on Desert Springs, then Extras > Content, Desert Springs (row 1), Delete, Yes
        midlet.savedCourse = 2;
        midlet.hasSavedGame = true;
        midlet.canvas.keyPressed(-7);
        int[] keys = {-2, -2, -2, -2, -5, -2, -6, -6};
        for (int i = 0; i < keys.length; i++) {
            midlet.canvas.keyPressed(keys[i]);
        }
        assertEquals(23, menu.menuId);
        assertTrue(menu.disabled[1]);
        assertEquals(0, Archive.getEntrySize("Desert Springs"));
        // The saved round is dropped, and New Round starts on Pebble Beach.
        assertFalse(midlet.hasSavedGame);
        midlet.canvas.goToMenu((byte) 0);
        midlet.canvas.keyPressed(-6);
        assertEquals(1, midlet.canvas.screenState);
        assertEquals(0, midlet.canvas.session.courseIndex);
        midlet.canvas.goToMenu((byte) 0);
    }

    @Test
    public void aFailedInstallStoresNothingAndShowsTheError() throws Exception {
        GolfMIDlet midlet = GameStartTest.start();
        // The server holds the course file but none of its holes: the install fails after storing it.
        File folder = new File("target/partial-content");
        folder.mkdirs();
        Files.copy(new File("stubs/content/desert_springs.crs").toPath(), new File(folder, "desert_springs.crs").toPath(), StandardCopyOption.REPLACE_EXISTING);
        Process server = serve(folder.getPath());
        try {
            MenuScreen menu = openDownload(midlet);
            assertEquals("Desert Springs", menu.items[0]);
            midlet.canvas.keyPressed(-6);
            assertEquals(20, menu.menuId);
            assertEquals(0, Archive.getEntrySize("Desert Springs"));
            midlet.canvas.keyPressed(-7);
            assertEquals(9, menu.menuId);
            assertTrue(menu.disabled[2]);
        } finally {
            server.destroy();
            server.waitFor();
            midlet.canvas.goToMenu((byte) 0);
        }
    }
}
