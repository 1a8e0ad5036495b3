import TW2006.renderer.ProjectedPoint;
import TW2006.renderer.Renderer;
import TW2006.renderer.TerrainSample;

import javax.microedition.lcdui.Graphics;

/**
 * Putting on the green: aim, strength, and the roll toward the cup. Stages: 0 idle, 1 aiming, 2
 * strength held, 3 rolling, 4 result, 9 at rest for another putt with the aim kept.
 */
final class Putter {
    /** Full strength rolls this far, 16.16 yards. */
    static final int FULL_LENGTH = 30 << 16;
    /** Speed lost each step, 16.16 yards per step; the speed is this times putSteps. */
    static final int FRICTION = 655;
    /** A ball over the cup drops with at most this many steps of roll left, some 1.4 yards. */
    static final int DROP_STEPS = 16;
    /** The cup's radius, 16.16 yards, as checkHoled measures it. */
    static final int CUP = 7000;

    HoleScene scene;
    Ball ball;
    Camera camera;
    int stage;
    IdleTimer timer = new IdleTimer();
    /** The strength meter: 0 filling, 1 emptying. */
    byte mode;
    /** Degrees right of the line to the cup. */
    int aim;
    /** Percent of a full putt. */
    int strength;
    /** The putt's direction, a 16.16 unit vector. */
    int dirX, dirZ;
    int aimKey;
    boolean holeOver;
    boolean dirty;
    String message = "";
    Countdown keyTimer = new Countdown();
    Countdown resultTimer = new Countdown();

    Putter(HoleScene scene, Ball ball, Camera camera) {
        this.scene = scene;
        this.ball = ball;
        this.camera = camera;
    }

    /** Idle, with every timer stopped, as a hole starts. */
    final void reset() {
        stage = 0;
        timer.stop();
        keyTimer.stop();
        resultTimer.stop();
    }

    /** After a pause the putt is drawn again, and a result waits its time once more. */
    final void resume() {
        if (stage >= 2 && stage <= 4) {
            timer.start(10000L);
        }
        if (stage == 4) {
            resultTimer.start(holeOver ? 2750L : 2000L);
        }
    }

    /** Sets the way the strength meter runs: 0 filling, 1 emptying. */
    final void setMode(byte mode) {
        this.mode = mode;
    }

    /** A fresh putt on arriving at the green: aimed straight at the cup. */
    final void start() {
        reset();
        stage = 1;
        aim = 0;
        strength = 0;
        scene.hud.hint = scene.midlet.texts[3][2];
    }

    /** Polled from every paint of the putt; true when the putt's overlay needs repainting. */
    final boolean update() {
        if (keyTimer.expired()) {
            turn();
            keyTimer.start(50L);
        }
        switch (stage) {
            case 1:
                aimAt();
                break;
            case 2:
                // The meter runs up to full and back down while the key is held.
                strength += mode == 0 ? 1 : -1;
                if (strength >= 100) {
                    setMode((byte) 1);
                } else if (strength <= 0) {
                    setMode((byte) 0);
                }
                dirty = true;
                break;
            case 3:
                roll();
                break;
            case 4:
                if (resultTimer.expired()) {
                    timer.stop();
                    if (holeOver) {
                        scene.overview.open(0);
                    } else {
                        // Still on the green the next putt keeps the aim; off it a full shot follows.
                        stage = scene.terrainProbe.surface == 2 ? 9 : 0;
                        scene.pendingShot = 1;
                    }
                }
                break;
            default:
                break;
        }
        boolean changed = dirty;
        dirty = false;
        return changed;
    }

    final void paint(Graphics g) {
        BallState.Shot shot = scene.ballState.shot;
        byte view = stage >= 2 ? (byte) 2 : (byte) 1;
        g.drawImage(Renderer.backBuffer, 0, 0, 0);
        ProjectedPoint at = Camera.project(view, shot.putSteps != 0 ? shot.putX : shot.x, shot.y, shot.putSteps != 0 ? shot.putZ : shot.z);
        if (stage == 1 || stage == 2) {
            ProjectedPoint end = Camera.project(view, shot.x + dirX * 3, shot.y, shot.z + dirZ * 3);
            g.setColor(0xFFFF00);
            g.drawLine(at.screen.x, at.screen.y, end.screen.x, end.screen.y);
        }
        g.setColor(0xFFFFFF);
        g.fillArc(at.screen.x - 2, at.screen.y - 2, 5, 5, 0, 360);
        if (stage == 2) {
            g.drawRect(224, 110, 11, 101);
            g.setColor(0xFFFF00);
            g.fillRect(226, 211 - strength, 8, strength);
        }
        if (stage == 4) {
            MenuScreen.renderer.setFont(0);
            if (!scene.sunk) {
                MenuScreen.renderer.drawText(scene.formatDistance(scene.lastDistance), g, -1, 40, 172, false, false, false, false);
            }
            MenuScreen.renderer.drawText(message, g, -1, 56, 172, false, false, false, false);
            scene.midlet.canvas.data.awards.draw(g);
        }
    }

    final boolean keyPressed(int key) {
        if (stage == 1) {
            switch (key) {
                case -3:
                case -4:
                    aimKey = key;
                    turn();
                    keyTimer.start(200L);
                    break;
                case -5:
                    keyTimer.stop();
                    strength = 0;
                    setMode((byte) 0);
                    stage = 2;
                    timer.start(10000L);
                    scene.redraw = true;
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    final boolean keyReleased(int key) {
        if (stage == 1 && key == aimKey) {
            keyTimer.stop();
        } else if (stage == 2 && key == -5) {
            launch(strength);
        }
        return true;
    }

    /** Strikes the putt: a stroke, and a roll of strength percent of a full putt along the aim. */
    final void launch(int strength) {
        BallState.Shot shot = scene.ballState.shot;
        aimAt();
        shot.prevX = shot.x;
        shot.prevY = shot.y;
        shot.prevZ = shot.z;
        shot.putX = shot.x;
        shot.putZ = shot.z;
        int length = (int) ((long) FULL_LENGTH * strength / 100);
        // The speed falls by FRICTION a step, so n steps roll FRICTION * (1 + ... + n).
        shot.putSteps = 0;
        for (int rolled = 0; rolled < length; rolled += FRICTION * shot.putSteps) {
            shot.putSteps++;
        }
        scene.ballState.strokes[scene.strokeNumber - 1]++;
        scene.ballMoving = true;
        stage = 3;
        timer.start(10000L);
        scene.redraw = true;
        dirty = true;
    }


    private void turn() {
        aim += aimKey == -3 ? -1 : 1;
        dirty = true;
    }

    /** Points the putt and the chase camera from the ball along the aim. */
    private void aimAt() {
        BallState.Shot shot = scene.ballState.shot;
        int cupX = scene.target.x << 12;
        int cupZ = scene.target.z << 12;
        int length = NumberFormatter.distance(shot.x, shot.z, cupX, cupZ);
        int toX = NumberFormatter.div(cupX - shot.x, length);
        int toZ = NumberFormatter.div(cupZ - shot.z, length);
        int angle = NumberFormatter.div(NumberFormatter.mul(NumberFormatter.toFixed(aim), 205887), Tables.halfCircle);
        int cos = NumberFormatter.cos(angle);
        int sin = NumberFormatter.sin(angle);
        dirX = NumberFormatter.mul(toX, cos) + NumberFormatter.mul(toZ, sin);
        dirZ = NumberFormatter.mul(toZ, cos) - NumberFormatter.mul(toX, sin);
        // Far ahead, so the chase camera keeps looking the same way while the ball rolls.
        camera.aimX = shot.x + dirX * 100;
        camera.aimZ = shot.z + dirZ * 100;
    }

    /** One step of the roll; the ball drops if it passes over the cup slowly enough. */
    private void roll() {
        BallState.Shot shot = scene.ballState.shot;
        if (shot.putSteps > 0) {
            int speed = FRICTION * shot.putSteps;
            int stepX = NumberFormatter.mul(speed, dirX);
            int stepZ = NumberFormatter.mul(speed, dirZ);
            int cupX = scene.target.x << 12;
            int cupZ = scene.target.z << 12;
            // The point of this step nearest the cup.
            long square = (long) stepX * stepX + (long) stepZ * stepZ;
            long along = (long) (cupX - shot.putX) * stepX + (long) (cupZ - shot.putZ) * stepZ;
            along = along < 0 ? 0 : along > square ? square : along;
            int nearX = shot.putX + (int) (stepX * along / square);
            int nearZ = shot.putZ + (int) (stepZ * along / square);
            shot.putSteps--;
            if (shot.putSteps < DROP_STEPS && NumberFormatter.distance(nearX, nearZ, cupX, cupZ) <= CUP) {
                shot.putX = cupX;
                shot.putZ = cupZ;
                shot.putSteps = 0;
            } else {
                shot.putX += stepX;
                shot.putZ += stepZ;
            }
            scene.redraw = true;
            dirty = true;
        }
        if (shot.putSteps == 0) {
            rest();
        }
    }

    /** The ball has stopped or dropped: the lie, the hole's end or the result of the putt. */
    private void rest() {
        BallState.Shot shot = scene.ballState.shot;
        Assets data = scene.midlet.canvas.data;
        TerrainSample probe = new TerrainSample();
        probe.x = Renderer.toModel(shot.putX);
        probe.z = Renderer.toModel(shot.putZ);
        Renderer.sample(HoleScene.courseData, probe);
        shot.x = shot.putX;
        shot.y = probe.height << 12;
        shot.z = shot.putZ;
        scene.settleBall();
        scene.measureShot();
        message = "";
        holeOver = scene.checkHoled();
        if (holeOver) {
            if (scene.playMode != 1) {
                data.stats.values[0]++;
            }
            data.awards.onHoleFinished();
            if (scene.strokeNumber == scene.lastStroke) {
                if (scene.startStroke == 1 && scene.lastStroke == 18) {
                    data.awards.onRoundFinished();
                }
                // A match is won with fewer strokes in all than the opponent's card.
                int mine = 0;
                int theirs = 0;
                for (int hole = 0; hole < 18; hole++) {
                    mine += scene.ballState.strokes[hole];
                    theirs += scene.scorecard.strokes[hole];
                }
                if (scene.playMode == 1 && mine < theirs) {
                    data.awards.unlocked[scene.holeRow] = true;
                    data.awards.save();
                }
            }
        } else if (scene.ballState.strokes[scene.strokeNumber - 1] > 11) {
            holeOver = true;
            scene.midlet.saveProgress();
            if (scene.playMode != 1) {
                data.stats.values[0]++;
            }
        } else {
            data.awards.onShotFinished();
        }
        if (holeOver && scene.playMode != 1) {
            message = scene.scoreName();
        }
        stage = 4;
        resultTimer.start(holeOver ? 2750L : 2000L);
        dirty = true;
    }
}
