import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The aim line from the ball toward the aim point, and the scrolled course view of the shot's
 * camera state.
 */
final class Camera {
    HoleScene scene;
    int aimX;
    int aimZ;
    int index;
    int scroll;

    Camera(HoleScene scene) {
        this.scene = scene;
    }

    final void setAim(int offset) {
    }

    final void follow(int offset) {
    }

    final void reset() {
        scroll = 0;
    }

    final void draw(Graphics g) {
    }

    final void clear(Graphics g, Image background) {
    }
}
