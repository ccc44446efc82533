// Stand-in for the maker's SDK (com.core.sdk): a background task with SafeAsyncTask-style hooks run on the UI thread.
package com.core.sdk.task;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * execute(): onPreExecute on the UI thread, call() on a pool thread, then onSuccess (or onException when
 * onPreExecute, call or onSuccess throws) and always onFinally, both on the UI thread.
 */
public abstract class AsyncTask<ResultT> {

    private static ExecutorService executor;

    private static synchronized ExecutorService executor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(TaskService.getCorePoolSize(), new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "sdk-task");
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        return executor;
    }

    /** A handler of the UI thread. */
    public static Handler getTaskHandler() {
        return new Handler(Looper.getMainLooper());
    }

    protected abstract ResultT call() throws Exception;

    public void execute() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start();
        } else {
            getTaskHandler().post(new Runnable() {
                @Override
                public void run() {
                    start();
                }
            });
        }
    }

    private void start() {
        try {
            onPreExecute();
        } catch (Exception e) {
            fail(e);
            return;
        }
        executor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final ResultT result = call();
                    getTaskHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                onSuccess(result);
                            } catch (Exception e) {
                                onException(e);
                            } finally {
                                onFinally();
                            }
                        }
                    });
                } catch (Throwable t) {
                    final Exception e = t instanceof Exception ? (Exception) t : new RuntimeException(t);
                    getTaskHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            fail(e);
                        }
                    });
                }
            }
        });
    }

    private void fail(Exception e) {
        try {
            onException(e);
        } finally {
            onFinally();
        }
    }

    protected void onPreExecute() throws Exception {
    }

    protected void onSuccess(ResultT result) throws Exception {
    }

    protected void onException(Exception e) throws RuntimeException {
        Log.e(getClass().getSimpleName(), "task failed", e);
    }

    protected void onFinally() throws RuntimeException {
    }
}
