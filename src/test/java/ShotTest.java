import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Full shots on hole 1 of Pebble Beach: the swing, the flight, the landing and the result.
 */
public class ShotTest {
    GolfMIDlet midlet;

    /** Quick play of hole 1 alone with the Tour Pro, from the main menu to aiming, without wind. */
    HoleScene teeOff() throws Exception {
        midlet = GameStartTest.start();
        midlet.hasSavedGame = false;
        midlet.canvas.goToMenu((byte) 0);
        midlet.canvas.keyPressed(-2);
        midlet.canvas.keyPressed(-6);
        midlet.canvas.menuScreen.holeRange = 0;
        midlet.canvas.menuScreen.startHole = 0;
        midlet.canvas.menuScreen.courseIndex = 0;
        midlet.canvas.menuScreen.golferIndex = 0;
        midlet.canvas.keyPressed(-6);
        HoleScene scene = midlet.canvas.session;
        // The round's panel (-1), then the hole's tip when hints are on (0), then aiming.
        for (int i = 0; i < 2 && scene.shotInput.state != 1; i++) {
            midlet.canvas.keyPressed(-5);
        }
        assertEquals(1, scene.shotInput.state);
        scene.windStrength = 0;
        return scene;
    }

    static void waitForState(HoleScene scene, int state) throws Exception {
        for (int i = 0; i < 800 && scene.shotInput.state != state; i++) {
            Thread.sleep(10);
        }
        assertEquals(state, scene.shotInput.state);
    }

    /** A drive struck with this share of full power (per mille), as a swing held that long is, played to its result. */
    static void driveToResult(HoleScene scene, int perMille) throws Exception {
        scene.shotInput.accumulatedTime = -scene.ball.holdTime * perMille / 1000;
        scene.shotInput.setState(5);
        scene.shotInput.moveTimer.start(50);
        waitForState(scene, 7);
    }

    /** The phone hides the game and shows it again; waits until the game menu is up and the resume is taken. */
    static void hideAndShow(GolfMIDlet midlet) throws Exception {
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        for (int i = 0; i < 100 && (GolfCanvas.resumePending || midlet.canvas.screenState != 0); i++) {
            Thread.sleep(10);
        }
    }

    @After
    public void backToTheMenu() {
        midlet.canvas.session.ballMoving = false;
        midlet.canvas.goToMenu((byte) 0);
    }

    @Test
    public void aTimedDriveFliesTheDriversRangeAndTheNextShotTakesAClubForWhatIsLeft() throws Exception {
        HoleScene scene = teeOff();
        assertEquals(0, scene.ballState.shot.club);
        // Held as long as the golfer's hold time, released, then struck at once.
        midlet.canvas.keyPressed(-5);
        Thread.sleep(scene.ball.holdTime);
        midlet.canvas.keyReleased(-5);
        midlet.canvas.keyPressed(-5);
        assertEquals(5, scene.shotInput.state);
        assertTrue(scene.shotInput.power > 62000);
        waitForState(scene, 7);
        int yards = NumberFormatter.toInt(scene.lastDistance);
        assertTrue(yards + " yd", yards > 260 && yards < 310);
        assertEquals(1, scene.ballState.strokes[0]);
        assertTrue(scene.shotInput.message.length() > 0);
        waitForState(scene, 1);
        int left = NumberFormatter.toInt(scene.ballState.distance);
        BallState.Shot shot = scene.ballState.shot;
        int[] ranges = left > 100 ? Tables.longRanges : Tables.shortRanges;
        assertEquals(left > 100 ? 0 : 1, shot.clubGroup);
        assertTrue(ranges[shot.club] > left && ranges[shot.club + 1] <= left);
    }

    @Test
    public void halfPowerCarriesHalfAsFarOnTheSameHeading() throws Exception {
        HoleScene scene = teeOff();
        BallState.Shot shot = scene.ballState.shot;
        BallState.Flight flight = scene.ballState.flight;
        int[] carries = new int[4];
        for (int i = 0; i < 2; i++) {
            flight.launch(i == 0 ? 65536 : 32768, 0, 10);
            long now = 1000;
            while (flight.step(now)) {
                now += 25;
            }
            carries[2 * i] = (shot.landing.x << 12) - shot.prevX;
            carries[2 * i + 1] = (shot.landing.z << 12) - shot.prevZ;
            shot.x = shot.prevX;
            shot.y = shot.prevY;
            shot.z = shot.prevZ;
        }
        // Aimed 10 degrees right of the camera's line, full power carries the club's reach.
        int heading = NumberFormatter.radians(scene.camera.heading() + 10);
        int reach = flight.reach();
        assertEquals(NumberFormatter.mul(reach, NumberFormatter.sin(heading)), carries[0], 8192);
        assertEquals(NumberFormatter.mul(reach, NumberFormatter.cos(heading)), carries[1], 8192);
        assertEquals(carries[0] / 2, carries[2], 8192);
        assertEquals(carries[1] / 2, carries[3], 8192);
    }

    @Test
    public void aDriveIntoTheWaterCostsAStrokeAndComesBackToTheTee() throws Exception {
        HoleScene scene = teeOff();
        // The pond lies 231 yards out, 6 degrees left of the camera's line: 88.9 % carries there.
        scene.shotInput.aimOffset = -6;
        driveToResult(scene, 889);
        assertTrue(scene.sunk);
        assertEquals(Ball.teeX << 12, scene.ballState.shot.x);
        assertEquals(Ball.teeZ << 12, scene.ballState.shot.z);
        assertEquals(2, scene.ballState.strokes[0]);
        assertEquals(midlet.texts[5][18], scene.shotInput.message);
    }

    @Test
    public void aScrolledTipLeavesTheResultTextDrawn() throws Exception {
        HoleScene scene = teeOff();
        scene.shotInput.setState(0);
        midlet.canvas.keyPressed(-2);
        midlet.canvas.keyPressed(-2);
        midlet.canvas.keyPressed(-5);
        assertEquals(1, scene.shotInput.state);
        driveToResult(scene, 1000);
        final Vector drawn = new Vector();
        scene.shotInput.paint(new Graphics() {
            public void drawString(String text, int x, int y, int anchor) {
                drawn.addElement(text);
            }
        });
        assertTrue(drawn.toString(), drawn.contains(scene.formatDistance(scene.shotInput.shotDistance)));
        assertTrue(drawn.toString(), drawn.contains(scene.shotInput.message));
    }

    /** A drive played to its result, then the given pause; Resume must go on to the second shot. */
    void pauseTheResult(boolean phone) throws Exception {
        HoleScene scene = teeOff();
        driveToResult(scene, 1000);
        if (phone) {
            hideAndShow(midlet);
        } else {
            midlet.canvas.keyPressed(-7);
        }
        assertEquals(0, midlet.canvas.screenState);
        assertEquals(1, midlet.canvas.menuScreen.menuId);
        if (phone) {
            // hidden once more while the game menu shows, its Resume still goes back to the game
            hideAndShow(midlet);
        }
        midlet.canvas.keyPressed(-6);
        assertEquals(1, midlet.canvas.screenState);
        waitForState(scene, 1);
        assertEquals(1, scene.ballState.strokes[0]);
    }

    @Test
    public void theGameMenusResumeGoesOnFromAShotsResult() throws Exception {
        pauseTheResult(false);
    }

    @Test
    public void thePhonesPauseShowsTheGameMenuAndResumeGoesOn() throws Exception {
        pauseTheResult(true);
    }

    /** The result message after a shot from one surface to another, with these strokes taken. */
    String message(HoleScene scene, int percent, int from, int to, int strokes, int rest) throws Exception {
        scene.shotInput.power = percent * 65536 / 100;
        scene.lastProbe.surface = from;
        scene.terrainProbe.surface = to;
        scene.ballState.strokes[0] = strokes;
        scene.ballState.restDistance = rest;
        scene.shotInput.shotDistance = NumberFormatter.toFixed(rest);
        Method choose = ShotController.class.getDeclaredMethod("chooseResultMessage");
        choose.setAccessible(true);
        choose.invoke(scene.shotInput);
        return scene.shotInput.message;
    }

    @Test
    public void theLastMatchingResultMessageWins() throws Exception {
        HoleScene scene = teeOff();
        String[] texts = midlet.texts[5];
        assertEquals("", message(scene, 74, 7, 1, 1, 150));
        assertEquals(texts[4], message(scene, 100, 7, 1, 1, 150));
        assertEquals(texts[3], message(scene, 95, 1, 1, 3, 150));
        assertEquals(texts[6], message(scene, 95, 1, 1, 2, 150));
        // A bunker at exactly 60 yards matches neither of its branches.
        assertEquals(texts[3], message(scene, 95, 1, 4, 3, 60));
        assertEquals(texts[10], message(scene, 95, 1, 4, 3, 59));
        assertEquals(texts[9], message(scene, 80, 4, 1, 3, 10));
        assertEquals(texts[15], message(scene, 80, 1, 2, 2, 10));
        scene.ballState.flight.level = 9;
        assertEquals(texts[16], message(scene, 80, 1, 1, 1, 0));
        scene.ballState.flight.level = 0;
        scene.sunk = true;
        assertEquals(texts[18], message(scene, 100, 7, 1, 2, 150));
        assertEquals(texts[19], message(scene, 100, 7, 9, 2, 150));
        scene.sunk = false;
    }
}
