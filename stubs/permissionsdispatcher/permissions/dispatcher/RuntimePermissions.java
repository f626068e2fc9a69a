// Stand-in for PermissionsDispatcher's permissions.dispatcher.RuntimePermissions: marks a class
// whose *PermissionsDispatcher file asks for its runtime permissions.
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface RuntimePermissions {
}
