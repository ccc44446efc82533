/*
 * Stores one statistics event as an ORMLite row keyed by a random UUID. New records should come
 * from getNewInstance, because the plain constructor leaves rid null and create_time 0. Callers
 * set page, parent page, action and target, then merge parameters in. Each parameter add parses
 * the stored JSON text into an ordered map, updates it and writes it back. isValid decides whether
 * a record is worth storing, and the upload side reads status and the upload counters.
 */
package com.pelverix.model.tj;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One statistics event (a page view or an action on a page), queued until it is uploaded.
 * Page and action parameters are JSON objects. status: 0 waiting, 1 uploading, 2 failed;
 * upload_count and upload_time tell the failed uploads apart for the back-off.
 */
@DatabaseTable(tableName = "tj_stat_record")
public class StatRecord {

    @DatabaseField(id = true)
    private String rid;
    @DatabaseField
    private String page;
    @DatabaseField
    private String pageParams;
    @DatabaseField
    private String parentPage;
    @DatabaseField
    private String parentPageParams;
    @DatabaseField
    private String action;
    @DatabaseField
    private String actionParams;
    @DatabaseField
    private String target;
    @DatabaseField
    private int status;
    @DatabaseField
    private int upload_count;
    @DatabaseField
    private long upload_time;
    @DatabaseField
    private long create_time;

    /**
     * ORMLite uses this constructor to rebuild stored rows; it sets neither id nor creation time.
     */
    public StatRecord() {
    }

    /** A new waiting record with its own id, stamped now. */
    public static StatRecord getNewInstance() {
        StatRecord r = new StatRecord();
        // A random UUID gives each record a distinct key without querying the table.
        r.rid = UUID.randomUUID().toString();
        r.create_time = System.currentTimeMillis();
        return r;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setParentPage(String parentPage) {
        this.parentPage = parentPage;
    }

    public void setPageParams(String pageParams) {
        this.pageParams = pageParams;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void addParamForPage(String key, String value) {
        // Parses the current JSON, puts the pair and re-serialises; a repeated key takes the new
        // value. For example, {"a":"1"} plus ("b","2") becomes {"a":"1","b":"2"}, in insertion
        // order because parse returns a LinkedHashMap.
        Map<String, Object> m = parse(pageParams);
        m.put(key, value);
        pageParams = GsonUtil.getGson().toJson(m);
    }

    public void addParamForAction(Map<String, Object> params) {
        Map<String, Object> m = parse(actionParams);
        // Keys in params override existing ones. A null params changes no entries but still
        // rewrites the field, so a null actionParams becomes "{}".
        if (params != null)
            m.putAll(params);
        actionParams = GsonUtil.getGson().toJson(m);
    }

    private static Map<String, Object> parse(String json) {
        Map<String, Object> m = null;
        // Null or empty text skips Gson. A JSON null literal makes fromJson return null, and the
        // next line turns that into a fresh empty map too.
        if (StringUtil.isNotEmpty(json))
            m = GsonUtil.getGson().fromJson(json, new TypeToken<LinkedHashMap<String, Object>>() {
            }.getType());
        return m == null ? new LinkedHashMap<String, Object>() : m;
    }

    /** Worth storing: it names a page and an action. */
    public boolean isValid() {
        // Requires both page and action to be non-empty; target and parameters are not checked.
        return StringUtil.isNotEmpty(page) && StringUtil.isNotEmpty(action);
    }

    public String getRid() {
        return rid;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Returns upload_count; nothing in this class increments it, so it changes only through the
     * stored row.
     */
    public int getSubmitCount() {
        return upload_count;
    }

    public long getSubmitTime() {
        return upload_time;
    }
}
