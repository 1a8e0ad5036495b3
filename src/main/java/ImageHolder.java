import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the menu and game texts, wraps and scrolls long pages, and holds the panel, grid and arrow
 * images. An x of -1 centres a text on the screen.
 */
final class ImageHolder {
    static Image arrow;

    Image panel;
    Image gridImage;
    Image gridFooter;
    int width;
    int height;
    /** First line shown of an unboxed page, such as a help page. */
    int scroll = 0;
    /** First line shown of a boxed text, such as the hole tip. */
    int selection = 0;
    /** Lines of the last text wrapped or counted. */
    int lineCount = 0;
    /** Lines shown of a wrapped text; 0 shows them all. */
    int linesPerPage = 0;
    /** 8 draws the next boxed text with its scroll arrows. */
    int style = 0;
    Font font;

    ImageHolder(int width, int height, GolfMIDlet midlet) {
        this.width = width;
        this.height = height;
        panel = GolfMIDlet.loadImage("panel.png");
        gridImage = GolfMIDlet.loadImage("award_grid.png");
        gridFooter = GolfMIDlet.loadImage("award_footer.png");
        arrow = GolfMIDlet.loadImage("arrows.png");
        setFont(0);
    }

    /** 0 is the plain small font, 1 the bold one. */
    final void setFont(int which) {
        font = Font.getFont(Font.FACE_PROPORTIONAL, which == 1 ? Font.STYLE_BOLD : Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    /** Mode 0 draws headings, mode 1 the small print of tables. */
    final void setMode(int mode) {
        setFont(mode == 0 ? 1 : 0);
    }

    /** Every screen change starts with the plain style. */
    final void setMenu(byte screen) {
        style = 0;
    }

    /** One line of text. */
    final void drawText(String text, Graphics g, int x, int y, boolean right, boolean highlighted, boolean greyed) {
        if (text == null) {
            return;
        }
        g.setFont(font);
        int anchor = Graphics.TOP | (right ? Graphics.RIGHT : Graphics.LEFT);
        if (x == -1) {
            x = width / 2;
            anchor = Graphics.TOP | Graphics.HCENTER;
        }
        if (highlighted) {
            int w = font.stringWidth(text) + 8;
            int left = (anchor & Graphics.HCENTER) != 0 ? x - w / 2 : right ? x - w + 4 : x - 4;
            g.setColor(0x2060A0);
            g.fillRect(left, y - 1, w, font.getHeight() + 2);
        }
        g.setColor(0x000000);
        g.drawString(text, x + 1, y + 1, anchor);
        g.setColor(greyed ? 0x909090 : highlighted ? 0xFFFF00 : 0xFFFFFF);
        g.drawString(text, x, y, anchor);
    }

    /**
     * A text wrapped to maxWidth, from the first line of its scroll position, at most linesPerPage
     * lines. A boxed text sits on the panel.
     */
    final void drawText(String text, Graphics g, int x, int y, int maxWidth, boolean right, boolean highlighted,
            boolean greyed, boolean boxed) {
        if (text == null) {
            return;
        }
        g.setFont(font);
        String[] lines = wrap(text, maxWidth);
        lineCount = lines.length;
        int first = boxed ? selection : scroll;
        int shown = linesPerPage > 0 ? linesPerPage : lines.length;
        if (boxed) {
            shown = Math.min(shown, 4);
            int boxWidth = maxWidth + 10;
            int boxHeight = Math.min(lines.length, shown) * font.getHeight() + 8;
            int left = x == -1 ? (width - boxWidth) / 2 : x - 5;
            g.setColor(0x000000);
            g.fillRect(left, y - 4, boxWidth, boxHeight);
            g.setColor(0xFFFFFF);
            g.drawRect(left, y - 4, boxWidth - 1, boxHeight - 1);
            if (style == 8) {
                if (first > 0) g.drawString("^", left + boxWidth - 6, y - 4, Graphics.TOP | Graphics.RIGHT);
                if (first + shown < lines.length) g.drawString("v", left + boxWidth - 6, y - 6 + boxHeight - font.getHeight(), Graphics.TOP | Graphics.RIGHT);
                style = 0;
            }
        }
        for (int i = first; i < lines.length && i < first + shown; i++) {
            drawText(lines[i], g, x, y, right, highlighted, greyed);
            y += font.getHeight();
        }
    }

    /** How many lines a text takes when wrapped to maxWidth. */
    final int countLines(String text, int maxWidth) {
        return text == null ? 0 : wrap(text, maxWidth).length;
    }

    final void scrollDown() {
        if (selection < lineCount - 1) {
            selection++;
        }
        if (linesPerPage > 0 && scroll + linesPerPage < lineCount) {
            scroll++;
        }
    }

    final void scrollUp() {
        if (selection > 0) {
            selection--;
        }
        if (scroll > 0) {
            scroll--;
        }
    }

    private String[] wrap(String text, int maxWidth) {
        Vector lines = new Vector();
        int start = 0;
        while (start < text.length()) {
            int end = start;
            int lastSpace = -1;
            while (end < text.length() && text.charAt(end) != '\n'
                    && font.substringWidth(text, start, end - start + 1) <= maxWidth) {
                if (text.charAt(end) == ' ') {
                    lastSpace = end;
                }
                end++;
            }
            if (end < text.length() && text.charAt(end) != '\n' && lastSpace > start) {
                end = lastSpace;
            }
            if (end == start) {
                end++;
            }
            lines.addElement(text.substring(start, end).trim());
            start = end;
            if (start < text.length() && (text.charAt(start) == '\n' || text.charAt(start) == ' ')) {
                start++;
            }
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
