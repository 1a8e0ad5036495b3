import TW2006.renderer.ProjectedPoint;
import TW2006.renderer.Renderer;
import TW2006.renderer.TerrainSample;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The ball and the round around it: where it lies (shot), how it flies (flight), the round's
 * clock and golfers (round), and the strokes of each hole.
 */
final class BallState {
    /** Points kept of a flight's trail. */
    static final int TRAIL = 32;

    HoleScene scene;
    /** 0 full shot, 1 its course view or the ball in flight (top or chase camera), 2 putt, 3 scorecard. */
    byte mode;
    String player;
    int[] strokes = new int[18];
    int distance;
    int viewMode;
    int savedViewMode;
    int lie;
    int liePercent;
    int restDistance;
    Shot shot = new Shot();
    Flight flight = new Flight();
    Round round = new Round();

    BallState(HoleScene scene) {
        this.scene = scene;
    }

    final void reset() {
        mode = 0;
        viewMode = 0;
        shot.resetFlight();
    }

    final class Shot {
        int x, y, z;
        int prevX, prevY, prevZ;
        TerrainSample landing = new TerrainSample();
        int clubGroup;
        int club;
        boolean airborne;
        int putX, putZ, putSteps;

        /** A new shot: nothing under way; its course view takes the near table for a short-game club. */
        final void resetFlight() {
            airborne = false;
            putSteps = 0;
            flight.mode = clubGroup == 1 ? 0 : 1;
        }
    }

    /**
     * The flight of a full shot: launch works out where it comes down and how far it rolls, step
     * moves the ball there in real time, from the first step on.
     */
    final class Flight {
        /** Zoom level of the course view, 0 (out) to 9. */
        int level;
        /** Scroll table of the course view: 0 near (short-game clubs), 1 far. */
        int mode;
        /** Milliseconds since the ball left, 0 before. */
        long airTime;
        private long started;
        private int flightTime;
        private int rollTime;
        /** Carry, curve and wind drift of the shot, world. */
        private int carryX, carryZ, curveX, curveZ, driftX, driftZ;
        private int landX, landY, landZ;
        private int rollX, rollZ;
        private int apex;
        private int[] trailX = new int[TRAIL];
        private int[] trailY = new int[TRAIL];
        private int[] trailZ = new int[TRAIL];
        private int trailCount;
        /** Screen box of the trail last drawn, restored by clear. */
        private int left, top, right, bottom;

        /** The carry of a perfect swing with the shot's club, the golfer and the lie, 16.16 yards. */
        final int reach() {
            int range = shot.clubGroup == 0 ? Tables.longRanges[shot.club] : Tables.shortRanges[shot.club];
            return NumberFormatter.toFixed(range) / 100 * scene.ball.power / 100 * liePercent;
        }

        /**
         * Sends the ball from where it lies along the aimed heading: power 65536 carries the club's
         * reach; spin (degrees, + to the right) turns it in the air, wind drifts it. The landing
         * point is sampled into shot.landing, and the roll after it depends on the club and that
         * surface.
         */
        final void launch(int power, int spin, int aim) {
            shot.prevX = shot.x;
            shot.prevY = shot.y;
            shot.prevZ = shot.z;
            shot.airborne = true;
            scene.ballMoving = true;
            round.timerState = 1;
            started = 0;
            airTime = 0;
            trailCount = 0;
            int carry = NumberFormatter.mul(reach(), power);
            int curve = carry / 114 * spin;
            int drift = carry / 200 * scene.windStrength;
            int heading = NumberFormatter.radians(scene.camera.heading() + aim);
            int sin = NumberFormatter.sin(heading);
            int cos = NumberFormatter.cos(heading);
            int wind = NumberFormatter.radians(scene.windDirection * 360 / 31);
            carryX = NumberFormatter.mul(carry, sin);
            carryZ = NumberFormatter.mul(carry, cos);
            curveX = NumberFormatter.mul(curve, cos);
            curveZ = -NumberFormatter.mul(curve, sin);
            driftX = NumberFormatter.mul(drift, NumberFormatter.sin(wind));
            driftZ = NumberFormatter.mul(drift, NumberFormatter.cos(wind));
            landX = shot.x + carryX + curveX + driftX;
            landZ = shot.z + carryZ + curveZ + driftZ;
            shot.landing.x = Renderer.toModel(landX);
            shot.landing.z = Renderer.toModel(landZ);
            Renderer.sample(HoleScene.courseData, shot.landing);
            landY = shot.landing.height << 12;
            // Long clubs climb from 8 % of the carry (driver) to 30 % (sand wedge), short-game
            // shots from 10 % (chip) to 30 % (pitch); the lower the flight, the farther the roll.
            int loft = shot.clubGroup == 0 ? 8 + 2 * shot.club : 30 - 2 * shot.club;
            apex = carry / 100 * loft;
            flightTime = 700 + NumberFormatter.toInt(carry) * 4;
            // The roll runs on along the heading the ball comes down with.
            int headingX = carryX + 2 * curveX + driftX;
            int headingZ = carryZ + 2 * curveZ + driftZ;
            int length = NumberFormatter.distance(0, 0, headingX, headingZ);
            int roll = carry / 200 * (36 - loft) / 100 * Tables.rollFactors[shot.landing.surface];
            rollX = length == 0 ? 0 : NumberFormatter.mul(NumberFormatter.div(headingX, length), roll);
            rollZ = length == 0 ? 0 : NumberFormatter.mul(NumberFormatter.div(headingZ, length), roll);
            rollTime = 300 + NumberFormatter.toInt(roll) * 30;
        }

        /**
         * Moves the ball to where it is at now: in the air, then bouncing and rolling, until a
         * hazard, the cup or the end of the roll stops it. False once it rests.
         */
        final boolean step(long now) {
            if (started == 0) {
                started = now;
            }
            long time = now - started;
            airTime = time;
            boolean moving = true;
            if (time < flightTime) {
                int s = (int) ((time << 16) / flightTime);
                int curve = NumberFormatter.mul(s, s);
                shot.x = shot.prevX + NumberFormatter.mul(carryX + driftX, s) + NumberFormatter.mul(curveX, curve);
                shot.z = shot.prevZ + NumberFormatter.mul(carryZ + driftZ, s) + NumberFormatter.mul(curveZ, curve);
                shot.y = shot.prevY + NumberFormatter.mul(landY - shot.prevY, s)
                        + NumberFormatter.mul(4 * apex, NumberFormatter.mul(s, 65536 - s));
            } else {
                int u = time >= flightTime + rollTime ? 65536 : (int) (((time - flightTime) << 16) / rollTime);
                int left = 65536 - u;
                int run = 65536 - NumberFormatter.mul(left, left);
                shot.x = landX + NumberFormatter.mul(rollX, run);
                shot.z = landZ + NumberFormatter.mul(rollZ, run);
                TerrainSample probe = new TerrainSample();
                probe.x = Renderer.toModel(shot.x);
                probe.z = Renderer.toModel(shot.z);
                Renderer.sample(HoleScene.courseData, probe);
                shot.y = probe.height << 12;
                // One hop over the first 30 % of the roll, an eighth of the flight's height.
                if (u < 19661) {
                    int hop = NumberFormatter.div(u, 19661);
                    shot.y += NumberFormatter.mul(apex / 2, NumberFormatter.mul(hop, 65536 - hop));
                }
                moving = u < 65536 && Tables.rollFactors[probe.surface] != 0;
                // A ball running within a quarter of a yard of the cup drops in.
                int cupX = scene.target.x << 12;
                int cupZ = scene.target.z << 12;
                if (NumberFormatter.distance(shot.x, shot.z, cupX, cupZ) < 16384) {
                    shot.x = cupX;
                    shot.z = cupZ;
                    shot.y = scene.target.y << 12;
                    moving = false;
                }
            }
            long total = flightTime + rollTime;
            while (trailCount < TRAIL && trailCount * total <= time * (TRAIL - 1)) {
                trailX[trailCount] = shot.x;
                trailY[trailCount] = shot.y;
                trailZ[trailCount] = shot.z;
                trailCount++;
            }
            // The chase camera of the flight view follows the ball.
            if (BallState.this.mode == 1) {
                scene.redraw = true;
            }
            return moving;
        }

        final int zoomIn() {
            if (level < CourseData.farOffsets.length - 1) {
                level++;
            }
            return level;
        }

        final int zoomOut() {
            if (level > 0) {
                level--;
            }
            return level;
        }

        /** The ball, and the trail of a shot under way when the scene keeps trails. */
        final void draw(Graphics g) {
            left = scene.screenWidth;
            top = scene.screenHeight;
            right = 0;
            bottom = 0;
            g.setColor(0xFFFFFF);
            if (shot.airborne && scene.trailEnabled) {
                ProjectedPoint from = null;
                for (int i = 0; i < trailCount; i++) {
                    ProjectedPoint to = Camera.project((byte) 2, trailX[i], trailY[i], trailZ[i]);
                    // Points within two yards of the camera would streak across the screen.
                    to.visible = to.visible && to.screen.z > Renderer.scale(2);
                    if (from != null && from.visible && to.visible) {
                        g.drawLine(from.screen.x, from.screen.y, to.screen.x, to.screen.y);
                        cover(from.screen.x, from.screen.y, 1);
                        cover(to.screen.x, to.screen.y, 1);
                    }
                    from = to;
                }
            }
            ProjectedPoint ball = Camera.project((byte) 2, shot.x, shot.y, shot.z);
            if (ball.visible) {
                g.fillArc(ball.screen.x - 2, ball.screen.y - 2, 5, 5, 0, 360);
                cover(ball.screen.x, ball.screen.y, 3);
            }
        }

        /** Restores the screen under the trail and ball last drawn. */
        final void clear(Graphics g, Image background) {
            if (right > left) {
                g.setClip(left, top, right - left, bottom - top);
                g.drawImage(background, 0, 0, 0);
                g.setClip(0, 0, scene.screenWidth, scene.screenHeight);
                right = left;
            }
        }

        private void cover(int x, int y, int margin) {
            left = Math.min(left, x - margin);
            top = Math.min(top, y - margin);
            right = Math.max(right, x + margin + 1);
            bottom = Math.max(bottom, y + margin + 1);
        }

    }

    /** The round: its clock, which runs from the first shot, and its golfers. */
    final class Round {
        int timerState;
        long pausedTotal;
        boolean resumed;
        byte[] golfers = new byte[4];
    }
}
