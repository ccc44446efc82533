/*
 * ORMLite maps this class to a table whose only column is a generated integer key.
 */
package com.pelverix.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Other reader settings.
 */
@DatabaseTable(tableName = "_other_config")
public class OtherConfig {

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * ORMLite builds rows through this no-argument constructor when reading them.
     */
    public OtherConfig() {
    }
}
