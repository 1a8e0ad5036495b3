package TW2006.renderer;

import java.io.DataInputStream;
import java.io.InputStream;

import TW2006.archive.Archive;

/**
 * One hole, read from its hole file in three steps: load opens it, build reads it and draws its
 * grid of surfaces and heights, finish closes it. The file holds, as big-endian shorts in model
 * units (a sixteenth of a yard): the tee, the cup and the view point (x, y, z each), the ground
 * level, the x and z of the grid's first cell; then the cell size as a byte, the grid's columns
 * and rows as shorts, the surface the grid starts with and the number of features as bytes. Each
 * feature is a kind and a surface byte and five shorts, drawn in order over the ones before:
 * BAND (x0, z0, x1, z1, half width: the cells that near the segment), CIRCLE (x, z, radius),
 * RECT (x0, z0, x1, z1) and HILL (x, z, radius, height: a cone raising the ground, surface kept).
 */
public final class CourseModel {
    public static final int BAND = 0;
    public static final int CIRCLE = 1;
    public static final int RECT = 2;
    public static final int HILL = 3;

    public String name;
    public String tip;
    public int groundLevel;
    public Vector3 tee = new Vector3();
    public Vector3 holePosition = new Vector3();
    public Vector3 viewPoint = new Vector3();
    public int originX;
    public int originZ;
    public int cellSize = 1;
    public int columns;
    public int rows;
    public byte[] surfaces = new byte[0];
    public byte[] heights = new byte[0];
    private InputStream stream;

    public CourseModel(String name, boolean surfaces, boolean heights) {
        this.name = name;
    }

    /** Opens the hole file. */
    public final void load() {
        try {
            stream = Archive.open(name);
        } catch (Exception e) {
            stream = null;
        }
    }

    /** Reads the hole's points and draws its features into the grids. */
    public final void build() {
        if (stream == null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(stream);
            read(in, tee);
            read(in, holePosition);
            read(in, viewPoint);
            groundLevel = in.readShort();
            originX = in.readShort();
            originZ = in.readShort();
            cellSize = in.readUnsignedByte();
            columns = in.readShort();
            rows = in.readShort();
            surfaces = new byte[columns * rows];
            heights = new byte[columns * rows];
            byte base = in.readByte();
            for (int i = 0; i < surfaces.length; i++) {
                surfaces[i] = base;
                heights[i] = (byte) groundLevel;
            }
            int features = in.readUnsignedByte();
            for (int f = 0; f < features; f++) {
                int kind = in.readByte();
                byte surface = in.readByte();
                int a = in.readShort(), b = in.readShort(), c = in.readShort(), d = in.readShort(), e = in.readShort();
                draw(kind, surface, a, b, c, d, e);
            }
        } catch (Exception e) {
        }
    }

    /** Closes the file. */
    public final void finish() {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (Exception e) {
        }
        stream = null;
    }

    private void draw(int kind, byte surface, int a, int b, int c, int d, int e) {
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                long x = originX + column * cellSize + cellSize / 2;
                long z = originZ + row * cellSize + cellSize / 2;
                int cell = row * columns + column;
                switch (kind) {
                    case BAND: {
                        long dx = c - a, dz = d - b;
                        long length = dx * dx + dz * dz;
                        long t = length == 0 ? 0 : ((x - a) * dx + (z - b) * dz) * 1024 / length;
                        t = Math.max(0, Math.min(1024, t));
                        long px = x - (a + dx * t / 1024), pz = z - (b + dz * t / 1024);
                        if (px * px + pz * pz <= (long) e * e) surfaces[cell] = surface;
                        break;
                    }
                    case CIRCLE:
                        if ((x - a) * (x - a) + (z - b) * (z - b) <= (long) c * c) surfaces[cell] = surface;
                        break;
                    case RECT:
                        if (x >= a && x <= c && z >= b && z <= d) surfaces[cell] = surface;
                        break;
                    case HILL: {
                        int distance = (int) Math.sqrt((double) ((x - a) * (x - a) + (z - b) * (z - b)));
                        if (distance < c) heights[cell] = (byte) (heights[cell] + d * (c - distance) / c);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    private static void read(DataInputStream in, Vector3 v) throws java.io.IOException {
        v.x = in.readShort();
        v.y = in.readShort();
        v.z = in.readShort();
    }
}
