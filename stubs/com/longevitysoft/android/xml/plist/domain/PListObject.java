/* Stand-in for the com.longevitysoft Android XML plist parser, which no registry serves: only the
 * members this app calls. */
package com.longevitysoft.android.xml.plist.domain;

/**
 * Any element of a parsed plist: a {@link Dict}, an {@link Array} or a leaf {@link PListValue}.
 */
public interface PListObject {
}
