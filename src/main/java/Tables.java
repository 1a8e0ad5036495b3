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
}
