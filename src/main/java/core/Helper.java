package core;

/**
 * Small helpers shared by the wallpaper's worker threads.
 */
public class Helper {

    /**
     * Sleeps the calling thread for the given number of milliseconds; an interrupt ends the pause
     * early.
     */
    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
