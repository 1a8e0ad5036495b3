/*
 * Loads holes through the shared HoleScene and checks what the loaded course model makes of the
 * ball. The course check installs Harbour Links from stubs/content, then compares each hole's
 * tee-to-target distance with the course table and reads the hole's tip text. The lie checks put
 * the ball on the centre of a cell with a chosen surface code and call checkLie, which sets the
 * lie and its percent, adds a penalty stroke and returns the ball, or steps it out of trees.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import TW2006.archive.Archive;
import TW2006.renderer.CourseModel;

/**
 * Holes load from their files through the scene, and the lie of a ball follows the surface under it.
 */
public class CourseTest {

    /** Loads a hole the way the scene does when it starts one. */
    static HoleScene load(GolfMIDlet midlet, int course, int hole) {
        // The scene is the canvas's single session, so each load overwrites the course, hole and
        // model left by earlier calls or tests.
        HoleScene scene = midlet.canvas.session;
        scene.courseIndex = (byte) course;
        scene.strokeNumber = (byte) hole;
        // The three static model steps and setupView run only when loadCourse reports success, and
        // in this order; on failure the scene is returned with whatever model it already held.
        if (scene.loadCourse()) {
            HoleScene.loadCourseModel();
            HoleScene.buildCourseModel();
            HoleScene.finishCourseModel();
            scene.setupView();
        }
        return scene;
    }

    /** Stores the files of stubs/content that start with one of the prefixes under the entry, as a download does. */
    static void install(GolfMIDlet midlet, String entry, String first, String prefix) throws Exception {
        // Either prefix matches, so one pass picks up the course file and its hole files together.
        for (File file : new File("stubs/content").listFiles()) {
            if (file.getName().startsWith(first) || file.getName().startsWith(prefix)) {
                Archive.install(entry, file.getName(), Files.readAllBytes(file.toPath()));
            }
        }
        // Without the reload, the course tables would not include the entry just stored.
        midlet.canvas.data.courses.reload();
    }

    @Test
    public void everyHoleIsAsLongAsTheCourseTableSays() throws Exception {
        GolfMIDlet midlet = GameStartTest.start();
        install(midlet, "Harbour Links", "harbour_links", "hbr");
        for (int course = 0; course < 2; course++) {
            for (int hole = 1; hole <= 18; hole++) {
                HoleScene scene = load(midlet, course, hole);
                // Tee and target are shifted left by 12 to match the fixed-point scale of shot
                // positions before the distance is measured and turned back into a whole number of
                // yards.
                int yards = NumberFormatter.toInt(NumberFormatter.distance(Ball.teeX << 12, Ball.teeZ << 12, scene.target.x << 12, scene.target.z << 12));
                assertEquals(course + "/" + hole, midlet.canvas.data.courses.distances[course][hole - 1], yards);
                assertTrue(HoleScene.courseData.tip.startsWith("Hole " + hole + ","));
            }
        }
    }

    /** Puts the ball on the middle of the first cell of this surface and checks its lie. */
    static HoleScene lieOn(GolfMIDlet midlet, int hole, int surface) {
        HoleScene scene = load(midlet, 0, hole);
        // courseData is static, so it is the model of the hole just loaded.
        CourseModel model = HoleScene.courseData;
        int cell = 0;
        // Precondition: the hole must hold a cell with this surface code; the search has no bound
        // and takes the first match in row-major order.
        while (model.surfaces[cell] != surface) {
            cell++;
        }
        // One stroke already played, so a penalty shows as a count of 2.
        scene.ballState.strokes[hole - 1] = 1;
        // The previous position is the tee, so a ball sent back lands on the tee.
        scene.ballState.shot.prevX = Ball.teeX << 12;
        scene.ballState.shot.prevZ = Ball.teeZ << 12;
        // Column is cell % columns and row is cell / columns; with 10 columns, cell 23 is column
        // 3, row 2, so x = originX + 3 * cellSize + cellSize / 2, the centre of that cell.
        scene.ballState.shot.x = (model.originX + (cell % model.columns) * model.cellSize + model.cellSize / 2) << 12;
        scene.ballState.shot.z = (model.originZ + (cell / model.columns) * model.cellSize + model.cellSize / 2) << 12;
        scene.checkLie();
        return scene;
    }

    @Test
    public void theLieFollowsTheSurface() throws Exception {
        GolfMIDlet midlet = GameStartTest.start();
        // Each row holds a surface code, the lie it must give, and the lowest and highest lie
        // percent allowed; codes 9 and 6 must give the same lie as 3 and 4.
        int[][] lies = {{1, 1, 80, 94}, {2, 2, 100, 100}, {3, 3, 60, 84}, {9, 3, 60, 84}, {4, 4, 40, 69}, {6, 4, 40, 69}, {7, 7, 100, 100}};
        for (int i = 0; i < lies.length; i++) {
            HoleScene scene = lieOn(midlet, 1, lies[i][0]);
            assertEquals(lies[i][1], scene.ballState.lie);
            assertTrue(scene.ballState.liePercent >= lies[i][2] && scene.ballState.liePercent <= lies[i][3]);
            // No surface in the table costs a stroke, so the count stays at the 1 set by lieOn.
            assertEquals(1, scene.ballState.strokes[0]);
        }
    }

    @Test
    public void waterAndOutOfBoundsCostAStrokeAndReturnTheBall() throws Exception {
        GolfMIDlet midlet = GameStartTest.start();
        // Stepping by 5 tries only surface codes 0 and 5.
        for (int surface = 0; surface <= 5; surface += 5) {
            HoleScene scene = lieOn(midlet, 1, surface);
            assertTrue(scene.sunk);
            assertEquals(2, scene.ballState.strokes[0]);
            assertEquals(Ball.teeX << 12, scene.ballState.shot.x);
            assertEquals(Ball.teeZ << 12, scene.ballState.shot.z);
        }
    }

    @Test
    public void theBallStepsBackOutOfTheTrees() throws Exception {
        GolfMIDlet midlet = GameStartTest.start();
        // Surface code 8 on hole 3; the stroke count for that hole is strokes[2].
        HoleScene scene = lieOn(midlet, 3, 8);
        assertTrue(scene.bounced);
        assertEquals(2, scene.ballState.strokes[2]);
        // After the step back, the probe must sit on a surface other than trees, and z must not be
        // below the previous z.
        assertTrue(scene.terrainProbe.surface != 8);
        assertTrue(scene.ballState.shot.z >= scene.ballState.shot.prevZ);
    }
}
