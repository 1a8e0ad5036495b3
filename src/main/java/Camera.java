import TW2006.renderer.ProjectedPoint;
import TW2006.renderer.Renderer;
import TW2006.renderer.TerrainSample;
import TW2006.renderer.Vector3;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The aim line from the ball toward the aim point, and the scrolled course view of the shot's
 * camera state. The aim point (aimX, aimZ, world) lies aimOffset degrees off the camera's heading:
 * as far as the club carries a perfect swing, and in the course view (state 2) at the view's
 * centre, offsets[index] + scroll yards ahead.
 */
final class Camera {
    /** Screen point of the course view's centre. */
    static final int CENTRE_X = 120;
    static final int CENTRE_Y = 170;
    /** Side of a course view block in pixels. */
    static final int BLOCK = 8;

    HoleScene scene;
    int aimX;
    int aimZ;
    int index;
    int scroll;
    /** Screen box of the aim line last drawn, restored by clear. */
    private int left, top, right, bottom;
    private TerrainSample probe = new TerrainSample();

    Camera(HoleScene scene) {
        this.scene = scene;
    }

    /**
     * The chase camera's heading in degrees (0 along +z, 90 along +x) from the ball toward the pin,
     * turned by the scene's rollCount as HoleScene.placeChaseCamera turns it.
     */
    final int heading() {
        BallState.Shot shot = scene.ballState.shot;
        int targetX = scene.target.x << 12;
        int targetZ = scene.target.z << 12;
        int angle = NumberFormatter.toInt(NumberFormatter.div(NumberFormatter.mul(
                NumberFormatter.angle(shot.x, shot.z, targetX, targetZ, 0), Tables.halfCircle), 205887));
        boolean pastX = shot.x > targetX;
        int base = pastX ? 270 : 90;
        if (pastX == shot.z > targetZ) {
            return base - angle - scene.rollCount;
        }
        return base + angle + scene.rollCount;
    }

    /** Sets the aim point offset degrees off the camera's heading. */
    final void setAim(int offset) {
        BallState state = scene.ballState;
        int reach;
        if (scene.shotInput.state == 2) {
            reach = NumberFormatter.toFixed(offsets()[index] + scroll);
        } else {
            reach = state.flight.reach();
        }
        int heading = NumberFormatter.radians(heading() + offset);
        aimX = state.shot.x + NumberFormatter.mul(reach, NumberFormatter.sin(heading));
        aimZ = state.shot.z + NumberFormatter.mul(reach, NumberFormatter.cos(heading));
    }

    /** Keeps the aim point offset degrees off the camera's heading once the camera has turned. */
    final void follow(int offset) {
        setAim(offset);
    }

    final void reset() {
        scroll = 0;
    }

    /** The course view's scroll table: near for a short-game shot (flight mode 0), else far. */
    private int[] offsets() {
        return scene.ballState.flight.mode == 0 ? CourseData.nearOffsets : CourseData.farOffsets;
    }

    /** Pixels per yard of the course view at its zoom level, 16.16. */
    private int pixelsPerYard() {
        int scale = NumberFormatter.toFixed(index + 2) / 3;
        return scene.ballState.flight.mode == 0 ? scale * 3 : scale;
    }

    /** The course view in state 2, otherwise the aim line through the chase camera. */
    final void draw(Graphics g) {
        BallState.Shot shot = scene.ballState.shot;
        if (scene.shotInput.state == 2) {
            drawCourse(g);
            return;
        }
        ProjectedPoint from = project((byte) 2, shot.x, shot.y, shot.z);
        ProjectedPoint to = project((byte) 2, aimX, shot.y, aimZ);
        if (!from.visible || !to.visible) {
            return;
        }
        int x1 = from.screen.x, y1 = from.screen.y, x2 = to.screen.x, y2 = to.screen.y;
        g.setColor(0xFFFF00);
        g.drawLine(x1, y1, x2, y2);
        g.drawArc(x2 - 4, y2 - 3, 8, 6, 0, 360);
        left = Math.min(x1, x2) - 5;
        top = Math.min(y1, y2) - 4;
        right = Math.max(x1, x2) + 5;
        bottom = Math.max(y1, y2) + 4;
    }

    /** Restores the screen under the aim line last drawn; the course view covers its own. */
    final void clear(Graphics g, Image background) {
        if (right > left) {
            g.setClip(left, top, right - left, bottom - top);
            g.drawImage(background, 0, 0, 0);
            g.setClip(0, 0, scene.screenWidth, scene.screenHeight);
            right = left;
        }
    }

    /** A world position through a renderer camera onto the screen. */
    static ProjectedPoint project(byte view, int x, int y, int z) {
        Vector3 point = new Vector3();
        ProjectedPoint projected = new ProjectedPoint();
        point.x = Renderer.toModel(x);
        point.y = Renderer.toModel(y);
        point.z = Renderer.toModel(z);
        Renderer.project(view, point, projected);
        return projected;
    }

    /**
     * The hole from above, its heading up and the aim point at the centre, in blocks coloured by
     * surface; then the pin, the ball and the aim line on it.
     */
    private void drawCourse(Graphics g) {
        int heading = NumberFormatter.radians(heading());
        int sin = NumberFormatter.sin(heading);
        int cos = NumberFormatter.cos(heading);
        int scale = pixelsPerYard();
        for (int y = 0; y < scene.screenHeight; y += BLOCK) {
            int ahead = NumberFormatter.div(NumberFormatter.toFixed(CENTRE_Y - y - BLOCK / 2), scale);
            for (int x = 0; x < scene.screenWidth; x += BLOCK) {
                int side = NumberFormatter.div(NumberFormatter.toFixed(x + BLOCK / 2 - CENTRE_X), scale);
                probe.x = Renderer.toModel(aimX + NumberFormatter.mul(ahead, sin) + NumberFormatter.mul(side, cos));
                probe.z = Renderer.toModel(aimZ + NumberFormatter.mul(ahead, cos) - NumberFormatter.mul(side, sin));
                Renderer.sample(HoleScene.courseData, probe);
                g.setColor(Tables.surfaceColours[probe.surface]);
                g.fillRect(x, y, BLOCK, BLOCK);
            }
        }
        BallState.Shot shot = scene.ballState.shot;
        int[] pin = toScreen(scene.target.x << 12, scene.target.z << 12, sin, cos, scale);
        int[] ball = toScreen(shot.x, shot.z, sin, cos, scale);
        g.setColor(0xFFFFFF);
        g.drawLine(pin[0], pin[1], pin[0], pin[1] - 10);
        g.setColor(0xE02020);
        g.fillRect(pin[0] + 1, pin[1] - 10, 5, 4);
        g.setColor(0xFFFF00);
        g.drawLine(ball[0], ball[1], CENTRE_X, CENTRE_Y);
        g.drawLine(CENTRE_X - 5, CENTRE_Y, CENTRE_X + 5, CENTRE_Y);
        g.drawLine(CENTRE_X, CENTRE_Y - 5, CENTRE_X, CENTRE_Y + 5);
        g.setColor(0xFFFFFF);
        g.fillArc(ball[0] - 2, ball[1] - 2, 5, 5, 0, 360);
    }

    /** A world point on the course view. */
    private int[] toScreen(int x, int z, int sin, int cos, int scale) {
        int dx = x - aimX;
        int dz = z - aimZ;
        int ahead = NumberFormatter.mul(dx, sin) + NumberFormatter.mul(dz, cos);
        int side = NumberFormatter.mul(dx, cos) - NumberFormatter.mul(dz, sin);
        return new int[] {CENTRE_X + NumberFormatter.toInt(NumberFormatter.mul(side, scale)),
                CENTRE_Y - NumberFormatter.toInt(NumberFormatter.mul(ahead, scale))};
    }
}
