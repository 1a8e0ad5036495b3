/**
 * Scroll tables of the course view, per zoom level.
 */
final class CourseData {
    static final int[] nearOffsets = {60, 45, 30, 15, 0};
    static final int[] farOffsets = {120, 90, 60, 30, 0};
}
