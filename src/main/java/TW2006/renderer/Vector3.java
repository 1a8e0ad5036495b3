package TW2006.renderer;

/**
 * A point or direction in model units.
 */
public final class Vector3 {
    public int x;
    public int y;
    public int z;

    public final void set(Vector3 v) {
        x = v.x;
        y = v.y;
        z = v.z;
    }
}
