import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

/**
 * Tours: choosing one, playing a challenge round to its verdict, and the match opponent's card.
 */
public class TourTest {

    /** From the main menu: Tour, the tour shown first, its first round, play. */
    static HoleScene startFirstRound(GolfMIDlet midlet) {
        midlet.hasSavedGame = false;
        MenuScreen menu = midlet.canvas.menuScreen;
        menu.tourIndex = 0;
        midlet.canvas.goToMenu((byte) 0);
        midlet.canvas.keyPressed(-2);
        midlet.canvas.keyPressed(-2);
        midlet.canvas.keyPressed(-6);
        assertEquals(3, menu.menuId);
        midlet.canvas.keyPressed(-6);
        assertEquals(4, menu.menuId);
        midlet.canvas.keyPressed(-6);
        assertEquals(1, midlet.canvas.screenState);
        return midlet.canvas.session;
    }

    /** Plays out the three holes of the round with these scores, closing the card after each. */
    static void playChallenge(HoleScene scene, int[] scores) {
        for (int i = 0; i < 3; i++) {
            scene.ballState.strokes[scene.strokeNumber - 1] = scores[i];
            scene.overview.open(0);
            scene.overview.handleKey(-5);
        }
    }

    @Test
    public void aChallengeIsWonAtItsTargetAndLostAboveIt() throws Exception {
        GolfMIDlet midlet = GameStartTest.start();
        int wins = midlet.canvas.data.stats.values[1];
        HoleScene scene = startFirstRound(midlet);
        assertEquals(1, scene.playMode);
        assertEquals(1, scene.strokeNumber);
        assertEquals(12, midlet.canvas.data.tours.rounds[0][0].targetScore);
        playChallenge(scene, new int[] {4, 4, 4});
        assertEquals(0, midlet.canvas.screenState);
        assertEquals(5, midlet.canvas.menuScreen.menuId);
        assertEquals(wins + 1, midlet.canvas.data.stats.values[1]);

        // Holing the third hole saves nothing: no hole of the round is left to continue.
        scene = startFirstRound(midlet);
        for (int i = 0; i < 2; i++) {
            scene.overview.open(0);
            scene.overview.handleKey(-5);
        }
        scene.ballState.shot.x = scene.target.x << 12;
        scene.ballState.shot.z = scene.target.z << 12;
        assertTrue(scene.checkHoled());
        assertTrue(!midlet.hasSavedGame);

        scene = startFirstRound(midlet);
        playChallenge(scene, new int[] {4, 4, 5});
        assertEquals(6, midlet.canvas.menuScreen.menuId);
        assertEquals(wins + 1, midlet.canvas.data.stats.values[1]);
        midlet.canvas.goToMenu((byte) 0);
    }

    /** The opponent's score on hole 2 after a first hole of this score, over many rolls. */
    static boolean[] rollsAfter(HoleScene scene, int firstHole) throws Exception {
        Method prepareShot = HoleScene.class.getDeclaredMethod("prepareShot", new Class[] {int.class});
        prepareShot.setAccessible(true);
        int par = scene.midlet.canvas.data.courses.pars[scene.courseIndex][1];
        boolean[] seen = new boolean[3];
        for (int i = 0; i < 60; i++) {
            scene.strokeNumber = 2;
            scene.scorecard.strokes[0] = (byte) firstHole;
            prepareShot.invoke(scene, new Object[] {new Integer(0)});
            seen[scene.scorecard.strokes[1] - par + 1] = true;
        }
        return seen;
    }

    @Test
    public void theMatchOpponentRollsWithinItsMargins() throws Exception {
        GolfMIDlet midlet = GameStartTest.start();
        HoleScene scene = midlet.canvas.session;
        scene.startHole((byte) 1, (byte) 0, (byte) -1, (byte) 18, (byte) 0, (byte) 0, (byte) -1, 0, 3, 0);
        assertEquals("Club Champ", scene.scorecard.opponent);
        int par = midlet.canvas.data.courses.pars[0][0];
        // two under par or better: par or bogey; two over or worse: birdie or par; else any of three
        boolean[] ahead = rollsAfter(scene, par - 2);
        boolean[] behind = rollsAfter(scene, par + 2);
        boolean[] level = rollsAfter(scene, par);
        assertTrue(!ahead[0] && ahead[1] && ahead[2]);
        assertTrue(behind[0] && behind[1] && !behind[2]);
        assertTrue(level[0] && level[1] && level[2]);
        midlet.canvas.goToMenu((byte) 0);
    }

    @Test
    public void aTourOnAnInstalledCourseStartsAndItsMatchRollsThatCoursesPars() throws Exception {
        GolfMIDlet midlet = GameStartTest.start();
        MenuScreen menu = midlet.canvas.menuScreen;
        CourseTest.install(midlet, "Harbour Links", "harbour_links", "hbr");
        // The second tour plays Harbour Links: once installed, its course row is not greyed.
        menu.tourIndex = 1;
        midlet.canvas.goToMenu((byte) 3);
        assertTrue(!menu.disabled[3]);
        // The fourth tour plays it too, on row 3: the opponent's card takes Harbour Links' pars.
        HoleScene scene = midlet.canvas.session;
        scene.startHole((byte) 1, (byte) 0, (byte) -1, (byte) 18, (byte) 1, (byte) 0, (byte) -1, 3, 3, 0);
        assertEquals("Tour Pro", scene.scorecard.opponent);
        boolean[] level = rollsAfter(scene, midlet.canvas.data.courses.pars[1][0]);
        assertTrue(level[0] && level[1] && level[2]);
        midlet.canvas.goToMenu((byte) 0);
    }

    @Test
    public void hiddenToursAreSkipped() throws Exception {
        GolfMIDlet midlet = GameStartTest.start();
        MenuScreen menu = midlet.canvas.menuScreen;
        assertTrue(midlet.canvas.data.tours.hidden[3]);
        menu.tourIndex = 2;
        midlet.canvas.goToMenu((byte) 3);
        midlet.canvas.keyPressed(-4);
        assertEquals(0, menu.tourIndex);
        midlet.canvas.keyPressed(-3);
        assertEquals(2, menu.tourIndex);
        midlet.canvas.goToMenu((byte) 0);
    }
}
