/* Stand-in for the com.longevitysoft Android XML plist parser, which no registry serves: only the
 * members this app calls. */
package com.longevitysoft.android.xml.plist;

import com.longevitysoft.android.xml.plist.domain.PList;

/**
 * Receives the result of {@link PListXMLParser#parse(String)}.
 */
public class PListXMLHandler {
    private PList mPlist = new PList(null);

    /**
     * Returns the last parsed document. It is never null; its root element is null before any
     * parse and after a failed one.
     */
    public PList getPlist() {
        return mPlist;
    }

    void setPlist(PList plist) {
        mPlist = plist;
    }
}
