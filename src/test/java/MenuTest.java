/*
 * Drives the menus of the shared game by key codes, where -2 moves down, -6 selects and -7 goes
 * back, and checks the fields the menu and the MIDlet change. Options toggled in the menu must
 * come back flipped after init reads the stored settings. Each prompt is first cancelled with -7,
 * leaving its data untouched, then confirmed with two -6 presses. Most tests end with goToMenu(0)
 * so the next test starts from the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import TW2006.archive.Archive;

/**
 * Options, prompts, value rows and pausing, through the keys of the started game.
 */
public class MenuTest {

    /** Main menu, no saved round, cursor moved down to this row and selected. */
    static MenuScreen open(GolfMIDlet midlet, int row) {
        // Going to menu 0 first puts the cursor on the first row, so the count of down presses
        // picks the row.
        midlet.canvas.goToMenu((byte) 0);
        for (int i = 0; i < row; i++) {
            midlet.canvas.keyPressed(-2);
        }
        midlet.canvas.keyPressed(-6);
        return midlet.canvas.menuScreen;
    }

    @Test
    public void optionsAreSavedAndReadAgainOnStart() throws Exception {
        GolfMIDlet midlet = GameStartTest.start();
        midlet.hasSavedGame = false;
        HoleScene scene = midlet.canvas.session;
        boolean metric = scene.metricUnits, sound = midlet.soundOn, hints = scene.showHints, vibration = scene.trailEnabled;
        MenuScreen menu = open(midlet, 4);
        assertEquals(10, menu.menuId);
        // Select flips the row under the cursor and down moves to the next, toggling the first
        // four option rows once each.
        for (int row = 0; row < 4; row++) {
            midlet.canvas.keyPressed(-6);
            midlet.canvas.keyPressed(-2);
        }
        assertEquals(!metric, scene.metricUnits);
        assertEquals(!sound, SoundPlayer.enabled);
        // The labels now name the value a further press would pick, the opposite of the new
        // setting.
        assertTrue(menu.items[0].indexOf(metric ? "Yards" : "Metres") > 0);
        assertTrue(menu.items[1].indexOf(sound ? "Off" : "On") > 0);
        // The MIDlet fields are put back to their old values before init, so the flipped values
        // can only have come from storage.
        midlet.metricUnits = metric;
        midlet.soundOn = sound;
        midlet.showHints = hints;
        midlet.trailEnabled = vibration;
        midlet.init();
        assertEquals(!metric, midlet.metricUnits);
        assertEquals(!sound, midlet.soundOn);
        assertEquals(!hints, midlet.showHints);
        assertEquals(!vibration, midlet.trailEnabled);
        midlet.canvas.keyPressed(-7);
        assertEquals(0, menu.menuId);
    }

    @Test
    public void exitAndOverwritePromptsCancelAndConfirm() throws Exception {
        GolfMIDlet midlet = GameStartTest.start();
        MenuScreen menu = midlet.canvas.menuScreen;
        midlet.canvas.goToMenu((byte) 0);
        midlet.canvas.keyPressed(-7);
        // -7 on the main menu opens the exit prompt, and a second -7 closes it without leaving.
        assertTrue(menu.exitPrompt);
        midlet.canvas.keyPressed(-7);
        assertFalse(menu.exitPrompt);
        assertEquals(0, menu.menuId);

        // With a saved round, the main menu row 1 asks before overwriting it.
        midlet.hasSavedGame = true;
        open(midlet, 1);
        assertTrue(menu.overwritePrompt);
        midlet.canvas.keyPressed(-7);
        assertFalse(menu.overwritePrompt);
        assertEquals(0, midlet.canvas.screenState);
        // The first select reopens the prompt and the second confirms, starting play at hole 1.
        midlet.canvas.keyPressed(-6);
        midlet.canvas.keyPressed(-6);
        assertFalse(menu.overwritePrompt);
        assertEquals(1, midlet.canvas.screenState);
        assertEquals(1, midlet.canvas.session.strokeNumber);
        midlet.canvas.goToMenu((byte) 0);
    }

    @Test
    public void retryPromptCancelsOrStartsTheHoleAgain() throws Exception {
        GolfMIDlet midlet = GameStartTest.start();
        midlet.hasSavedGame = false;
        open(midlet, 0);
        HoleScene scene = midlet.canvas.session;
        MenuScreen menu = midlet.canvas.menuScreen;
        // Three strokes on hole 1 let the test tell a cancelled retry from a confirmed one.
        scene.ballState.strokes[0] = 3;
        // -7 during play opens menu 1; down and select pick the retry row.
        midlet.canvas.keyPressed(-7);
        assertEquals(1, menu.menuId);
        midlet.canvas.keyPressed(-2);
        midlet.canvas.keyPressed(-6);
        assertTrue(menu.retryPrompt);
        midlet.canvas.keyPressed(-7);
        assertFalse(menu.retryPrompt);
        assertEquals(3, scene.ballState.strokes[0]);
        midlet.canvas.keyPressed(-6);
        midlet.canvas.keyPressed(-6);
        assertEquals(1, midlet.canvas.screenState);
        // A confirmed retry clears the hole's strokes and puts the ball back at the tee z in fixed
        // point.
        assertEquals(0, scene.ballState.strokes[0]);
        assertEquals(Ball.teeZ << 12, scene.ballState.shot.z);
        midlet.canvas.goToMenu((byte) 0);
    }

    @Test
    public void resetPromptsClearStatsAndAwards() throws Exception {
        GolfMIDlet midlet = GameStartTest.start();
        midlet.hasSavedGame = false;
        Assets data = midlet.canvas.data;
        // Non-default values, so a reset shows as a change.
        data.stats.values[0] = 5;
        data.awards.unlocked[3] = true;
        MenuScreen menu = open(midlet, 3);
        midlet.canvas.keyPressed(-2);
        midlet.canvas.keyPressed(-2);
        // Two rows down from the top of the menu opened at row 3, select leads to menu 21.
        midlet.canvas.keyPressed(-6);
        assertEquals(21, menu.menuId);
        midlet.canvas.keyPressed(-6);
        midlet.canvas.keyPressed(-7);
        assertEquals(5, data.stats.values[0]);
        midlet.canvas.keyPressed(-6);
        midlet.canvas.keyPressed(-6);
        assertEquals(0, data.stats.values[0]);
        midlet.canvas.keyPressed(-7);
        midlet.canvas.keyPressed(-2);
        midlet.canvas.keyPressed(-2);
        midlet.canvas.keyPressed(-2);
        midlet.canvas.keyPressed(-6);
        // Another reset screen, menu 22, for awards; its prompt is cancelled and confirmed in the
        // same order as for stats.
        assertEquals(22, menu.menuId);
        midlet.canvas.keyPressed(-6);
        midlet.canvas.keyPressed(-7);
        assertTrue(data.awards.unlocked[3]);
        midlet.canvas.keyPressed(-6);
        midlet.canvas.keyPressed(-6);
        assertFalse(data.awards.unlocked[3]);
        midlet.canvas.goToMenu((byte) 0);
    }

    @Test
    public void deletePromptRemovesAnInstalledGolfer() throws Exception {
        GolfMIDlet midlet = GameStartTest.start();
        midlet.hasSavedGame = false;
        // Installs a six-byte golfer file under the entry Long Hitter, so it appears as an
        // installed row in menu 23.
        Archive.install("Long Hitter", "long_hitter.grs", new byte[] {9, 4, 6, 1, -52, 108});
        assertEquals(6, Archive.getEntrySize("long_hitter.grs"));
        MenuScreen menu = open(midlet, 3);
        for (int i = 0; i < 4; i++) {
            midlet.canvas.keyPressed(-2);
        }
        midlet.canvas.keyPressed(-6);
        assertEquals(23, menu.menuId);
        // rows: Harbour Links, Desert Springs, Club Champ, Long Hitter
        for (int i = 0; i < 3; i++) {
            midlet.canvas.keyPressed(-2);
        }
        assertEquals("Long Hitter", menu.items[menu.selected]);
        midlet.canvas.keyPressed(-6);
        assertTrue(menu.deletePrompt);
        midlet.canvas.keyPressed(-7);
        assertEquals(6, Archive.getEntrySize("long_hitter.grs"));
        for (int i = 0; i < 3; i++) {
            midlet.canvas.keyPressed(-2);
        }
        midlet.canvas.keyPressed(-6);
        midlet.canvas.keyPressed(-6);
        assertEquals(0, Archive.getEntrySize("long_hitter.grs"));
        // After deletion the Long Hitter row, the fourth, is shown disabled.
        assertTrue(menu.disabled[3]);
        midlet.canvas.goToMenu((byte) 0);
    }

    @Test
    public void quickPlayValueRowsWrapAround() throws Exception {
        GolfMIDlet midlet = GameStartTest.start();
        midlet.hasSavedGame = false;
        MenuScreen menu = open(midlet, 1);
        assertEquals(2, menu.menuId);
        // The values are set directly so each step tests a wrap at an end of its range.
        menu.golferIndex = 0;
        menu.holeRange = 0;
        menu.startHole = 17;
        midlet.canvas.goToMenu((byte) 2);
        // -3 steps the value back and wraps: golfer index 0 goes to 2, the last golfer; -4 steps
        // forward from 2 back to 0.
        midlet.canvas.keyPressed(-3);
        assertEquals(2, menu.golferIndex);
        midlet.canvas.keyPressed(-4);
        assertEquals(0, menu.golferIndex);
        midlet.canvas.keyPressed(-2);
        midlet.canvas.keyPressed(-2);
        midlet.canvas.keyPressed(-3);
        // The hole range wraps from 0 to 3 the same way.
        assertEquals(3, menu.holeRange);
        midlet.canvas.keyPressed(-4);
        assertEquals(0, menu.holeRange);
        midlet.canvas.keyPressed(-2);
        // -4 on start hole 17 wraps to 0, shown to the player as hole 1.
        midlet.canvas.keyPressed(-4);
        assertEquals(0, menu.startHole);
        assertEquals("< 1 >", menu.items[7]);
        midlet.canvas.keyPressed(-7);
    }

    @Test
    public void hidingTheGamePausesItAndResumingCountsThePause() throws Exception {
        GolfMIDlet midlet = GameStartTest.start();
        midlet.hasSavedGame = false;
        open(midlet, 0);
        HoleScene scene = midlet.canvas.session;
        // A running timer, so the pause must be added to the round's paused total.
        scene.ballState.round.timerState = 1;
        long before = scene.ballState.round.pausedTotal;
        // hideNotify pauses the game; the sleep of 400 gives a pause of known minimum length.
        midlet.canvas.hideNotify();
        assertTrue(GolfCanvas.suspended);
        Thread.sleep(400);
        midlet.canvas.showNotify();
        // Waits up to 50 polls of 50 ms for the canvas to drop back to the menu after showNotify.
        for (int i = 0; i < 50 && midlet.canvas.screenState != 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, midlet.canvas.menuScreen.menuId);
        midlet.canvas.keyPressed(-6);
        assertEquals(1, midlet.canvas.screenState);
        // Resuming from pause menu 1 adds the hidden time, at least the 400 slept, to pausedTotal.
        assertTrue(scene.ballState.round.pausedTotal - before >= 400);
        midlet.canvas.goToMenu((byte) 0);
    }
}
