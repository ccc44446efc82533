// Stand-in for the maker's SDK (com.core.sdk): a watcher of tasks; the callbacks come on the UI thread.
package com.core.sdk.task;

import java.util.List;

public interface IWatcherCallback {

    void onCreated(Task task);

    void onStatusChanged(String taskId, Task task, Task.Status oldStatus, Task.Status newStatus);

    void onProgressUpdate(String taskId, Task.Progress progress);

    void onSuccess(String taskId, Object result);

    void onError(String taskId, Throwable error);

    void onCanceled(String taskId);

    List<String> getTaskIdList();

    int getType();

    /** true stops the callbacks. */
    boolean isDisabled();

    TaskType getTaskType();
}
