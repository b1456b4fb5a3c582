/* Stand-in for the com.longevitysoft Android XML plist parser, which no registry serves: only the
 * members this app calls. */
package com.longevitysoft.android.xml.plist.domain;

import java.util.ArrayList;

/**
 * A plist {@code <array>}: its elements in document order.
 */
public class Array extends ArrayList<PListObject> implements PListObject {
    private static final long serialVersionUID = 1L;

    /** Creates an empty array. */
    public Array() {
        super();
    }
}
