import javax.microedition.lcdui.Graphics;

/**
 * Putting on the green: aim, strength, and the roll toward the cup.
 */
final class Putter {
    HoleScene scene;
    Ball ball;
    Camera camera;
    int stage;
    IdleTimer timer = new IdleTimer();

    Putter(HoleScene scene, Ball ball, Camera camera) {
        this.scene = scene;
        this.ball = ball;
        this.camera = camera;
    }

    final void reset() {
        stage = 0;
    }

    final void setMode(byte mode) {
    }

    final void start() {
        stage = 1;
    }

    final boolean update() {
        return false;
    }

    final void paint(Graphics g) {
    }

    final boolean keyPressed(int key) {
        return true;
    }

    final boolean keyReleased(int key) {
        return true;
    }
}
