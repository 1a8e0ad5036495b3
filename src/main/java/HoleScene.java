/*
 * Runs one hole of a golf round: it loads the hole's course model, places the ball, sets up each
 * shot, draws the frame for the current shot mode and routes keys. A hole starts in startHole or
 * nextHole, which run loadCourse, then the three model steps in fixed order, then setupView,
 * placeBall and prepareShot. After that, paint runs every frame. checkLie, checkHoled, settleBall
 * and measureShot are package-visible hooks that read and move the shared ballState.shot position.
 * ballState.mode picks the path through paint and the key handlers: 0 is a full shot, 1 the top or
 * flight view, 2 a putt and 3 the overview panel. The course model is static and cached across
 * holes by hole number and course index.
 */
import TW2006.archive.Archive;
import TW2006.renderer.CourseModel;
import TW2006.renderer.ProjectedPoint;
import TW2006.renderer.Rasterizer;
import TW2006.renderer.Renderer;
import TW2006.renderer.TerrainSample;
import TW2006.renderer.Vector3;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class HoleScene {

    /**
     * Value 1 selects the tour-round logic in nextHole, startHole, placeBall, rollWind and the
     * opponent roll in prepareShot; value 0 makes startHole arm the shot with a delay of -1.
     */
    byte playMode = 0;
    GolfMIDlet midlet;
    int screenWidth, screenHeight;
    public static long elapsedMillis = 0;
    public static boolean active = false;
    Hud hud;
    Ball ball;
    Camera camera;
    Putter putter;
    ShotController shotInput;
    ScorePanel overview;
    /**
     * Set when the 3D frame must be rendered again; each paint branch clears it after drawing the
     * frame.
     */
    boolean redraw = true;
    /**
     * Asks paint to draw the shot or putt overlay on the next frame even when its controller
     * reports nothing new.
     */
    boolean overlayDirty = true;
    int windDirection;
    int windStrength;
    /**
     * Despite its name, this is used as the 1-based hole number: it indexes strokes, pars and tips
     * as strokeNumber - 1, and it is kept between 1 and 18.
     */
    byte strokeNumber = 0;
    /**
     * Hole number and course index of the loaded courseData; loadCourse skips loading while both
     * still match.
     */
    byte cachedStroke = -1;
    byte cachedCourse = -1;
    int lastDistance;
    Vector3 target;
    Vector3 cup;
    /**
     * Terrain sample at the ball; checkLie copies it into lastProbe before taking a new one, so
     * the two hold the current and previous lie.
     */
    TerrainSample terrainProbe = new TerrainSample();
    TerrainSample lastProbe = new TerrainSample();
    boolean bounced = false;
    boolean sunk = false;
    /**
     * When false, the next prepareShot skips its own checkLie, because settleBall has already
     * checked the lie at the rest point, and it sets the flag true again.
     */
    boolean needsRecalc = true;
    int heading = 0;

    /**
     * Which of the four relative positions of ball and aim point the last placeChaseCamera call
     * found, from 1 to 4.
     */
    int quadrant = 1;
    Image groundImage;
    /**
     * Static, so one loaded hole model is shared by every scene and survives between holes until
     * loadCourse drops it.
     */
    static CourseModel courseData = null;
    /**
     * A shot delay queued for the next paint, which calls prepareShot with it and resets it to -1.
     */
    int pendingShot = -1;
    int rollCount;
    /**
     * Side panel rectangle in screen pixels, set from percentages of the screen size in setupView.
     */
    int panelX = 0;
    int panelY = 0;
    int panelWidth = 0;
    int panelHeight = 0;
    /**
     * Position within a tour round's hole list; it indexes startHoles, startX, startZ and
     * presetStrokes.
     */
    int strokeIndex = 0;

    BallState ballState;
    Scorecard scorecard;
    /**
     * Screen position of the pin, projected by the putt and chase cameras in putt mode.
     */
    int labelX = 0;
    int labelY = 0;
    boolean retry = false;
    /**
     * When set, checkHoled first moves the ball onto the pin, so the distance becomes zero and the
     * hole counts as finished.
     */
    boolean snapToTarget = false;
    boolean metricUnits = true;
    boolean showHints = true;
    /**
     * Set by checkHoled when a far ball should count as holed on the next call; see checkHoled.
     */
    boolean overLimit = false;
    boolean holeFinished = false;
    boolean trailEnabled = true;
    byte courseIndex;
    byte startType;
    byte startVariant;
    byte startStroke;
    byte lastStroke;
    byte startTile;
    byte startPower;
    /**
     * Row and column into the tour rounds table; rows also index the tour's course and golfer ids.
     */
    int holeRow, holeCol;
    /**
     * When true, checkHoled reports the hole finished whatever the distance.
     */
    boolean landed = false;
    /** True from launch until the ball rests; a pause asked for meanwhile waits for it. */
    boolean ballMoving = false;
    boolean pauseRequested = false;
    /**
     * Restarted for 20000 ms at each hole start; paint skips drawing once it and both controllers'
     * timers have stopped.
     */
    IdleTimer idleTimer = new IdleTimer();

    /**
     * The helpers are built in this order because Putter and ShotController take the ball and
     * camera, which must exist first. Hole, course, golfer and display options are then copied
     * from the midlet's current selection.
     */
    public HoleScene(GolfMIDlet midlet, int screenWidth, int screenHeight) {
        this.midlet = midlet;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        groundImage = GolfMIDlet.loadImage("ball2.png");
        ball = new Ball(this);
        hud = new Hud(this);
        ballState = new BallState(this);
        scorecard = new Scorecard();
        camera = new Camera(this);
        putter = new Putter(this, ball, camera);
        shotInput = new ShotController(this, ball, camera);
        overview = new ScorePanel(this);
        strokeNumber = midlet.startHole;
        courseIndex = midlet.selectedCourse;
        startTile = midlet.startTile;
        startPower = midlet.startPower;
        metricUnits = midlet.metricUnits;
        showHints = midlet.showHints;
        trailEnabled = midlet.trailEnabled;
    }

    /**
     * Moves on from a finished hole. It either loads and starts the next one, or ends the round
     * and opens a result menu. Scores are kept in ballState.strokes for the player and
     * scorecard.strokes for the opponent.
     */
    final void nextHole() {
        midlet.canvas.showLoading(midlet.texts[0][0], 1);
        holeFinished = false;
        overLimit = false;
        ballState.reset();
        switch (playMode) {
            case 1: {
                int playerTotal = 0;
                int parTotal = 0;

                // A first start hole of -1 marks a full 18-hole tour round that walks through the
                // holes in order.
                if (midlet.canvas.data.tours.rounds[holeRow][holeCol].startHoles[0] == -1) {
                    strokeNumber++;

                    // Going past hole 18 ends the round: the counter is held at 18 and the two
                    // 18-hole totals are compared. Winning bumps stats value 1, saves the stats
                    // and opens menu 5; otherwise menu 6 opens.
                    if (strokeNumber == 19) {
                        strokeNumber = 18;
                        holeFinished = true;

                        for (int hole = 0; hole < 18; hole++) {
                            playerTotal += ballState.strokes[hole];
                            parTotal += scorecard.strokes[hole];
                        }

                        if (playerTotal < parTotal) {
                            midlet.canvas.data.stats.values[1]++;
                            midlet.canvas.data.stats.save();
                            midlet.canvas.goToMenu((byte) 5);
                        } else {
                            midlet.canvas.goToMenu((byte) 6);
                        }
                    }
                } else {
                    // Otherwise the round is a short list of up to three holes. A first entry of
                    // -2 means the last holes of the course, 16 + index, so index 1 gives hole 17
                    // and index 2 gives hole 18. Any other first entry means the holes are read
                    // from the list.
                    if (++strokeIndex < 3) {
                        if (midlet.canvas.data.tours.rounds[holeRow][holeCol].startHoles[0] == -2) {
                            strokeNumber = (byte) (16 + strokeIndex);
                        } else {
                            strokeNumber = midlet.canvas.data.tours.rounds[holeRow][holeCol].startHoles[strokeIndex];
                        }
                    } else {
                        // After the third hole, the player's total over all 18 slots is checked
                        // against the round's target score. Meeting or beating the target counts
                        // as a win.
                        for (int hole = 0; hole < 18; hole++) {
                            playerTotal += ballState.strokes[hole];
                        }

                        if (playerTotal <= midlet.canvas.data.tours.rounds[holeRow][holeCol].targetScore) {
                            midlet.canvas.data.stats.values[1]++;
                            midlet.canvas.data.stats.save();
                            midlet.canvas.goToMenu((byte) 5);
                        } else {
                            midlet.canvas.goToMenu((byte) 6);
                        }

                        holeFinished = true;
                    }
                }
                break;
            }
            // Other modes simply advance through the 18 holes and return to menu 0 after the last
            // one.
            default:
                strokeNumber++;

                if (strokeNumber == 19) {
                    holeFinished = true;
                    strokeNumber = 18;
                    midlet.canvas.goToMenu((byte) 0);
                }
                break;
        }
        // The model steps run only when loadCourse really loaded new data; placing the ball and
        // arming the shot happen on every new hole.
        if (!holeFinished) {
            if (loadCourse()) {
                loadCourseModel();
                buildCourseModel();
                finishCourseModel();
                setupView();
            }
            placeBall();
            needsRecalc = true;
            prepareShot(0);
        }
        midlet.canvas.refresh();
    }

    /**
     * Starts play at a chosen hole. It resets the controllers, records the start parameters, loads
     * the course, and then sets the scores and ball position according to the retry flag and the
     * retry prompt. Tour rounds can reload course info, set the opponent's name or preload a
     * stroke count.
     */
    final void startHole(byte playMode, byte shotType, byte startStroke, byte lastStroke, byte courseIdx,
            byte tile, byte startPower, int holeRow, int holeCol, int strokeIndex) {
        midlet.canvas.showLoading(midlet.texts[0][0], 2);
        GolfMIDlet.cleanup();
        shotInput.stopTimers();
        putter.reset();
        putter.setMode((byte) 0);
        overLimit = false;

        this.holeRow = holeRow;
        this.holeCol = holeCol;
        this.strokeIndex = strokeIndex;
        holeFinished = false;
        overview.active = false;

        // View mode 1 is not stored, so savedViewMode keeps the last view that was not mode 1.
        if (ballState.viewMode != 1) {
            ballState.savedViewMode = ballState.viewMode;
        }

        ball.setup(tile, startPower);
        startType = playMode;
        startVariant = shotType;
        this.startStroke = startStroke;
        this.lastStroke = lastStroke;
        startTile = tile;
        this.startPower = startPower;
        this.playMode = playMode;
        ballState.mode = shotType;
        ballState.player = midlet.canvas.data.golfers.names[tile];
        strokeNumber = startStroke;
        courseIndex = courseIdx;

        // The same codes that nextHole reads from startHoles: -1 starts at hole 1 and -2 at hole
        // 16. With -2, index 1 then gives hole 17 in nextHole.
        if (strokeNumber == -1) {
            strokeNumber = 1;
        }

        if (strokeNumber == -2) {
            strokeNumber = 16;
        }

        if (loadCourse()) {
            loadCourseModel();
            buildCourseModel();
            finishCourseModel();
            setupView();
        }

        // A fresh start clears both 18-hole score lines and puts the ball on the tee. A retry
        // keeps them, unless one of the checks below clears the current hole.
        if (!retry) {
            for (int hole = 0; hole < 18; hole++) {
                ballState.strokes[hole] = 0;
                scorecard.strokes[hole] = 0;
            }
            placeBall();
        }

        // On a retry of a round whose last hole was 18 and which has a first-hole score, the
        // stored start hole goes back to 1. Tour rounds do this only in column 3.
        if (retry && lastStroke == 18 && ballState.strokes[0] != 0 && (playMode != 1 || holeCol == 3)) {
            this.startStroke = 1;
        }

        // When the menu asked to retry the hole, only this hole's scores are wiped and the ball
        // goes back to the start spot.
        if (retry && midlet.canvas.menuScreen.retryPrompt) {
            ballState.strokes[strokeNumber - 1] = 0;
            scorecard.strokes[strokeNumber - 1] = 0;
            placeBall();
        }

        if (ballState.strokes[strokeNumber - 1] == 0) {
            placeBall();
        }

        // In a full tour round, course info is reloaded from the round's course archive. One
        // course name picks between two archive files depending on whether full assets are
        // present. The opponent's name comes from the tour's golfer list.
        if (playMode == 1 && midlet.canvas.data.tours.rounds[holeRow][holeCol].startHoles[0] == -1) {
            if (midlet.canvas.data.courses.names[midlet.canvas.data.tours.courseIds[holeRow]].compareTo("Pebble Beach") == 0) {
                if (GolfMIDlet.fullAssets) {
                    Renderer.loadCourseInfo(GolfMIDlet.resourcePath("peb.crs"));
                } else {
                    Renderer.loadCourseInfo(GolfMIDlet.resourcePath("peb2.crs"));
                }
            } else {
                Renderer.loadCourseInfo(GolfMIDlet.resourcePath(new StringBuffer().append(midlet.canvas.data.courses.names[midlet.canvas.data.tours.courseIds[holeRow]]).append(".crs").toString()));
            }

            scorecard.opponent = midlet.canvas.data.golfers.names[midlet.canvas.data.tours.golferIds[holeRow]];
        } else {
            // In short tour rounds whose column mode is 2, the hole starts with a preset stroke
            // count taken from the table by column and index. This happens on a fresh start or a
            // retry of an unplayed hole.
            if (playMode == 1 && Renderer.holeModes[holeCol] == 2 && (!retry || ballState.strokes[strokeNumber - 1] == 0)) {
                if (midlet.canvas.data.courses.names[midlet.canvas.data.tours.courseIds[holeRow]].compareTo("Pebble Beach") == 0) {
                    if (GolfMIDlet.fullAssets) {
                        Renderer.loadCourseInfo(GolfMIDlet.resourcePath("peb.crs"));
                    } else {
                        Renderer.loadCourseInfo(GolfMIDlet.resourcePath("peb2.crs"));
                    }
                } else {
                    Renderer.loadCourseInfo(GolfMIDlet.resourcePath(new StringBuffer().append(midlet.canvas.data.courses.names[midlet.canvas.data.tours.courseIds[holeRow]]).append(".crs").toString()));
                }

                ballState.strokes[strokeNumber - 1] = Renderer.presetStrokes[holeCol][strokeIndex];
            }
        }

        needsRecalc = true;

        // Free play passes a delay of -1 to the shot input, while tour play passes 0; the meaning
        // of the value belongs to ShotController.begin.
        if (playMode == 0) {
            prepareShot(-1);
        } else {
            prepareShot(0);
        }

        retry = false;
        idleTimer.reset();
        idleTimer.start(20000L);
        midlet.canvas.refresh();
    }

    /**
     * On an unplayed hole the ball is put at the tee, and a tour round can override that with its
     * own start point. Tee coordinates are shifted left 12 bits into the fixed-point form used for
     * shot positions, so a tee x of 5 becomes 20480.
     */
    private void placeBall() {
        if (ballState.strokes[strokeNumber - 1] == 0) {
            ballState.shot.x = Ball.teeX << 12;
            ballState.shot.y = Ball.teeY << 12;
            ballState.shot.z = Ball.teeZ << 12;
        }

        // Tour rounds with their own start points use the point at strokeIndex. The ball's height
        // is sampled from the terrain at that spot, so the ball sits on the ground.
        if (playMode == 1 && midlet.canvas.data.tours.rounds[holeRow][holeCol].startX[0] != -1) {
            TerrainSample probe = new TerrainSample();
            ballState.shot.x = NumberFormatter.toFixed(midlet.canvas.data.tours.rounds[holeRow][holeCol].startX[strokeIndex]);
            ballState.shot.z = NumberFormatter.toFixed(midlet.canvas.data.tours.rounds[holeRow][holeCol].startZ[strokeIndex]);
            probe.x = Renderer.toModel(ballState.shot.x);
            probe.z = Renderer.toModel(ballState.shot.z);
            Renderer.sample(courseData, probe);
            ballState.shot.y = probe.height << 12;
        }

        // Distance to the pin is worked out from x and z only; height is ignored.
        ballState.distance = NumberFormatter.distance(ballState.shot.x, ballState.shot.z, target.x << 12, target.z << 12);
    }

    /**
     * Gets the ball ready for its next stroke. It picks the shot or putt mode from the lie,
     * chooses a club, fills the HUD, arms the controller and, in a full tour round, rolls the
     * opponent's score for this hole. Everything is then marked for redraw.
     */
    private void prepareShot(int delay) {
        rollCount = 0;
        landed = false;

        if (needsRecalc) {
            checkLie();
        } else {
            needsRecalc = true;
        }

        // Only surface 2 makes the stroke a putt; every other surface uses the full shot mode.
        switch (terrainProbe.surface) {
            case 2:
                ballState.mode = 2;
                break;
            default:
                ballState.mode = 0;
                break;
        }

        ballState.distance = NumberFormatter.distance(ballState.shot.x, ballState.shot.z, target.x << 12, target.z << 12);
        chooseClub();
        hud.setPlayer(ballState.player);
        hud.setClub(ballState.shot.club);
        hud.setWind(windStrength, windDirection);
        hud.setDistance(ballState.distance);
        hud.setHole(strokeNumber, midlet.canvas.data.courses.pars[courseIndex][strokeNumber - 1]);
        // The HUD shows the next stroke, one more than the strokes already taken on this hole.
        hud.setStroke(ballState.strokes[strokeNumber - 1] + 1);
        hud.setLie(ballState.liePercent, ballState.lie);
        ball.reset();
        ballState.shot.resetFlight();

        switch (ballState.mode) {
            case 0: {
                shotInput.begin(delay);

                // The scene is rendered once from the model's viewpoint raised to scale(100), and
                // the real height is put back afterwards, so the model's viewpoint is left as it
                // was.
                int saved = courseData.viewPoint.y;
                courseData.viewPoint.y = Renderer.scale(100);
                Renderer.renderFrom(courseData, courseData.viewPoint, true, 2);
                courseData.viewPoint.y = saved;
                break;
            }
            case 2: {
                // A putter already at stage 9 restarts at stage 1 instead of being started afresh;
                // case 2 then falls into the default break.
                if (putter.stage != 9) {
                    putter.start();
                } else {
                    putter.stage = 1;
                }
            }
            default:
                break;
        }
        // In a match, the opponent's score for this hole is rolled against how far ahead or behind par they are
        if (!retry && playMode == 1 && midlet.canvas.data.tours.rounds[holeRow][holeCol].startHoles[0] == -1) {
            int sumStrokes = 0;
            int sumPar = 0;
            // Both margins come from slot 3 of the renderer's margin tables.
            byte lowThreshold = Renderer.lowMargins[3];
            byte highThreshold = Renderer.highMargins[3];

            // Sums the opponent's scores and the pars of the holes played before this one, so the
            // difference is how far over par the opponent stands.
            for (int hole = 0; hole < strokeNumber - 1; hole++) {
                sumStrokes += scorecard.strokes[hole];
                sumPar += midlet.canvas.data.courses.pars[courseIndex][hole];
            }

            int diff;
            int strokes;

            // Far under par (at or below the low margin), the roll is shifted up by one, making a
            // higher score. Far over par, it is not shifted. In between, random(3) is used.
            if ((diff = sumStrokes - sumPar) <= lowThreshold) {
                strokes = NumberFormatter.random(2) + 1;
            } else if (diff >= highThreshold) {
                strokes = NumberFormatter.random(2);
            } else {
                strokes = NumberFormatter.random(3);
            }

            // The stored score is roll + par - 1: a roll of 1 on a par 4 stores 4, and a roll of 0
            // stores 3.
            scorecard.strokes[strokeNumber - 1] = (byte) (strokes + midlet.canvas.data.courses.pars[courseIndex][strokeNumber - 1] - 1);
        }

        midlet.canvas.data.ranking.update();
        overlayDirty = true;
        redraw = true;
        midlet.dirty = true;
        midlet.requestRepaint();
    }

    /**
     * Returns false and keeps the current model when it already holds this hole of this course.
     * Otherwise it drops the model, reads the file prefix, builds the hole model and its tip text,
     * updates the cache keys and returns true. The caller must then run the load, build and finish
     * steps.
     */
    protected final boolean loadCourse() {
        if (courseData != null && strokeNumber == cachedStroke && courseIndex == cachedCourse) {
            return false;
        } else {
            // The old model is released and a collection requested before the new one is made, so
            // the two are never held at once.
            courseData = null;
            System.gc();

            String prefix = "";
            String courseName;

            // Course 0 uses a fixed short archive name; all other courses use their name from the
            // course list.
            switch (courseIndex) {
                case 0:
                    courseName = "peb";
                    break;
                default:
                    courseName = midlet.canvas.data.courses.names[courseIndex];
                    break;
            }

            // Nothing is loaded when the archive for this course has zero size.
            if (Archive.size(GolfMIDlet.resourcePath(new StringBuffer().append(courseName).append(".crs").toString())) != 0) {
                // The first three bytes of the course archive hold the prefix of the hole files
                try {
                    InputStream stream = Archive.open(GolfMIDlet.resourcePath(new StringBuffer().append(courseName).append(".crs").toString()));
                    byte[] header = new byte[3];
                    Archive.read(stream, 0, header, 0, 3);
                    prefix = new String(header);
                    stream.close();
                    Renderer.loadCourseInfo(GolfMIDlet.resourcePath(new StringBuffer().append(courseName).append(".crs").toString()));
                } catch (Exception ex) {
                }

                try {
                    // Hole files are named prefix + two-digit hole + ".bin": hole 7 gives prefix +
                    // "07.bin". The tip file adds "-tip" before the number and "_" + language code
                    // after it.
                    String fileName = new StringBuffer().append(prefix).append(strokeNumber < 10 ? "0" : "").append(strokeNumber).append(".bin").toString();
                    courseData = new CourseModel(fileName, true, true);
                    // The tip is read byte by byte into a 1000-byte buffer. A failed read stops
                    // early, but what was read so far stays in the buffer.
                    byte[] bytes = new byte[1000];
                    InputStream resourceAsStream = Archive.open(new StringBuffer().append(prefix).append("-tip").append(strokeNumber < 10 ? "0" : "").append(strokeNumber).append("_").append(GolfMIDlet.languageCodes[GolfMIDlet.language]).append(".bin").toString());
                    int count = 0;

                    try {
                        int read;
                        while ((read = resourceAsStream.read()) != -1) {
                            bytes[count] = (byte) read;
                            count++;
                        }
                        resourceAsStream.close();
                    } catch (Exception ex) {
                    }

                    // readUTF expects a two-byte length followed by the text. If it fails, the tip
                    // keeps whatever value the model gave it.
                    ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
                    DataInputStream dataStream = new DataInputStream(stream);

                    try {
                        courseData.tip = dataStream.readUTF();
                    } catch (Exception ex) {
                    }
                } catch (Exception ex) {
                }
            }

            // The keys are updated even when the archive was empty, so the same hole is not tried
            // again.
            cachedStroke = strokeNumber;
            cachedCourse = courseIndex;
            return true;
        }
    }

    /**
     * Must run after loadCourse returned true, followed by buildCourseModel and then
     * finishCourseModel, the order used by both hole starts.
     */
    protected static void loadCourseModel() {
        courseData.load();
    }

    protected static void buildCourseModel() {
        courseData.build();
    }

    protected static void finishCourseModel() {
        courseData.finish();
    }

    /**
     * Places the side panel from 72% of the width, across 28% of it, and from 11% to 89% of the
     * height. A 240x320 screen gives x 172, y 35, width 67 and height 249. Camera 1 is then set to
     * look straight down, the tee is set, the pin and view point are copied into their own
     * vectors, and new wind is rolled.
     */
    protected final void setupView() {
        panelX = screenWidth * 72 / 100;
        panelY = screenHeight * 11 / 100;
        panelWidth = screenWidth * 28 / 100;
        panelHeight = screenHeight * 78 / 100;
        Renderer.setViewport(courseData, panelX, panelY, panelWidth, panelHeight);
        Renderer.render((byte) 3, courseData, 0);
        Renderer.setCameraMode((byte) 2, 8);
        Renderer.setCameraRange((byte) 1, 4000);
        Renderer.setCameraAngles((byte) 1, 90, 90);
        Renderer.setCameraMode((byte) 1, 8);
        Ball.setTee(courseData);
        target = new Vector3();
        target.set(courseData.holePosition);
        cup = new Vector3();
        cup.set(courseData.viewPoint);
        rollWind();
    }

    /**
     * Wind direction and strength are rolled with NumberFormatter.random. Rounds of the last holes
     * (first start hole -2) use random(5) + 10, so their wind is at least 10 if the roll is not
     * negative. Others use random(8) + 1.
     */
    private void rollWind() {
        windDirection = NumberFormatter.random(31);

        if (playMode == 1 && midlet.canvas.data.tours.rounds[holeRow][holeCol].startHoles[0] == -2) {
            windStrength = NumberFormatter.random(5) + 10;
        } else {
            windStrength = NumberFormatter.random(8) + 1;
        }
    }

    /**
     * Putts always get club 12 in group 0. Beyond 100 units the long table is used, from club 12
     * down; otherwise the short table, from club 10 down. On surface 4, clubs 11 and 9 are fixed
     * instead.
     */
    private void chooseClub() {
        if (ballState.mode == 2) {
            ballState.shot.clubGroup = 0;
            ballState.shot.club = 12;
        } else {
            byte club;

            if (NumberFormatter.toInt(ballState.distance) > 100) {
                ballState.shot.clubGroup = 0;

                if (terrainProbe.surface == 4) {
                    club = 11;
                } else {
                    // Steps down while the distance is at least the club's range. It stops at the
                    // first club whose range is above the distance, or at club 0.
                    for (club = 12; club > 0 && NumberFormatter.toInt(ballState.distance) >= Tables.longRanges[club]; club--) {
                    }
                }
            } else {
                ballState.shot.clubGroup = 1;
                if (terrainProbe.surface == 4) {
                    club = 9;
                } else {
                    for (club = 10; club > 0 && NumberFormatter.toInt(ballState.distance) >= Tables.shortRanges[club]; club--) {
                    }
                }
            }
            ballState.shot.club = club;
        }
    }

    /**
     * Samples the terrain under the ball and sets the lie and lie percentage from the surface.
     * Surfaces 0 and 5 send the ball back to its previous spot. Surface 8 moves it back along the
     * shot line. Both cost a penalty stroke.
     */
    final void checkLie() {
        bounced = false;
        sunk = false;

        lastProbe.surface = terrainProbe.surface;
        lastProbe.height = terrainProbe.height;
        terrainProbe.x = Renderer.toModel(ballState.shot.x);
        terrainProbe.z = Renderer.toModel(ballState.shot.z);

        Renderer.sample(courseData, terrainProbe);

        // A stored height of zero is taken as no earlier sample, so the first check copies the new
        // height in.
        if (lastProbe.height == 0) {
            lastProbe.height = terrainProbe.height;
        }

        switch (terrainProbe.surface) {
            // The ball returns to where the shot started, one stroke is added and sunk is set for
            // the caller.
            case 0:
            case 5:
                ballState.shot.x = ballState.shot.prevX;
                ballState.shot.y = ballState.shot.prevY;
                ballState.shot.z = ballState.shot.prevZ;
                ballState.strokes[strokeNumber - 1]++;
                sunk = true;
                break;
            case 1:
                ballState.lie = 1;
                ballState.liePercent = NumberFormatter.random(15) + 80;
                break;
            case 2:
                ballState.lie = 2;
                ballState.liePercent = 100;
                break;
            case 3:
            case 9:
                ballState.lie = 3;
                ballState.liePercent = NumberFormatter.random(25) + 60;
                break;
            case 4:
            case 6:
                ballState.lie = 4;
                ballState.liePercent = NumberFormatter.random(30) + 40;
                break;
            case 7:
                ballState.lie = 7;
                ballState.liePercent = 100;
                break;
            case 8: {
                // Step back along the shot line until the ball is off this surface, then one step more
                int x1 = ballState.shot.x;
                int z1 = ballState.shot.z;
                // The step is one twentieth of the last shot's movement, so the walk back goes in
                // twentieths of the shot until the sample leaves surface 8.
                int dx = NumberFormatter.div(x1 - ballState.shot.prevX, NumberFormatter.toFixed(20));
                int dz = NumberFormatter.div(z1 - ballState.shot.prevZ, NumberFormatter.toFixed(20));

                while (terrainProbe.surface == 8) {
                    x1 -= dx;
                    z1 -= dz;
                    terrainProbe.x = Renderer.toModel(x1);
                    terrainProbe.z = Renderer.toModel(z1);
                    Renderer.sample(courseData, terrainProbe);
                }

                // One further step back gives the spot where the ball is dropped; its height is
                // taken from the new sample.
                int i = x1 - dx;
                int prevZ = z1 - dz;
                terrainProbe.x = Renderer.toModel(i);
                terrainProbe.z = Renderer.toModel(prevZ);
                Renderer.sample(courseData, terrainProbe);
                ballState.shot.x = i;
                ballState.shot.y = terrainProbe.height << 12;
                ballState.shot.z = prevZ;
                ballState.strokes[strokeNumber - 1]++;
                // The lie is checked again at the drop spot. That call clears bounced, which is
                // why bounced is set only after it returns.
                checkLie();
                bounced = true;
                break;
            }
        }
    }

    /**
     * Decides whether the hole is over. On true the distance is zeroed and sound 1
     * played.
     */
    final boolean checkHoled() {
        // Decides whether the ball counts as holed. It returns false only while the ball is over
        // 7000 units from the pin and neither overLimit nor landed is set.
        if (snapToTarget) {
            ballState.shot.x = target.x << 12;
            ballState.shot.y = target.y << 12;
            ballState.shot.z = target.z << 12;
        }

        ballState.distance = NumberFormatter.distance(ballState.shot.x, ballState.shot.z, target.x << 12, target.z << 12);

        if (ballState.distance > 7000 && !overLimit && !landed) {
            // A ball between 7000 and 32768 units out, with the trail enabled, sets overLimit, so
            // this call returns false and the next returns true. At 20000 units the first call is
            // false and the second holes the ball. Above 32768 this never happens.
            if (ballState.distance > 7000 && ballState.distance <= 32768 && trailEnabled) {
                overLimit = true;
            }
            return false;
        } else {
            ballState.distance = 0;
            midlet.playSound((byte) 1);
            // Progress is saved after every hole except the round's last.
            midlet.saveProgress();
            return true;
        }
    }

    /**
     * Ends a shot where the ball came to rest. Its lie is checked there, so the result can tell of
     * a penalty and the next shot skips the check; a pause asked for in flight is taken now.
     */
    final void settleBall() {
        // Clearing needsRecalc here makes the next prepareShot reuse this lie check instead of
        // sampling again. The rest distance is stored as a whole number through toInt.
        ballMoving = false;
        checkLie();
        needsRecalc = false;
        ballState.restDistance = NumberFormatter.toInt(NumberFormatter.distance(ballState.shot.x, ballState.shot.z, target.x << 12, target.z << 12));
        if (pauseRequested) {
            pauseRequested = false;
            midlet.canvas.pauseGame();
        }
    }

    /**
     * One stroke always gives texts[1][0] and twelve strokes texts[1][8], whatever the par.
     * Otherwise strokes minus par from -3 to 2 picks entries 1 to 6, and any other difference
     * entry 7. Three strokes on a par 4 gives a difference of -1 and entry 3.
     */
    public final String scoreName() {
        int diff = ballState.strokes[strokeNumber - 1] - midlet.canvas.data.courses.pars[courseIndex][strokeNumber - 1];

        if (ballState.strokes[strokeNumber - 1] == 1) {
            return midlet.texts[1][0];
        } else if (ballState.strokes[strokeNumber - 1] == 12) {
            return midlet.texts[1][8];
        } else {
            switch (diff) {
                case -3:
                    return midlet.texts[1][1];
                case -2:
                    return midlet.texts[1][2];
                case -1:
                    return midlet.texts[1][3];
                case 0:
                    return midlet.texts[1][4];
                case 1:
                    return midlet.texts[1][5];
                case 2:
                    return midlet.texts[1][6];
                default:
                    return midlet.texts[1][7];
            }
        }
    }

    /**
     * Returns -1 when the ball lies on surface 8 and -2 on surface 0. Otherwise it returns the
     * length of the last shot in x and z, also kept in lastDistance.
     */
    final int measureShot() {
        terrainProbe.x = Renderer.toModel(ballState.shot.x);
        terrainProbe.z = Renderer.toModel(ballState.shot.z);
        Renderer.sample(courseData, terrainProbe);

        if (terrainProbe.surface == 8) {
            return -1;
        } else if (terrainProbe.surface == 0) {
            return -2;
        } else {
            lastDistance = NumberFormatter.distance(ballState.shot.x, ballState.shot.z, ballState.shot.prevX, ballState.shot.prevZ);
            return lastDistance;
        }
    }

    /**
     * Puts camera 2 behind the ball, facing along a line and set back 655360 units from the ball.
     * In mode 0 the line runs from the ball to the pin; in mode 1 it runs from the shot's start to
     * the ball. Putts use the ball and the camera's aim point and also project the pin for its
     * label.
     */
    private void placeChaseCamera() {
        if (ballState.mode == 0 || ballState.mode == 1) {
            int x1;
            int z1;
            int targetX;
            int targetZ;

            if (ballState.mode == 0) {
                x1 = ballState.shot.x;
                z1 = ballState.shot.z;
                targetX = target.x << 12;
                targetZ = target.z << 12;
            } else {
                x1 = ballState.shot.prevX;
                z1 = ballState.shot.prevZ;
                targetX = ballState.shot.x;
                targetZ = ballState.shot.z;
            }

            int bearing = NumberFormatter.angle(x1, z1, targetX, targetZ, rollCount);
            int scale = 655360;
            int heightOffset = 262144;

            // In flight the camera is set back 1400000 units instead. Its height is set so that
            // adding the ball's height gives the landing height plus 524288, keeping the camera a
            // fixed height above where the ball will come down.
            if (ballState.shot.airborne) {
                scale = 1400000;

                // A landing on surface 8 is walked back in twentieths of the shot, as in checkLie.
                // This changes the shot's landing sample in place.
                if (ballState.shot.landing.surface == 8) {
                    TerrainSample probe = ballState.shot.landing;
                    int px = ballState.shot.x;
                    int pz = ballState.shot.z;
                    int dx = NumberFormatter.div(px - ballState.shot.prevX, NumberFormatter.toFixed(20));
                    int dz = NumberFormatter.div(pz - ballState.shot.prevZ, NumberFormatter.toFixed(20));

                    while (probe.surface == 8) {
                        px -= dx;
                        pz -= dz;
                        probe.x = Renderer.toModel(px);
                        probe.z = Renderer.toModel(pz);
                        Renderer.sample(courseData, probe);
                    }

                    int i = px - dx;
                    int prevZ = pz - dz;
                    probe.x = Renderer.toModel(i);
                    probe.z = Renderer.toModel(prevZ);
                    Renderer.sample(courseData, probe);
                    heightOffset = (probe.height << 12) + 524288 - ballState.shot.y;
                } else {
                    heightOffset = (ballState.shot.landing.height << 12) + 524288 - ballState.shot.y;
                }
            }

            int dx = NumberFormatter.mul(scale, NumberFormatter.cos(bearing));
            int dz = NumberFormatter.mul(scale, NumberFormatter.sin(bearing));
            heading = 0;
            int angle = NumberFormatter.div(NumberFormatter.mul(bearing, Tables.halfCircle), 205887);

            // The signs of dx and dz, and the heading base of 270 or 90, depend on the quadrant of
            // the start point relative to the aim point. The offset then points away from the aim
            // point. Points equal in x with the start at greater z, or equal in z with the start
            // at greater x, match no test: heading stays 0, quadrant keeps its old value and dx,
            // dz keep their signs.
            if (x1 > targetX && z1 > targetZ) {
                quadrant = 1;
                heading = 270 - NumberFormatter.toInt(angle);
            } else if (x1 > targetX && z1 < targetZ) {
                quadrant = 2;
                dz = -dz;
                heading = 270 + NumberFormatter.toInt(angle);
            } else if (x1 <= targetX && z1 <= targetZ) {
                quadrant = 3;
                dz = -dz;
                dx = -dx;
                heading = 90 - NumberFormatter.toInt(angle);
            } else if (x1 < targetX && z1 > targetZ) {
                quadrant = 4;
                dx = -dx;
                heading = 90 + NumberFormatter.toInt(angle);
            }

            // On the ground the camera also follows the shot input's aim offset; in flight it does
            // not.
            if (!ballState.shot.airborne) {
                camera.follow(shotInput.aimOffset);
            }

            Renderer.setCameraPosition((byte) 2, Renderer.toModel(ballState.shot.x + dx), Renderer.toModel(ballState.shot.y + heightOffset), Renderer.toModel(ballState.shot.z + dz));
            Renderer.setCameraAngles((byte) 2, heading, 4);
        } else if (ballState.mode == 2) {
            int ballX;
            int ballZ;

            // While a putt is rolling (putSteps non-zero) the camera follows the putt's own
            // position instead of the shot position.
            if (ballState.shot.putSteps != 0) {
                ballX = ballState.shot.putX;
                ballZ = ballState.shot.putZ;
            } else {
                ballX = ballState.shot.x;
                ballZ = ballState.shot.z;
            }

            int scale = 655360;
            int heightOffset = 262144;
            int bearing = NumberFormatter.angle(ballX, ballZ, camera.aimX, camera.aimZ, 0);
            int dx = NumberFormatter.mul(scale, NumberFormatter.cos(bearing));
            int dz = NumberFormatter.mul(scale, NumberFormatter.sin(bearing));
            heading = 0;
            int angle = NumberFormatter.div(NumberFormatter.mul(bearing, Tables.halfCircle), 205887);

            if (ballX > camera.aimX && ballZ > camera.aimZ) {
                quadrant = 1;
                heading = 270 - NumberFormatter.toInt(angle);
            } else if (ballX > camera.aimX && ballZ < camera.aimZ) {
                quadrant = 2;
                dz = -dz;
                heading = 270 + NumberFormatter.toInt(angle);
            } else if (ballX <= camera.aimX && ballZ <= camera.aimZ) {
                quadrant = 3;
                dz = -dz;
                dx = -dx;
                heading = 90 - NumberFormatter.toInt(angle);
            } else if (ballX < camera.aimX && ballZ > camera.aimZ) {
                quadrant = 4;
                dx = -dx;
                heading = 90 + NumberFormatter.toInt(angle);
            }

            Renderer.setCameraPosition((byte) 2, Renderer.toModel(ballX + dx), Renderer.toModel(ballState.shot.y + heightOffset), Renderer.toModel(ballZ + dz));
            Renderer.setCameraAngles((byte) 2, heading, 4);
            Vector3 pin = new Vector3();
            ProjectedPoint projected = new ProjectedPoint();
            pin.x = Renderer.toModel(target.x << 12);
            pin.y = Renderer.toModel(target.y << 12);
            pin.z = Renderer.toModel(target.z << 12);
            Renderer.project((byte) 2, pin, projected);
            labelX = projected.screen.x;
            labelY = projected.screen.y;
        }
    }

    /**
     * Places camera 1 straight above the ball, or above the aim point while the shot input is in
     * state 2, at scale(100) over ground level, and renders from there. Course 0 passes flag 34
     * instead of 2.
     */
    private void placeTopCamera() {
        Vector3 eye = new Vector3();
        if (shotInput.state != 2) {
            eye.x = Renderer.toModel(ballState.shot.x);
            eye.y = courseData.groundLevel + Renderer.scale(100);
            eye.z = Renderer.toModel(ballState.shot.z);
        } else if (shotInput.state == 2) {
            eye.x = Renderer.toModel(camera.aimX);
            eye.y = courseData.groundLevel + Renderer.scale(100);
            eye.z = Renderer.toModel(camera.aimZ);
        }

        Renderer.setCameraRange((byte) 1, 4000);
        Renderer.setCameraAngles((byte) 1, 90, 90);
        if (courseIndex == 0) {
            Renderer.renderFrom(courseData, eye, false, 34);
        } else {
            Renderer.renderFrom(courseData, eye, false, 2);
        }
    }

    /**
     * Puts camera 1 at a point between the pin and the ball given by placeBetween, scale(10) above
     * ground level and looking down. It then projects the pin so the label can be drawn at labelX
     * and labelY.
     */
    private void placePuttCamera() {
        Vector3 pin = new Vector3();
        Vector3 ballPos = new Vector3();
        Vector3 eye = new Vector3();
        ProjectedPoint projected = new ProjectedPoint();

        pin.x = Renderer.toModel(target.x << 12);
        pin.y = Renderer.toModel(target.y << 12);
        pin.z = Renderer.toModel(target.z << 12);
        ballPos.x = Renderer.toModel(ballState.shot.x);
        ballPos.y = Renderer.toModel(ballState.shot.y);
        ballPos.z = Renderer.toModel(ballState.shot.z);
        Renderer.placeBetween((byte) 1, Renderer.scale(10), 1, pin, ballPos, eye);
        Renderer.setCameraPosition((byte) 1, eye.x, courseData.groundLevel + Renderer.scale(10), eye.z);
        Renderer.setCameraAngles((byte) 1, 90, 90);
        Renderer.project((byte) 1, pin, projected);
        labelX = projected.screen.x;
        labelY = projected.screen.y;
    }

    /**
     * Draws one frame. It first applies any queued shot and resumes after a pause, then skips
     * drawing once all timers are idle. Otherwise it renders the 3D frame when redraw is set and
     * lays the overlays on top. Course 0 always passes render flags 32 higher than other courses,
     * for example 63 instead of 31.
     */
    final void paint(Graphics graphics) {
        if (pendingShot != -1) {
            prepareShot(pendingShot);
            pendingShot = -1;
        }
        // After a pause the shot or the putt takes up the wait it was in; the card is drawn again.
        if (ballState.round.resumed) {
            ballState.round.resumed = false;
            if (ballState.mode == 2) {
                putter.resume();
            } else if (ballState.mode < 2) {
                shotInput.resume();
            } else {
                overview.dirty = true;
            }
        }

        if (GolfCanvas.keyRepeating && !GolfCanvas.keyPending) {
            GolfCanvas.keyPending = true;
            GolfCanvas.keyPressTime = System.currentTimeMillis();
        }

        idleTimer.update();

        // With the idle timer, the shot input and the putter timer all stopped, nothing is drawn
        // and the last frame stays on screen.
        if (!idleTimer.active && !shotInput.isBusy() && !putter.timer.active) {
            return;
        }

        switch (ballState.mode) {
            case 0:
                if (redraw) {
                    placeChaseCamera();
                    // Near the pin, within 100 units, the full shot uses flags 31 (or 63) instead
                    // of 13 (or 45).
                    if (NumberFormatter.toInt(ballState.distance) < 100) {
                        if (courseIndex == 0) {
                            Renderer.render((byte) 2, courseData, 63);
                        } else {
                            Renderer.render((byte) 2, courseData, 31);
                        }
                    } else if (courseIndex == 0) {
                        Renderer.render((byte) 2, courseData, 45);
                    } else {
                        Renderer.render((byte) 2, courseData, 13);
                    }

                    Rasterizer.flush(false);
                    graphics.drawImage(Renderer.frame, 0, 0, 0);
                    redraw = false;
                    overlayDirty = true;
                }

                if (shotInput.isBusy() || overlayDirty) {
                    overlayDirty = false;
                    shotInput.paint(graphics);
                }

                // While the overview panel is open, the HUD is not drawn over it.
                if (overview.active) {
                    return;
                } else {
                    hud.paint(graphics);
                    break;
                }
            case 1:
                if (redraw) {
                    // Before launch the top-down view is shown; once the ball is in the air the
                    // chase camera follows it.
                    if (!ballState.shot.airborne) {
                        placeTopCamera();
                        if (courseIndex == 0) {
                            Renderer.render((byte) 1, courseData, 42);
                        } else {
                            Renderer.render((byte) 1, courseData, 10);
                        }
                    } else {
                        placeChaseCamera();
                        if (courseIndex == 0) {
                            Renderer.render((byte) 2, courseData, 43);
                        } else {
                            Renderer.render((byte) 2, courseData, 11);
                        }
                    }
                    Rasterizer.flush(false);
                    graphics.drawImage(Renderer.frame, 0, 0, 0);
                    redraw = false;
                }

                shotInput.paint(graphics);
                hud.paint(graphics);
                break;
            case 2:
                if (redraw) {
                    // From putter stage 2 on, the chase camera is used; earlier stages use the
                    // overhead putt camera.
                    if (putter.stage >= 2) {
                        placeChaseCamera();
                        if (courseIndex == 0) {
                            Renderer.render((byte) 2, courseData, 40);
                        } else {
                            Renderer.render((byte) 2, courseData, 8);
                        }
                    } else {
                        placePuttCamera();
                        if (courseIndex == 0) {
                            Renderer.render((byte) 1, courseData, 40);
                        } else {
                            Renderer.render((byte) 1, courseData, 8);
                        }
                    }
                    Rasterizer.flush(false);
                    graphics.drawImage(Renderer.frame, 0, 0, 0);
                    redraw = false;
                    overlayDirty = true;
                }

                if (putter.update() || overlayDirty) {
                    putter.paint(graphics);
                    hud.paint(graphics);
                }

                // Cleared after every putt frame, so a forced overlay is drawn only once.
                overlayDirty = false;
                break;
            case 3:
                overview.paint(graphics);
                break;
        }
    }

    /**
     * Key -7 pauses the game, except in the overview, which receives it itself. Other keys go to
     * the shot input in modes 0 and 1, to the putter in mode 2 and to the overview in mode 3; any
     * other mode returns false.
     */
    final boolean keyPressed(int key) {
        if (key == -7) {
            if (ballState.mode == 3) {
                return overview.handleKey(key);
            } else {
                midlet.canvas.pauseGame();
                return true;
            }
        } else if (ballState.mode != 0 && ballState.mode != 1) {
            if (ballState.mode == 2) {
                return putter.keyPressed(key);
            } else if (ballState.mode == 3) {
                return overview.handleKey(key);
            } else {
                return false;
            }
        } else {
            return shotInput.onKeyPressed(key);
        }
    }

    /**
     * Releases go to the shot input in modes 0 and 1 and to the putter in mode 2; the overview and
     * any other mode get none and return false.
     */
    final boolean keyReleased(int key) {
        if (ballState.mode != 0 && ballState.mode != 1) {
            if (ballState.mode == 2) {
                return putter.keyReleased(key);
            } else {
                return false;
            }
        } else {
            return shotInput.onKeyReleased(key);
        }
    }

    /**
     * A zero is written as "0" without conversion. Otherwise metric mode converts with toMetric
     * before toInt, while the other mode only rounds with toInt. The unit label comes from
     * texts[2][0] or texts[2][1].
     */
    final String formatDistance(int value) {
        if (metricUnits) {
            if (value == 0) {
                return new StringBuffer().append("0 ").append(midlet.texts[2][0]).toString();
            } else {
                return new StringBuffer().append(String.valueOf(NumberFormatter.toInt(NumberFormatter.toMetric(value)))).append(" ").append(midlet.texts[2][0]).toString();
            }
        } else if (value == 0) {
            return new StringBuffer().append("0 ").append(midlet.texts[2][1]).toString();
        } else {
            return new StringBuffer().append(String.valueOf(NumberFormatter.toInt(value))).append(" ").append(midlet.texts[2][1]).toString();
        }
    }
}
