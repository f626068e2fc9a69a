// Stand-in for Realm Java's io.realm.Realm: the app's object database, kept by RealmStore in a
// file of the app's files folder.
package io.realm;

import android.content.Context;

import io.realm.internal.RealmObjectProxy;

import java.io.Closeable;
import java.util.HashMap;
import java.util.Map;

public class Realm extends BaseRealm implements Closeable {

    static Context context;
    private static RealmConfiguration defaultConfiguration;
    /**
     * The open stores by file path. A store is dropped when its last Realm is closed, so the next
     * open reads its file again.
     */
    private static final Map<String, RealmStore> stores = new HashMap<String, RealmStore>();

    Realm(RealmStore store) {
        super(store);
    }

    /**
     * Only the context is kept here, whereas Realm's init also sets a default configuration, so
     * here setDefaultConfiguration must come before getDefaultInstance.
     */
    public static void init(Context context) {
        Realm.context = context;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    /**
     * Each call gives a new Realm on the shared store, even on the same thread, where Realm
     * returns the thread's cached instance.
     */
    public static Realm getDefaultInstance() {
        synchronized (stores) {
            String path = defaultConfiguration.getFile().getPath();
            RealmStore store = stores.get(path);
            if (store == null) {
                store = new RealmStore(defaultConfiguration);
                store.open();
                stores.put(path, store);
            }
            store.openCount++;
            return new Realm(store);
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<E>(this, clazz);
    }

    /** Saves the object's values in the row of its primary key, and returns the saved object. */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkIfInTransaction();
        return store.getMediator().copyOrUpdate(this, object, true, new HashMap<RealmModel, RealmObjectProxy>());
    }

    /**
     * Runs the transaction holding the store's lock, then commits it; if it throws, its changes are
     * dropped.
     */
    public void executeTransaction(Transaction transaction) {
        synchronized (store) {
            store.beginTransaction();
            try {
                transaction.execute(this);
                store.commitTransaction();
            } catch (Throwable e) {
                store.cancelTransaction();
                throw e;
            }
        }
    }

    /** Also removes the change listeners added through this Realm. */
    @Override
    public void close() {
        synchronized (stores) {
            store.removeListeners(this);
            store.openCount--;
            if (store.openCount == 0) {
                stores.remove(store.getFile().getPath());
            }
        }
    }

    public interface Transaction {
        void execute(Realm realm);
    }
}
