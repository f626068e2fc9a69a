// Stand-in for Realm Java's io.realm.internal.Table: the rows of one model class, kept by primary
// key in insertion order. Its version goes up on every change, so readers can tell it changed.
package io.realm.internal;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Table {

    private final OsObjectSchemaInfo schemaInfo;
    private final long primaryKeyColumnIndex;
    private final Map<Object, Row> rows = new LinkedHashMap<Object, Row>();
    private long nextRowIndex;
    private long version;

    public Table(OsObjectSchemaInfo schemaInfo) {
        this.schemaInfo = schemaInfo;
        this.primaryKeyColumnIndex = schemaInfo.getPropertyNames().indexOf(schemaInfo.getPrimaryKey());
    }

    public OsObjectSchemaInfo getSchemaInfo() {
        return schemaInfo;
    }

    public Collection<Row> getRows() {
        return rows.values();
    }

    public long getVersion() {
        return version;
    }

    public Row findByPrimaryKey(Object primaryKeyValue) {
        return rows.get(primaryKeyValue);
    }

    public Row createRowWithPrimaryKey(Object primaryKeyValue) {
        if (rows.containsKey(primaryKeyValue)) {
            // Realm throws RealmPrimaryKeyConstraintException for a duplicate key; this stub
            // throws IllegalArgumentException.
            throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue);
        }
        Row row = new Row(this, nextRowIndex++, schemaInfo.getPropertyNames().size());
        row.setValue(primaryKeyColumnIndex, primaryKeyValue);
        rows.put(primaryKeyValue, row);
        return row;
    }

    public void removeRow(Row row) {
        rows.remove(row.getValue(primaryKeyColumnIndex));
        changed();
    }

    public void clear() {
        rows.clear();
        changed();
    }

    void changed() {
        version++;
    }
}
