import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Plays a fixed sequence of full-screen images, each held for its own duration, then stays on the
 * last one. Frames are freed as playback passes them, so an animation cannot be replayed.
 */
public final class FrameAnimation {
    long startTime;
    int[] frameDurations;  // per-frame durations in milliseconds
    Image[] frames;
    boolean finished;
    boolean started;
    boolean advancePending = false;
    int currentFrame;
    int frameCount;
    boolean needsRedraw = true;
    int width;
    int height;
    GolfCanvas canvas;

    /**
     * Painting also drives timing: each paint may step to the next frame. A frame that failed to
     * load is null, and the draw error is swallowed, leaving a white screen.
     */
    public final void paint(Graphics g) {
        try {
            // clear screen
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, width, height);

            // draw current frame
            g.drawImage(frames[currentFrame], width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
        } catch (Exception e) {
        }

        // advance
        try {
            advance();
        } catch (Exception e) {
        }

        if (!needsRedraw)
            return;

        needsRedraw = false;
    }

    // request a redraw
    public final void restart() {
        needsRedraw = true;
    }

    public FrameAnimation(int frameCount, int width, int height, GolfCanvas golfCanvas) {
        canvas = golfCanvas;
        this.frameCount = frameCount;
        frames = new Image[frameCount];
        frameDurations = new int[frameCount];
        currentFrame = 0;
        finished = false;
        started = false;
        this.width = width;
        this.height = height;
    }

    // load a frame
    public final void loadFrame(String path, int index, int duration) {
        // The duration is stored even if the image fails to load, so timing is unaffected by a
        // missing frame.
        frameDurations[index] = duration;
        try {
            frames[index] = Image.createImage(path);
            return;
        } catch (Throwable throwable) {
        }
    }

    // advance the animation
    private void advance() {
        try {
            // check first frame
            if (!started) {
                // store the start time
                startTime = System.currentTimeMillis();
                started = true;
            }

            // check if the frame duration has passed
            if (advancePending && System.currentTimeMillis() - startTime >= frameDurations[currentFrame]) {
                // reset the start time and advance frame
                startTime = System.currentTimeMillis();
                currentFrame++;
                advancePending = false;

                // The last two frames are never freed. With 4 frames, reaching 1 frees 0 and
                // reaching 2 frees 1, but reaching 3 frees nothing.
                if (currentFrame < frameCount - 1)
                    // free the previous frame
                    frames[currentFrame - 1] = null;

                if (currentFrame == frameCount) {
                    // stay on the last frame
                    currentFrame = frameCount - 1;
                    finished = true;
                }

                // need to redraw
                needsRedraw = true;

                // Once finished no repaint is forced, so the last frame stays until something else
                // repaints.
                if (!finished) {
                    // force a repaint
                    canvas.repaint();
                    canvas.serviceRepaints();
                }
            }
        } catch (Throwable e) {
        }
    }
}
