package ch.ls.core.utils;

public class ObjectHandler {
    /**
     * Checks if two objects are Equal
     * @param a Object, may be null
     * @param b Object, may be null
     * @return true if both are null or a equals b
     */
    public static boolean areEqual(Object a, Object b) {
        // Null-safe, and a's equals decides when a is not null.
        return a == null ? b == null : a.equals(b);
    }
}
