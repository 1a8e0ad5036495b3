package TW2006.renderer;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import TW2006.archive.Archive;

/**
 * Stand-in for the 3D course renderer: rendering fills the frame plainly (sky, ground, the
 * projected flag) and flushing copies it to the back buffer. Its game parts are real: the camera
 * projection, the fixed-point conversions, the terrain sample of the loaded hole and the course
 * information of a course file. The model unit is a sixteenth of a yard; world positions are in
 * 12-bit fixed point of it, which is yards in 16.16.
 */
public final class Renderer {
    /** Surface of a point off the hole's grid: out of bounds. */
    public static final int OUT_OF_BOUNDS = 5;

    public static Image frame;
    public static Image backBuffer;

    /** Per tour round, read from the course file: its type (2: preset strokes), ... */
    public static byte[] holeModes = new byte[4];
    /** ... the strokes counted as taken on each of its three holes, ... */
    public static byte[][] presetStrokes = new byte[4][3];
    /** ... and the bounds, over or under par, that steer a match opponent's rolls. */
    public static byte[] lowMargins = new byte[4];
    public static byte[] highMargins = new byte[4];

    private static int width = 240;
    private static int height = 320;
    private static final int[][] position = new int[4][3];
    private static final int[] yaw = new int[4];
    private static final int[] pitch = new int[4];
    private static final int[] range = new int[4];
    private static final int[] mode = new int[4];
    private static int[] viewport = {0, 0, 0, 0};

    public static void setup(int w, int h, int quality) {
        width = w;
        height = h;
        frame = Image.createImage(w, h);
        backBuffer = Image.createImage(w, h);
    }

    public static void reset() {
        for (int c = 0; c < 4; c++) {
            position[c][0] = position[c][1] = position[c][2] = 0;
            yaw[c] = pitch[c] = mode[c] = 0;
            range[c] = 4000;
        }
    }

    public static void clear() {
        fill(frame.getGraphics(), 0, 0, width, height, 0x000000);
    }

    public static void refresh() {
        flush(false);
    }

    public static void finish() {
    }

    /** A world position to model units. */
    public static int toModel(int world) {
        return world >> 12;
    }

    /** Whole yards to model units. */
    public static int scale(int yards) {
        return yards << 4;
    }

    public static void setViewport(CourseModel model, int x, int y, int w, int h) {
        viewport = new int[] {x, y, w, h};
    }

    public static void setCameraMode(byte camera, int value) {
        mode[camera] = value;
    }

    public static void setCameraRange(byte camera, int value) {
        range[camera] = value;
    }

    public static void setCameraPosition(byte camera, int x, int y, int z) {
        position[camera][0] = x;
        position[camera][1] = y;
        position[camera][2] = z;
    }

    /** Heading in degrees (0 looks along +z, 90 along +x) and pitch in degrees below level. */
    public static void setCameraAngles(byte camera, int heading, int down) {
        yaw[camera] = heading;
        pitch[camera] = down;
    }

    /** Draws the hole through a camera; camera 3 draws the hole map into the viewport. */
    public static void render(byte camera, CourseModel model, int flags) {
        Graphics g = frame.getGraphics();
        if (camera == 3) {
            fill(g, viewport[0], viewport[1], viewport[2], viewport[3], 0x2E7D32);
            return;
        }
        if (pitch[camera] >= 45) {
            fill(g, 0, 0, width, height, 0x3A8F3A);
        } else {
            int horizon = height / 2 - pitch[camera] * 8;
            fill(g, 0, 0, width, horizon, 0x87B8E8);
            fill(g, 0, horizon, width, height - horizon, 0x3A8F3A);
        }
        if (model != null) {
            ProjectedPoint cup = new ProjectedPoint();
            project(camera, model.holePosition, cup);
            if (cup.visible) {
                g.setColor(0xFFFFFF);
                g.drawLine(cup.screen.x, cup.screen.y, cup.screen.x, cup.screen.y - 12);
                g.setColor(0xE02020);
                g.fillRect(cup.screen.x + 1, cup.screen.y - 12, 6, 4);
            }
        }
    }

    /** Draws the hole from a point, looking down on it. */
    public static void renderFrom(CourseModel model, Vector3 eye, boolean overview, int flags) {
        setCameraPosition((byte) 0, eye.x, eye.y, eye.z);
        setCameraAngles((byte) 0, yaw[1], 90);
        render((byte) 0, model, flags);
        flush(false);
    }

    static void flush(boolean keep) {
        if (frame != null) {
            backBuffer.getGraphics().drawImage(frame, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** Perspective projection of a model point through a camera onto the screen. */
    public static void project(byte camera, Vector3 point, ProjectedPoint out) {
        double rx = point.x - position[camera][0];
        double ry = point.y - position[camera][1];
        double rz = point.z - position[camera][2];
        double h = Math.toRadians(yaw[camera]);
        double p = Math.toRadians(pitch[camera]);
        double side = rx * Math.cos(h) - rz * Math.sin(h);
        double ahead = rx * Math.sin(h) + rz * Math.cos(h);
        double depth = ahead * Math.cos(p) - ry * Math.sin(p);
        double up = ry * Math.cos(p) + ahead * Math.sin(p);
        double focal = width * 0.9;
        out.visible = depth > 0.5;
        if (depth < 0.5) {
            depth = 0.5;
        }
        out.screen.x = (int) (width / 2 + focal * side / depth);
        out.screen.y = (int) (height / 2 - focal * up / depth);
        out.screen.z = (int) depth;
    }

    /** Sets out to the point halfway from a to b, where a camera sees both. */
    public static void placeBetween(byte camera, int margin, int mode, Vector3 a, Vector3 b, Vector3 out) {
        out.x = (a.x + b.x) / 2;
        out.y = (a.y + b.y) / 2;
        out.z = (a.z + b.z) / 2;
    }

    /** The surface code and height of the loaded hole at the probe's x and z. */
    public static void sample(CourseModel model, TerrainSample probe) {
        if (model == null || model.columns == 0) {
            probe.surface = OUT_OF_BOUNDS;
            probe.height = 0;
            return;
        }
        int column = floorDiv(probe.x - model.originX, model.cellSize);
        int row = floorDiv(probe.z - model.originZ, model.cellSize);
        if (column < 0 || row < 0 || column >= model.columns || row >= model.rows) {
            probe.surface = OUT_OF_BOUNDS;
            probe.height = model.groundLevel;
            return;
        }
        probe.surface = model.surfaces[row * model.columns + column];
        probe.height = model.heights[row * model.columns + column];
    }

    private static int floorDiv(int a, int b) {
        return a >= 0 ? a / b : -((-a + b - 1) / b);
    }

    /** Reads the tour round information of a course file. */
    public static void loadCourseInfo(String path) {
        try {
            DataInputStream in = new DataInputStream(Archive.open(path));
            in.skip(3 + 18 + 36);
            in.readFully(holeModes);
            for (int r = 0; r < 4; r++) {
                in.readFully(presetStrokes[r]);
            }
            in.readFully(lowMargins);
            in.readFully(highMargins);
            in.close();
        } catch (Exception e) {
        }
    }

    private static void fill(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }
}
