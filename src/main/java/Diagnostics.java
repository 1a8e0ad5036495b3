/**
 * The download screen's report and the install of a missing course or golfer.
 */
final class Diagnostics {
    static StringBuffer report = new StringBuffer();

    static void start(GolfMIDlet midlet) {
    }

    static boolean install(int id, int type) {
        return false;
    }

    static void reset() {
        report.setLength(0);
    }
}
