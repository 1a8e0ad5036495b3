package TW2006.renderer;

/**
 * Stand-in for the renderer's rasterizer: flush copies the finished frame into the back buffer.
 */
public final class Rasterizer {
    public static void flush(boolean keep) {
        Renderer.flush(keep);
    }
}
