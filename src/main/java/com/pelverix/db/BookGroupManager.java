/*
 * Manages book groups in the database and mirrors the whole group table into a JSON backup file
 * after each create or delete. The DAO is created lazily from the injected helper and cached.
 * Group names are kept unique: saveGroup hands back an existing group with the same name instead
 * of storing a second one. renameGroup builds on findByTag and saveGroup and uses the object
 * identity of saveGroup's return value to tell whether its write happened.
 */
package com.pelverix.db;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.pelverix.model.BookGroup;
import com.pelverix.util.PathUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Singleton
public class BookGroupManager {

    @Inject
    DatabaseHelper helper;

    Dao<BookGroup, Integer> bookGroupDao = null;

    public List<BookGroup> getAll() throws Exception {
        return getBookGroupDao().queryForAll();
    }

    public Map<String, BookGroup> getGroupMap() throws Exception {
        Map<String, BookGroup> map = new HashMap<>();
        List<BookGroup> bookGroups = getBookGroupDao().queryForAll();
        // Keys are the group ids turned into strings, so a group with id 7 is stored under "7".
        if (bookGroups != null && bookGroups.size() > 0) {
            for (BookGroup bookGroup : bookGroups) {
                map.put(String.valueOf(bookGroup.getGroupId()), bookGroup);
            }
        }
        return map;
    }

    public BookGroup getById(int groupId) throws Exception {
        return getBookGroupDao().queryForId(groupId);
    }

    public Map<String, String> getGroupIds() {
        // Used as a set of known ids. Key "0" is always present and maps to "0". Every stored id
        // is lower-cased and maps to null.
        Map<String, String> groupIds = new HashMap<>();
        groupIds.put("0", "0");
        try {
            GenericRawResults<String[]> res = getBookGroupDao().queryRaw("select groupId from _book_group");
            List<String[]> rows = res.getResults();
            if (rows != null && rows.size() > 0) {
                // Example: stored ids "5" and "A" give {"0":"0", "5":null, "a":null}. A stored id
                // "0" would replace the preset value with null.
                for (String[] row : rows) {
                    groupIds.put(StringUtil.toLowerCase(row[0]), null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupIds;
    }

    public List<BookGroup> findByName(String name) throws Exception {
        List<BookGroup> bookGroups = null;
        try {
            Map<String, Object> m = new HashMap<>();
            m.put("groupName", name);
            // Exact match on groupName. The result is null, not an empty list, when the query
            // throws.
            bookGroups = getBookGroupDao().queryForFieldValues(m);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bookGroups;
    }

    public BookGroup saveGroup(BookGroup group) throws Exception {
        // A null group is returned as null without touching the database.
        if (group != null) {
            Map<String, Object> m = new HashMap<>();
            m.put("groupName", group.getGroupName());
            List<BookGroup> bookGroups = null;
            // If the name lookup fails, it is treated as "no match", and the group is then
            // created.
            try {
                bookGroups = getBookGroupDao().queryForFieldValues(m);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bookGroups != null && bookGroups.size() > 0) {
                // An existing group with the same name is returned unchanged, and nothing is
                // written or backed up.
                return bookGroups.get(0);
            } else {
                getBookGroupDao().createOrUpdate(group);
                saveToFile();
            }

        }
        return group;
    }

    public void deleteByIds(List<Integer> ids) throws Exception {
        getBookGroupDao().deleteIds(ids);
        saveToFile();
    }

    private void saveToFile() {
        try {
            List<BookGroup> list = getAll();
            // With no groups the method returns without writing, so removing the last group leaves
            // the backup file as it was.
            if (list == null || list.size() == 0) return;
            String json = GsonUtil.getGson().toJson(list);
            IOUtil.saveFileForText(PathUtil.getBookGroupBackupPath(), json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Dao<BookGroup, Integer> getBookGroupDao() throws Exception {
        if (bookGroupDao == null) {
            bookGroupDao = helper.getDao(BookGroup.class);
        }
        return bookGroupDao;
    }


    public BookGroup findByTag(String tagId) {
        try {
            Map<String, Object> m = new HashMap<>();
            m.put("tagId", tagId);
            List<BookGroup> list = getBookGroupDao().queryForFieldValues(m);
            // Only the first group with this tag is used. If the query fails or finds nothing, the
            // result is null.
            if (list != null && list.size() > 0) {
                return list.get(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The case-insensitive check skips renames that only change letter case. The write goes
     * through saveGroup, which stores only when no group already has the new name; otherwise the
     * rename reports false.
     */
    public boolean renameGroup(String tagId, String newName) {
        boolean renamed = false;
        BookGroup bookGroup = findByTag(tagId);
        if (bookGroup != null && !StringUtil.isEmpty(newName) && !newName.equalsIgnoreCase(bookGroup.getGroupName())) {
            // The new name is set on the in-memory object before saving, so the object keeps it
            // even if the save does not store it.
            bookGroup.setGroupName(newName);
            try {
                renamed = saveGroup(bookGroup) == bookGroup;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return renamed;
    }

}
