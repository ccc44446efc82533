/*
 * Fixes TypedTask's result type to Object for tasks that need no typed result, and adds a cache
 * switch that stays off unless a task overrides it.
 */
package com.pelverix.base;

import android.content.Context;

/**
 * The app's untyped background task: runTask() gives the result handed to onSuccess(Object).
 */
public abstract class ContextTask extends TypedTask<Object> {

    public ContextTask(Context context) {
        super(context);
    }

    /** Whether the task may serve its result from a cache of its own; none by default. */
    protected boolean isCacheEnabled() {
        return false;
    }
}
