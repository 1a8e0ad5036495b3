import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import TW2006.archive.Archive;

/**
 * The download screen's report and the install of a missing course or golfer from the content
 * server the JAD names (Content-Server). A course (type 0) is its .crs file, then the 18 hole files
 * and 18 tips named by the prefix in the course file's first three bytes; a golfer (type 1) is its
 * .grs file. Installed files go to the record store through Archive, under the entry's name.
 */
final class Diagnostics {
    /** What menu 19 shows: in debug mode the free memory, then the entry about to be downloaded. */
    static StringBuffer report = new StringBuffer();
    /** The MIDlet, for the server address and the entry names. */
    static GolfMIDlet midlet;

    /** Debug mode: keeps the MIDlet and starts the report with the free and total memory. */
    static void start(GolfMIDlet midlet) {
        Diagnostics.midlet = midlet;
        report.append(Runtime.getRuntime().freeMemory()).append('/').append(Runtime.getRuntime().totalMemory()).append('\n');
    }

    /** Adds the name and, if the server answers, the size of entry id of the type to the report. */
    static void describe(GolfMIDlet midlet, int id, int type) {
        Diagnostics.midlet = midlet;
        report.append(name(id, type));
        try {
            String[] files = files(id, type);
            int size = 0;
            for (int i = 0; i < files.length; i++) {
                HttpConnection c = open(files[i], HttpConnection.HEAD);
                size += (int) c.getLength();
                c.close();
            }
            report.append('\n').append(size).append(' ').append(midlet.messages[19][1]);
        } catch (Exception e) {
        }
    }

    /** Downloads and stores entry id of the type; false, with nothing stored, on any failure. */
    static boolean install(int id, int type) {
        try {
            String[] files = files(id, type);
            for (int i = 0; i < files.length; i++) {
                Archive.install(name(id, type), files[i], get(files[i]));
            }
            return true;
        } catch (Exception e) {
            Archive.deleteEntry(name(id, type));
            return false;
        } finally {
            reset();
        }
    }

    static void reset() {
        report.setLength(0);
    }

    /** The name of a course (type 0) or golfer (type 1) as listed. */
    private static String name(int id, int type) {
        return type == 0 ? midlet.canvas.data.courses.names[id] : midlet.canvas.data.golfers.names[id];
    }

    /** The files of an entry; a course's hole files and tips take the prefix its course file gives. */
    private static String[] files(int id, int type) throws Exception {
        String first = GolfMIDlet.resolveName(name(id, type)) + (type == 0 ? ".crs" : ".grs");
        if (type != 0) {
            return new String[] {first};
        }
        String prefix = new String(get(first), 0, 3);
        String[] files = new String[37];
        files[0] = first;
        for (int hole = 1; hole <= 18; hole++) {
            String number = (hole < 10 ? "0" : "") + hole;
            files[hole] = prefix + number + ".bin";
            files[18 + hole] = prefix + "-tip" + number + "_" + GolfMIDlet.languageCodes[GolfMIDlet.language] + ".bin";
        }
        return files;
    }

    /** The whole of a file on the content server. */
    private static byte[] get(String file) throws Exception {
        HttpConnection c = open(file, HttpConnection.GET);
        try {
            return Archive.readAll(c.openInputStream());
        } finally {
            c.close();
        }
    }

    /** A request for a file on the content server that has answered 200. */
    private static HttpConnection open(String file, String method) throws Exception {
        HttpConnection c = (HttpConnection) Connector.open(midlet.getAppProperty("Content-Server") + file);
        c.setRequestMethod(method);
        if (c.getResponseCode() != HttpConnection.HTTP_OK) {
            c.close();
            throw new Exception(file);
        }
        return c;
    }
}
