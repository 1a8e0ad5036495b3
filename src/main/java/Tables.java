/**
 * Constant tables of the game.
 */
final class Tables {
    /** 180 degrees in 16.16 fixed point, to turn radians times this over pi into degrees. */
    static final int halfCircle = 180 << 16;

    /**
     * Full-shot clubs, driver (0) to sand wedge (11), and the putter (12): carry in yards of a
     * perfect swing with the standard golfer.
     */
    static final int[] longRanges = {260, 235, 220, 205, 195, 185, 175, 165, 155, 145, 130, 115, 0};

    /** Short-game shots for 100 yards and less, longest (0) to shortest (10). */
    static final int[] shortRanges = {100, 90, 80, 70, 60, 50, 40, 30, 20, 12, 6};

    /** Percent of a shot's roll that each surface (by TerrainSample code) lets the ball run. */
    static final int[] rollFactors = {0, 100, 80, 40, 0, 0, 0, 100, 0, 20};

    /** Colours of the surfaces in the course view, by TerrainSample code. */
    static final int[] surfaceColours = {0x2060C0, 0x4CAF50, 0x7CD870, 0x2E7D32, 0xE8D8A0, 0x707070, 0xE8D8A0,
            0x66BB6A, 0x114411, 0x1B5E20};
}
