import TW2006.archive.Archive;
import TW2006.renderer.CourseModel;
import TW2006.renderer.ProjectedPoint;
import TW2006.renderer.Renderer;
import TW2006.renderer.Vector3;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The golfer's swing sprite and the tee of the loaded hole. The golfer stands beside the ball as
 * the chase camera sees it; frames 0 to holdFrame take the club back, the swing comes down to the
 * ball at hitFrame and follows through to frameCount - 1.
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
    /** The golfer's power in percent of the club ranges. */
    int power = 100;
    /** Height of the sprite in pixels, by zoom level. */
    int size = 48;
    /** Screen box of the sprite last drawn, restored by clear. */
    private int left, top, width, height;

    Ball(HoleScene scene) {
        this.scene = scene;
    }

    /** Takes the tee of a freshly loaded hole. */
    static void setTee(CourseModel model) {
        teeX = model.tee.x;
        teeY = model.tee.y;
        teeZ = model.tee.z;
    }

    /**
     * Reads the golfer's file: frame count, hold frame, hit frame, hold time in ms and power. The
     * player option plays no part in the swing; a golfer whose file is missing keeps the last one's.
     */
    final void setup(byte golfer, byte option) {
        try {
            DataInputStream in = new DataInputStream(Archive.open(
                    GolfMIDlet.resourcePath(scene.midlet.canvas.data.golfers.names[golfer] + ".grs")));
            frameCount = in.readUnsignedByte();
            holdFrame = in.readUnsignedByte();
            hitFrame = in.readUnsignedByte();
            holdTime = in.readShort();
            power = in.readUnsignedByte();
            in.close();
        } catch (Exception e) {
        }
        frame = 0;
    }

    final void reset() {
        frame = 0;
    }

    /** Fits the sprite to the zoom level. */
    final void refresh() {
        size = 48 + 4 * scene.ballState.flight.level;
    }

    /** The club's angle at this frame in degrees from pointing down, + toward the ball side. */
    private int clubAngle() {
        final int address = 28;
        if (frame <= holdFrame) {
            return address - (address + 152) * frame / Math.max(1, holdFrame);
        } else if (frame <= hitFrame) {
            return -152 + (address + 152) * (frame - holdFrame) / Math.max(1, hitFrame - holdFrame);
        }
        return address + (160 - address) * (frame - hitFrame) / Math.max(1, frameCount - 1 - hitFrame);
    }

    final void draw(Graphics g) {
        BallState.Shot shot = scene.ballState.shot;
        Vector3 point = new Vector3();
        ProjectedPoint ball = new ProjectedPoint();
        point.x = Renderer.toModel(shot.airborne ? shot.prevX : shot.x);
        point.y = Renderer.toModel(shot.airborne ? shot.prevY : shot.y);
        point.z = Renderer.toModel(shot.airborne ? shot.prevZ : shot.z);
        Renderer.project((byte) 2, point, ball);
        if (!ball.visible) {
            return;
        }
        int h = size;
        int footX = ball.screen.x - h * 2 / 5;
        int footY = ball.screen.y + 2;
        int hipY = footY - h * 45 / 100;
        int shoulderY = footY - h * 3 / 4;
        int angle = NumberFormatter.radians(clubAngle());
        int sin = NumberFormatter.sin(angle);
        int cos = NumberFormatter.cos(angle);
        int handX = footX + NumberFormatter.toInt(h * 35 / 100 * sin);
        int handY = shoulderY + NumberFormatter.toInt(h * 35 / 100 * cos);
        int headX = handX + NumberFormatter.toInt(h * 45 / 100 * sin);
        int headY = handY + NumberFormatter.toInt(h * 45 / 100 * cos);
        g.setColor(0x303040);
        g.drawLine(footX - h / 10, footY, footX, hipY);
        g.drawLine(footX + h / 10, footY, footX, hipY);
        g.setColor(0xD03030);
        g.fillRect(footX - h / 12, shoulderY, h / 6, hipY - shoulderY);
        g.setColor(0xF0C090);
        g.drawLine(footX, shoulderY + 2, handX, handY);
        g.fillArc(footX - h / 11, shoulderY - h / 5, h / 5, h / 5, 0, 360);
        g.setColor(0xD0D0D0);
        g.drawLine(handX, handY, headX, headY);
        // The draw and fade flags show as an arrow over the ball, the way the ball will curve.
        if (drawLeft || drawRight) {
            int x = ball.screen.x;
            int y = ball.screen.y - 14;
            int tip = drawLeft ? 8 : -8;
            g.setColor(0xFFFF00);
            g.drawLine(x - tip, y, x + tip, y);
            g.drawLine(x + tip, y, x + tip / 2, y - 3);
            g.drawLine(x + tip, y, x + tip / 2, y + 3);
        }
        left = footX - h;
        top = footY - h * 8 / 5;
        width = h * 2 + 12;
        height = h * 8 / 5 + 6;
    }

    final void clear(Graphics g, Image background) {
        if (width > 0) {
            g.setClip(left, top, width, height);
            g.drawImage(background, 0, 0, 0);
            g.setClip(0, 0, scene.screenWidth, scene.screenHeight);
            width = 0;
        }
    }
}
