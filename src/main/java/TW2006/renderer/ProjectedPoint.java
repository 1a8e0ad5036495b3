package TW2006.renderer;

/**
 * A point projected through a camera: its screen position in pixels and its depth.
 */
public final class ProjectedPoint {
    public Vector3 screen = new Vector3();
    public boolean visible;
}
