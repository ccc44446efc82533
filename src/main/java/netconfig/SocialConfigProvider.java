/*
 * Keeps the social config in three layers: a volatile field, a JSON file under the data dir, and
 * the server. getSocialConfig() reads the field first; if that is empty, it parses the file once
 * and caches the result. load() fetches from the server and downloads both icons, then writes the
 * file and the field so that later reads see the new config.
 */
package netconfig;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.http.HttpService;
import com.pelverix.model.SocialConfig;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.io.IOException;

/**
 * The social tab's config from the server. load() fetches it with the tab's icons and keeps it in a
 * file, so getSocialConfig() answers at once on the UI thread from what the last load kept.
 */
public class SocialConfigProvider {

    private static final String TAG = "SocialConfigProvider";

    /**
     * The field is volatile so that a load on a background thread is seen by UI-thread reads
     * without a lock. Two threads may both parse the file, which only repeats work.
     */
    private static volatile SocialConfig cached;

    private static String getCachePath() {
        return PathUtil.getDataDir() + "social_config.json";
    }

    /** The config the last load kept; null before any load succeeded. */
    public static SocialConfig getSocialConfig() {
        SocialConfig config = cached;
        if (config == null && IOUtil.fileExist(getCachePath())) {
            try {
                config = GsonUtil.getGson().fromJson(IOUtil.getFileForText(getCachePath()), SocialConfig.class);
                cached = config;
            } catch (Exception e) {
                LogUtil.e(TAG, "unreadable social config", e);
            }
        }
        return config;
    }

    /** Fetches the config and the icons it names, and keeps them (off the UI thread). */
    public static SocialConfig load() throws IOException {
        SocialConfig config = HttpService.get("api/social/config", SocialConfig.class);
        // A null reply keeps whatever the last load left in the field or the file, and touches
        // neither the icons nor the file.
        if (config == null) return getSocialConfig();
        download(config.getNormalUrl(), config.getSavePathByNoramlUrl());
        download(config.getSelectedUrl(), config.getSavePathBySelectedUrl());
        IOUtil.saveFileForText(getCachePath(), GsonUtil.getGson().toJson(config));
        cached = config;
        return config;
    }

    private static void download(String url, String savePath) {
        // An icon already at its save path is never fetched again. A failed download is only
        // logged, so load() still saves the config.
        if (StringUtil.isEmpty(url) || new File(savePath).exists()) return;
        try {
            HttpService.download(url, new File(savePath));
        } catch (IOException e) {
            LogUtil.e(TAG, "icon not loaded: " + url, e);
        }
    }
}
