// Stand-in for Realm Java's io.realm.RealmConfiguration: the file, schema version, migration and
// module (through its mediator, io.realm.<Module>Mediator) of a Realm.
package io.realm;

import io.realm.internal.RealmProxyMediator;

import java.io.File;

public class RealmConfiguration {

    private final File file;
    private final long schemaVersion;
    private final RealmMigration migration;
    private final RealmProxyMediator schemaMediator;

    private RealmConfiguration(File file, long schemaVersion, RealmMigration migration, RealmProxyMediator schemaMediator) {
        this.file = file;
        this.schemaVersion = schemaVersion;
        this.migration = migration;
        this.schemaMediator = schemaMediator;
    }

    File getFile() {
        return file;
    }

    long getSchemaVersion() {
        return schemaVersion;
    }

    RealmMigration getMigration() {
        return migration;
    }

    RealmProxyMediator getSchemaMediator() {
        return schemaMediator;
    }

    public static class Builder {

        private final File directory;
        private Object module;
        private long schemaVersion;
        private RealmMigration migration;

        /** Realm.init must have been called: the file is default.realm in its context's files folder. */
        public Builder() {
            directory = Realm.context.getFilesDir();
        }

        public Builder modules(Object baseModule) {
            this.module = baseModule;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        /**
         * Without a modules call this throws NullPointerException, unlike Realm, which then uses
         * its default module.
         */
        public RealmConfiguration build() {
            String mediatorName = "io.realm." + module.getClass().getSimpleName() + "Mediator";
            RealmProxyMediator mediator;
            try {
                mediator = (RealmProxyMediator) Class.forName(mediatorName).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Could not create the mediator " + mediatorName, e);
            }
            return new RealmConfiguration(new File(directory, "default.realm"), schemaVersion, migration, mediator);
        }
    }
}
