/*
 * Keeps the device's search words as one JSON array in a private SharedPreferences file. All reads
 * and writes go through static synchronized methods on the class lock, so one save's
 * read-modify-write can't interleave with another save or a clear.
 */
package com.pelverix.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.base.ContextTask;
import com.pelverix.base.SupperApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the words searched on this device (List&lt;String&gt;, newest first). The words are kept in
 * the app's preferences: save adds one, clearAll forgets them.
 */
public class SearchHistoryTask extends ContextTask {

    private static final String PREFS_NAME = "search_history";
    private static final String KEY_WORDS = "words";
    /** The newest words kept. */
    private static final int MAX_WORDS = 10;

    public SearchHistoryTask(Context context) {
        super(context);
    }

    @Override
    protected Object runTask() throws Exception {
        return load();
    }

    /** Puts the word first; an earlier search of it is dropped, and the oldest past MAX_WORDS. */
    public static synchronized void save(String word) {
        if (StringUtil.isEmpty(word)) return;
        List<String> words = load();
        // Example: with [a, b, c], save("b") removes b and reinserts it first, giving [b, a, c]. A
        // new word on a full list of 10 makes 11, and the loop below drops the last.
        words.remove(word);
        words.add(0, word);
        while (words.size() > MAX_WORDS) {
            words.remove(words.size() - 1);
        }
        // commit writes synchronously, before the lock is released.
        prefs().edit().putString(KEY_WORDS, GsonUtil.getGson().toJson(words)).commit();
    }

    public static synchronized void clearAll() {
        prefs().edit().remove(KEY_WORDS).commit();
    }

    private static synchronized List<String> load() {
        String json = prefs().getString(KEY_WORDS, null);
        // A missing key and JSON that parses to null both give a fresh empty list, so save can
        // always add to it.
        List<String> words = json == null ? null
                : GsonUtil.getGson().<List<String>>fromJson(json, new TypeToken<List<String>>() {}.getType());
        return words == null ? new ArrayList<String>() : words;
    }

    private static SharedPreferences prefs() {
        // Uses the application object, so these static calls work without an Activity.
        return SupperApplication.getApp().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
