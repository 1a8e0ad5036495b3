/**
 * Scroll tables of the course view, per zoom level: how many yards ahead of the ball the view
 * centres at that level, for a short-game shot (near) or a full one (far). The view scrolls from
 * the ball to the first entry ahead.
 */
final class CourseData {
    static final int[] nearOffsets = {60, 54, 48, 42, 36, 30, 24, 18, 12, 6};
    static final int[] farOffsets = {240, 216, 192, 168, 144, 120, 96, 72, 48, 24};
}
