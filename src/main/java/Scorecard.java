/**
 * The other side of the card: in a match, the opponent's name and strokes per hole.
 */
public final class Scorecard {
    byte[] strokes = new byte[18];
    String opponent;
}
