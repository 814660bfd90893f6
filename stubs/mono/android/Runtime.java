// Stand-in for the managed host's runtime class mono.android.Runtime, which bound each generated
// peer's native methods to their managed handlers. Here no managed side exists: registration only
// records which managed type name each peer class stands for.
package mono.android;

import java.util.HashMap;
import java.util.Map;

public class Runtime {
    private static final Map<String, Class<?>> registered = new HashMap<>();

    private Runtime() {
    }

    /**
     * Called from each peer's static initializer with the managed type name, the peer class and its
     * method table; the table is not bound to anything.
     */
    public static synchronized void register(String managedType, Class<?> peer, String methods) {
        registered.put(managedType, peer);
    }
}
