import javax.microedition.lcdui.Graphics;

/**
 * The heads-up display of a shot: player, hole and par, stroke, club, distance, wind and lie.
 */
final class Hud {
    HoleScene scene;
    String hint = "";

    Hud(HoleScene scene) {
        this.scene = scene;
    }

    final void reset() {
    }

    final void setPlayer(String name) {
    }

    final void setClub(int club) {
    }

    final void setWind(int strength, int direction) {
    }

    final void setDistance(int distance) {
    }

    final void setHole(int hole, int par) {
    }

    final void setStroke(int stroke) {
    }

    final void setLie(int percent, int lie) {
    }

    final void setZoom(int zoom) {
    }

    final void addScore(int strokes) {
    }

    final void paint(Graphics g) {
    }
}
