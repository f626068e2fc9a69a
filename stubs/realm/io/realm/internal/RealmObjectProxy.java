// Stand-in for Realm Java's io.realm.internal.RealmObjectProxy: marks the generated subclass of a
// model whose instances are read from a Realm.
package io.realm.internal;

import io.realm.RealmModel;

/**
 * Realm's interface declares realmGet$proxyState and realm$injectObjectContext; this stub declares
 * none.
 */
public interface RealmObjectProxy {

    /** A detached copy already made for an object, and the smallest depth it was made at. */
    final class CacheData<E extends RealmModel> {
        public final int minDepth;
        public final E object;

        public CacheData(int minDepth, E object) {
            this.minDepth = minDepth;
            this.object = object;
        }
    }
}
