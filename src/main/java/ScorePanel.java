/*
 * Draws a scorecard screen over the hole view and handles keys while it is shown. open() picks the
 * layout and bottom label, switches the canvas to screen 1 and parks ballState.mode at 3, keeping
 * the old value. paint() then redraws the whole card only while dirty is set. handleKey() either
 * scrolls the visible hole window or closes the card, restoring the saved mode and choosing the
 * next screen. Column geometry lives in static fields that the constructor computes, so every
 * instance shares them.
 */
import TW2006.renderer.Renderer;

import javax.microedition.lcdui.Graphics;

public final class ScorePanel {
    HoleScene game;
    int mode;
    /**
     * ballState.mode as it was when open ran; the close keys in handleKey write it back.
     */
    byte savedState;
    /**
     * paint draws only while this is set and clears it, so any change must set it to appear.
     */
    boolean dirty         = true;
    /**
     * Set by open and cleared when the card is closed.
     */
    boolean active        = false;
    /**
     * First hole column of the full layout, kept within 1 to 10 - cellCount; lastIndex is its
     * exclusive end.
     */
    int firstIndex;
    int lastIndex;
    /**
     * Columns drawn: 3 in the tour layout, cellCount otherwise.
     */
    int visibleCount;
    /**
     * Offsets applied to the card: yOffset 30 and xOffset 17 in the tour layout, 15 and 0
     * otherwise.
     */
    int yOffset;
    int xOffset;
    public static int cellCount;
    public static int labelWidth = 240;
    public static int highlightWidth;
    /**
     * Bottom-line text chosen by open.
     */
    String label;

    /**
     * Fixes the column grid for a 240 px wide row. labelWidth 66 gives cellCount (240 - 91) / 17 =
     * 8 columns of 17 px, and highlightWidth 240 - (67 + 136) = 37 px for the totals column at the
     * right edge. The values are static, so building a new panel resets them for every user.
     */
    public ScorePanel(HoleScene g) {
        game = g;
        labelWidth = 66;
        cellCount = (240 - (labelWidth + 1 + 24)) / 17;
        highlightWidth = 240 - (labelWidth + 1 + 17 * cellCount);
    }

    /**
     * Must run before paint and handleKey, since it sets the window, offsets, label and savedState
     * they rely on. Mode 0 and mode 1 differ in label, accepted keys and the screen the card
     * returns to.
     */
    public final void open(int mode) {
        active = true;
        // In mode 0, outside playMode 1 and unless strokeNumber is 19, the scoring list is cleared
        // before anything else.
        if (mode == 0 && game.playMode != 1 && game.strokeNumber != 19) {
            game.midlet.canvas.data.scoring.clear();
        }
        // Picks the bottom-line label: strings[9][1] in mode 1, strings[9][0] once the hole is
        // finished, otherwise strings[9][2]. nextHole() can set holeFinished, so it runs before that
        // test.
        if (mode == 1)
            label = game.midlet.texts[9][1];
        else if (game.strokeNumber == game.lastStroke) {
            if (game.playMode == 1) {
                game.nextHole();
            }
            label = game.midlet.texts[9][0];
            game.holeFinished = true;
        } else {
            game.nextHole();
            if (game.holeFinished)
                label = game.midlet.texts[9][0];
            else {
                label = game.midlet.texts[9][2];
            }
        }
        // Switches to screen 1 and sets ballState.mode to 3; the prior value goes into savedState
        // so the close keys can restore it.
        game.midlet.canvas.setScreen((byte) 1);
        savedState = game.ballState.mode;
        game.ballState.mode = 3;
        this.mode = mode;
        // The tour layout with holeCol other than 3 shows a fixed block of three columns shifted
        // right and down, leaving firstIndex and lastIndex as they were. Any other case shows a
        // scrolling window of cellCount holes.
        if (game.playMode == 1 && game.holeCol != 3) {
            visibleCount = 3;
            yOffset = 30;
            xOffset = 17;
        } else {
            // half is cellCount halved and rounded up: 8 gives 4. Back-nine strokes map onto the
            // same column, since each column holds hole n on top and n + 9 below, so strokeNumber
            // 12 gives hole 3, which stays at firstIndex 1.
            int half = cellCount / 2 + cellCount % 2;
            int hole = game.strokeNumber;
            if (game.strokeNumber >= 10) {
                hole = game.strokeNumber - 9;
            }
            firstIndex = 1;
            // Scrolls so the current hole sits near the middle. For example, with 8 columns, hole
            // 9 gives 1 + 5 = 6. That would pass 10, so it becomes 10 - 8 = 2.
            if (hole > half) {
                firstIndex += hole - half;

                if (firstIndex + cellCount > 10)
                    firstIndex = 10 - cellCount;
            }

            // Clamps the window into 1 to 10 - cellCount so paint reads holes up to 9 and 18 only;
            // with 8 columns firstIndex is 1 or 2.
            if (firstIndex < 1)
                firstIndex = 1;

            if (firstIndex > 10 - cellCount) {
                firstIndex = 10 - cellCount;
            }
            // lastIndex is exclusive: firstIndex 2 shows holes 2 to 9.
            lastIndex = firstIndex + cellCount;
            visibleCount = cellCount;
            yOffset = 15;
            xOffset = 0;
        }
        dirty = true;
    }

    public final void paint(Graphics g) {
        if (!dirty)
            return;

        // Cleared before drawing, so the card is drawn once per change however often paint is
        // called.
        dirty = false;

        int first = firstIndex;
        int last = lastIndex;

        g.setColor(0);

        g.fillRect(0, 0, game.screenWidth, game.screenHeight);
        g.setColor(0x333333);

        // Grey label cells for the five front rows: 31, 39 and 47 are 8 px apart, and 62 and 70
        // form a second group below a gap. The five rows from 92 are the back-nine copy, drawn
        // only in the full layout.
        g.fillRect(0 + xOffset, 31 + yOffset, labelWidth, 7);
        g.fillRect(0 + xOffset, 39 + yOffset, labelWidth, 7);
        g.fillRect(0 + xOffset, 47 + yOffset, labelWidth, 7);
        g.fillRect(0 + xOffset, 62 + yOffset, labelWidth, 7);
        g.fillRect(0 + xOffset, 70 + yOffset, labelWidth, 7);

        if (game.playMode != 1 || game.holeCol == 3) {
            g.fillRect(0, 92 + yOffset, labelWidth, 7);
            g.fillRect(0, 100 + yOffset, labelWidth, 7);
            g.fillRect(0, 108 + yOffset, labelWidth, 7);
            g.fillRect(0, 123 + yOffset, labelWidth, 7);
            g.fillRect(0, 131 + yOffset, labelWidth, 7);
        }
        // The totals column starts right after the last visible hole column: with 8 columns, 67 +
        // 17 * 8 = 203, and highlightWidth 37 carries it to x 240.
        int highlightX = labelWidth + 1 + 17 * (last - first);
        int highlightW = highlightWidth;

        g.fillRect(highlightX - xOffset, 31 + yOffset, highlightW, 7);
        g.fillRect(highlightX - xOffset, 39 + yOffset, highlightW, 7);
        g.fillRect(highlightX - xOffset, 47 + yOffset, highlightW, 7);
        g.fillRect(highlightX - xOffset, 62 + yOffset, highlightW, 7);
        g.fillRect(highlightX - xOffset, 70 + yOffset, highlightW, 7);

        if (game.playMode != 1 || game.holeCol == 3) {
            g.fillRect(highlightX, 92 + yOffset, highlightW, 7);
            g.fillRect(highlightX, 100 + yOffset, highlightW, 7);
            g.fillRect(highlightX, 108 + yOffset, highlightW, 7);
            g.fillRect(highlightX, 123 + yOffset, highlightW, 7);
            g.fillRect(highlightX, 131 + yOffset, highlightW, 7);
        }
        g.setColor(0x666666);

        // Each hole cell is 16 px wide on a 17 px pitch, leaving a 1 px gap; column 0 starts at x
        // 67.
        for (int col = 0; col < visibleCount; col++) {
            g.fillRect(labelWidth + 1 + col * 17 + xOffset, 31 + yOffset, 16, 7);
            g.fillRect(labelWidth + 1 + col * 17 + xOffset, 39 + yOffset, 16, 7);
            g.fillRect(labelWidth + 1 + col * 17 + xOffset, 47 + yOffset, 16, 7);
            g.fillRect(labelWidth + 1 + col * 17 + xOffset, 62 + yOffset, 16, 7);
            g.fillRect(labelWidth + 1 + col * 17 + xOffset, 70 + yOffset, 16, 7);

            if (game.playMode != 1 || game.holeCol == 3) {
                g.fillRect(labelWidth + 1 + col * 17, 92 + yOffset, 16, 7);
                g.fillRect(labelWidth + 1 + col * 17, 100 + yOffset, 16, 7);
                g.fillRect(labelWidth + 1 + col * 17, 108 + yOffset, 16, 7);
                g.fillRect(labelWidth + 1 + col * 17, 123 + yOffset, 16, 7);
                g.fillRect(labelWidth + 1 + col * 17, 131 + yOffset, 16, 7);
            }
        }

        // The heading uses renderer mode 0 and everything after it uses mode 1.
        MenuScreen.renderer.setMode(0);
        MenuScreen.renderer.drawText(game.midlet.texts[9][3], g, -1, 10, false, false, false);
        MenuScreen.renderer.setMode(1);

        if (game.playMode != 1) {
            MenuScreen.renderer.drawText(game.midlet.canvas.data.courses.names[game.courseIndex], g, -1, 24, false, false, false);
        } else {
            MenuScreen.renderer.drawText(game.midlet.canvas.data.courses.names[game.courseIndex], g, -1, 24, false, false, false);
        }
        MenuScreen.renderer.drawText(game.midlet.texts[8][6], g, 2 + xOffset, 32 + yOffset, false, false, false);
        MenuScreen.renderer.drawText(game.midlet.texts[9][4], g, 2 + xOffset, 40 + yOffset, false, false, false);
        MenuScreen.renderer.drawText(game.midlet.texts[8][7], g, 2 + xOffset, 48 + yOffset, false, false, false);

        if (game.playMode != 1 || game.holeCol == 3) {
            MenuScreen.renderer.drawText(game.midlet.texts[8][6], g, 2, 93 + yOffset, false, false, false);
            MenuScreen.renderer.drawText(game.midlet.texts[9][4], g, 2, 101 + yOffset, false, false, false);
            MenuScreen.renderer.drawText(game.midlet.texts[8][7], g, 2, 109 + yOffset, false, false, false);
        }
        // The player name labels the stroke row of each half.
        MenuScreen.renderer.drawText(game.ballState.player, g, 2 + xOffset, 63 + yOffset, false, false, false);

        if (game.playMode != 1 || game.holeCol == 3) {
            MenuScreen.renderer.drawText(game.ballState.player, g, 2, 124 + yOffset, false, false, false);
            MenuScreen.renderer.drawText(game.midlet.texts[9][5], g, 239, 24 + yOffset, true, false, false);
            MenuScreen.renderer.drawText(game.midlet.texts[9][6], g, 239, 85 + yOffset, true, false, false);
            MenuScreen.renderer.drawText(game.midlet.texts[9][7], g, 239, 93 + yOffset, true, false, false);
            MenuScreen.renderer.drawText(game.midlet.texts[8][7], g, 2, 101 + yOffset, true, false, false);
            MenuScreen.renderer.drawText(game.midlet.texts[8][7], g, 2, 101 + yOffset, true, false, false);
        }
        MenuScreen.renderer.drawText(game.midlet.texts[9][8], g, 239 - xOffset, 32 + yOffset, true, false, false);

        // In mode 1 the label is drawn at x 240 with the flag set; otherwise it is drawn at x 1
        // without it.
        if (mode == 1) {
            MenuScreen.renderer.drawText(label, g, 240, game.screenHeight - 8, true, false, false);
        } else {
            MenuScreen.renderer.drawText(label, g, 1, game.screenHeight - 8, false, false, false);
        }
        // Tour layout: when startHoles[0] is -2, the three columns are fixed to holes 16 to 18
        // (indices 15 to 17). Otherwise each column shows the 1-based hole in startHoles[col], and
        // subtracting 1 indexes pars, distances and strokes.
        if (game.playMode == 1 && game.holeCol != 3) {
            if (game.midlet.canvas.data.tours.rounds[game.holeRow][game.holeCol].startHoles[0] != -2) {
                for (int col = 0; col < visibleCount; col++) {
                    // Single-digit hole numbers sit at x 78 and two-digit ones at x 80.
                    if (game.midlet.canvas.data.tours.rounds[game.holeRow][game.holeCol].startHoles[col] < 10) {
                        MenuScreen.renderer.drawText(String.valueOf(game.midlet.canvas.data.tours.rounds[game.holeRow][game.holeCol].startHoles[col]), g, 78 + 17 * col + xOffset, 32 + yOffset, true, false, false);
                    } else
                        MenuScreen.renderer.drawText(String.valueOf(game.midlet.canvas.data.tours.rounds[game.holeRow][game.holeCol].startHoles[col]), g, 80 + 17 * col + xOffset, 32 + yOffset, true, false, false);

                    MenuScreen.renderer.drawText(String.valueOf(game.midlet.canvas.data.courses.pars[game.courseIndex][game.midlet.canvas.data.tours.rounds[game.holeRow][game.holeCol].startHoles[col] - 1]), g, 78 + 17 * col + xOffset, 48 + yOffset, true, false, false);
                    // With metricUnits the stored distance passes through NumberFormatter.toMetric
                    // and then format before drawing.
                    if (game.metricUnits)
                        MenuScreen.renderer.drawText(String.valueOf(NumberFormatter.format(NumberFormatter.toMetric(game.midlet.canvas.data.courses.distances[game.courseIndex][game.midlet.canvas.data.tours.rounds[game.holeRow][game.holeCol].startHoles[col] - 1]))), g, 83 + 17 * col + xOffset, 40 + yOffset, true, false, false);
                    else
                        MenuScreen.renderer.drawText(String.valueOf(game.midlet.canvas.data.courses.distances[game.courseIndex][game.midlet.canvas.data.tours.rounds[game.holeRow][game.holeCol].startHoles[col] - 1]), g, 83 + 17 * col + xOffset, 40 + yOffset, true, false, false);
                    // A stroke count of 0 is treated as an unplayed hole and left blank.
                    if (game.ballState.strokes[game.midlet.canvas.data.tours.rounds[game.holeRow][game.holeCol].startHoles[col] - 1] != 0)
                        MenuScreen.renderer.drawText(String.valueOf(game.ballState.strokes[game.midlet.canvas.data.tours.rounds[game.holeRow][game.holeCol].startHoles[col] - 1]), g, 79 + 17 * col + xOffset, 63 + yOffset, true, false, false);
                }

            } else {
                for (int col = 0; col < visibleCount; col++) {
                    MenuScreen.renderer.drawText(String.valueOf(col + 16), g, 80 + 17 * col + xOffset, 32 + yOffset, true, false, false);
                    MenuScreen.renderer.drawText(String.valueOf(game.midlet.canvas.data.courses.pars[game.courseIndex][col + 15]), g, 78 + 17 * col + xOffset, 48 + yOffset, true, false, false);
                    if (game.metricUnits)
                        MenuScreen.renderer.drawText(String.valueOf(NumberFormatter.format(NumberFormatter.toMetric(game.midlet.canvas.data.courses.distances[game.courseIndex][col + 15]))), g, 83 + 17 * col + xOffset, 40 + yOffset, true, false, false);
                    else
                        MenuScreen.renderer.drawText(String.valueOf(game.midlet.canvas.data.courses.distances[game.courseIndex][col + 15]), g, 83 + 17 * col + xOffset, 40 + yOffset, true, false, false);
                    if (game.ballState.strokes[col + 15] != 0)
                        MenuScreen.renderer.drawText(String.valueOf(game.ballState.strokes[col + 15]), g, 79 + 17 * col + xOffset, 63 + yOffset, true, false, false);
                }

            }
        } else {
            // Full layout: column c shows hole first + c on top and first + c + 9 below, reading
            // arrays at hole - 1 and hole + 8. With firstIndex 2 the columns cover holes 2 to 9
            // and 11 to 18.
            for (int hole = first; hole < last; hole++) {
                MenuScreen.renderer.drawText(String.valueOf(hole), g, 78 + 17 * (hole - first), 32 + yOffset, true, false, false);
                MenuScreen.renderer.drawText(String.valueOf(hole + 9), g, 80 + 17 * (hole - first), 93 + yOffset, true, false, false);

                if (game.metricUnits) {
                    MenuScreen.renderer.drawText(String.valueOf(NumberFormatter.format(NumberFormatter.toMetric(game.midlet.canvas.data.courses.distances[game.courseIndex][hole - 1]))), g, 83 + 17 * (hole - first), 40 + yOffset, true, false, false);
                    MenuScreen.renderer.drawText(String.valueOf(NumberFormatter.format(NumberFormatter.toMetric(game.midlet.canvas.data.courses.distances[game.courseIndex][(hole + 9) - 1]))), g, 83 + 17 * (hole - first), 101 + yOffset, true, false, false);
                } else {
                    MenuScreen.renderer.drawText(String.valueOf(game.midlet.canvas.data.courses.distances[game.courseIndex][hole - 1]), g, 83 + 17 * (hole - first), 40 + yOffset, true, false, false);
                    MenuScreen.renderer.drawText(String.valueOf(game.midlet.canvas.data.courses.distances[game.courseIndex][(hole + 9) - 1]), g, 83 + 17 * (hole - first), 101 + yOffset, true, false, false);
                }
                MenuScreen.renderer.drawText(String.valueOf(game.midlet.canvas.data.courses.pars[game.courseIndex][hole - 1]), g, 78 + 17 * (hole - first), 48 + yOffset, true, false, false);
                MenuScreen.renderer.drawText(String.valueOf(game.midlet.canvas.data.courses.pars[game.courseIndex][(hole + 9) - 1]), g, 78 + 17 * (hole - first), 109 + yOffset, true, false, false);
                if (game.ballState.strokes[hole - 1] != 0)
                    MenuScreen.renderer.drawText(String.valueOf(game.ballState.strokes[hole - 1]), g, 79 + 17 * (hole - first), 63 + yOffset, true, false, false);
                if (game.ballState.strokes[(hole + 9) - 1] != 0)
                    MenuScreen.renderer.drawText(String.valueOf(game.ballState.strokes[(hole + 9) - 1]), g, 79 + 17 * (hole - first), 124 + yOffset, true, false, false);
            }

        }
        // In the three-column tour layout the totals cover only those three holes. Otherwise
        // frontTotal and frontPar sum holes 1 to 9, and backTotal and backPar sum holes 10 to 18.
        // Unplayed holes add 0 strokes, and a stroke total of 0 is not drawn while par is.
        int frontTotal = 0;
        int backTotal = 0;
        int backPar = 0;
        int frontPar = 0;
        if (game.playMode == 1 && (game.playMode != 1 || game.holeCol != 3)) {
            if (game.midlet.canvas.data.tours.rounds[game.holeRow][game.holeCol].startHoles[0] != -2) {
                for (int col = 0; col < visibleCount; col++) {
                    frontTotal += game.ballState.strokes[game.midlet.canvas.data.tours.rounds[game.holeRow][game.holeCol].startHoles[col] - 1];
                    frontPar += game.midlet.canvas.data.courses.pars[game.courseIndex][game.midlet.canvas.data.tours.rounds[game.holeRow][game.holeCol].startHoles[col] - 1];
                }

            } else {
                for (int col = 0; col < visibleCount; col++) {
                    frontTotal += game.ballState.strokes[col + 15];
                    frontPar += game.midlet.canvas.data.courses.pars[game.courseIndex][col + 15];
                }

            }
        } else {
            for (int hole = 0; hole < 9; hole++) {
                frontTotal += game.ballState.strokes[hole];
                backTotal += game.ballState.strokes[hole + 9];
                frontPar += game.midlet.canvas.data.courses.pars[game.courseIndex][hole];
                backPar += game.midlet.canvas.data.courses.pars[game.courseIndex][hole + 9];
            }

            if (backTotal != 0)
                MenuScreen.renderer.drawText(String.valueOf(backTotal), g, 240, 124 + yOffset, true, false, false);
            MenuScreen.renderer.drawText(String.valueOf(backPar), g, 240, 109 + yOffset, true, false, false);
        }
        if (frontTotal != 0)
            MenuScreen.renderer.drawText(String.valueOf(frontTotal), g, 239 - xOffset, 63 + yOffset, true, false, false);
        MenuScreen.renderer.drawText(String.valueOf(frontPar), g, 239 - xOffset, 48 + yOffset, true, false, false);
        // With playMode 1 and holeCol 3, a second row shows scorecard.strokes under
        // scorecard.opponent. A value appears only for holes the player has scored that lie before
        // the current one, or for every scored hole once strokeNumber is 18. With strokeNumber 5,
        // holes 1 to 4 qualify.
        if (game.playMode == 1 && game.holeCol == 3) {
            MenuScreen.renderer.drawText(game.scorecard.opponent, g, 2, 71 + yOffset, false, false, false);
            MenuScreen.renderer.drawText(game.scorecard.opponent, g, 2, 132 + yOffset, false, false, false);
            for (int hole = first; hole < last; hole++) {
                if (game.ballState.strokes[hole - 1] != 0 && (hole - 1 < game.strokeNumber - 1 || game.strokeNumber == 18))
                    MenuScreen.renderer.drawText(String.valueOf(game.scorecard.strokes[hole - 1]), g, 79 + 17 * (hole - first), 71 + yOffset, true, false, false);
                if (game.ballState.strokes[(hole + 9) - 1] != 0 && ((hole + 9) - 1 < game.strokeNumber - 1 || game.strokeNumber == 18))
                    MenuScreen.renderer.drawText(String.valueOf(game.scorecard.strokes[(hole + 9) - 1]), g, 79 + 17 * (hole - first), 132 + yOffset, true, false, false);
            }

            // The totals are recomputed from scorecard.strokes under the same rule before being
            // drawn in the totals column.
            frontTotal = 0;
            backTotal = 0;
            for (int hole = 0; hole < 9; hole++) {
                if (game.ballState.strokes[hole] != 0 && (hole < game.strokeNumber - 1 || game.strokeNumber == 18))
                    frontTotal += game.scorecard.strokes[hole];
                if (game.ballState.strokes[hole + 9] != 0 && (hole + 9 < game.strokeNumber - 1 || game.strokeNumber == 18))
                    backTotal += game.scorecard.strokes[hole + 9];
            }

            if (frontTotal != 0)
                MenuScreen.renderer.drawText(String.valueOf(frontTotal), g, 240, 71 + yOffset, true, false, false);
            if (backTotal != 0)
                MenuScreen.renderer.drawText(String.valueOf(backTotal), g, 240, 132 + yOffset, true, false, false);
        }

        // Scroll arrows appear only in the full layout; the left one shows while firstIndex is
        // past 1, meaning holes to the left are hidden.
        if (firstIndex != 1 && (game.playMode != 1 || game.playMode == 1 && game.holeCol == 3)) {
            // The clip limits drawing to a 5 by 9 px area, so only that part of the arrow image
            // shows. The clip is reset to the full screen afterwards.
            g.setClip(4, 155, 5, 9);
            g.drawImage(ImageHolder.arrow, 4, -695, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, game.screenWidth, game.screenHeight);
        }
        // The right arrow shows until firstIndex reaches its maximum 10 - cellCount, using an
        // image offset 10 px apart under its own clip.
        if (firstIndex != 10 - cellCount && (game.playMode != 1 || game.playMode == 1 && game.holeCol == 3)) {
            g.setClip(232, 155, 5, 9);
            g.drawImage(ImageHolder.arrow, 232, -685, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, game.screenWidth, game.screenHeight);
        }
    }


    /**
     * Translates the key for the current mode, then scrolls or closes the card. Returns true for
     * every key.
     */
    final boolean handleKey(int key) {
        // In mode 0, -6 acts as -7, -5, -4 and -3 pass through, and any other key becomes 48,
        // which hits the default case and does nothing. In mode 1 only -5 is turned into 48, so
        // there -5 no longer closes the card and -7 does.
        if (mode == 0) {
            if (key == -6)
                key = -7;
            else if (key == -5 || key == -4 || key == -3)
                ;
            else
                key = 48;
        } else if (mode == 1) {
            if (key == -5)
                key = 48;
        }
        switch (key) {
            // -3 moves the window one hole left and -4 one hole right, each clamped to the range
            // open uses, with lastIndex kept cellCount ahead. With 8 columns, pressing -4 at
            // firstIndex 2 leaves it at 2 but still marks the card dirty.
            case -3:
                if (--firstIndex < 1) {
                    firstIndex = 1;
                }

                lastIndex = firstIndex + cellCount;
                dirty = true;
                break;

            case -4:
                if (++firstIndex > 10 - cellCount) {
                    firstIndex = 10 - cellCount;
                }
                lastIndex = firstIndex + cellCount;
                dirty = true;
                break;

            // Close: restores the ball mode saved by open, then leaves according to mode; active
            // is cleared on every close.
            case -7:
            case -5:
                game.ballState.mode = savedState;
                if (mode == 0) {
                    if (game.holeFinished) {
                        game.midlet.canvas.menuScreen.dirty = true;

                        int overPar = 0;
                        // A full round is one where startStroke is 1 or -1 and lastStroke is 18.
                        // Its strokes minus par over all 18 holes go into the scoring list, but
                        // only outside playMode 1: 75 strokes on a par-72 course adds 3.
                        if ((game.startStroke == 1 || game.startStroke == -1) && game.lastStroke == 18) {
                            for (int hole = 0; hole < 18; hole++) {
                                overPar += game.ballState.strokes[hole] - game.midlet.canvas.data.courses.pars[game.courseIndex][hole];
                            }

                            if (game.playMode != 1) {
                                game.midlet.canvas.data.scoring.add(overPar);
                            }
                        }

                        // hasSavedGame is cleared before saveSettings runs. The canvas then
                        // returns to screen 0, with returnMenu restored on the menu outside
                        // playMode 1.
                        game.midlet.hasSavedGame = false;
                        game.midlet.saveSettings();
                        if (game.playMode != 1) {
                            game.midlet.canvas.menuScreen.setMenu(game.midlet.canvas.menuScreen.returnMenu);
                        }

                        game.midlet.canvas.setScreen((byte) 0);
                        dirty = true;
                    } else {
                        // Unfinished hole in a tour whose hole mode for holeCol is 2: the course
                        // file is loaded again. One course name picks between two files by
                        // fullAssets, and any other uses its name plus .crs. The current hole's
                        // stroke count is then set from presetStrokes, and that value plus 1 is
                        // passed to hud.addScore.
                        if (game.playMode == 1 && Renderer.holeModes[game.holeCol] == 2) {
                            // reload the course data
                            if (game.midlet.canvas.data.courses.names[game.courseIndex].compareTo("Pebble Beach") == 0) {
                                if (GolfMIDlet.fullAssets)
                                    Renderer.loadCourseInfo(GolfMIDlet.resourcePath("peb.crs"));
                                else
                                    Renderer.loadCourseInfo(GolfMIDlet.resourcePath("peb2.crs"));
                            } else
                                Renderer.loadCourseInfo(GolfMIDlet.resourcePath(game.midlet.canvas.data.courses.names[game.courseIndex] + ".crs"));

                            game.ballState.strokes[game.strokeNumber - 1] = Renderer.presetStrokes[game.holeCol][game.strokeIndex];
                            game.hud.addScore((game.ballState.strokes[game.strokeNumber - 1] + 1));
                        }

                        // Play resumes on screen 1 with the overlay and scene flagged for
                        // redrawing.
                        game.overlayDirty = true;
                        game.redraw = true;
                        game.midlet.canvas.setScreen((byte) 1);
                    }
                }
                // Mode 1 returns to screen 0 and marks the menu for repainting.
                if (mode == 1) {
                    game.midlet.canvas.menuScreen.dirty = true;
                    game.midlet.canvas.setScreen((byte) 0);
                    dirty = true;
                }

                active = false;
                break;

            default:
                break;
        }

        return true;
    }

}
