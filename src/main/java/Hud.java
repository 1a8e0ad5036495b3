/*
 * Holds the figures the hole scene sets through its setters and draws them all each time paint
 * runs. paint also reads the scene's screen size, its text rows, the ball's club group and the
 * camera heading, so the scene and its MIDlet texts must exist before the first paint.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The heads-up display of a shot: player, hole and par, stroke, club, distance, wind and lie. Two
 * rows at the top; the lie, the zoom and the hint at the bottom.
 */
final class Hud {
    /**
     * The owning scene, read on every paint and never replaced.
     */
    HoleScene scene;
    /**
     * paint skips only a null hint; reset's empty string is still drawn, showing nothing.
     */
    String hint = "";
    String player = "";
    int club;
    int windStrength;
    int windDirection;
    int distance;
    int hole;
    int par;
    int stroke;
    int liePercent;
    int lie;
    /**
     * Zero-based; paint shows zoom + 1.
     */
    int zoom;

    Hud(HoleScene scene) {
        this.scene = scene;
    }

    final void reset() {
        hint = "";
        zoom = 0;
    }

    final void setPlayer(String name) {
        player = name;
    }

    final void setClub(int club) {
        this.club = club;
    }

    final void setWind(int strength, int direction) {
        windStrength = strength;
        windDirection = direction;
    }

    final void setDistance(int distance) {
        this.distance = distance;
    }

    final void setHole(int hole, int par) {
        this.hole = hole;
        this.par = par;
    }

    final void setStroke(int stroke) {
        this.stroke = stroke;
    }

    final void setLie(int percent, int lie) {
        liePercent = percent;
        this.lie = lie;
    }

    final void setZoom(int zoom) {
        this.zoom = zoom;
    }

    /** Shows the stroke a hole's preset strokes leave the player on. */
    final void addScore(int strokes) {
        // Overwrites the stroke count rather than adding to it.
        stroke = strokes;
    }

    final void paint(Graphics g) {
        // Labels by index: 0 hole, 1 par, 2 stroke, 3 wind, 4 lie, 5 zoom.
        String[] labels = scene.midlet.texts[10];
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        int line = font.getHeight();
        int width = scene.screenWidth;
        // The bottom band has the top band's height, two lines plus 4 pixels, ending at the
        // screen's foot.
        int bottom = scene.screenHeight - 2 * line - 4;
        g.setFont(font);
        g.setColor(0x102010);
        g.fillRect(0, 0, width, 2 * line + 4);
        g.fillRect(0, bottom, width, 2 * line + 4);
        // Club group 0 takes its names from text row 6; any other group uses row 7.
        String[] clubs = scene.midlet.texts[scene.ballState.shot.clubGroup == 0 ? 6 : 7];
        g.setColor(0xFFFFFF);
        g.drawString(player == null ? "" : player, 2, 2, Graphics.TOP | Graphics.LEFT);
        g.drawString(labels[0] + " " + hole + "  " + labels[1] + " " + par, width / 2, 2, Graphics.TOP | Graphics.HCENTER);
        g.drawString(scene.formatDistance(distance), width - 2, 2, Graphics.TOP | Graphics.RIGHT);
        g.drawString(labels[2] + " " + stroke, 2, 2 + line, Graphics.TOP | Graphics.LEFT);
        // A club index past the list shows nothing instead of throwing.
        g.drawString(club < clubs.length ? clubs[club] : "", width / 2, 2 + line, Graphics.TOP | Graphics.HCENTER);
        // Ends 22 pixels from the edge to leave room for the arrow centred 11 pixels in.
        g.drawString(labels[3] + " " + windStrength, width - 22, 2 + line, Graphics.TOP | Graphics.RIGHT);
        String[] lies = scene.midlet.texts[11];
        g.drawString(labels[4] + " " + (lie < lies.length ? lies[lie] : "") + " " + liePercent + "%", 2, bottom + 2,
                Graphics.TOP | Graphics.LEFT);
        g.drawString(labels[5] + " " + (zoom + 1), width - 2, bottom + 2, Graphics.TOP | Graphics.RIGHT);
        if (hint != null) {
            g.setColor(0xFFFF00);
            g.drawString(hint, width / 2, bottom + 2 + line, Graphics.TOP | Graphics.HCENTER);
        }
        // The wind arrow points where the wind blows, as the camera looks (up is ahead).
        int angle = NumberFormatter.radians(windDirection * 360 / 31 - scene.camera.heading());
        int x = width - 11;
        int y = 2 + line + line / 2;
        int dx = NumberFormatter.toInt(7 * NumberFormatter.sin(angle));
        int dy = -NumberFormatter.toInt(7 * NumberFormatter.cos(angle));
        g.setColor(0x80C0FF);
        // The line runs through the centre from minus to plus the offset, and the dot marks the
        // end the wind blows toward.
        g.drawLine(x - dx, y - dy, x + dx, y + dy);
        g.fillArc(x + dx - 2, y + dy - 2, 5, 5, 0, 360);
    }
}
