// Stand-in for the maker's SDK (com.core.sdk): downloads a URL to a file over HTTP and reports to a watcher.
package com.core.sdk.extra.task;

import com.core.sdk.core.DefaultMessageSenderListenerImpl;
import com.core.sdk.task.AsyncTask;
import com.core.sdk.task.IWatcherCallback;
import com.core.sdk.task.Task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class DownloadFileTask extends AsyncTask<String> {

    private final Task task;
    private final IWatcherCallback watcher;
    private final String url;
    private final String savePath;

    private DownloadFileTask(IWatcherCallback watcher, String url, String savePath) {
        this.task = new Task(UUID.randomUUID().toString(), new File(savePath).getName());
        this.watcher = watcher;
        this.url = url;
        this.savePath = savePath;
    }

    /** Starts the download; the watcher gets onCreated, then onSuccess(id, savePath) or onError. */
    public static void createTask(DefaultMessageSenderListenerImpl sender, IWatcherCallback watcher, String url,
                                  String savePath) {
        new DownloadFileTask(watcher, url, savePath).execute();
    }

    private boolean watching() {
        return watcher != null && !watcher.isDisabled();
    }

    @Override
    protected void onPreExecute() {
        if (watching()) watcher.onCreated(task);
    }

    @Override
    protected String call() throws Exception {
        File target = new File(savePath);
        File partial = new File(savePath + ".part");
        File parent = target.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        try {
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + code + " for " + url);
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buf = new byte[16 * 1024];
                int n;
                while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            }
            if (target.exists() && !target.delete()) throw new IOException("cannot replace " + target);
            if (!partial.renameTo(target)) throw new IOException("cannot move " + partial + " to " + target);
            return target.getAbsolutePath();
        } finally {
            conn.disconnect();
            if (partial.exists()) partial.delete();
        }
    }

    @Override
    protected void onSuccess(String path) {
        if (watching()) watcher.onSuccess(task.getId(), path);
    }

    @Override
    protected void onException(Exception e) {
        if (watching()) watcher.onError(task.getId(), e);
    }
}
