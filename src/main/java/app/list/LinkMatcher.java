package app.list;

import java.util.Objects;

/**
 * Equality and hash codes that accept null: two nulls are equal, and null hashes to 0.
 */
public abstract class LinkMatcher {
    public static boolean safeEquals(Object first, Object second) {
        return Objects.equals(first, second);
    }

    public static int safeHash(Object object) {
        // Agrees with safeEquals: equal objects, and two nulls, hash alike.
        return Objects.hashCode(object);
    }
}
