/*
 * Counts whole seconds in a static counter that run() advances once per call unless paused.
 * reset() zeroes the count but leaves the paused flag as it is.
 */
package valvovio;

import java.util.TimerTask;

// Clock — 游戏时钟：GameScreen 每秒调度一次，暂停时不走
public final class Clock extends TimerTask {
    private static long seconds = 0L;
    private static boolean paused = false;

    public void run() {
        if (!paused) {
            seconds++;
        }
    }

    public static long now() {
        return seconds;
    }

    public static void pause() {
        paused = true;
    }

    public static void resume() {
        paused = false;
    }

    public static void reset() {
        seconds = 0L;
    }
}
