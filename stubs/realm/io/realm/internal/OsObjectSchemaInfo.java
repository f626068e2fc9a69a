// Stand-in for Realm Java's io.realm.internal.OsObjectSchemaInfo: the stored fields of one model
// class, in column order, and which of them is the primary key.
package io.realm.internal;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class OsObjectSchemaInfo {

    private final String className;
    private final String primaryKey;
    private final List<String> propertyNames;

    public OsObjectSchemaInfo(String className, String primaryKey, String... propertyNames) {
        this.className = className;
        this.primaryKey = primaryKey;
        this.propertyNames = Collections.unmodifiableList(Arrays.asList(propertyNames));
    }

    public String getClassName() {
        return className;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public List<String> getPropertyNames() {
        return propertyNames;
    }
}
