/*
 * Builds a name-to-index map for reading custom attributes from a TypedArray when no generated
 * styleable array exists.
 */
package com.dorrevik.util;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Helps read custom attributes without a generated styleable array.
 */
public final class StyleableUtil {

    /**
     * Sorts attrs in place into ascending order, as obtainStyledAttributes needs it, and maps each
     * name to the index its attribute (attrs[i] before sorting pairs with names[i]) then has in
     * the TypedArray that obtainStyledAttributes(attrs) returns.
     */
    public static HashMap<String, Integer> getIndexMap(int[] attrs, String[] names) {
        // The clone keeps the caller's order, because attrs is sorted in place next; e.g. attrs
        // {30, 10, 20} with names {a, b, c} sorts to {10, 20, 30}, giving a→2, b→0, c→1.
        int[] given = attrs.clone();
        Arrays.sort(attrs);
        HashMap<String, Integer> map = new HashMap<>();
        for (int i = 0; i < names.length; i++) {
            map.put(names[i], Arrays.binarySearch(attrs, given[i]));
        }
        return map;
    }
}
