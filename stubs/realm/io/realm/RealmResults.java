// Stand-in for Realm Java's io.realm.RealmResults: the live list of a query's objects. The query is
// run again whenever its class's table has changed since the last run.
package io.realm;

import io.realm.internal.Row;
import io.realm.internal.Table;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmModel> extends AbstractList<E> {

    private final Realm realm;
    private final RealmQuery<E> query;
    private List<Row> rows;
    private long tableVersion;

    RealmResults(Realm realm, RealmQuery<E> query) {
        this.realm = realm;
        this.query = query;
    }

    @Override
    public E get(int location) {
        synchronized (realm.store) {
            return realm.get(query.clazz, currentRows().get(location));
        }
    }

    @Override
    public int size() {
        synchronized (realm.store) {
            return currentRows().size();
        }
    }

    /** Called with the store's lock held. */
    private List<Row> currentRows() {
        long version = realm.getTable(query.clazz).getVersion();
        if (rows == null || version != tableVersion) {
            rows = query.findRows();
            tableVersion = version;
        }
        return rows;
    }

    /** Deletes the matched rows; true when there were any. */
    public boolean deleteAllFromRealm() {
        realm.checkIfInTransaction();
        List<Row> deletedRows = currentRows();
        Table table = realm.getTable(query.clazz);
        for (Row row : deletedRows) {
            table.removeRow(row);
        }
        return !deletedRows.isEmpty();
    }

    /**
     * The listener is called on the Looper of the calling thread after each committed transaction
     * that changed this class.
     */
    public void addChangeListener(final RealmChangeListener<RealmResults<E>> listener) {
        // A null listener is taken here and fails only when notified, where Realm throws
        // IllegalArgumentException at once.
        realm.store.addListener(realm, query.clazz, new Runnable() {
            @Override
            public void run() {
                listener.onChange(RealmResults.this);
            }
        });
    }
}
