/*
 * Each new instance gets a random UUID as its key, so storing the same purchase twice makes two
 * rows; ORMLite replaces the key with the stored one when loading.
 */
package com.pelverix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.UUID;

/**
 * A whole book bought by a user.
 */
@DatabaseTable(tableName = "_bk_extra_info_buy_record")
public class BookExtraInfoBuyRecord {

    @DatabaseField(id = true)
    private String id = UUID.randomUUID().toString();
    @DatabaseField
    private String bookId;
    @DatabaseField
    private String userId;

    public BookExtraInfoBuyRecord() {
    }
}
