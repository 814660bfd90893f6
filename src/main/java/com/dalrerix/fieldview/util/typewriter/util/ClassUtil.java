package com.dalrerix.fieldview.util.typewriter.util;

public class ClassUtil {

    /**
     * Only static helpers, so it cannot be instantiated.
     */
    private ClassUtil() {}

    /**
     * Creates an instance through the class's no-argument constructor. Any failure is rethrown
     * unchecked, naming the class.
     */
    public static <T> T newInstance(Class<T> klass) {
        try {
            // A private no-argument constructor is found, but newInstance then fails on access and
            // is rethrown.
            return klass.getDeclaredConstructor().newInstance();
        }
        catch (Exception e) {
            throw new RuntimeException("Failed to create an instance of " + klass.getName(), e);
        }
    }
}
