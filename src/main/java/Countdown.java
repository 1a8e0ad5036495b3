/**
 * A one-shot timer polled by its owner: expired() answers true once, at the first poll after the
 * time has run out, and stops the timer.
 */
public final class Countdown {
    boolean running = false;
    long deadline;

    final void start(long millis) {
        deadline = System.currentTimeMillis() + millis;
        running = true;
    }

    final void stop() {
        running = false;
    }

    final boolean expired() {
        if (running && System.currentTimeMillis() >= deadline) {
            running = false;
            return true;
        }
        return false;
    }
}
