/*
 * Runs one golf shot as a state machine over state. The states are -1 and 0 (text panels), 1
 * (aiming), 2 (camera scroll), 3 to 6 (swing timing and its animation on ball.frame) and 7
 * (result). Key handlers change the state through setState, which also runs each state's entry
 * actions. Each paint call draws the current state and then calls update, which polls the six
 * Countdowns to advance aim, scroll, swing frames, flight steps, the result and exit waits and the
 * flag's bob. Screen regions are erased by copying parts of Renderer.backBuffer, and the shared
 * MenuScreen.renderer is given this controller's selection and reset to 0 after each use.
 */
import TW2006.renderer.Vector3;
import TW2006.renderer.ProjectedPoint;
import TW2006.renderer.Renderer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShotController {

    /**
     * Read by paint, update and both key handlers to pick what each does; change it through
     * setState so the entry actions run.
     */
    int state = 0;
    long startTime;
    long lastTime;
    /**
     * Sum of (press time - release time) over each hold in states 3 and 4, so it is negative: two
     * holds of 300 ms and 200 ms give -500. begin and restart reset it to 0.
     */
    long accumulatedTime;
    /**
     * Waits passed to Countdown.start: holdDelay paces states 3 and 4, moveDelay the forward
     * frames of state 5, reverseDelay the backward frames of state 6, flightDelay the flight steps
     * and repeatDelay key repeat.
     */
    int holdDelay = 70;
    int moveDelay = 50;
    int reverseDelay = 70;
    int flightDelay = 10;
    int repeatDelay = 30;
    int lastKey;
    /**
     * A 16.16 fraction set on entering state 5, where 65536 is shown as 100 %.
     */
    int power;
    /**
     * 18 for key 55, -18 for key 57, otherwise 0; passed to launch together with power.
     */
    int spin;
    /**
     * Aim steps from keys -3 and -4; update folds it into game.rollCount once it passes 20 either
     * way, and keys 55 and 57 shift it by 8.
     */
    int aimOffset;
    int shotDistance;
    HoleScene game;
    Camera camera;
    Ball ball;

    Countdown flightTimer;
    Countdown moveTimer;
    Countdown keyTimer;
    Countdown resultTimer;
    Countdown exitTimer;

    /**
     * Set when a hold runs too long. In state 6 it stops key -2 from starting a new hold, and only
     * restart clears it.
     */
    boolean timedOut = false;
    boolean needsRedraw = false;
    boolean holeOver = false;

    String message = "";

    Image flagImage;
    Countdown blinkTimer;
    /**
     * blinkPhase picks whether blinkCounter counts up (dimPhase) or down (brightPhase); the
     * counter is the flag's lift in pixels.
     */
    byte dimPhase = 0;
    byte brightPhase = 1;
    byte blinkPhase = dimPhase;
    byte blinkCounter = 0;
    int flagX;
    int flagY;

    /**
     * Scroll position of the tip text in state 0, kept here because the shared renderer's
     * selection is put back to 0 after each use.
     */
    int selection;

    private boolean imageDrawn = false;

    public ShotController(HoleScene hs, Ball b, Camera c) {
        game = hs;
        ball = b;
        camera = c;
        flightTimer = new Countdown();
        moveTimer = new Countdown();
        keyTimer = new Countdown();
        resultTimer = new Countdown();
        exitTimer = new Countdown();
        blinkTimer = new Countdown();
    }

    final void loadImages() {
        flagImage = GolfMIDlet.loadImage("flagpointer.png");
    }

    /**
     * Resets the shot. Starting at 0 opens the shot menu only with hints on; otherwise play goes
     * straight to aiming.
     */
    final void begin(int i) {
        // Clears the aim, power and spin of the previous shot; aimOffset starts at 0 here, whereas
        // restart keeps it.
        flightTimer.stop();
        moveTimer.stop();
        lastTime = 0;
        accumulatedTime = 0;
        power = 0;
        spin = 0;
        aimOffset = 0;
        selection = 0;
        holeOver = false;
        if (i == 0 && game.showHints) {
            setState(0);
            return;
        }
        if (i == 0 && !game.showHints) {
            setState(1);
            return;
        }

        setState(i);
    }

    /**
     * Returns to aiming after a swing unwinds to frame 0 in state 6. Unlike begin it keeps
     * aimOffset and selection and clears timedOut.
     */
    private void restart() {
        flightTimer.stop();
        moveTimer.stop();
        lastTime = 0;
        accumulatedTime = 0;
        power = 0;
        spin = 0;
        timedOut = false;
        setState(1);
    }

    /**
     * True while any of the six countdowns is running.
     */
    final boolean isBusy() {
        if (keyTimer.running)
            return true;
        else if (flightTimer.running)
            return true;
        else if (resultTimer.running)
            return true;
        else if (exitTimer.running)
            return true;
        else if (moveTimer.running)
            return true;
        else if (blinkTimer.running)
            return true;
        else return false;
    }

    /**
     * Stops all six countdowns; resume restarts only the one that the current state waits on.
     */
    final void stopTimers() {
        keyTimer.stop();
        flightTimer.stop();
        resultTimer.stop();
        exitTimer.stop();
        moveTimer.stop();
        blinkTimer.stop();
    }

    /** After a pause, the stopped wait of the state runs again: the flag's bob, the swing or the result. */
    final void resume() {
        // States 1, 3, 4, 6 and 7 restart a wait; states 0, 2 and 5 restart nothing, and keyTimer
        // and exitTimer stay stopped.
        if (state == 1)
            blinkTimer.start(100L);
        else if (state == 3 || state == 4 || state == 6)
            moveTimer.start(reverseDelay);
        else if (state == 7)
            resultTimer.start(2000L);
    }

    /**
     * Called once per paint. Each block acts only on a countdown that has expired, and most
     * restart it to keep a periodic step going.
     */
    private void update() {
        if (keyTimer.expired()) {
            // Restarting first makes a held key repeat every repeatDelay ms until onKeyReleased
            // stops keyTimer.
            keyTimer.start(repeatDelay);
            switch (lastKey) {
                case -3:
                    aimOffset--;
                    // Past 20 steps the offset is folded into game.rollCount, with the sign
                    // flipped in quadrants 2 and 4, and then wrapped: from rollCount 310 in
                    // quadrant 1, an offset of -21 gives 331, which becomes -29.
                    if (aimOffset < -20) {
                        if (game.quadrant == 2 || game.quadrant == 4)
                            game.rollCount += aimOffset;
                        else
                            game.rollCount -= aimOffset;
                        aimOffset = 0;
                        if (game.rollCount < -100)
                            game.rollCount += 360;
                        if (game.rollCount > 320)
                            game.rollCount -= 360;
                        if (game.ballState.mode == 0)
                            game.redraw = true;
                    }
                    break;
                case -4:
                    aimOffset++;
                    if (aimOffset > 20) {
                        if (game.quadrant == 2 || game.quadrant == 4)
                            game.rollCount += aimOffset;
                        else
                            game.rollCount -= aimOffset;
                        aimOffset = 0;
                        if (game.rollCount < -100)
                            game.rollCount += 360;
                        if (game.rollCount > 320)
                            game.rollCount -= 360;
                        if (game.ballState.mode == 0)
                            game.redraw = true;
                    }
                    break;
                case -1:
                    // Keys -1 and -2 scroll only in state 2. The clamp keeps scroll +
                    // offsets[camera.index] between 0 and offsets[0], using nearOffsets while
                    // flight.mode is 0 and farOffsets otherwise.
                    if (state == 2) {
                        camera.scroll += 2;
                        if (game.ballState.flight.mode == 0) {
                            if (camera.scroll > CourseData.nearOffsets[0] - CourseData.nearOffsets[camera.index])
                                camera.scroll = CourseData.nearOffsets[0] - CourseData.nearOffsets[camera.index];
                            break;
                        }
                        if (camera.scroll > CourseData.farOffsets[0] - CourseData.farOffsets[camera.index])
                            camera.scroll = CourseData.farOffsets[0] - CourseData.farOffsets[camera.index];
                    }
                    break;
                case -2:
                    if (state == 2) {
                        camera.scroll -= 2;
                        if (game.ballState.flight.mode == 0) {
                            if (camera.scroll < 0 - CourseData.nearOffsets[camera.index])
                                camera.scroll = 0 - CourseData.nearOffsets[camera.index];
                            break;
                        }
                        if (camera.scroll < 0 - CourseData.farOffsets[camera.index])
                            camera.scroll = 0 - CourseData.farOffsets[camera.index];
                    }
                    break;
            }
            // Runs after every repeat step, including scroll keys, so the aim line tracks
            // aimOffset while a key repeats.
            camera.setAim(aimOffset);
        }

        // The flight is stepped every flightDelay ms with the current clock. Once step returns
        // false, the result state follows.
        if (flightTimer.expired()) {
            if (game.ballState.flight.step(System.currentTimeMillis()))
                flightTimer.start(flightDelay);
            else
                setState(7);
        }

        if (moveTimer.expired()) {
            switch (state) {
                case 3:
                    // State 3 steps the animation up to holdFrame and then holds it. Once the hold
                    // passes holdTime + 400 ms, the swing times out into state 6.
                    if (ball.frame < ball.holdFrame) {
                        ball.frame++;
                    }

                    if (ball.holdTime + startTime + 400L < System.currentTimeMillis()) {
                        setState(6);
                        timedOut = true;
                    } else
                        moveTimer.start(holdDelay);
                    break;

                case 4:
                    // In state 4 the next press must come within 400 ms of the release, or the
                    // swing unwinds in state 6.
                    moveTimer.start(holdDelay);
                    if (lastTime + 400L < System.currentTimeMillis())
                        setState(6);
                    break;

                case 5:
                    // State 5 plays the remaining frames at moveDelay. The flight starts at
                    // hitFrame, and after the last frame the ball view switches to mode 1.
                    if (ball.frame < ball.frameCount - 1) {
                        moveTimer.start(moveDelay);
                        if (ball.frame == ball.hitFrame)
                            flightTimer.start(flightDelay);
                        ball.frame++;
                    } else {
                        game.ballState.mode = 1;
                        game.redraw = true;
                    }
                    break;

                case 6:
                    // State 6 steps the animation back one frame per reverseDelay; at frame 0,
                    // restart returns to aiming.
                    if (ball.frame > 0)
                        ball.frame--;
                    moveTimer.start(reverseDelay);
                    if (ball.frame == 0)
                        restart();
                    break;
            }
        }

        if (resultTimer.expired()) {
            // After the 2000 ms result wait, a finished hole waits 750 ms more and then opens the
            // overview; otherwise game.pendingShot is set to 1.
            if (holeOver)
                exitTimer.start(750L);
            else
                game.pendingShot = 1;
        }

        if (exitTimer.expired())
            game.overview.open(0);

        if (blinkTimer.expired()) {
            // The counter climbs from 0 to 5 and falls back to 0 in 100 ms steps. This ten-step
            // cycle lifts the flag image by up to 5 pixels in drawFlag.
            if (blinkPhase == dimPhase) {
                blinkCounter++;
                if (blinkCounter == 5)
                    blinkPhase = brightPhase;
            } else {
                blinkCounter--;
                if (blinkCounter == 0)
                    blinkPhase = dimPhase;
            }
            blinkTimer.start(100L);
        }
    }

    /**
     * Sets the state and runs its entry actions. State 0 without hints moves on to 1, and state 4
     * may move on to 6, so state can differ after the call.
     */
    final void setState(int i) {
        state = i;
        // Every state change marks the overlay dirty, including the nested calls made from states
        // 0 and 4.
        game.overlayDirty = true;

        switch (state) {
            case -1:
                needsRedraw = true;
                game.hud.hint = "";
                break;
            case 0:
                needsRedraw = true;
                game.hud.hint = "";
                // Without hints, the tip panel is skipped and play goes straight to aiming.
                if (!game.showHints)
                    setState(1);
                break;

            case 1:
                game.hud.hint = game.midlet.texts[3][0];
                // State 1 starts the flag's bob, and state 3 stops it.
                blinkTimer.start(100L);
                break;

            case 2:
                // Entering the camera view resets scroll to 0 at the flight's level and switches
                // the ball view to mode 1; keys -5 and -6 switch it back to 0.
                camera.index = game.ballState.flight.level;
                game.hud.hint = game.midlet.texts[3][1];
                game.ballState.mode = 1;
                camera.scroll = 0;
                camera.setAim(aimOffset);
                game.redraw = true;
                break;

            case 3:
                blinkTimer.stop();
                needsRedraw = true;
                // Press time of this hold; the release in state 4 adds startTime - lastTime to
                // accumulatedTime.
                startTime = System.currentTimeMillis();
                break;

            case 4:
                lastTime = System.currentTimeMillis();
                accumulatedTime = accumulatedTime + (startTime - lastTime);
                // The swing is abandoned if the key is released before frame 2, or if holds add up
                // to more than twice holdTime. With holdTime 800, a total above 1600 ms sets
                // timedOut.
                if (ball.frame < 2) {
                    setState(6);
                    break;
                }
                if (accumulatedTime < -ball.holdTime * 2) {
                    timedOut = true;
                    setState(6);
                }
                break;
            case 5:
                // Clearing drawLeft and drawRight here keeps the 8-step aim shift of keys 55 and
                // 57 for the shot; without this, state 6 would undo it.
                ball.drawLeft = false;
                ball.drawRight = false;
                ball.reset();
                // A 600 ms hold against a holdTime of 800 gives accumulatedTime + holdTime = 200
                // and a ratio of 0.25, so power is 65536 - 16384 = 49152, shown as 75 %. A 1000 ms
                // hold gives the same, so missing holdTime in either direction costs power
                // equally.
                if (state == 5) {
                    // 16.16 fixed point: how closely the hold time matched the ball's hold time
                    power = 65536 - NumberFormatter.abs(NumberFormatter.div(
                            NumberFormatter.div(NumberFormatter.toFixed((int) (accumulatedTime + ball.holdTime)), 65535),
                            NumberFormatter.toFixed(ball.holdTime)));
                    if (power < 100)
                        power++;

                    // The stroke is counted at strokes[strokeNumber - 1] before the flight
                    // launches.
                    game.ballState.strokes[game.strokeNumber - 1]++;
                    game.ballState.flight.launch(power, spin, aimOffset);
                    game.midlet.playSound((byte) 0);
                }
                break;

            case 6:
                moveTimer.start(reverseDelay);
                // Entering state 6 undoes the 8-step shift made by key 55 or 57, so an abandoned
                // draw swing leaves the aim as it was; restart then clears spin.
                if (ball.drawLeft) {
                    ball.drawLeft = false;
                    aimOffset = aimOffset + 8;
                }
                if (ball.drawRight) {
                    ball.drawRight = false;
                    aimOffset -= 8;
                }
                break;

            case 7:
                game.settleBall();
                game.ballMoving = false;
                // shotDistance feeds the result text in paint and the distance stats below.
                shotDistance = game.measureShot();
                // holeOver is set true when the hole ends, either holed or after more than 11
                // strokes. The result timer then leads to the overview instead of another shot.
                if (game.checkHoled()) {
                    if (game.playMode != 1)
                        loadMessage();
                    else
                        message = "";
                    holeOver = true;
                    game.midlet.canvas.data.awards.onHoleFinished();
                    // When strokeNumber reaches lastStroke, a run with startStroke 1 and
                    // lastStroke 18 also reports onRoundFinished.
                    if (game.strokeNumber == game.lastStroke) {
                        if (game.startStroke == 1 && game.lastStroke == 18)
                            game.midlet.canvas.data.awards.onRoundFinished();
                        if (game.playMode == 1) {
                            int playerTotal = 0;
                            int opponentTotal = 0;
                            // All 18 holes are summed regardless of lastStroke. The tour's award
                            // (holeRow) needs a total below the opponent's card and is saved
                            // at once.
                            for (int hole = 0; hole < 18; hole++) {
                                playerTotal += game.ballState.strokes[hole];
                                opponentTotal += game.scorecard.strokes[hole];
                            }

                            if (playerTotal < opponentTotal) {
                                game.midlet.canvas.data.awards.unlocked[game.holeRow] = true;
                                game.midlet.canvas.data.awards.save();
                            }
                        }
                    }
                    // Outside play mode 1, a finished hole counts in stats.values[0], just as a
                    // picked-up one does below.
                    if (game.playMode != 1)
                        game.midlet.canvas.data.stats.values[0]++;
                } else if (game.ballState.strokes[game.strokeNumber - 1] > 11) {
                    if (game.playMode != 1) {
                        loadMessage();
                        game.midlet.canvas.data.stats.values[0]++;
                    } else
                        message = "";
                    // A picked-up hole is saved as a holed one is.
                    game.midlet.saveProgress();
                    holeOver = true;
                } else {
                    if (game.playMode != 1)
                        chooseResultMessage();
                    else
                        message = "";
                    game.midlet.canvas.data.awards.onShotFinished();
                    // Shot distance stats record only shots whose lastProbe surface is 7, outside
                    // play mode 1.
                    if (game.lastProbe.surface == 7 && game.playMode != 1)
                        game.midlet.canvas.data.stats.recordDistance(shotDistance);
                    holeOver = false;
                }
                // Every branch ends on the same 2000 ms result wait that update acts on.
                resultTimer.start(2000L);
                break;

            default:
                break;
        }
    }

    /**
     * Draws the current state and then calls update, so timers and state advance only as often as
     * the canvas repaints. While the overview is active, nothing is drawn or updated.
     */
    public final void paint(Graphics g) {

        if (game.overview.active)
            return;
        switch (state) {
            case -1:
                MenuScreen.renderer.setFont(0);
                // States -1 and 0 erase the panel area from the back buffer before drawing their
                // text, then restore the full clip.
                g.setClip(game.screenWidth / 2 - MenuScreen.renderer.panel.getWidth() / 2, 110, MenuScreen.renderer.panel.getWidth(), 90);
                g.drawImage(Renderer.backBuffer, 0, 0, 0);
                g.setClip(0, 0, game.screenWidth, game.screenHeight);
                MenuScreen.renderer.drawText(game.midlet.texts[4][0], g, -1, 115, 145, false, false, false, true);
                imageDrawn = true;
                break;

            case 0:
                MenuScreen.renderer.setFont(0);
                g.setClip(game.screenWidth / 2 - MenuScreen.renderer.panel.getWidth() / 2, 110, MenuScreen.renderer.panel.getWidth(), 100);
                g.drawImage(Renderer.backBuffer, 0, 0, 0);
                g.setClip(0, 0, game.screenWidth, game.screenHeight);
                // The renderer is shared, so its style and selection are set for this tip, and
                // selection is put back to 0 afterwards.
                MenuScreen.renderer.style = 8;
                MenuScreen.renderer.selection = selection;
                MenuScreen.renderer.drawText(HoleScene.courseData.tip, g, -1, 115, 145, false, false, false, true);
                MenuScreen.renderer.selection = 0;
                imageDrawn = true;
                break;

            case 1:
                // Once a panel has been drawn, imageDrawn stays true, so from then on states 1 and
                // 3 to 6 copy the whole back buffer on every paint.
                if (imageDrawn) {
                    g.setClip(0, 0, game.screenWidth, game.screenHeight);
                    g.drawImage(Renderer.backBuffer, 0, 0, 0);
                    g.setClip(0, 0, game.screenWidth, game.screenHeight);
                }
                // needsRedraw asks once for the strip from y 65 to 165 to be restored, for example
                // after the tip panel, and is then cleared.
                if (needsRedraw) {
                     g.setClip(0, 65, game.screenWidth, 100);
                     g.drawImage(Renderer.backBuffer, 0, 0, 0);
                     g.setClip(0, 0, game.screenWidth, game.screenHeight);
                     needsRedraw = false;
                 }
                // All layers are erased before any is redrawn, so a later erase cannot wipe out a
                // layer that was just drawn.
                camera.clear(g, Renderer.backBuffer);
                game.ballState.flight.clear(g, Renderer.backBuffer);
                ball.clear(g, Renderer.backBuffer);
                // The flag pointer is drawn only while toInt(ballState.distance) is above 100.
                if (NumberFormatter.toInt(game.ballState.distance) > 100)
                    drawFlag(g);
                game.ballState.flight.draw(g);
                ball.draw(g);
                camera.draw(g); // draw aim line
                break;

            case 2:
                camera.clear(g, Renderer.backBuffer);
                camera.draw(g);
                break;

            // State 3 has no break: after its own restoring, it falls through to the drawing
            // shared by states 3 to 6.
            case 3:
                if (imageDrawn) {
                    g.setClip(0, 0, game.screenWidth, game.screenHeight);
                    g.drawImage(Renderer.backBuffer, 0, 0, 0);
                    g.setClip(0, 0, game.screenWidth, game.screenHeight);
                }
                if (needsRedraw) {
                    game.camera.clear(g, Renderer.backBuffer);
                    g.setClip(game.screenWidth / 2 - MenuScreen.renderer.panel.getWidth() / 2, 80, MenuScreen.renderer.panel.getWidth(), 90);
                    g.drawImage(Renderer.backBuffer, 0, 0, 0);
                    g.setClip(0, 0, game.screenWidth, game.screenHeight);
                    g.setClip(flagX - flagImage.getWidth() / 2, flagY - flagImage.getHeight() - 5, flagX + flagImage.getWidth() / 2, flagY + 10);
                    g.drawImage(Renderer.backBuffer, 0, 0, 0);
                    g.setClip(0, 0, game.screenWidth, game.screenHeight);
                    needsRedraw = false;
                }
            default:
                if (imageDrawn) {
                    g.setClip(0, 0, game.screenWidth, game.screenHeight);
                    g.drawImage(Renderer.backBuffer, 0, 0, 0);
                    g.setClip(0, 0, game.screenWidth, game.screenHeight);
                }
                // In ball view mode 0 the ball is erased and drawn as well; mode 1 shows only the
                // flight.
                if (game.ballState.mode == 0) {
                    game.ballState.flight.clear(g, Renderer.backBuffer);
                    ball.clear(g, Renderer.backBuffer);
                } else {
                    game.ballState.flight.clear(g, Renderer.backBuffer);
                }
                game.ballState.flight.draw(g);
                if (game.ballState.mode == 0)
                    ball.draw(g);

                // Power is shown once the flight has air time. needsRedraw then makes state 7
                // erase the 60 by 20 box around y 40 before drawing the result text.
                if (state == 5 && game.ballState.flight.airTime != 0) {
                    MenuScreen.renderer.setFont(0);
                    MenuScreen.renderer.drawText(String.valueOf(NumberFormatter.toInt(power * 100)) + " %", g, -1, 40, false, false, false);
                    needsRedraw = true;
                }
                break;

            case 7:
                // draw result information
                if (needsRedraw) {
                    g.setClip(game.screenWidth / 2 - 30, 35, 60, 20);
                    g.drawImage(Renderer.backBuffer, 0, 0, 0);
                    g.setClip(0, 0, game.screenWidth, game.screenHeight);
                    needsRedraw = false;
                }

                game.ballState.flight.clear(g, Renderer.backBuffer);
                MenuScreen.renderer.setFont(0);
                if (!game.sunk)
                    MenuScreen.renderer.drawText(game.formatDistance(shotDistance), g,
                            -1, 40, 172, false, false, false, false);
                MenuScreen.renderer.drawText(message, g, -1, 50, 172, false, false, false, false);
                HoleScene.elapsedMillis = System.currentTimeMillis();
                HoleScene.active = true;
                game.midlet.canvas.data.awards.draw(g);
                // The flight stays drawn over the result unless the hole is over.
                if (!holeOver)
                    game.ballState.flight.draw(g);
                break;
        }
        update();
    }

    private void drawFlag(Graphics g) {
        Vector3 point3d = new Vector3();
        ProjectedPoint projected = new ProjectedPoint();
        // The target is shifted up by 12 bits and lifted by toFixed(10) in y before conversion,
        // then projected with mode 2 to screen coordinates.
        point3d.x = Renderer.toModel(game.target.x << 12);
        point3d.y = Renderer.toModel((game.target.y << 12) + NumberFormatter.toFixed(10));
        point3d.z = Renderer.toModel(game.target.z << 12);
        Renderer.project((byte) 2, point3d, projected);
        flagX = projected.screen.x;
        flagY = projected.screen.y;

        // The area around the flag is restored from the back buffer before the image is drawn at
        // its new height.
        g.setClip(flagX - flagImage.getWidth() / 2, flagY - flagImage.getHeight() - 5, flagX + flagImage.getWidth() / 2, flagY + 10);
        g.drawImage(Renderer.backBuffer, 0, 0, 0);
        g.setClip(0, 0, game.screenWidth, game.screenHeight);

        // Anchored at its bottom centre and lifted by blinkCounter pixels.
        g.drawImage(flagImage, flagX, flagY - blinkCounter, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Codes 35, 42, 49, 51, 55 and 57 are the Canvas constants for #, *, 1, 3, 7 and 9. Every path
     * returns true.
     */
    final boolean onKeyPressed(int i) {
        // A new press first runs the release of the repeating key, so in states 1 and 2 its repeat
        // stops before the new key is handled.
        if (keyTimer.running)
            onKeyReleased(lastKey);
        switch (state) {

            // -5 steps through the text panels -1 and 0, then on to aiming.
            case -1:
                switch (i) {
                    case -5:
                        setState(0);
                        break;
                    default:
                        return true;
                }
                break;
            case 0:
                switch (i) {
                    case -5:
                        setState(1);
                        break;
                    case -2:
                        MenuScreen.renderer.setFont(0);
                        MenuScreen.renderer.lineCount =
                                MenuScreen.renderer.countLines(HoleScene.courseData.tip, 145);
                        // The tip's line count at width 145 bounds the scroll. The controller's
                        // selection is lent to the shared renderer and then read back.
                        MenuScreen.renderer.selection = selection;
                        MenuScreen.renderer.scrollDown();
                        game.overlayDirty = true;
                        selection = MenuScreen.renderer.selection;
                        MenuScreen.renderer.selection = 0;
                        break;
                    case -1:
                        MenuScreen.renderer.setFont(0);
                        MenuScreen.renderer.lineCount =
                                MenuScreen.renderer.countLines(HoleScene.courseData.tip, 145);
                        MenuScreen.renderer.selection = selection;
                        MenuScreen.renderer.scrollUp();
                        game.overlayDirty = true;
                        selection = MenuScreen.renderer.selection;
                        MenuScreen.renderer.selection = 0;
                        break;
                    default:
                        return true;
                }
                break;
            case 1:
                switch (i) {
                    // -3 and -4 start the repeating aim turn that update performs.
                    case -3:
                    case -4:
                        lastKey = i;
                        keyTimer.start(repeatDelay);
                        break;
                    // -5 or -2 starts a plain hold. 55 and 57 start a hold with spin 18 or -18 and
                    // an aim shift of 8 to one side.
                    case -5:
                    case -2:
                        setState(3);
                        moveTimer.start(holdDelay);
                        break;
                    case 55:
                        ball.drawLeft = true;
                        aimOffset = aimOffset - 8;
                        spin = 18;
                        setState(3);
                        moveTimer.start(holdDelay);
                        break;
                    case 57:
                        ball.drawRight = true;
                        aimOffset = aimOffset + 8;
                        spin = -18;
                        setState(3);
                        moveTimer.start(holdDelay);
                        break;
                    // # zooms out and * zooms in; the HUD shows the level returned, and the aim
                    // line and ball are refreshed for it.
                    case 35:
                        game.hud.setZoom(game.ballState.flight.zoomOut());
                        camera.setAim(aimOffset);
                        ball.refresh();
                        game.overlayDirty = true;
                        break;
                    case 42:
                        game.hud.setZoom(game.ballState.flight.zoomIn());
                        camera.setAim(aimOffset);
                        ball.refresh();
                        game.overlayDirty = true;
                        break;
                    case -6:
                        setState(2);
                    default:
                        break;
                }
                break;
            case 2:
                switch (i) {
                    case -1:
                    case -2:
                    case -3:
                    case -4:
                        lastKey = i;
                        keyTimer.start(repeatDelay);
                        break;
                    case -5:
                    case -6:
                        // -5 or -6 leave the camera view and put the ball view back in mode 0.
                        game.ballState.mode = 0;
                        game.redraw = true;
                        setState(1);
                        break;
                    case 35:
                        game.hud.setZoom(game.ballState.flight.zoomOut());
                        // Zooming in the camera view also resets the camera, and its scroll, to
                        // the new level.
                        camera.reset();
                        camera.index = game.ballState.flight.level;
                        camera.scroll = 0;
                        camera.setAim(aimOffset);
                        game.redraw = true;
                        break;
                    case 42:
                        game.hud.setZoom(game.ballState.flight.zoomIn());
                        camera.reset();
                        camera.index = game.ballState.flight.level;
                        camera.scroll = 0;
                        camera.setAim(aimOffset);
                        game.redraw = true;
                        break;
                }
                break;
            case 4:
                switch (i) {
                    // In state 4, keys -1, -5, 1 and 3 strike (state 5), while -2 starts another
                    // hold that adds to accumulatedTime.
                    case -1:
                    case 49:
                    case 51:
                    case -5:
                        setState(5);
                        break;
                    case -2:
                        setState(3);
                        break;
                }
                break;
            case 6:
                switch (i) {
                    // While the swing unwinds, -2 resumes holding unless the hold timed out.
                    case -2:
                        if (!timedOut)
                            setState(3);
                        break;
                    default:
                        break;
                }
        }
        return true;
    }

    /**
     * Releases end key repeat in states 1 and 2 and end a hold in state 3; releases in other
     * states are ignored. Every path returns true.
     */
    final boolean onKeyReleased(int i) {
        switch (state) {
            case 1:
                switch (i) {
                    case -3:
                    case -4:
                        keyTimer.stop();
                        camera.setAim(aimOffset);
                        break;
                }
                break;
            case 2:
                switch (i) {
                    case -4:
                    case -3:
                    case -2:
                    case -1:
                        keyTimer.stop();
                        camera.setAim(aimOffset);
                        game.overlayDirty = true;
                        break;
                }

                break;
            case 3:
                switch (i) {
                    // Releasing any key that can start a hold moves to state 4, whose entry
                    // records the release time.
                    case -5:
                    case -2:
                    case 55:
                    case 57:
                        moveTimer.start(holdDelay);
                        setState(4);
                        break;
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void loadMessage() {
        message = game.scoreName();
    }

    /**
     * Later checks override earlier ones, so the last match wins; sunk and surface 9 outrank all
     * others. The percentage thresholds are above 74, 89 and 99.
     */
    private void chooseResultMessage() {
        message = "";
        int i;
        // i is power as a whole percentage. For example, power 49152 gives 75, which picks
        // texts[5][0] or texts[5][1] depending on whether lastProbe.surface is 7.
        if ((i = NumberFormatter.toInt(power * 100)) > 74 && game.lastProbe.surface == 7)
            message = game.midlet.texts[5][0];
        if (i > 74 && game.lastProbe.surface != 7)
            message = game.midlet.texts[5][1];
        if (i > 89 && game.lastProbe.surface == 7)
            message = game.midlet.texts[5][2];
        if (i > 89 && game.lastProbe.surface != 7)
            message = game.midlet.texts[5][3];
        if (i > 99 && game.lastProbe.surface == 7)
            message = game.midlet.texts[5][4];
        if (i > 99 && game.lastProbe.surface != 7)
            message = game.midlet.texts[5][5];
        // From here on, the checks use terrainProbe, the hole's strokes and par; each match
        // replaces the message.
        if (game.ballState.strokes[game.strokeNumber - 1] == 2 && game.terrainProbe.surface == 1)
            message = game.midlet.texts[5][6];
        if (game.ballState.strokes[game.strokeNumber - 1] < game.midlet.canvas.data.courses.pars[game.courseIndex][game.strokeNumber - 1]
                && (game.terrainProbe.surface == 1 || game.terrainProbe.surface == 2)
                && (game.lastProbe.surface == 3 || game.lastProbe.surface == 4))
            message = game.midlet.texts[5][9];
        if (game.ballState.strokes[game.strokeNumber - 1] == 3
                && game.terrainProbe.surface == 1
                && game.midlet.canvas.data.courses.pars[game.courseIndex][game.strokeNumber - 1] == 5
                && game.lastProbe.surface != 1)
            message = game.midlet.texts[5][7];
        else if (game.ballState.strokes[game.strokeNumber - 1] == 3
                && game.terrainProbe.surface == 1
                && game.midlet.canvas.data.courses.pars[game.courseIndex][game.strokeNumber - 1] == 5
                && game.lastProbe.surface == 1
                && NumberFormatter.toInt(shotDistance) < 150)
            message = game.midlet.texts[5][8];

        // A restDistance of exactly 60 here, or 70 below, matches neither branch and keeps the
        // earlier message.
        if (game.terrainProbe.surface == 4 && game.ballState.restDistance < 60) {
            message = game.midlet.texts[5][10];
        } else if (game.terrainProbe.surface == 4 && game.ballState.restDistance > 60) {
            message = game.midlet.texts[5][11];
        }

        if (game.terrainProbe.surface == 3 && game.ballState.restDistance < 70) {
            message = game.midlet.texts[5][12];
        } else if (game.terrainProbe.surface == 3 && game.ballState.restDistance > 70) {
            message = game.midlet.texts[5][13];
        }
        if (game.terrainProbe.surface == 2
                && game.ballState.strokes[game.strokeNumber - 1] < game.midlet.canvas.data.courses.pars[game.courseIndex][game.strokeNumber - 1])
            message = game.midlet.texts[5][14];
        if (game.terrainProbe.surface == 2 && game.ballState.strokes[game.strokeNumber - 1] == 2)
            message = game.midlet.texts[5][15];
        // shotDistance is compared raw here, while the check above converts it with toInt.
        if (game.lastProbe.surface != 2 && game.ballState.flight.level > 8 && shotDistance <= 60000)
            message = game.midlet.texts[5][16];
        if (game.bounced)
            message = game.midlet.texts[5][17];
        if (game.sunk)
            message = game.midlet.texts[5][18];
        if (game.terrainProbe.surface == 9)
            message = game.midlet.texts[5][19];
    }
}
