// Stands in for the host's Narrow: a cast that gives null where the object is not of the class.
package com.atlassian.bamboo.util;

/**
 * Declares no methods, unlike the host's base class.
 */
public class Narrow {
    public static <T> T downTo(Object object, Class<T> type) {
        return type.isInstance(object) ? type.cast(object) : null;
    }

    public static <T> T reinterpret(T object, Class<? extends T> type) {
        return type.isInstance(object) ? object : null;
    }
}
