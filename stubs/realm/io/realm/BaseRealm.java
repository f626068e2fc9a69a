// Stand-in for Realm Java's io.realm.BaseRealm: what Realm and DynamicRealm share, the store of
// their file and the thread's object context a mediator fills while it builds a proxy.
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.util.Collections;
import java.util.List;

public abstract class BaseRealm {

    static final ThreadLocal<RealmObjectContext> objectContext = new ThreadLocal<RealmObjectContext>() {
        @Override
        protected RealmObjectContext initialValue() {
            return new RealmObjectContext();
        }
    };

    final RealmStore store;

    BaseRealm(RealmStore store) {
        this.store = store;
    }

    Table getTable(Class<? extends RealmModel> clazz) {
        return store.getTable(clazz);
    }

    ColumnInfo getColumnInfo(Class<? extends RealmModel> clazz) {
        return store.getColumnInfo(clazz);
    }

    /** The object of a row, built by the module's mediator. */
    <E extends RealmModel> E get(Class<E> clazz, Row row) {
        return store.getMediator().newInstance(clazz, this, row, getColumnInfo(clazz), false, Collections.<String>emptyList());
    }

    void checkIfInTransaction() {
        if (!store.isInTransaction()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    /**
     * The row and column info a proxy is built from. A proxy here always takes every value from its
     * row, so acceptDefaultValue and excludeFields are not kept.
     */
    static final class RealmObjectContext {
        private Row row;
        private ColumnInfo columnInfo;

        /**
         * The realm argument is dropped as well, so a proxy here cannot reach its Realm, unlike
         * Realm's RealmObjectContext, which keeps it for the proxy's state.
         */
        void set(BaseRealm realm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
            this.row = row;
            this.columnInfo = columnInfo;
        }

        Row getRow() {
            return row;
        }

        ColumnInfo getColumnInfo() {
            return columnInfo;
        }

        void clear() {
            row = null;
            columnInfo = null;
        }
    }
}
