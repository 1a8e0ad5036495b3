package TW2006.renderer;

/**
 * A probe of the loaded hole: x and z are set by the caller in model units, surface and height are
 * filled by Renderer.sample.
 */
public final class TerrainSample {
    public int x;
    public int z;
    public int surface;
    public int height;
}
