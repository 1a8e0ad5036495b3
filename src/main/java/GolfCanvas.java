import TW2006.renderer.Renderer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GolfCanvas extends Canvas implements Runnable {

    // ---- State ----
    byte screenState = 0;       // 0=menu, 1=game, 2=splash
    /**
     * Written by pauseScene and pauseGame, restored by resumeGame.
     */
    byte savedState;            
    boolean needsInit = true;        
    boolean paused = false;
    GolfMIDlet midlet = null;       // owning midlet
    HoleScene session = null;     // main game scene
    MenuScreen menuScreen = null;   // menu screen
    FrameAnimation splashScreen = null; // splash screen animation
    Assets data = null;           // shared game assets

    /**
     * Holds a timestamp while paused and briefly a duration inside resumeGame.
     */
    long pausedAt;          // timestamp when the scene was paused


    /**
     * Create a new GolfCanvas and set fullscreen mode.
     */
    public GolfCanvas(GolfMIDlet g1) {
        midlet = g1;
        this.setFullScreenMode(true);
    }

    // ====================================================================
    // Screen state
    // ====================================================================
    boolean[] stepDone = {false, false, false, false, false, false, false, false, false, false, false, false, false};
    boolean stopRequested = false;
    boolean loadPending = false;


    // ========================================================
    // Loading system — step-by-step init
    // ========================================================

    
    private synchronized void loadStage() {
        switch (this.splashScreen.currentFrame) {
            case 0: // first loading stage
                // The stepDone guard keeps the heavy setup from repeating while advancePending is
                // set but the frame has not yet changed.
                if (!this.stepDone[0]) {
                    // The addPower calls total 300 here and 500 in stage 1, 800 in all, the same
                    // figure the PowerMeter in drawScreen is built with.
                    this.effects.addPower(100);
                    this.splashScreen.loadFrame("/mockup.png", 1, 3000);
                    // Yields between long steps let the paint thread keep drawing the splash while
                    // loading runs.
                    Thread.yield();
                    if (GolfMIDlet.debugMode) { Diagnostics.start(this.midlet); }
                    this.menuScreen = new MenuScreen(this.midlet, 240, 320);
                    Thread.yield();
                    this.effects.addPower(100);
                    Renderer.setup(240, 320, 1);
                    Thread.yield();
                    Renderer.reset();
                    Thread.yield();
                    Renderer.clear();
                    Thread.yield();
                    Renderer.refresh();
                    Thread.yield();
                    Renderer.finish();
                    Thread.yield();
                    this.effects.addPower(100);
                    this.splashScreen.advancePending = true;
                    this.stepDone[0] = true;
                }
                break;
            case 1: // second loading stage
                // Uses menuScreen from stage 0, so this stage depends on stage 0 having run first.
                if (!this.stepDone[1]) {
                    this.effects.addPower(100);
                    this.data = new Assets(this.midlet);
                    this.effects.addPower(100);
                    this.session = new HoleScene(this.midlet, 240, 320);
                    Thread.yield();
                    session.loadCourse();
                    Thread.yield();
                    HoleScene.loadCourseModel();
                    Thread.yield();
                    HoleScene.buildCourseModel();
                    Thread.yield();
                    HoleScene.finishCourseModel();
                    Thread.yield();
                    this.effects.addPower(100);
                    this.session.setupView();
                    this.session.shotInput.loadImages();
                    Thread.yield();
                    this.menuScreen.loadResources();
                    Thread.yield();
                    this.effects.addPower(100);
                    this.menuScreen.setMenu(this.menuScreen.menuId);
                    Thread.yield();
                    this.session.shotInput.stopTimers();
                    Thread.yield();
                    this.session.hud.reset();
                    Thread.yield();
                    this.session.camera.reset();
                    Thread.yield();
                    this.effects.addPower(100);
                    this.splashScreen.advancePending = true;
                    this.stepDone[1] = true;
                }
                break;
            default:
                break;
        }
        // Cleared even when the frame has no stage, so each stage runs once per request and the
        // run loop must re-arm the flag.
        this.loadPending = false;
    }


    /**
     * Set the active screen state.
     */
    public final void setScreen(byte state) {
        // Every screen change also goes to the menu renderer; state 0 needs menuScreen to exist.
        MenuScreen.renderer.setMenu(state);
        if(state == 0) {
            this.menuScreen.cameraPending = true;
        }
        this.screenState = state;
    }


    // Game loop thread
    Thread thread = null;
    /**
     * Signal the game loop to stop.
     */
    public final void stop() {
        this.stopRequested = true;
    }

    
    public static boolean keyRepeating = false;
    public static boolean keyPending = false;
    public static long keyPressTime = 0L;
    public static boolean painting = false;

    
    /**
     * Render the current screen. Blocks re-entry while a paint is
     * in progress, and skips rendering while the app is suspended.
     * While the scene is active, drawing is skipped; the flag is
     * cleared after two seconds.
     */
    public final void paint(Graphics graphics) {
        try {
            if (suspended) { return; }
            // Drawing is skipped while a paint is in progress or a resume is still pending.
            if (painting || resumePending) {
                // skip this paint
            } else {
                painting = true;
                // While the scene is active nothing is drawn; the flag drops once 2000 ms pass
                // since HoleScene.elapsedMillis.
                if (!HoleScene.active)
                    drawScreen(graphics);
                else if (System.currentTimeMillis() - HoleScene.elapsedMillis > 2000L) {
                    HoleScene.active = false;
                }
                painting = false;
            }
            // 200 ms after showNotify, drawing resumes and the game is sent to the pause menu or
            // asked to pause.
            if (resumePending && System.currentTimeMillis() - resumeTime > 200L) {
                resumePending = false;
                queuePause();
                painting = false;
                if (this.menuScreen != null)
                    this.menuScreen.dirty = true;
            }
            // The overlay is drawn over any screen except the splash.
            if (this.overlay.dirty && this.screenState != 2) {
                this.overlay.paint(graphics);
            }
        } catch (Throwable throwable) {
            painting = false;
            return;
        }
    }

    
    private void updateLoading() {
        // The stage runs before the flag is re-armed, so a request made on one tick is served on
        // the next pass, about 25 ms later.
        if (loadPending) {
            loadStage();
        }
        if (!this.stepDone[0] && this.splashScreen.currentFrame == 0) {
            this.loadPending = true;
        }
        // Stage 1 is requested only while the splash shows frame 1 and any of steps 1 to 11 is
        // still unmarked; stage 0 likewise only on frame 0, so loading follows the splash frames.
        if ((!this.stepDone[1] || !this.stepDone[2] || !this.stepDone[3] || !this.stepDone[4] || !this.stepDone[5] || !this.stepDone[6] || !this.stepDone[7] || !this.stepDone[8] || !this.stepDone[9] || !this.stepDone[10] || !this.stepDone[11]) && this.splashScreen.currentFrame == 1) {
            this.loadPending = true;
        }
    }

    static boolean gameStarted = false;
    public boolean finished = false;
    /**
     * 0 means the splash-to-menu countdown has not started.
     */
    static long transitionStart = 0L;
    
    /**
     * Render the current screen, setting up the splash screen on
     * the first call. Once loading completes on the splash screen,
     * waits three seconds before switching to the menu and freeing
     * splash resources.
     */
    private void drawScreen(Graphics graphics) {
        if (!this.needsInit) {
            if (this.screenState == 1) {
                this.session.paint(graphics);
            } else if (this.screenState == 0) {
                this.menuScreen.paint(graphics);
            } else if (this.screenState == 2) {
                this.splashScreen.paint(graphics);
                effects.drawPowerBar(graphics);
                // Setting gameStarted lets the run loop begin driving loading.
                GolfCanvas.gameStarted = true;
                if (this.splashScreen.finished && this.stepDone[0] && this.stepDone[1]) {
                    this.finished = true;
                    // transitionStart is 0 until loading and the splash both finish; it is stamped
                    // once, and the menu appears 3000 ms later.
                    if (GolfCanvas.transitionStart == 0L) {
                        GolfCanvas.transitionStart = System.currentTimeMillis();
                    }
                    if (System.currentTimeMillis() - GolfCanvas.transitionStart > 3000L) {
                        this.effects.stop();
                        this.setScreen((byte) 0);
                        this.splashScreen = null;
                        System.gc();
                    }
                }
            }
            if (this.screenState == 0) {
                graphics.setColor(0xFFFFFF);
                graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                if (this.menuScreen.softKeyRight != null) {
                    // softKeyRight is drawn left-aligned at x 2, softKeyLeft right-aligned at x
                    // 238, both on baseline 314.
                    graphics.drawString(this.menuScreen.softKeyRight, 2, 314, Graphics.LEFT | Graphics.BASELINE);
                }
                if (this.menuScreen.softKeyLeft != null) {
                    graphics.drawString(this.menuScreen.softKeyLeft, 238, 314, Graphics.RIGHT | Graphics.BASELINE);
                }
            }
            return;
        }
        // Setup waits for a real Graphics, so needsInit stays true until a paint supplies one.
        if (graphics == null) {
            return;
        }
        this.midlet.init();
        this.midlet.playSound((byte) 3);
        this.splashScreen = new FrameAnimation(2, 240, 320, this);
        this.splashScreen.loadFrame("/tiger_title.png", 0, 3000);
        this.splashScreen.restart();
        this.overlay = new Overlay(this);
        effects = new PowerMeter(this, 800);
        this.effects.start();
        this.screenState = 2; // splash screen
        this.needsInit = false;
    }


    Overlay overlay;
    PowerMeter effects;
    public static boolean suspended = false;
    public static long resumeTime = 0L;
    public static boolean resumePending = false;

    
    /**
     * Pause the active scene, saving the game's screen state. Hidden in the game menu, the state
     * that pauseGame saved is kept for its Resume.
     */
    public final void pauseScene() {
        try {
            switch (this.screenState) {
                case 0: // menu
                    if (this.menuScreen != null) {
                        this.menuScreen.dirty = true;
                    }
                    break;
                case 1: // game
                    this.savedState = this.screenState;
                    if (!this.session.ballMoving) {
                        if (this.session.ballState.round.timerState != 0) {
                            this.pausedAt = System.currentTimeMillis();
                        }
                        this.session.shotInput.stopTimers();
                        this.session.putter.timer.stop();
                    }
                    break;
                case 2: // splash
                    break;
                default:
                    break;
            }
        } catch (Throwable throwable) {
            return;
        }
    }


    private void queuePause() {
        try {
            switch (this.screenState) {
                case 1: // game
                    // While ballMoving is false the game goes straight to menu 1;
                    // otherwise the scene is asked to pause itself.
                    if (!this.session.ballMoving) {
                        this.goToMenu((byte) 1);
                    } else {
                        this.session.pauseRequested = true;
                    }
                    break;
                default:
                    break;
            }
        } catch (Throwable throwable) {
            return;
        }
    }


    /**
     * Pause the current game, saving its state. Pauses game scene
     * timer and input, and switches to the main menu.
     */
    public final void pauseGame() {
        this.savedState = this.screenState;
        switch (this.screenState) {
            case 0:
                if (this.menuScreen != null) {
                    this.menuScreen.dirty = true;
                }
                return;
            case 1:
                // When ballMoving is true only savedState changes; timers keep running and
                // the screen stays.
                if (!this.session.ballMoving) {
                    if (this.session.ballState.round.timerState != 0) {
                        this.pausedAt = System.currentTimeMillis();
                    }
                    this.session.shotInput.stopTimers();
                    this.session.putter.timer.stop();
                    this.menuScreen.dirty = true;
                    this.goToMenu((byte) 1);
                    return;
                }
                break;
            case 2:
                return;
            default:
                return;
        }
    }


    /**
     * Resume the previously paused game. Restores the saved screen
     * state, adds the paused time to the round's total and flags
     * the game scene as resumed.
     */
    public final void resumeGame() {
        this.setScreen(this.savedState);
        if (this.screenState == 1) {
            // Only counts paused time when pausedAt was stamped, which happens only while the
            // round timer runs.
            if (this.pausedAt != 0L) {
                // pausedAt turns from a timestamp into a duration here: paused at 10000 ms and
                // resumed at 14500 ms adds 4500 ms to pausedTotal.
                this.pausedAt = System.currentTimeMillis() - this.pausedAt;
                this.session.ballState.round.pausedTotal += this.pausedAt;
                this.pausedAt = 0L;
            }
            this.session.redraw = true;
            this.session.ballState.round.resumed = true;
        }
    }


    /**
     * Handle the canvas being hidden (incoming call, etc).
     * Pauses the midlet unless already suspended.
     */
    public final void hideNotify() {
        if (!suspended) {
            this.midlet.pauseApp();
        }
    }


    /**
     * Handle the canvas being shown again after hiding.
     * Schedules a short delayed resume when coming back from
     * suspension.
     */
    public final void showNotify() {
        if (suspended) {
            resumePending = true;
            resumeTime = System.currentTimeMillis();
        }
        this.suspended = false;
    }


    /**
     * Main game loop, runs on the canvas thread. Checks for a
     * pending key, drives loading, and signals repaint each frame.
     */
    public final void run() {
        while (!this.stopRequested) {
            // A key pending for over 500 ms hides the message and sends keyCode 0, which no remap
            // changes, to the current screen.
            if (keyPending && System.currentTimeMillis() - keyPressTime > 500L) {
                keyRepeating = false;
                keyPending = false;
                this.hideMessage();
                this.keyPressed(0);
            }
            // finished is set before splashScreen is nulled, so loading, which reads splashScreen,
            // never runs after the splash is freed.
            if (!this.finished && GolfCanvas.gameStarted) {
                this.updateLoading();
            }
            this.repaint();
            try {
                // A 25 ms sleep caps the loop near 40 passes a second.
                Thread.sleep(25L);
            } catch (Exception exception) {
                // ignore
            }
        }
        this.thread = null;
    }


    /**
     * Navigate to the specified menu and switch to menu screen.
     */
    public final void goToMenu(byte menuId) {
        // The menu is chosen before the screen switch, so the first menu paint shows it.
        this.menuScreen.setMenu(menuId);
        this.setScreen((byte) 0);
    }


    /**
     * Handle a key press event. Routes input to the current
     * screen's handler.
     */
    public final void keyPressed(int keyCode) {
        try {
            // Every press and release restarts the 20000 ms idle timer.
            if (this.session != null && this.session.idleTimer != null) {
                this.session.idleTimer.stop();
                this.session.idleTimer.start(20000L);
            }
            // Number keys are folded into the negative codes so handlers see one value per
            // direction.
            switch (keyCode) {
                case 50: // '2'
                    keyCode = -1;
                    break;
                case 56: // '8'
                    keyCode = -2;
                    break;
                case 52: // '4'
                    keyCode = -3;
                    break;
                case 54: // '6'
                    keyCode = -4;
                    break;
                case 53: // '5'
                    keyCode = -5;
                    break;
                default:
                    break;
            }
            switch (this.screenState) {
                case 0: // menu
                    this.menuScreen.handleKey(keyCode);
                    break;
                case 1: // game
                    this.session.keyPressed(keyCode);
                default:
                    break;
            }
        } catch (Throwable throwable) {
            return;
        }
    }


    /**
     * Handle a key release event. Routes input to the game
     * scene's key held handler.
     */
    public final void keyReleased(int keyCode) {
        try {
            if (this.session != null && this.session.idleTimer != null) {
                this.session.idleTimer.stop();
                this.session.idleTimer.start(20000L);
            }
            switch (keyCode) {
                case 50: // '2'
                    keyCode = -1;
                    break;
                case 56: // '8'
                    keyCode = -2;
                    break;
                case 52: // '4'
                    keyCode = -3;
                    break;
                case 54: // '6'
                    keyCode = -4;
                    break;
                case 53: // '5'
                    keyCode = -5;
                    break;
                default:
                    break;
            }
            // Only the game screen gets key releases; the menu ignores them.
            if (this.screenState == 1) {
                this.session.keyReleased(keyCode);
            }
        } catch (Throwable throwable) {
            return;
        }
    }


    /**
     * Display a timed message overlay. Clears current labels,
     * shows the message via the overlay, and forces a repaint.
     */
    public final void showMessage(String message, int duration) {
        // Labels and status text are cleared so they do not show under the overlay.
        switch (this.screenState) {
            case 0: // menu
                this.menuScreen.softKeyLeft = null;
                this.menuScreen.softKeyRight = null;
                break;
            case 1: // game
                this.session.hud.hint = null;
                break;
            default:
                break;
        }
        this.overlay.show(message, duration);
        this.repaint();
        // serviceRepaints waits until the pending repaint has been drawn, so the message is on
        // screen before this returns.
        this.serviceRepaints();
    }


    /**
     * Show a loading text for the given number of seconds, or until refresh.
     */
    public final void showLoading(String text, int seconds) {
        this.showMessage(text, seconds * 1000);
    }

    /**
     * Redraw the current screen once loading is done.
     */
    public final void refresh() {
        this.hideMessage();
        if (this.menuScreen != null) {
            this.menuScreen.dirty = true;
        }
        this.session.redraw = true;
        this.session.overlayDirty = true;
        this.repaint();
    }

    /**
     * Re-read the course and tour data after content was installed or deleted.
     */
    public final void refreshContent() {
        this.data.courses.reload();
        this.data.tours.reload();
        this.refresh();
    }

    /**
     * Hide the timed message overlay.
     */
    public final void hideMessage() {
        this.overlay.clear();
    }

}
