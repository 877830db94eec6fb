/*
 * Holds one lazily created pool of five threads shared by callers. shutdown stops new tasks and
 * drops the pool, so the next init or getInstance builds a fresh one.
 */
package net.fenvaro.weather.widgetweather.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadExecutorUtil {
    private static final int THREAD_COUNT = 5;

    private static ExecutorService executor = null;

    public static void init() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(THREAD_COUNT);
        }
    }

    public static synchronized ExecutorService getInstance() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(THREAD_COUNT);
        }
        return executor;
    }

    public static void shutdown() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }
}
