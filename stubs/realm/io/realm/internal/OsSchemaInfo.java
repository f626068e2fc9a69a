// Stand-in for Realm Java's io.realm.internal.OsSchemaInfo: the schemas of all model classes of a
// Realm, by class name.
package io.realm.internal;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class OsSchemaInfo {

    private final Map<String, OsObjectSchemaInfo> objectSchemaInfos = new HashMap<String, OsObjectSchemaInfo>();

    public OsSchemaInfo(Collection<OsObjectSchemaInfo> objectSchemaInfos) {
        for (OsObjectSchemaInfo objectSchemaInfo : objectSchemaInfos) {
            this.objectSchemaInfos.put(objectSchemaInfo.getClassName(), objectSchemaInfo);
        }
    }

    public OsObjectSchemaInfo getObjectSchemaInfo(String className) {
        return objectSchemaInfos.get(className);
    }
}
