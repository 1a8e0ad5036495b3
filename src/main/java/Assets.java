import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import TW2006.archive.Archive;

/**
 * The game's data: golfers, courses with their pars and distances, tours with their rounds, and
 * the player's stats and awards, which are kept in the record store.
 */
final class Assets {
    GolfMIDlet midlet;
    Golfers golfers = new Golfers();
    Courses courses = new Courses();
    Tours tours = new Tours();
    Stats stats = new Stats();
    Awards awards = new Awards();
    Ranking ranking = new Ranking();
    Scoring scoring = new Scoring();

    Assets(GolfMIDlet midlet) {
        this.midlet = midlet;
        tours.reload();
        courses.reload();
        stats.load();
        awards.load();
    }

    /** Lines of a UTF-8 text resource, with empty lines and # comments left out. */
    static String[] readLines(String path) {
        Vector lines = new Vector();
        try {
            InputStream in = Assets.class.getResourceAsStream(path);
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            StringBuffer line = new StringBuffer();
            int c;
            do {
                c = reader.read();
                if (c == '\n' || c == -1) {
                    String text = line.toString();
                    if (text.length() > 0 && text.charAt(0) != '#') {
                        lines.addElement(text);
                    }
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char) c);
                }
            } while (c != -1);
            reader.close();
        } catch (Exception e) {
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /** The values of a line split on separator. */
    static String[] split(String text, char separator) {
        Vector parts = new Vector();
        int start = 0;
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || text.charAt(i) == separator) {
                parts.addElement(text.substring(start, i).trim());
                start = i + 1;
            }
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    final class Golfers {
        String[] names = new String[0];
        int count;
    }

    final class Courses {
        String[] names = new String[0];
        int count;
        byte[][] pars;
        int[][] distances;

        /** Reads each course's pars and distances from its course file, where it is present. */
        final void reload() {
            pars = new byte[count][18];
            distances = new int[count][18];
            for (int c = 0; c < count; c++) {
                String file = c == 0 ? "/peb.crs" : GolfMIDlet.resourcePath(names[c] + ".crs");
                try {
                    DataInputStream in = new DataInputStream(Archive.open(file));
                    in.skip(3);
                    in.readFully(pars[c]);
                    for (int h = 0; h < 18; h++) {
                        distances[c][h] = in.readShort();
                    }
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /** One round of a tour. */
    static final class Round {
        /** Three hole numbers; -1 first for an 18-hole match, -2 for holes 16 to 18. */
        byte[] startHoles = new byte[3];
        /** Where each hole starts, in yards; -1 for its tee. */
        int[] startX = new int[3];
        int[] startZ = new int[3];
        int targetScore;
    }

    /**
     * The tours, from /tours.txt: the golfer and course lists, then a T line per tour (course,
     * golfer, hidden) each followed by its R lines (three holes, target, three start x, three
     * start z, then after a '|' the description).
     */
    final class Tours {
        int count;
        int roundCount = 4;
        int[] courseIds;
        int[] golferIds;
        boolean[] hidden;
        Round[][] rounds;
        String[][] descriptions;

        final void reload() {
            String[] lines = readLines("/tours.txt");
            Vector tourLines = new Vector();
            for (int i = 0; i < lines.length; i++) {
                if (lines[i].startsWith("golfers=")) {
                    golfers.names = split(lines[i].substring(8), '|');
                    golfers.count = golfers.names.length;
                } else if (lines[i].startsWith("courses=")) {
                    courses.names = split(lines[i].substring(8), '|');
                    courses.count = courses.names.length;
                } else if (lines[i].startsWith("T=")) {
                    tourLines.addElement(new Integer(i));
                }
            }
            count = tourLines.size();
            courseIds = new int[count];
            golferIds = new int[count];
            hidden = new boolean[count];
            rounds = new Round[count][roundCount];
            descriptions = new String[count][roundCount];
            for (int t = 0; t < count; t++) {
                int at = ((Integer) tourLines.elementAt(t)).intValue();
                String[] tour = split(lines[at].substring(2), ' ');
                courseIds[t] = Integer.parseInt(tour[0]);
                golferIds[t] = Integer.parseInt(tour[1]);
                hidden[t] = !tour[2].equals("0");
                for (int r = 0; r < roundCount; r++) {
                    String line = lines[at + 1 + r].substring(2);
                    int bar = line.indexOf('|');
                    String[] v = split(line.substring(0, bar), ' ');
                    Round round = new Round();
                    for (int k = 0; k < 3; k++) {
                        round.startHoles[k] = Byte.parseByte(v[k]);
                        round.startX[k] = Integer.parseInt(v[4 + k]);
                        round.startZ[k] = Integer.parseInt(v[7 + k]);
                    }
                    round.targetScore = Integer.parseInt(v[3]);
                    rounds[t][r] = round;
                    descriptions[t][r] = line.substring(bar + 1);
                }
            }
        }
    }

    /**
     * Nine stats: 0 holes played, 1 tour rounds won, 2 rounds played, 3 best round (over par),
     * 4 holes in one, 5 eagles, 6 birdies, 7 longest drive and 8 last drive, in yards.
     */
    final class Stats {
        int[] values = new int[9];

        final void load() {
            byte[] record = GolfMIDlet.readRecord(GolfMIDlet.STATS_RECORD);
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
                for (int i = 0; i < 9; i++) {
                    values[i] = in.readInt();
                }
            } catch (Exception e) {
            }
        }

        final void save() {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                for (int i = 0; i < 9; i++) {
                    out.writeInt(values[i]);
                }
                GolfMIDlet.writeRecord(GolfMIDlet.STATS_RECORD, bytes.toByteArray());
            } catch (Exception e) {
            }
        }

        /** A drive's distance, 16.16 yards: the last one, and the longest. */
        final void recordDistance(int distance) {
            int yards = NumberFormatter.toInt(distance);
            values[8] = yards;
            if (yards > values[7]) {
                values[7] = yards;
            }
            save();
        }
    }

    /**
     * Sixteen awards: 0 to 3 a won match on that tour, 4 hole in one, 5 eagle, 6 birdie, 7 a
     * drive of 250 yards, 8 a chip-in from off the green, 9 a putt holed from 10 yards, 10 out of
     * a bunker onto the green, 11 a par or better after water, 12 a round of 18 holes, 13 a round
     * under par, 14 a round without a bogey, 15 all the others. The five trophies are cleared with
     * them.
     */
    final class Awards {
        boolean[] unlocked = new boolean[16];
        boolean[] trophies = new boolean[5];
        /** The award just won, shown once by draw; -1 for none. */
        int newAward = -1;
        boolean hadPenalty;

        final void load() {
            byte[] record = GolfMIDlet.readRecord(GolfMIDlet.AWARDS_RECORD);
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
                for (int i = 0; i < 16; i++) {
                    unlocked[i] = in.readBoolean();
                }
                for (int i = 0; i < 5; i++) {
                    trophies[i] = in.readBoolean();
                }
            } catch (Exception e) {
            }
        }

        final void save() {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                for (int i = 0; i < 16; i++) {
                    out.writeBoolean(unlocked[i]);
                }
                for (int i = 0; i < 5; i++) {
                    out.writeBoolean(trophies[i]);
                }
                GolfMIDlet.writeRecord(GolfMIDlet.AWARDS_RECORD, bytes.toByteArray());
            } catch (Exception e) {
            }
        }

        final void unlock(int award) {
            if (!unlocked[award]) {
                unlocked[award] = true;
                newAward = award;
                boolean all = true;
                for (int i = 0; i < 15; i++) {
                    all &= unlocked[i];
                }
                unlocked[15] = all;
                save();
            }
        }

        /** After a shot that did not hole out. */
        final void onShotFinished() {
            HoleScene scene = midlet.canvas.session;
            if (scene.sunk) {
                hadPenalty = true;
            }
            if (scene.lastProbe.surface == 7 && NumberFormatter.toInt(scene.lastDistance) >= 250) {
                unlock(7);
            }
            if ((scene.lastProbe.surface == 4 || scene.lastProbe.surface == 6) && scene.terrainProbe.surface == 2) {
                unlock(10);
            }
        }

        /** After the ball dropped. */
        final void onHoleFinished() {
            HoleScene scene = midlet.canvas.session;
            int strokes = scene.ballState.strokes[scene.strokeNumber - 1];
            int diff = strokes - courses.pars[scene.courseIndex][scene.strokeNumber - 1];
            if (strokes == 1) {
                unlock(4);
                stats.values[4]++;
            } else if (diff <= -2) {
                unlock(5);
                stats.values[5]++;
            } else if (diff == -1) {
                unlock(6);
                stats.values[6]++;
            }
            if (scene.ballState.mode != 2 && strokes > 1) {
                unlock(8);
            }
            if (scene.ballState.mode == 2 && NumberFormatter.toInt(scene.lastDistance) >= 10) {
                unlock(9);
            }
            if (hadPenalty && diff <= 0) {
                unlock(11);
            }
            hadPenalty = false;
            stats.save();
        }

        /** After the last hole of a full 18-hole round. */
        final void onRoundFinished() {
            HoleScene scene = midlet.canvas.session;
            int total = 0;
            boolean bogeyFree = true;
            for (int h = 0; h < 18; h++) {
                int diff = scene.ballState.strokes[h] - courses.pars[scene.courseIndex][h];
                total += diff;
                bogeyFree &= diff <= 0;
            }
            unlock(12);
            if (total < 0) {
                unlock(13);
            }
            if (bogeyFree) {
                unlock(14);
            }
        }

        /** Shows the award just won, once, over the result of the shot. */
        final void draw(Graphics g) {
            if (newAward != -1) {
                MenuScreen.renderer.drawText(midlet.messages[22][0 + newAward + 1], g, -1, 70, false, true, false);
                newAward = -1;
            }
        }
    }

    /** The player's standing in a match: strokes against the opponent over the holes played. */
    final class Ranking {
        int lead;

        final void update() {
            HoleScene scene = midlet.canvas.session;
            lead = 0;
            for (int h = 0; h < scene.strokeNumber - 1; h++) {
                lead += scene.scorecard.strokes[h] - scene.ballState.strokes[h];
            }
        }
    }

    /** The over-par total of the last full round, which feeds the rounds and best-round stats. */
    final class Scoring {
        boolean recorded;
        int overPar;

        final void clear() {
            recorded = false;
        }

        final void add(int overPar) {
            this.overPar = overPar;
            if (stats.values[2] == 0 || overPar < stats.values[3]) {
                stats.values[3] = overPar;
            }
            stats.values[2]++;
            recorded = true;
            stats.save();
        }
    }
}
