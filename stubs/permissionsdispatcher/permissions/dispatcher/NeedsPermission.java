// Stand-in for PermissionsDispatcher's permissions.dispatcher.NeedsPermission: the permissions a
// method needs before it runs.
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
public @interface NeedsPermission {
    String[] value();
}
