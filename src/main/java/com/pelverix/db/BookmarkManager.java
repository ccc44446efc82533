/*
 * Keeps per-book bookmarks in the database and rewrites a JSON backup of all bookmarks whenever a
 * row is added or removed. The DAO is created lazily from the injected helper and cached. save
 * only inserts bookmarks whose uuid is not yet stored, and findByBookId hides bookmarks whose op
 * state is 2.
 */
package com.pelverix.db;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.pelverix.model.Bookmark;
import com.pelverix.util.PathUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class BookmarkManager {

    @Inject
    DatabaseHelper helper;

    Dao<Bookmark, String> bookmarkDao = null;

    public List<Bookmark> findByBookId(String bookId) throws Exception {
        QueryBuilder<Bookmark, String> queryBuilder = getBookmarkDao().queryBuilder();
        String colName = "bookId";
        Where<Bookmark, String> w = queryBuilder.where();
        w.eq(colName, bookId);
        queryBuilder.setWhere(w);
        List<Bookmark> list = queryBuilder.query();
        // An empty or null query result is returned as it is. Otherwise the rows are copied into a
        // new list.
        if (list != null && list.size() != 0) {
            // reversed order, leaving out bookmarks with op state 2
            List<Bookmark> lres = new ArrayList<>();
            int size = list.size();
            // Example: rows [a, b, c] where b has op state 2 come back as [c, a].
            for (int i = size - 1; i >= 0; i--) {
                Bookmark b = list.get(i);
                if (b.getOpState() != 2) {
                    lres.add(b);
                }
            }
            return lres;
        } else {
            return list;
        }
    }


    public void save(Bookmark bookmark) throws Exception {
        if (bookmark == null) return;
        Bookmark stored = null;
        try {
            stored = getBookmarkDao().queryForId(bookmark.getUuid());
        } catch (Exception e) {
            // a failed lookup is treated as not found
        }
        // A bookmark whose uuid is already stored is left as it is, so this method never updates
        // existing bookmarks.
        if (stored == null) {
            bookmark.setOpState(0);
            bookmark.setLastModifyTime(System.currentTimeMillis());
            Dao.CreateOrUpdateStatus status = getBookmarkDao().createOrUpdate(bookmark);
            // The backup is rewritten only when the database actually reports a created or updated
            // row.
            if (status != null && (status.isCreated() || status.isUpdated())) {
                saveToFile();
            }
        }
    }

    public void deleteById(String uuid) throws Exception {
        int i = getBookmarkDao().deleteById(uuid);
        // deleteById returns how many rows it removed. The backup is rewritten only when at least
        // one was deleted.
        if (i >= 1) {
            saveToFile();
        }
    }

    private void saveToFile() {
        try {
            List<Bookmark> list = getBookmarkDao().queryForAll();
            // An empty table writes nothing, so the previous backup file stays as it was.
            if (list == null || list.size() == 0) return;
            String json = GsonUtil.getGson().toJson(list);
            IOUtil.saveFileForText(PathUtil.getBookmarkBackupPath(), json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Dao<Bookmark, String> getBookmarkDao() throws Exception {
        if (bookmarkDao == null) {
            bookmarkDao = helper.getDao(Bookmark.class);
        }
        return bookmarkDao;
    }
}
