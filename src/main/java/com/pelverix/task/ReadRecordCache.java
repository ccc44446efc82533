/*
 * Holds one process-wide map of read records by book id, which several threads write and read.
 */
package com.pelverix.task;

import com.pelverix.core.ReadRecord;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The read records the shelf shows, keyed by book id: filled by the shelf loader and the reader,
 * read by the shelf cells (through ReadRecordAllListLoadTask.getReadRecord).
 */
public class ReadRecordCache {

    private static final Map<String, ReadRecord> recordMap = new ConcurrentHashMap<>();

    public static Map<String, ReadRecord> getRecordMap() {
        // Returns the live map, not a copy, so writes through it reach every reader.
        // ConcurrentHashMap rejects null keys and values.
        return recordMap;
    }
}
