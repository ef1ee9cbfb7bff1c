/*
 * Builds threads through the platform's default factory, wrapping each task in RunnableWrapper and
 * renaming the thread to the prefix plus a bracketed sequence number, so a factory made with "io"
 * yields "io[0]", "io[1]" and so on.
 */
package app.concurrent;

import app.common.Checks;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread factory that names each thread with a prefix and a running number.
 */
public class NamedThreadFactory implements ThreadFactory {
    private final AtomicInteger threadCounter = new AtomicInteger();
    private final ThreadFactory defaultFactory = Executors.defaultThreadFactory();
    private final String namePrefix;

    /**
     * Name prefix must not be null.
     */
    public NamedThreadFactory(String namePrefix) {
        Checks.checkNotNull(namePrefix, "Name must not be null");
        this.namePrefix = namePrefix;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        Runnable packagedRunnable = new RunnableWrapper(runnable, 0);
        Thread thread = defaultFactory.newThread(packagedRunnable);

        // getAndIncrement keeps numbers distinct when threads are created concurrently, and the
        // first thread gets 0.
        int threadId = threadCounter.getAndIncrement();
        thread.setName(namePrefix + "[" + threadId + "]");

        return thread;
    }
}
