// Stand-in for Realm Java's io.realm.internal.ColumnInfo: maps a model's field names to the column
// indices of its table's rows.
package io.realm.internal;

import java.util.List;

/**
 * Realm's ColumnInfo is abstract; here indices simply follow property-name order.
 */
public final class ColumnInfo {

    private final List<String> columnNames;

    public ColumnInfo(OsObjectSchemaInfo objectSchemaInfo) {
        this.columnNames = objectSchemaInfo.getPropertyNames();
    }

    /** -1 when the model has no such field. */
    public long getColumnIndex(String columnName) {
        return columnNames.indexOf(columnName);
    }
}
