// Stand-in for the managed host's mono.android.TypeManager, which created the managed twin of a
// Java peer object when the peer was constructed from Java. There is no managed side here, so
// activation does nothing; the peer stays a plain Java object.
package mono.android;

public class TypeManager {
    private TypeManager() {
    }

    public static void Activate(String typeName, String signature, Object instance, Object[] parameters) {
    }
}
