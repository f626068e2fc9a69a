// Stand-in for the proxy class Realm Java's annotation processor generates for
// com.valsavio.remote.db.PersistedDevice: its schema and column info, and the copying of its
// values between PersistedDevice objects, JSON and rows. A proxy object holds the values its row
// had when it was built.
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.valsavio.remote.db.PersistedDevice;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Setting a field on a proxy here changes only that object, not its row, unlike a managed Realm
 * object, whose setter writes to its row.
 */
public class com_valsavio_remote_db_PersistedDeviceRealmProxy extends PersistedDevice implements RealmObjectProxy {

    /** Takes its values from the row in this thread's object context. */
    com_valsavio_remote_db_PersistedDeviceRealmProxy() {
        BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        Row row = objectContext.getRow();
        ColumnInfo columnInfo = objectContext.getColumnInfo();
        setId((String) row.getValue(columnInfo.getColumnIndex("id")));
        setName((String) row.getValue(columnInfo.getColumnIndex("name")));
        setProduct((String) row.getValue(columnInfo.getColumnIndex("product")));
        setLastSeen((Date) row.getValue(columnInfo.getColumnIndex("lastSeen")));
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return new OsObjectSchemaInfo("PersistedDevice", "id", "id", "name", "product", "lastSeen");
    }

    public static ColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new ColumnInfo(schemaInfo.getObjectSchemaInfo("PersistedDevice"));
    }

    /** With update, the row of the object's id is reused; without, a second row for an id throws. */
    private static Row findOrCreateRow(Realm realm, String id, boolean update) {
        Table table = realm.getTable(PersistedDevice.class);
        Row row = update ? table.findByPrimaryKey(id) : null;
        if (row == null) {
            row = table.createRowWithPrimaryKey(id);
        }
        return row;
    }

    private static Row writeRow(Realm realm, PersistedDevice object, boolean update) {
        ColumnInfo columnInfo = realm.getColumnInfo(PersistedDevice.class);
        Row row = findOrCreateRow(realm, object.getId(), update);
        row.setValue(columnInfo.getColumnIndex("name"), object.getName());
        row.setValue(columnInfo.getColumnIndex("product"), object.getProduct());
        row.setValue(columnInfo.getColumnIndex("lastSeen"), object.getLastSeen());
        return row;
    }

    public static PersistedDevice copyOrUpdate(Realm realm, PersistedDevice object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // An object that is already a proxy is written again and a new proxy returned, where Realm
        // returns a proxy of the same Realm unchanged.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (PersistedDevice) cachedRealmObject;
        }
        PersistedDevice realmObject = realm.get(PersistedDevice.class, writeRow(realm, object, update));
        cache.put(object, (RealmObjectProxy) realmObject);
        return realmObject;
    }

    private static long insert(Realm realm, PersistedDevice object, Map<RealmModel, Long> cache, boolean update) {
        Long cachedRowIndex = cache.get(object);
        if (cachedRowIndex != null) {
            return cachedRowIndex;
        }
        long rowIndex = writeRow(realm, object, update).getIndex();
        cache.put(object, rowIndex);
        return rowIndex;
    }

    public static long insert(Realm realm, PersistedDevice object, Map<RealmModel, Long> cache) {
        return insert(realm, object, cache, false);
    }

    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        while (objects.hasNext()) {
            insert(realm, (PersistedDevice) objects.next(), cache, false);
        }
    }

    public static long insertOrUpdate(Realm realm, PersistedDevice object, Map<RealmModel, Long> cache) {
        return insert(realm, object, cache, true);
    }

    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        while (objects.hasNext()) {
            insert(realm, (PersistedDevice) objects.next(), cache, true);
        }
    }

    /** Only the fields the JSON holds are written; lastSeen is in milliseconds. */
    public static PersistedDevice createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        ColumnInfo columnInfo = realm.getColumnInfo(PersistedDevice.class);
        // JSON without an id is not refused here, where Realm throws IllegalArgumentException for
        // a missing primary key field.
        Row row = findOrCreateRow(realm, json.isNull("id") ? null : json.getString("id"), update);
        for (String field : new String[] {"name", "product"}) {
            if (json.has(field)) {
                row.setValue(columnInfo.getColumnIndex(field), json.isNull(field) ? null : json.getString(field));
            }
        }
        if (json.has("lastSeen")) {
            // lastSeen must be a number here, while Realm also takes a date string.
            row.setValue(columnInfo.getColumnIndex("lastSeen"), json.isNull("lastSeen") ? null : new Date(json.getLong("lastSeen")));
        }
        return realm.get(PersistedDevice.class, row);
    }

    public static PersistedDevice createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        PersistedDevice object = new PersistedDevice();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue();
            } else if (name.equals("id")) {
                object.setId(reader.nextString());
            } else if (name.equals("name")) {
                object.setName(reader.nextString());
            } else if (name.equals("product")) {
                object.setProduct(reader.nextString());
            } else if (name.equals("lastSeen")) {
                object.setLastSeen(new Date(reader.nextLong()));
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        // A stream without an id is not refused here, unlike Realm, which throws
        // IllegalArgumentException for it.
        return copyOrUpdate(realm, object, false, new HashMap<RealmModel, RealmObjectProxy>());
    }

    /** A PersistedDevice that is not a proxy, with the same values; null past maxDepth. */
    public static PersistedDevice createDetachedCopy(PersistedDevice realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        if (cachedObject != null && currentDepth >= cachedObject.minDepth) {
            return (PersistedDevice) cachedObject.object;
        }
        PersistedDevice unmanagedObject = new PersistedDevice();
        cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        unmanagedObject.setId(realmObject.getId());
        unmanagedObject.setName(realmObject.getName());
        unmanagedObject.setProduct(realmObject.getProduct());
        unmanagedObject.setLastSeen(realmObject.getLastSeen());
        return unmanagedObject;
    }
}
