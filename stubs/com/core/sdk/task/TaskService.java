// Stand-in for the maker's SDK (com.core.sdk): the task service's thread pool figures.
package com.core.sdk.task;

public class TaskService {

    /** Threads kept for background tasks: one per processor, at least two. */
    public static int getCorePoolSize() {
        return Math.max(2, Runtime.getRuntime().availableProcessors());
    }
}
