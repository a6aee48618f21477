package com.minovex.adsdk;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs file work off the caller's thread, one task at a time in the order given, so saves and
 * reads of the same files never interleave.
 */
class ExecutorUtils {
    private static final ExecutorService executorService = Executors.newSingleThreadExecutor();

    static void runExecutorService(Runnable runnable) {
        executorService.execute(runnable);
    }
}
