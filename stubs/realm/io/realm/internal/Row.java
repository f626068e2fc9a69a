// Stand-in for Realm Java's io.realm.internal.Row: one stored object, its values by column index.
package io.realm.internal;

/**
 * Unlike Realm's Row, an interface over native storage, values live in a plain array.
 */
public final class Row {

    private final Table table;
    private final long index;
    private final Object[] values;

    Row(Table table, long index, int columnCount) {
        this.table = table;
        this.index = index;
        this.values = new Object[columnCount];
    }

    public long getIndex() {
        return index;
    }

    public Object getValue(long columnIndex) {
        return values[(int) columnIndex];
    }

    public void setValue(long columnIndex, Object value) {
        values[(int) columnIndex] = value;
        table.changed();
    }
}
