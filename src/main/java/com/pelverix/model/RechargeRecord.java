/*
 * An ORMLite entity with a generated int key; payChannel is a plain int column that stays 0 unless
 * set.
 */
package com.pelverix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A coin recharge.
 */
@DatabaseTable(tableName = "_recharge_record")
public class RechargeRecord {

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private int payChannel;

    public RechargeRecord() {
    }
}
