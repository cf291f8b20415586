/*
 * Builds unbounded thread pools that cache their threads, and thread factories that give worker
 * threads readable names.
 */
package app.compat.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class ThreadPools {
    public static ExecutorService newThreadPool(@NonNull String name, long keepAliveSeconds) {
        // There are zero core threads and a SynchronousQueue, so each task goes straight to an
        // idle worker or to a new thread and is never queued. Idle workers exit after
        // keepAliveSeconds.
        return new ThreadPoolExecutor(0, Integer.MAX_VALUE, keepAliveSeconds, TimeUnit.SECONDS, new SynchronousQueue(), namedThreadFactory(name));
    }

    public static ThreadFactory namedThreadFactory(@NonNull final String name) {
        return new ThreadFactory() {
            // The counter belongs to each factory, so the threads from one factory are numbered
            // name-0, name-1 and so on.
            final AtomicLong threadNumber = new AtomicLong(0);

            @Override
            public Thread newThread(@NonNull Runnable runnable) {
                Thread thread = new Thread(runnable);
                thread.setName(name + "-" + this.threadNumber.getAndIncrement());
                return thread;
            }
        };
    }

    public static ThreadFactory optionalNamedThreadFactory(@Nullable final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable runnable) {
                Thread thread = new Thread(runnable);
                // A null name keeps the default thread name. Otherwise every thread from this
                // factory gets the same name.
                if (name != null) {
                    thread.setName(name);
                }
                return thread;
            }
        };
    }
}
