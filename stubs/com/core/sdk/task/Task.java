// Stand-in for the maker's SDK (com.core.sdk): a watched task's identity; Status and Progress are named by the watcher's callbacks.
package com.core.sdk.task;

public class Task {

    public enum Status {
    }

    public static class Progress {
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
