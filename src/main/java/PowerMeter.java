/*
 * Animates a power bar on a canvas. start schedules a task on this timer every 40 ms; each run
 * raises current by 15 (capped at target + 100 and at maxPower), advances phase and repaints the
 * canvas at once. drawPowerBar draws the bar from current. addPower lifts target and snaps current
 * to it, and stop cancels the task.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class PowerMeter extends Timer {

    int phase;
    Canvas canvas;
    boolean running = false;

    private int maxPower;
    private int target = 0;
    private int current = 0;
    TimerTask task;

    public PowerMeter(Canvas c, int i) {
        phase = 0;
        canvas = c;
        maxPower = i;
    }

    public final void start() {
        running = true;
        task = new TimerTask() {

            public final synchronized void run() {
                try {
                    if (!running) {
                        cancel();
                        return;
                    }

                    current += 15;

                    // The cap sits 100 above target: from current = target = 50 the bar climbs 65,
                    // 80 and so on, then holds at 150.
                    if (current > target + 100)
                        current = target + 100;

                    if (current > maxPower)
                        current = maxPower;

                    phase += 24;

                    canvas.repaint();
                    canvas.serviceRepaints();
                    return;
                } catch (Throwable ignored) {
                    return;
                }
            }
        };
        schedule(task, 0L, 40L);
    }

    public final void drawPowerBar(Graphics g) {
        try {
            g.setColor(0);
            g.drawRect(g.getClipWidth() / 2 - 50, g.getClipHeight() - 8, 101, 6);
            g.setColor(0xff0000);
            // Fill width is current * 100 / maxPower pixels in integer steps, so a full meter
            // fills 100 of the 101-pixel frame; with maxPower 200 and current 50 it is 25.
            g.fillRect(g.getClipWidth() / 2 - 49, g.getClipHeight() - 7, current * 1000 / maxPower / 10, 5);
            g.setColor(0);
            return;
        } catch (Throwable ignored) {
            return;
        }
    }

    public final void addPower(int i) {
        target += i;
        if (target > maxPower)
            target = maxPower;
        current = target;
    }

    public final synchronized void stop() {
        task.cancel();
        task = null;
        running = false;
    }

}
