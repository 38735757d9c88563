// Stand-in for Minecraft's Util: the clock and the background executor.
package net.minecraft;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Util {
    /**
     * An unbounded cached pool, unlike the game's worker pool with bounded parallelism.
     */
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(task -> {
        var thread = new Thread(task, "Worker");
        thread.setDaemon(true);
        return thread;
    });

    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }

    public static ExecutorService backgroundExecutor() {
        return BACKGROUND;
    }
}
