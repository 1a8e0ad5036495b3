package TW2006.archive;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

/**
 * Course and golfer files, read from the jar or, for installed content, from the record store.
 * Each installed entry (a course or a golfer, by its name) is a record store of its own, named
 * ENTRY_PREFIX plus the entry name, with one record per file: the file name as a UTF string,
 * then its bytes. Jar resources are read, never deleted.
 */
public final class Archive {
    public static final String ENTRY_PREFIX = "+";

    /** The size of a file in the jar or among installed entries, or of a whole entry; 0 if none. */
    public static int getEntrySize(String name) {
        byte[] data = load(name);
        if (data != null) {
            return data.length;
        }
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(ENTRY_PREFIX + name, false);
            return store.getSize();
        } catch (Exception e) {
            return 0;
        } finally {
            close(store);
        }
    }

    public static int size(String name) {
        byte[] data = load(name);
        return data == null ? 0 : data.length;
    }

    public static InputStream open(String name) throws IOException {
        byte[] data = load(name);
        if (data == null) {
            throw new IOException(name);
        }
        return new ByteArrayInputStream(data);
    }

    /** Reads count bytes into buffer at offset, after skipping skip bytes of the stream. */
    public static int read(InputStream stream, int skip, byte[] buffer, int offset, int count) throws IOException {
        stream.skip(skip);
        int done = 0;
        while (done < count) {
            int n = stream.read(buffer, offset + done, count - done);
            if (n < 0) {
                break;
            }
            done += n;
        }
        return done;
    }

    /** Removes an installed entry with all its files. */
    public static void deleteEntry(String entry) {
        try {
            RecordStore.deleteRecordStore(ENTRY_PREFIX + entry);
        } catch (Exception e) {
        }
    }

    /** Stores one file of an entry, replacing an older copy of it. */
    public static void install(String entry, String file, byte[] data) throws Exception {
        RecordStore store = RecordStore.openRecordStore(ENTRY_PREFIX + entry, true);
        try {
            for (int id = 1; id < store.getNextRecordID(); id++) {
                byte[] record = recordOf(store, id);
                if (record != null && file.equals(new DataInputStream(new ByteArrayInputStream(record)).readUTF())) {
                    store.deleteRecord(id);
                }
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(file);
            out.write(data);
            byte[] record = bytes.toByteArray();
            store.addRecord(record, 0, record.length);
        } finally {
            close(store);
        }
    }

    /** The whole file, from the jar first, then from the installed entries; null if missing. */
    static byte[] load(String name) {
        String file = name.startsWith("/") ? name.substring(1) : name;
        if (file.length() == 0) {
            return null;
        }
        try {
            InputStream in = Archive.class.getResourceAsStream("/" + file);
            if (in != null) {
                return readAll(in);
            }
        } catch (IOException e) {
        }
        String[] stores = RecordStore.listRecordStores();
        for (int i = 0; stores != null && i < stores.length; i++) {
            if (!stores[i].startsWith(ENTRY_PREFIX)) {
                continue;
            }
            RecordStore store = null;
            try {
                store = RecordStore.openRecordStore(stores[i], false);
                for (int id = 1; id < store.getNextRecordID(); id++) {
                    byte[] record = recordOf(store, id);
                    if (record == null) {
                        continue;
                    }
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
                    String stored = in.readUTF();
                    if (stored.equals(file)) {
                        byte[] data = new byte[in.available()];
                        in.readFully(data);
                        return data;
                    }
                }
            } catch (Exception e) {
            } finally {
                close(store);
            }
        }
        return null;
    }

    /** The rest of a stream, which is then closed. */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static byte[] recordOf(RecordStore store, int id) {
        try {
            return store.getRecord(id);
        } catch (Exception e) {
            return null;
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
