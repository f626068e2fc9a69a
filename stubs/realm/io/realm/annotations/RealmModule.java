// Stand-in for Realm Java's io.realm.annotations.RealmModule.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface RealmModule {
    Class<?>[] classes() default {};
}
