// Stand-in for the maker's base SDK: the shared Gson instance.
package com.core.sdk.utils;

import com.google.gson.Gson;

public class GsonUtil {

    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
