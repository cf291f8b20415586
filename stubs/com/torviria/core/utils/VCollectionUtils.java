// Stand-in for the vendor widget library's collection helper com.torviria.core.utils.VCollectionUtils (not on Maven Central).
package com.torviria.core.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VCollectionUtils {
    /** A new modifiable list with the array's items; empty for null. */
    public static <T> List<T> toList(T[] array) {
        List<T> list = new ArrayList<>();
        if (array != null) {
            list.addAll(Arrays.asList(array));
        }
        return list;
    }

    /** Empties dst and fills it with src's items; a null list is left alone or treated as empty. */
    public static <T> void clearAndAddAll(List<T> dst, List<? extends T> src) {
        if (dst == null) {
            return;
        }
        dst.clear();
        if (src != null) {
            dst.addAll(src);
        }
    }

    /** The item at index, or null when the list is null or the index is out of range. */
    public static <T> T getItem(List<T> list, int index) {
        return list == null || index < 0 || index >= list.size() ? null : list.get(index);
    }

    /** The value at index, or def when the array is null or the index is out of range. */
    public static int getItem(int[] array, int index, int def) {
        return array == null || index < 0 || index >= array.length ? def : array[index];
    }

    public static boolean isEmpty(java.util.Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static int size(java.util.Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    /** Puts item at index when the index is in range. */
    public static <T> void replaceIndex(List<T> list, int index, T item) {
        if (list != null && index >= 0 && index < list.size()) {
            list.set(index, item);
        }
    }
}
