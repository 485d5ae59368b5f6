package collectionutils;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** Stand-in for Kotlin's toSet(): an unmodifiable copy of a set, in its iteration order. */
public final class SetHelper {
    private SetHelper() {
    }

    public static <T> Set<T> toSet(Set<? extends T> set) {
        return Collections.unmodifiableSet(new LinkedHashSet<>(set));
    }
}
