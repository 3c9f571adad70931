package com.calriza.callsupad.netty;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Background threads. Normal tasks may block for long (a live socket holds its thread), so each
 * gets a thread of a cached pool; low tasks run one after another at minimum priority.
 */
public class ThreadExecutor {
    private static final ExecutorService NORMAL = Executors.newCachedThreadPool(factory(Thread.NORM_PRIORITY));
    private static final ExecutorService LOW = Executors.newSingleThreadExecutor(factory(Thread.MIN_PRIORITY));

    private static ThreadFactory factory(final int priority) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "ThreadExecutor-" + priority);
                thread.setDaemon(true);
                thread.setPriority(priority);
                return thread;
            }
        };
    }

    public static void executeNormal(Runnable runnable) {
        NORMAL.execute(runnable);
    }

    public static void executeLow(Runnable runnable) {
        LOW.execute(runnable);
    }
}
