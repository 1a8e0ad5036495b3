/*
 * Plays putts and holes out through the shared game, then checks score names, the scorecard, the
 * next hole and the stored round. quickRound starts a quick round from the setup menu; onGreen
 * puts the ball short of the cup and waits for the putter to arm; waitFor and waitForCard poll the
 * putter stage and the ball mode, since the game runs on its own thread. Putts are either played
 * with fire held and released or started directly with launch. Tests that leave a saved round
 * clear it and save the settings, since later tests run on the same MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Putting, holing out, the scorecard, the next hole, the end of a round and the saved round.
 */
public class PuttTest {

    /** From the main menu, quick play of holes range (0 hole 1 alone, 2 holes 1 to 9). */
    static HoleScene quickRound(GolfMIDlet midlet, int range) {
        // No saved round, so the main menu's second row opens the quick play setup and not the
        // overwrite prompt.
        midlet.hasSavedGame = false;
        midlet.canvas.goToMenu((byte) 0);
        midlet.canvas.keyPressed(-2);
        midlet.canvas.keyPressed(-6);
        // Setup values are written straight into the menu before select starts the round on the
        // first hole of course 0.
        midlet.canvas.menuScreen.holeRange = range;
        midlet.canvas.menuScreen.startHole = 0;
        midlet.canvas.menuScreen.courseIndex = 0;
        midlet.canvas.keyPressed(-6);
        assertEquals(1, midlet.canvas.screenState);
        return midlet.canvas.session;
    }

    /** Puts the ball on the green this far short of the cup and waits for the putter. */
    static void onGreen(HoleScene scene, int yards) throws Exception {
        // The ball sits at the target x, at ground height, short of the cup along z only.
        scene.ballState.shot.x = scene.target.x << 12;
        scene.ballState.shot.y = 0;
        // yards << 16 equals yards * 16 in model units at the << 12 scale, so 3 yards puts the
        // ball 48 units short before the shift.
        scene.ballState.shot.z = (scene.target.z << 12) - (yards << 16);
        // A pending shot makes the scene look at the ball; on the green it arms the putter at
        // stage 1 and sets ball mode 2.
        scene.pendingShot = 1;
        waitFor(scene, 1);
        assertEquals(2, scene.ballState.mode);
    }

    static void waitFor(HoleScene scene, int stage) throws Exception {
        // Polls up to 400 times 10 ms, about 4 seconds.
        for (int i = 0; i < 400 && scene.putter.stage != stage; i++) {
            Thread.sleep(10);
        }
        assertEquals(stage, scene.putter.stage);
    }

    static void waitForCard(HoleScene scene) throws Exception {
        // The card opens with ball mode 3 and an active overview; this waits up to about 6
        // seconds.
        for (int i = 0; i < 600 && scene.ballState.mode != 3; i++) {
            Thread.sleep(10);
        }
        assertTrue(scene.overview.active);
        assertEquals(3, scene.ballState.mode);
    }

    @Test
    public void aQuickHoleIsPuttedOutAndTheCardLeadsBackToTheMenu() throws Exception {
        GolfMIDlet midlet = GameStartTest.start();
        HoleScene scene = quickRound(midlet, 0);
        onGreen(scene, 1);
        // Fire held fills the meter; released early, the short putt drops.
        midlet.canvas.keyPressed(-5);
        // Fire is held until the meter reaches strength 4, then released for a short putt.
        while (scene.putter.strength < 4) {
            Thread.sleep(1);
        }
        midlet.canvas.keyReleased(-5);
        waitFor(scene, 4);
        assertTrue(scene.putter.holeOver);
        // the round's last hole leaves no round to continue
        assertFalse(midlet.hasSavedGame);
        // One stroke holed, so the message is Hole in one!
        assertEquals("Hole in one!", scene.putter.message);
        waitForCard(scene);
        assertEquals(1, scene.ballState.strokes[0]);
        assertEquals("Continue", scene.overview.label);
        midlet.canvas.keyPressed(-6);
        assertEquals(0, midlet.canvas.screenState);
        assertEquals(0, midlet.canvas.menuScreen.menuId);
        assertFalse(midlet.hasSavedGame);
    }

    @Test
    public void aFullPuttFromCloseByRunsPastAndOffTheGreenAMatchedOneDrops() throws Exception {
        GolfMIDlet midlet = GameStartTest.start();
        HoleScene scene = quickRound(midlet, 0);
        onGreen(scene, 3);
        // A full-strength putt from 3 yards does not drop and runs on along z.
        scene.putter.launch(100);
        waitFor(scene, 4);
        assertFalse(scene.putter.holeOver);
        // The distance past the cup along z, shifted by 32768 before toInt, must come to 27.
        assertEquals(27, NumberFormatter.toInt(scene.ballState.shot.z - (scene.target.z << 12) + 32768));
        // Off the green the next stroke is a full shot.
        for (int i = 0; i < 400 && scene.ballState.mode != 0; i++) {
            Thread.sleep(10);
        }
        assertEquals(0, scene.putter.stage);
        assertEquals(0, scene.ballState.mode);

        onGreen(scene, 3);
        scene.putter.launch(10);
        waitFor(scene, 4);
        assertTrue(scene.putter.holeOver);
        // The second putt from the green holes out on the hole's second stroke.
        assertEquals(2, scene.ballState.strokes[0]);
        assertEquals("Eagle!", scene.putter.message);
        waitForCard(scene);
        midlet.canvas.keyPressed(-6);
        assertEquals(0, midlet.canvas.screenState);
    }

    @Test
    public void twelveStrokesEndTheHoleAndItIsSaved() throws Exception {
        GolfMIDlet midlet = GameStartTest.start();
        HoleScene scene = quickRound(midlet, 2);
        onGreen(scene, 3);
        // Eleven strokes before the putt make this the twelfth, which ends the hole as picked up
        // whether or not the ball drops.
        scene.ballState.strokes[0] = 11;
        scene.putter.launch(5);
        waitFor(scene, 4);
        assertTrue(scene.putter.holeOver);
        assertEquals("Picked up", scene.putter.message);
        assertTrue(midlet.hasSavedGame);
        // Range 2 is a front-nine round, so finishing hole 1 saves the round with hole 2 next and
        // 12 as hole 1's score.
        assertEquals(2, midlet.savedStartHole);
        assertEquals(12, midlet.savedScores[0]);
        waitForCard(scene);
        midlet.canvas.keyPressed(-6);
        assertEquals(1, midlet.canvas.screenState);
        assertEquals(2, scene.strokeNumber);
        // The saved round is cleared and stored so later tests do not see it.
        midlet.hasSavedGame = false;
        midlet.saveSettings();
        midlet.canvas.goToMenu((byte) 0);
    }

    @Test
    public void aRetryAfterThePhoneHidTheCardSwingsAgain() throws Exception {
        GolfMIDlet midlet = GameStartTest.start();
        HoleScene scene = quickRound(midlet, 2);
        onGreen(scene, 3);
        scene.putter.launch(10);
        waitForCard(scene);
        // Hiding and showing the phone while the card is up leaves the pause menu, menu 1, on
        // screen.
        ShotTest.hideAndShow(midlet);
        assertEquals(1, midlet.canvas.menuScreen.menuId);
        // Retry, Yes: hole 2 tees up again, and a timed drive flies to its result
        midlet.canvas.keyPressed(-2);
        midlet.canvas.keyPressed(-6);
        midlet.canvas.keyPressed(-6);
        assertEquals(1, midlet.canvas.screenState);
        // Fire is pressed at most twice, until the shot input reaches state 1.
        for (int i = 0; i < 2 && scene.shotInput.state != 1; i++) {
            midlet.canvas.keyPressed(-5);
        }
        ShotTest.driveToResult(scene, 1000);
        midlet.hasSavedGame = false;
        midlet.saveSettings();
        midlet.canvas.goToMenu((byte) 0);
    }

    @Test
    public void aFrontNineGoesOnToHoleTwoAndContinuesFromTheSavedRound() throws Exception {
        GolfMIDlet midlet = GameStartTest.start();
        HoleScene scene = quickRound(midlet, 2);
        onGreen(scene, 3);
        scene.putter.launch(10);
        waitForCard(scene);
        // After holing out in a front-nine round the card points to hole 2.
        assertEquals(2, scene.strokeNumber);
        assertEquals("Next hole", scene.overview.label);
        midlet.canvas.keyPressed(-6);
        assertEquals(1, midlet.canvas.screenState);
        assertEquals(0, scene.ballState.mode);

        // Quit to the main menu mid-round; the saved round is read back as a new start reads it.
        midlet.canvas.keyPressed(-7);
        // The pause menu's row 6 is chosen directly to quit to the main menu.
        midlet.canvas.menuScreen.selected = 6;
        midlet.canvas.keyPressed(-6);
        assertEquals(0, midlet.canvas.menuScreen.menuId);
        // The fields are zeroed so only init reading the stored round can set them again.
        midlet.hasSavedGame = false;
        midlet.savedStartHole = 0;
        midlet.savedEndHole = 0;
        midlet.savedScores[0] = 0;
        midlet.init();
        assertTrue(midlet.hasSavedGame);
        assertEquals(2, midlet.savedStartHole);
        assertEquals(9, midlet.savedEndHole);
        assertEquals(1, midlet.savedScores[0]);

        // The scene is scrambled so Continue must restore hole, last hole and score from the saved
        // round.
        scene.strokeNumber = 5;
        scene.ballState.strokes[0] = 0;
        midlet.canvas.menuScreen.setMenu((byte) 0);
        assertEquals("Continue", midlet.canvas.menuScreen.items[0]);
        midlet.canvas.keyPressed(-6);
        assertEquals(1, midlet.canvas.screenState);
        assertEquals(2, scene.strokeNumber);
        assertEquals(9, scene.lastStroke);
        assertEquals(1, scene.ballState.strokes[0]);
        assertEquals(Ball.teeZ << 12, scene.ballState.shot.z);
        midlet.hasSavedGame = false;
        midlet.saveSettings();
        midlet.canvas.goToMenu((byte) 0);
    }

    @Test
    public void closingTheCardOfAFullRoundRecordsItOverParAndDropsTheSave() throws Exception {
        GolfMIDlet midlet = GameStartTest.start();
        HoleScene scene = quickRound(midlet, 1);
        int rounds = midlet.canvas.data.stats.values[2];
        midlet.hasSavedGame = true;
        for (int hole = 0; hole < 18; hole++) {
            // Each hole is scored at par except the fifth, index 4, which takes three more, so the
            // round is 3 over par.
            scene.ballState.strokes[hole] = midlet.canvas.data.courses.pars[0][hole] + (hole == 4 ? 3 : 0);
        }
        scene.strokeNumber = 18;
        // Closing the card of the eighteenth hole with select records the round and ends it.
        scene.overview.open(0);
        scene.overview.handleKey(-6);
        assertEquals(3, midlet.canvas.data.scoring.overPar);
        // The third stat counts finished rounds and must rise by one.
        assertEquals(rounds + 1, midlet.canvas.data.stats.values[2]);
        assertFalse(midlet.hasSavedGame);
        assertEquals(0, midlet.canvas.screenState);
        assertEquals(0, midlet.canvas.menuScreen.menuId);
    }

    @Test
    public void scoreNamesByStrokesOnAParFive() throws Exception {
        GolfMIDlet midlet = GameStartTest.start();
        HoleScene scene = midlet.canvas.session;
        scene.strokeNumber = 2;
        scene.courseIndex = 0;
        // Hole 2 of course 0 is a par 5.
        assertEquals(5, midlet.canvas.data.courses.pars[0][1]);
        // Strokes 1 to 8 and 12 map in order to the score names texts[1][0] to texts[1][8].
        int[] strokes = {1, 2, 3, 4, 5, 6, 7, 8, 12};
        for (int i = 0; i < strokes.length; i++) {
            scene.ballState.strokes[1] = strokes[i];
            assertEquals(midlet.texts[1][i], scene.scoreName());
        }
        scene.ballState.strokes[1] = 0;
    }

    @Test
    public void theCardAddsUpTheFrontAndBackNines() throws Exception {
        GolfMIDlet midlet = GameStartTest.start();
        HoleScene scene = midlet.canvas.session;
        scene.playMode = 0;
        scene.courseIndex = 0;
        // Three strokes on each front-nine hole total 27; six on each back-nine hole total 54.
        for (int hole = 0; hole < 18; hole++) {
            scene.ballState.strokes[hole] = hole < 9 ? 3 : 6;
        }
        scene.overview.open(1);
        scene.overview.handleKey(-7);
        final Hashtable drawn = new Hashtable();
        // A Graphics that keeps each string under the key "x,y" and ignores all other drawing, so
        // the test reads what was drawn where.
        Graphics g = new Graphics() {
            public void drawString(String s, int x, int y, int anchor) {
                drawn.put(x + "," + y, s);
            }
            public void setColor(int rgb) { }
            public void fillRect(int x, int y, int w, int h) { }
            public void setClip(int x, int y, int w, int h) { }
            public void setFont(Font font) { }
            public void drawImage(Image image, int x, int y, int anchor) { }
        };
        scene.overview.dirty = true;
        scene.overview.paint(g);
        // The front-nine total is drawn at 239,78 and the back-nine total at 240,139.
        assertEquals("27", drawn.get("239,78"));
        assertEquals("36", drawn.get("239,63"));
        assertEquals("54", drawn.get("240,139"));
        assertEquals("35", drawn.get("240,124"));
        // Strokes are cleared so the shared session starts clean for the next test.
        for (int hole = 0; hole < 18; hole++) {
            scene.ballState.strokes[hole] = 0;
        }
    }
}
