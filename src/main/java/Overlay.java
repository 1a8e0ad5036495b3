/*
 * Shows a message in a centred box until a deadline, then marks the screen beneath for a redraw.
 * show sets the text and deadline, paint draws the box until the deadline passes and then calls
 * clear, and clear flags the menu screen or session once per shown message.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A timed message in a box over any screen but the splash. When it goes, the screen under it is
 * marked for a redraw.
 */
final class Overlay {
    GolfCanvas canvas;
    boolean dirty = false;
    String message;
    long until;

    Overlay(GolfCanvas canvas) {
        this.canvas = canvas;
    }

    final void show(String message, int duration) {
        this.message = message;
        until = System.currentTimeMillis() + duration;
        dirty = true;
    }

    final void clear() {
        // The flag makes later calls after expiry do nothing until show is called again.
        if (dirty) {
            dirty = false;
            if (canvas.menuScreen != null) {
                canvas.menuScreen.dirty = true;
            }
            if (canvas.session != null) {
                canvas.session.redraw = true;
                canvas.session.overlayDirty = true;
            }
        }
    }

    final void paint(Graphics g) {
        if (System.currentTimeMillis() > until) {
            clear();
            return;
        }
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        // The box pads 10 pixels on each side and 6 above and below, so 100-pixel text gives a
        // 120-pixel box.
        int w = font.stringWidth(message) + 20;
        int h = font.getHeight() + 12;
        int x = (canvas.getWidth() - w) / 2;
        int y = (canvas.getHeight() - h) / 2;
        g.setColor(0x000000);
        g.fillRect(x, y, w, h);
        g.setColor(0xFFFFFF);
        g.drawRect(x, y, w - 1, h - 1);
        g.setFont(font);
        g.drawString(message, canvas.getWidth() / 2, y + 6, Graphics.TOP | Graphics.HCENTER);
    }
}
