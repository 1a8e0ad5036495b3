import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet: owns the canvas and its thread, the settings and saved game in the record store,
 * the text tables, sounds and resource loading.
 */
public final class GolfMIDlet extends MIDlet {

    /** The record store of settings, saved game, stats and awards, one record each. */
    static final String STORE = "TWTestData";
    static final int SETTINGS_RECORD = 1;
    static final int SAVE_RECORD = 2;
    static final int STATS_RECORD = 3;
    static final int AWARDS_RECORD = 4;

    static boolean debugMode = false;
    /** This build has the full menus (golfer and course choice, extras, all help pages). */
    static boolean fullVersion = true;
    /** This build carries the full Pebble Beach course file (peb.crs) rather than peb2.crs. */
    static boolean fullAssets = true;
    /** Sound 0 swing, 1 holed, 2 menu, 3 title. */
    static String[] soundFiles = {"/swing.wav", "/holed.wav", "/swing.wav", "/title.wav"};
    static int[] soundTypes = {SoundPlayer.typeWav, SoundPlayer.typeWav, SoundPlayer.typeWav, SoundPlayer.typeWav};
    static String[] languageCodes = {"en"};
    static int language = 0;

    GolfCanvas canvas;
    boolean dirty;

    String[] menuTitles;
    String[][] menuItems;
    String[][][] softKeys;
    String[][] messages;
    String[][] texts;

    // Settings, read by the hole scene when it is built.
    byte startHole = 1;
    byte selectedCourse = 0;
    byte startTile = 0;
    byte startPower = -1;
    boolean metricUnits = false;
    boolean showHints = true;
    boolean trailEnabled = true;
    boolean soundOn = true;

    // The saved round.
    boolean hasSavedGame = false;
    byte savedMode, savedSubMode, savedStartHole, savedEndHole, savedCourse, savedGolfer, savedOption;
    int savedTour, savedRound, savedProgress;
    int[] savedScores = new int[18];
    byte[] savedStrokes = new byte[18];
    int savedPosX, savedPosY, savedPosZ;

    public void startApp() {
        if (canvas == null) {
            canvas = new GolfCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            canvas.thread = new Thread(canvas);
            canvas.thread.start();
        } else {
            // Back from pauseApp the canvas is still current, so it takes up the game as after a
            // hideNotify. Setting it current again would hide it once more in MicroEmulator.
            canvas.showNotify();
        }
    }

    public void pauseApp() {
        GolfCanvas.suspended = true;
        if (canvas != null) {
            canvas.pauseScene();
        }
    }

    public void destroyApp(boolean unconditional) {
        SoundPlayer.stop();
        if (canvas != null) {
            canvas.stop();
        }
        notifyDestroyed();
    }

    /** Loads the settings and the saved game. */
    final void init() {
        try {
            byte[] record = readRecord(SETTINGS_RECORD);
            if (record != null) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
                metricUnits = in.readBoolean();
                showHints = in.readBoolean();
                trailEnabled = in.readBoolean();
                soundOn = in.readBoolean();
                hasSavedGame = in.readBoolean();
            }
            record = readRecord(SAVE_RECORD);
            if (hasSavedGame && record != null) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
                savedMode = in.readByte();
                savedSubMode = in.readByte();
                savedStartHole = in.readByte();
                savedEndHole = in.readByte();
                savedCourse = in.readByte();
                savedGolfer = in.readByte();
                savedOption = in.readByte();
                savedTour = in.readInt();
                savedRound = in.readInt();
                savedProgress = in.readInt();
                for (int i = 0; i < 18; i++) {
                    savedScores[i] = in.readInt();
                    savedStrokes[i] = in.readByte();
                }
                savedPosX = in.readInt();
                savedPosY = in.readInt();
                savedPosZ = in.readInt();
                startHole = savedStartHole;
                selectedCourse = savedCourse;
            } else {
                hasSavedGame = false;
            }
        } catch (Exception e) {
            hasSavedGame = false;
        }
        SoundPlayer.enabled = soundOn;
    }

    /** Writes the options, from the scene once it exists, and whether a round is saved. */
    final void saveSettings() {
        if (canvas != null && canvas.session != null) {
            metricUnits = canvas.session.metricUnits;
            showHints = canvas.session.showHints;
            trailEnabled = canvas.session.trailEnabled;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeBoolean(metricUnits);
            out.writeBoolean(showHints);
            out.writeBoolean(trailEnabled);
            out.writeBoolean(soundOn);
            out.writeBoolean(hasSavedGame);
            writeRecord(SETTINGS_RECORD, bytes.toByteArray());
        } catch (Exception e) {
        }
    }

    /**
     * Saves the round after a holed hole, set to go on from the next hole of its range, with the
     * scores so far and the ball position.
     */
    final void saveProgress() {
        HoleScene scene = canvas.session;
        // After the round's last hole, or a challenge's third, nothing is left to continue.
        if (scene.strokeNumber == scene.lastStroke
                || scene.playMode == 1 && canvas.data.tours.rounds[scene.holeRow][scene.holeCol].startHoles[0] != -1 && scene.strokeIndex == 2) {
            return;
        }
        savedMode = scene.playMode;
        savedSubMode = scene.startVariant;
        savedProgress = scene.strokeIndex;
        savedStartHole = (byte) (scene.strokeNumber + 1);
        if (scene.playMode == 1) {
            byte[] holes = canvas.data.tours.rounds[scene.holeRow][scene.holeCol].startHoles;
            if (holes[0] != -1 && scene.strokeIndex < 2) {
                savedProgress = scene.strokeIndex + 1;
                savedStartHole = holes[0] == -2 ? (byte) (16 + savedProgress) : holes[savedProgress];
            }
        }
        savedEndHole = scene.lastStroke;
        savedCourse = scene.courseIndex;
        savedGolfer = scene.startTile;
        savedOption = scene.startPower;
        savedTour = scene.holeRow;
        savedRound = scene.holeCol;
        for (int i = 0; i < 18; i++) {
            savedScores[i] = scene.ballState.strokes[i];
            savedStrokes[i] = scene.scorecard.strokes[i];
        }
        savedPosX = scene.ballState.shot.x;
        savedPosY = scene.ballState.shot.y;
        savedPosZ = scene.ballState.shot.z;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(savedMode);
            out.writeByte(savedSubMode);
            out.writeByte(savedStartHole);
            out.writeByte(savedEndHole);
            out.writeByte(savedCourse);
            out.writeByte(savedGolfer);
            out.writeByte(savedOption);
            out.writeInt(savedTour);
            out.writeInt(savedRound);
            out.writeInt(savedProgress);
            for (int i = 0; i < 18; i++) {
                out.writeInt(savedScores[i]);
                out.writeByte(savedStrokes[i]);
            }
            out.writeInt(savedPosX);
            out.writeInt(savedPosY);
            out.writeInt(savedPosZ);
            writeRecord(SAVE_RECORD, bytes.toByteArray());
            hasSavedGame = true;
        } catch (Exception e) {
        }
        saveSettings();
    }

    /** Plays sound n, unless sound is off. */
    final void playSound(byte sound) {
        if (soundOn) {
            SoundPlayer.play(sound, 1);
        }
    }

    final void toggleSound() {
        soundOn = !soundOn;
        if (!soundOn) {
            SoundPlayer.stop();
        }
        SoundPlayer.enabled = soundOn;
    }

    final void requestRepaint() {
        canvas.repaint();
    }

    /**
     * Fills the text tables of the given number of menus from the language's text file. Each line
     * is KEY=VALUE with the values of one array separated by '|': tN is menu N's title, iN its
     * items, lN and rN its left and right soft-key variants, mN its messages, xN row N of the
     * game's texts.
     */
    final void loadTexts(int count) {
        menuTitles = new String[count];
        menuItems = new String[count][];
        softKeys = new String[count][2][];
        messages = new String[count][];
        Vector rows = new Vector();
        String[] lines = Assets.readLines("/texts_" + languageCodes[language] + ".txt");
        for (int i = 0; i < lines.length; i++) {
            parseText(lines[i], rows);
        }
        texts = new String[rows.size()][];
        rows.copyInto(texts);
        for (int i = 0; i < count; i++) {
            if (menuTitles[i] == null) menuTitles[i] = "";
            if (menuItems[i] == null) menuItems[i] = new String[] {""};
            if (messages[i] == null) messages[i] = new String[] {""};
            for (int side = 0; side < 2; side++) {
                if (softKeys[i][side] == null) softKeys[i][side] = new String[] {null};
            }
        }
    }

    private void parseText(String line, Vector rows) {
        int eq = line.indexOf('=');
        if (eq < 2) {
            return;
        }
        char kind = line.charAt(0);
        int index = Integer.parseInt(line.substring(1, eq));
        String[] values = split(line.substring(eq + 1));
        switch (kind) {
            case 't': menuTitles[index] = values[0]; break;
            case 'i': menuItems[index] = values; break;
            case 'l': softKeys[index][0] = values; break;
            case 'r': softKeys[index][1] = values; break;
            case 'm': messages[index] = values; break;
            case 'x':
                while (rows.size() <= index) rows.addElement(null);
                rows.setElementAt(values, index);
                break;
            default: break;
        }
    }

    /** Splits on '|'; "\n" stands for a line break and an empty value for no text. */
    private static String[] split(String text) {
        Vector parts = new Vector();
        int start = 0;
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || text.charAt(i) == '|') {
                String part = text.substring(start, i);
                StringBuffer value = new StringBuffer();
                for (int j = 0; j < part.length(); j++) {
                    if (part.charAt(j) == '\\' && j + 1 < part.length() && part.charAt(j + 1) == 'n') {
                        value.append('\n');
                        j++;
                    } else {
                        value.append(part.charAt(j));
                    }
                }
                parts.addElement(value.length() == 0 ? null : value.toString());
                start = i + 1;
            }
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /** Loads an image from the jar, or answers a blank one where the file is missing. */
    static Image loadImage(String name) {
        try {
            return Image.createImage("/" + name);
        } catch (Exception e) {
            return Image.createImage(1, 1);
        }
    }

    /** A course or golfer file name as stored: lower case, spaces as underscores. */
    static String resolveName(String name) {
        return name.replace(' ', '_').toLowerCase();
    }

    /** A course or golfer file name as a path inside the jar. */
    static String resourcePath(String name) {
        return "/" + resolveName(name);
    }

    /** Frees what the last hole held before the next one is built. */
    static void cleanup() {
        System.gc();
    }

    static byte[] readRecord(int id) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(STORE, true);
            return store.getRecord(id);
        } catch (Exception e) {
        } finally {
            close(store);
        }
        return null;
    }

    static void writeRecord(int id, byte[] data) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(STORE, true);
            while (store.getNextRecordID() <= id) {
                store.addRecord(new byte[0], 0, 0);
            }
            store.setRecord(id, data, 0, data.length);
        } catch (Exception e) {
        } finally {
            close(store);
        }
    }

    private static void close(RecordStore store) {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }
}
