/*
 * Builds unmodifiable constant lists: list wraps the given items, and join appends items to a copy
 * of a base list.
 */
package app.capabilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Builds the unmodifiable constant lists of the capability holders, so a shared list cannot be
 * changed by a caller that forgets to copy it.
 */
final class ConstantLists {
    private ConstantLists() {
    }

    @SafeVarargs
    static <T> List<T> list(T... items) {
        // Arrays.asList wraps the varargs array itself, and the unmodifiable wrapper blocks writes
        // through the list.
        return Collections.unmodifiableList(Arrays.asList(items));
    }

    @SafeVarargs
    static <T> List<T> join(List<T> base, T... more) {
        // Copying base first leaves the base constant as it was; the result is base followed by
        // more.
        List<T> all = new ArrayList<>(base);
        all.addAll(Arrays.asList(more));
        return Collections.unmodifiableList(all);
    }
}
