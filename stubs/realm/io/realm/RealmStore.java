// Stand-in for Realm Java's native core and RealmCache: the shared data of one Realm file. Its
// tables are kept in memory and the whole of them is written to the file, as JSON, at open and on
// each committed transaction; they are read back from it when the file is opened again.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class RealmStore {

    private final RealmConfiguration configuration;
    private final Map<Class<? extends RealmModel>, Table> tables = new HashMap<Class<? extends RealmModel>, Table>();
    private final Map<Class<? extends RealmModel>, ColumnInfo> columnInfos = new HashMap<Class<? extends RealmModel>, ColumnInfo>();
    private final Map<Class<? extends RealmModel>, Long> versionsAtBegin = new HashMap<Class<? extends RealmModel>, Long>();
    private final List<Listener> listeners = new ArrayList<Listener>();
    private Thread transactionThread;
    /** Realm instances open on this store. */
    int openCount;

    RealmStore(RealmConfiguration configuration) {
        this.configuration = configuration;
        RealmProxyMediator mediator = configuration.getSchemaMediator();
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> objectSchemaInfos = mediator.getExpectedObjectSchemaInfoMap();
        OsSchemaInfo schemaInfo = new OsSchemaInfo(objectSchemaInfos.values());
        for (Class<? extends RealmModel> clazz : mediator.getModelClasses()) {
            tables.put(clazz, new Table(objectSchemaInfos.get(clazz)));
            columnInfos.put(clazz, mediator.createColumnInfo(clazz, schemaInfo));
        }
    }

    RealmProxyMediator getMediator() {
        return configuration.getSchemaMediator();
    }

    File getFile() {
        return configuration.getFile();
    }

    Table getTable(Class<? extends RealmModel> clazz) {
        return tables.get(clazz);
    }

    ColumnInfo getColumnInfo(Class<? extends RealmModel> clazz) {
        return columnInfos.get(clazz);
    }

    /**
     * Reads the file, runs the migration when the file's schema version is older than the
     * configured one, and writes the file with the configured version.
     */
    synchronized void open() {
        long storedVersion = load();
        // A file whose schema version is newer than the configured one is accepted here and
        // rewritten with the lower version, where Realm throws IllegalArgumentException.
        if (storedVersion < configuration.getSchemaVersion()) {
            configuration.getMigration().migrate(new DynamicRealm(this), storedVersion, configuration.getSchemaVersion());
        }
        write();
    }

    /** Replaces the tables' rows with the file's, and returns the file's schema version. */
    private long load() {
        for (Table table : tables.values()) {
            table.clear();
        }
        File file = getFile();
        if (!file.exists()) {
            return configuration.getSchemaVersion();
        }
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            JSONObject tablesJson = json.getJSONObject("tables");
            Realm realm = new Realm(this);
            for (Class<? extends RealmModel> clazz : tables.keySet()) {
                JSONArray rowsJson = tablesJson.optJSONArray(getMediator().getSimpleClassNameImpl(clazz));
                for (int i = 0; rowsJson != null && i < rowsJson.length(); i++) {
                    getMediator().createOrUpdateUsingJsonObject(clazz, realm, rowsJson.getJSONObject(i), true);
                }
            }
            return json.getLong("schemaVersion");
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Could not read " + file, e);
        }
    }

    private void write() {
        File file = getFile();
        try {
            JSONObject tablesJson = new JSONObject();
            for (Map.Entry<Class<? extends RealmModel>, Table> entry : tables.entrySet()) {
                Table table = entry.getValue();
                ColumnInfo columnInfo = getColumnInfo(entry.getKey());
                JSONArray rowsJson = new JSONArray();
                for (Row row : table.getRows()) {
                    JSONObject rowJson = new JSONObject();
                    // A null value leaves its field out.
                    for (String field : table.getSchemaInfo().getPropertyNames()) {
                        Object value = row.getValue(columnInfo.getColumnIndex(field));
                        rowJson.put(field, value instanceof Date ? ((Date) value).getTime() : value);
                    }
                    rowsJson.put(rowJson);
                }
                tablesJson.put(getMediator().getSimpleClassNameImpl(entry.getKey()), rowsJson);
            }
            JSONObject json = new JSONObject()
                .put("schemaVersion", configuration.getSchemaVersion())
                .put("tables", tablesJson);
            Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Could not write " + file, e);
        }
    }

    boolean isInTransaction() {
        return transactionThread == Thread.currentThread();
    }

    /** Called with this store's lock held, which the transaction keeps until it ends. */
    void beginTransaction() {
        // A second begin on the same thread, as from a nested executeTransaction, is taken here
        // and overwrites the versions at begin, where Realm throws IllegalStateException for a
        // Realm already in a write transaction.
        transactionThread = Thread.currentThread();
        for (Map.Entry<Class<? extends RealmModel>, Table> entry : tables.entrySet()) {
            versionsAtBegin.put(entry.getKey(), entry.getValue().getVersion());
        }
    }

    /** Writes the file, then posts each listener of a class the transaction changed. */
    void commitTransaction() {
        write();
        for (Listener listener : listeners) {
            if (tables.get(listener.clazz).getVersion() != versionsAtBegin.get(listener.clazz)) {
                listener.handler.post(listener.notification);
            }
        }
        transactionThread = null;
    }

    /** Puts back the rows of the last commit, which the file holds. */
    void cancelTransaction() {
        load();
        transactionThread = null;
    }

    /** The notification is run on the Looper of the calling thread. */
    synchronized void addListener(Realm realm, Class<? extends RealmModel> clazz, Runnable notification) {
        listeners.add(new Listener(realm, clazz, new Handler(Looper.myLooper()), notification));
    }

    synchronized void removeListeners(Realm realm) {
        for (Iterator<Listener> iterator = listeners.iterator(); iterator.hasNext(); ) {
            if (iterator.next().realm == realm) {
                iterator.remove();
            }
        }
    }

    private static final class Listener {
        final Realm realm;
        final Class<? extends RealmModel> clazz;
        final Handler handler;
        final Runnable notification;

        Listener(Realm realm, Class<? extends RealmModel> clazz, Handler handler, Runnable notification) {
            this.realm = realm;
            this.clazz = clazz;
            this.handler = handler;
            this.notification = notification;
        }
    }
}
