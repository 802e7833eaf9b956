/*
 * Runs statistics tasks on one process-wide pool of two daemon threads; callers only hand
 * Runnables to execute, and any task beyond the two running ones waits in the pool's queue.
 */
package com.lanvanix.alock.firebase.utiltool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A small shared pool for statistics work (database writes and uploads).
 */
public class ThreadPoolUtils {

    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2, new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // Threads are named GA-THREAD-1, GA-THREAD-2 and so on, and as daemons they never keep
            // the JVM from exiting.
            Thread thread = new Thread(r, "GA-THREAD-" + mCount.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void execute(Runnable runnable) {
        sExecutor.execute(runnable);
    }
}
