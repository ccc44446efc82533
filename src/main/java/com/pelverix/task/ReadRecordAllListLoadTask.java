/*
 * Looks up one book's read record in the process-wide map that ReadRecordCache holds.
 */
package com.pelverix.task;

import com.pelverix.core.ReadRecord;

/**
 * Reads the loaded read records (ReadRecordCache, filled when the shelf loads them all).
 */
public class ReadRecordAllListLoadTask {

    /** The book's record, or null when it has none (or none is loaded yet). */
    public static ReadRecord getReadRecord(String bookId) {
        // The null check is needed because ConcurrentHashMap.get throws on a null key.
        return bookId == null ? null : ReadRecordCache.getRecordMap().get(bookId);
    }
}
