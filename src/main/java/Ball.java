import TW2006.renderer.CourseModel;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The golfer's swing sprite and the tee of the loaded hole.
 */
final class Ball {
    static int teeX;
    static int teeY;
    static int teeZ;

    HoleScene scene;
    int frame;
    int holdFrame = 4;
    int hitFrame = 6;
    int frameCount = 9;
    int holdTime = 500;
    boolean drawLeft;
    boolean drawRight;

    Ball(HoleScene scene) {
        this.scene = scene;
    }

    /** Takes the tee of a freshly loaded hole. */
    static void setTee(CourseModel model) {
        teeX = model.tee.x;
        teeY = model.tee.y;
        teeZ = model.tee.z;
    }

    final void setup(byte golfer, byte option) {
    }

    final void reset() {
        frame = 0;
    }

    final void refresh() {
    }

    final void draw(Graphics g) {
    }

    final void clear(Graphics g, Image background) {
    }
}
