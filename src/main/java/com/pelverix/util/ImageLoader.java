/*
 * Builds cache-distinct image URLs and Universal Image Loader display options. It shows user icons
 * and list images through the library's singleton, with a default drawable for the loading, empty
 * and failed states.
 */
package com.pelverix.util;

import android.net.Uri;
import android.widget.ImageView;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.utils.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.pelverix.R;
import com.pelverix.model.User;

/**
 * The app's image helper over Universal Image Loader (initialised by the application).
 */
public class ImageLoader {

    /** The url with a cache name as a query parameter (key=value), so each cached image gets its own entry. */
    public static String buildCacheUri(String url, String key, String value) {
        if (StringUtil.isEmpty(url)) return url;
        return url + (url.indexOf('?') < 0 ? '?' : '&') + Uri.encode(key) + "=" + Uri.encode(value);
    }

    /** Cached in memory and on disk; a non-zero defaultRes shows while loading and on failure. */
    public static DisplayImageOptions getDisplayOptions(int defaultRes) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
        // With 0, the three placeholder images stay unset.
        if (defaultRes != 0) {
            builder.showImageOnLoading(defaultRes).showImageForEmptyUri(defaultRes).showImageOnFail(defaultRes);
        }
        return builder.build();
    }

    /** Shows the user's icon from url, the default icon until it is loaded. */
    public static void displayUserIcon(String url, User user, ImageView imageView) {
        // Builds new options on every call, with the default user icon as the placeholder.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(
                url, imageView, getDisplayOptions(R.drawable.ic_user_default));
    }

    /** Shows a list row's image (item: the row's data) from url, the default book cover until it is loaded or when it fails. */
    public static void load(String url, AdapterEntity item, ImageView imageView) {
        // The default book cover covers the loading, empty-URL and failed cases alike.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(
                url, imageView, getDisplayOptions(R.drawable.ic_book_default));
    }
}
