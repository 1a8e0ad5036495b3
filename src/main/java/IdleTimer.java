/**
 * Keeps the scene drawing while a key was pressed recently: active from start until the time
 * runs out, which update() notices.
 */
public final class IdleTimer {
    boolean active = false;
    long deadline;

    final void start(long millis) {
        deadline = System.currentTimeMillis() + millis;
        active = true;
    }

    final void stop() {
        active = false;
    }

    final void reset() {
        active = false;
        deadline = 0L;
    }

    final void update() {
        if (active && System.currentTimeMillis() >= deadline) {
            active = false;
        }
    }
}
