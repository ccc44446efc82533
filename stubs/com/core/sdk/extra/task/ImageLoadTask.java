// Stand-in for the maker's SDK (com.core.sdk): loads an image (saved file first, else its URL, then saved) with Universal Image Loader.
package com.core.sdk.extra.task;

import android.content.Context;
import android.graphics.Bitmap;

import com.core.sdk.task.AsyncTask;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageLoadTask extends AsyncTask<Bitmap> {

    /** Not cached in memory: the holders recycle the bitmaps they get. */
    private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(false).cacheOnDisk(false).build();

    private final String url;
    private final String savePath;
    private String uuid;
    private int imageWidth;

    public ImageLoadTask(Context context, String url, String savePath) {
        this.url = url;
        this.savePath = savePath;
    }

    public String getUrl() {
        return url;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /** Decodes down to about this width (0: full size). */
    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    @Override
    protected Bitmap call() throws Exception {
        File file = savePath == null || savePath.isEmpty() ? null : new File(savePath);
        boolean saved = file != null && file.length() > 0;
        String uri = saved ? "file://" + file.getAbsolutePath() : url;
        if (uri == null || uri.isEmpty()) throw new FileNotFoundException("no image saved at " + savePath);
        ImageSize size = imageWidth > 0 ? new ImageSize(imageWidth, imageWidth) : null;
        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(uri, size, OPTIONS);
        if (bitmap == null) throw new IOException("image not loaded: " + uri);
        if (!saved && file != null) save(bitmap, file);
        return bitmap;
    }

    private static void save(Bitmap bitmap, File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) throw new IOException("cannot create " + parent);
        Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 90, out);
        }
    }
}
