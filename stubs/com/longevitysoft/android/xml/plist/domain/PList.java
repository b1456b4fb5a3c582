/* Stand-in for the com.longevitysoft Android XML plist parser, which no registry serves: only the
 * members this app calls. */
package com.longevitysoft.android.xml.plist.domain;

/**
 * A parsed plist document.
 */
public class PList {
    private final PListObject mRootElement;

    /** Creates a document with the given root; null stands for a document that failed to parse. */
    public PList(PListObject rootElement) {
        mRootElement = rootElement;
    }

    /** Returns the root element, or null when parsing failed. */
    public PListObject getRootElement() {
        return mRootElement;
    }
}
