/* Stand-in for the com.longevitysoft Android XML plist parser, which no registry serves: only the
 * members this app calls. */
package com.longevitysoft.android.xml.plist.domain;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A plist {@code <dict>}. Leaf values are kept in their string form. Equality is object identity.
 */
public class Dict implements PListObject {
    private final Map<String, PListObject> mEntries;

    /** Creates a dict holding a copy of the given entries, in their iteration order. */
    public Dict(Map<String, PListObject> entries) {
        mEntries = new LinkedHashMap<String, PListObject>(entries);
    }

    /**
     * Returns the string value stored under {@code key}, or null when the key is missing or holds
     * a dict or an array.
     */
    @SuppressWarnings("unchecked")
    public PListValue<String> getConfiguration(String key) {
        PListObject value = mEntries.get(key);
        if (value instanceof PListValue && ((PListValue<?>) value).getValue() instanceof String) {
            return (PListValue<String>) value;
        }
        return null;
    }

    /**
     * Returns the value stored under {@code key} parsed with {@link Integer#valueOf(String)}, or
     * null when the key is missing or holds a dict or an array.
     *
     * @throws NumberFormatException if the stored string is not a decimal integer
     */
    public PListValue<Integer> getConfigurationInteger(String key) {
        PListValue<String> value = getConfiguration(key);
        if (value == null) {
            return null;
        }
        return new PListValue<Integer>(Integer.valueOf(value.getValue()));
    }
}
