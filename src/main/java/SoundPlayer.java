/*
 * Plays one sound at a time through a single static MIDP Player. play stops whatever is playing,
 * then builds a Player from the resource named in GolfMIDlet.soundFiles, using the MIME type
 * picked by GolfMIDlet.soundTypes. It then realizes, prefetches and starts the player with a loop
 * count of 1.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer {
    
    protected static String[] mimeTypes = new String[]{"audio/midi", "audio/x-wav", "audio/mpeg"};
    public static int typeMidi      = 0;
    public static int typeWav       = 1;
    public static int typeMp3       = 2;
    
    protected static Player player;
    protected static boolean enabled = true;
    /**
     * -1 means no sound is held; stop uses it to skip releasing.
     */
    private static int playingIndex  = -1;
    
    private static boolean loadPlayer(int index) {
        try {
            try {
                player = Manager.createPlayer(new Object().getClass().getResourceAsStream(GolfMIDlet.soundFiles[index]), mimeTypes[GolfMIDlet.soundTypes[index]]);
            } catch(Exception ignore) {}
            player.realize();
        } catch(Exception e) {
            if (player != null)
                player.close();
            player = null;
            return false;
        }
        return true;
    }
    
    public static void play(int index,int times) {
        if (enabled == false)
            return;
        stop();
        if (loadPlayer(index) == false)
            return;
        try {
            playingIndex = index;
            player.realize();
            player.prefetch();
            player.setLoopCount(1);
            player.start();
            // Sound 0 blocks the caller for 100 ms after starting.
            if(index == 0)
                try{ Thread.sleep(100L);}catch(Exception e){}
        } catch(Exception e) {
            // Any failure while starting releases the player and leaves nothing marked as playing.
            player.deallocate();
            player.close();
            player = null;
            playingIndex = -1;
        }
    }
    
    public static void stop() {
        if (playingIndex == -1)
            return;
        try {
            player.stop();
        } catch(Exception ignore) {}
        player.deallocate();
        player.close();
        player = null;
        playingIndex = -1;
    }
}
