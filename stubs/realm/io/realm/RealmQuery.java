// Stand-in for Realm Java's io.realm.RealmQuery: finds the rows of a model class whose fields equal
// the given values.
package io.realm;

import io.realm.internal.Row;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmModel> {

    private final Realm realm;
    final Class<E> clazz;
    private final List<Long> columnIndices = new ArrayList<Long>();
    private final List<Object> values = new ArrayList<Object>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    /**
     * No check that the Realm is open or used on its own thread here, unlike Realm Java, which
     * throws IllegalStateException for either.
     */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        columnIndices.add(realm.getColumnInfo(clazz).getColumnIndex(fieldName));
        values.add(value);
        return this;
    }

    public long count() {
        return findRows().size();
    }

    public RealmResults<E> findAll() {
        return new RealmResults<E>(realm, this);
    }

    List<Row> findRows() {
        synchronized (realm.store) {
            List<Row> rows = new ArrayList<Row>();
            for (Row row : realm.getTable(clazz).getRows()) {
                if (matches(row)) {
                    rows.add(row);
                }
            }
            return rows;
        }
    }

    private boolean matches(Row row) {
        for (int i = 0; i < columnIndices.size(); i++) {
            if (!Objects.equals(row.getValue(columnIndices.get(i)), values.get(i))) {
                return false;
            }
        }
        return true;
    }
}
