import TW2006.renderer.TerrainSample;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The ball and the round around it: where it lies (shot), how it flies (flight), the round's
 * clock and golfers (round), and the strokes of each hole.
 */
final class BallState {
    HoleScene scene;
    /** 0 full shot, 1 ball in flight, 2 putt, 3 scorecard. */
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

        final void resetFlight() {
            airborne = false;
            putSteps = 0;
        }
    }

    final class Flight {
        int level;
        int mode;
        long airTime;

        final void launch(int power, int spin, int aim) {
        }

        final boolean step(long now) {
            return false;
        }

        final int zoomIn() {
            return level;
        }

        final int zoomOut() {
            return level;
        }

        final void draw(Graphics g) {
        }

        final void clear(Graphics g, Image background) {
        }
    }

    final class Round {
        int timerState;
        long pausedTotal;
        boolean resumed;
        byte[] golfers = new byte[4];
    }
}
