package com.wellato.mobilefabric.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A thread factory to instantiate named threads
 */
public class NamedThreadFactory implements ThreadFactory {

    /**
     * Numbering starts at 1, so prefix "worker-" yields "worker-1", "worker-2" and so on.
     * getAndIncrement is atomic, so concurrent calls never get the same number.
     */
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    private final String namePrefix;
    private final boolean isNonDaemon;

    /**
     * Instantiates a new Named thread factory.
     *
     * @param namePrefix
     *            the name prefix for the thread
     */
    public NamedThreadFactory(String namePrefix) {
        this(namePrefix, false);
    }

    /**
     * Instantiates a new Named thread factory.
     *
     * @param namePrefix
     *            the name prefix for the thread
     * @param isNonDaemon
     *            the flag to set whether the thread will be a daemon one
     */
    public NamedThreadFactory(String namePrefix, boolean isNonDaemon) {
        this.namePrefix = namePrefix;
        this.isNonDaemon = isNonDaemon;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r, namePrefix + this.threadNumber.getAndIncrement());
        // Threads are daemon unless isNonDaemon is true, so by default they do not keep the JVM
        // running.
        t.setDaemon(!this.isNonDaemon);
        // A new thread inherits the creating thread's priority. Resetting it makes every thread
        // from this factory run at normal priority.
        if (t.getPriority() != Thread.NORM_PRIORITY) {
            t.setPriority(Thread.NORM_PRIORITY);
        }
        return t;
    }
}
