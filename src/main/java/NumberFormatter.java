import java.util.Random;

/**
 * Fixed-point arithmetic of the game. Values are 16.16 fixed point (65536 is 1.0). World positions
 * are yards in 16.16, which is the 12-bit fixed point of the renderer's model unit, a sixteenth of
 * a yard.
 */
final class NumberFormatter {
    /** 0.9144 in 16.16: one yard in metres. */
    static final int YARD_IN_METRES = 59926;
    /** pi / 2 in 16.16. */
    static final int HALF_PI = 102944;

    private static final Random random = new Random();

    static int toFixed(int value) {
        return value << 16;
    }

    static int toInt(int fixed) {
        return fixed >> 16;
    }

    static int abs(int value) {
        return value < 0 ? -value : value;
    }

    static int mul(int a, int b) {
        return (int) (((long) a * b) >> 16);
    }

    static int div(int a, int b) {
        if (b == 0) {
            return a < 0 ? -Integer.MAX_VALUE : Integer.MAX_VALUE;
        }
        return (int) (((long) a << 16) / b);
    }

    /** Sine of an angle in radians, both 16.16. */
    static int sin(int angle) {
        return cos(angle - HALF_PI);
    }

    /** Cosine of an angle in radians, both 16.16, from a Taylor series over a folded angle. */
    static int cos(int angle) {
        final int twoPi = 411775;
        final int pi = 205887;
        angle %= twoPi;
        if (angle < 0) {
            angle += twoPi;
        }
        if (angle > pi) {
            angle = twoPi - angle;
        }
        int sign = 1;
        if (angle > HALF_PI) {
            angle = pi - angle;
            sign = -1;
        }
        long a2 = ((long) angle * angle) >> 16;
        long term = 65536;
        long sum = 65536;
        for (int i = 1; i <= 6; i++) {
            term = -((term * a2) >> 16) / ((2 * i - 1) * (2 * i));
            sum += term;
        }
        return (int) (sign * sum);
    }

    /** The angle in 16.16 radians, 0 to pi / 2, between the x axis and a vector of this size. */
    static int atan2(int dz, int dx) {
        dx = abs(dx);
        dz = abs(dz);
        if (dx == 0 && dz == 0) {
            return 0;
        }
        boolean swap = dz > dx;
        int t = swap ? div(dx, dz) : div(dz, dx);
        // atan(t) for t in 0..1: t * (pi/4 + 0.273 * (1 - t))
        int r = mul(t, 51472 + mul(17891, 65536 - t));
        return swap ? HALF_PI - r : r;
    }

    /**
     * The angle in 16.16 radians, 0 to pi / 2, of the line from (x1, z1) to (x2, z2), plus roll
     * degrees. Callers pick the quadrant from the signs themselves.
     */
    static int angle(int x1, int z1, int x2, int z2, int roll) {
        return atan2(z2 - z1, x2 - x1) + div(mul(toFixed(roll), 205887), Tables.halfCircle);
    }

    /** Whole degrees to 16.16 radians. */
    static int radians(int degrees) {
        return div(mul(toFixed(degrees), 205887), Tables.halfCircle);
    }

    /** The distance between two world positions. */
    static int distance(int x1, int z1, int x2, int z2) {
        long dx = (long) x2 - x1;
        long dz = (long) z2 - z1;
        long n = dx * dx + dz * dz;
        if (n == 0) {
            return 0;
        }
        long x = n;
        long y = (x + 1) >> 1;
        while (y < x) {
            x = y;
            y = (x + n / x) >> 1;
        }
        return (int) x;
    }

    /** Yards to metres, in whatever unit the value comes. */
    static int toMetric(int value) {
        return mul(value, YARD_IN_METRES);
    }

    /** A whole number of yards or metres as the card prints it. */
    static String format(int value) {
        return String.valueOf(value);
    }

    /** A random whole number from 0 to n - 1. */
    static int random(int n) {
        return n <= 0 ? 0 : (random.nextInt() >>> 1) % n;
    }
}
