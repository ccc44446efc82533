// Stand-in for the maker's SDK (com.core.sdk): a watched task's identity, progress and status.
package com.core.sdk.task;

public class Task {

    public enum Status {
        waiting, running, success, error
    }

    public static class Progress {
        private final long current;
        private final long total;

        public Progress(long current, long total) {
            this.current = current;
            this.total = total;
        }

        public long getCurrent() {
            return current;
        }

        /** -1 when the size is not known. */
        public long getTotal() {
            return total;
        }
    }

    private final String id;
    private final String name;

    public Task(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
