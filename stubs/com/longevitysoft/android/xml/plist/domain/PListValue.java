/* Stand-in for the com.longevitysoft Android XML plist parser, which no registry serves: only the
 * members this app calls. */
package com.longevitysoft.android.xml.plist.domain;

/**
 * A leaf value of a plist, such as a string or a number.
 *
 * @param <T> the Java type of the value
 */
public class PListValue<T> implements PListObject {
    private final T mValue;

    /** Wraps the given value. */
    public PListValue(T value) {
        mValue = value;
    }

    /** Returns the wrapped value. */
    public T getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return String.valueOf(mValue);
    }
}
