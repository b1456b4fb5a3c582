/* Stand-in for the com.longevitysoft Android XML plist parser, which no registry serves: only the
 * members this app calls. The parsing itself is done by dd-plist. */
package com.longevitysoft.android.xml.plist;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.PListValue;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parses plist text and hands the resulting {@link PList} to its {@link PListXMLHandler}.
 */
public class PListXMLParser {
    private PListXMLHandler mHandler;

    /** Sets the handler that receives the parsed document. */
    public void setHandler(PListXMLHandler handler) {
        mHandler = handler;
    }

    /**
     * Parses {@code xml} (as UTF-8 bytes). If it cannot be parsed, for example when it is empty or
     * malformed, the handler gets a {@link PList} whose root element is null.
     *
     * @throws IllegalStateException if no handler was set
     */
    public void parse(String xml) {
        if (mHandler == null) {
            throw new IllegalStateException("no PListXMLHandler set");
        }
        PListObject root = null;
        if (xml != null) {
            try {
                root = convert(PropertyListParser.parse(xml.getBytes(StandardCharsets.UTF_8)));
            } catch (Exception e) {
                root = null;
            }
        }
        mHandler.setPlist(new PList(root));
    }

    private static PListObject convert(NSObject object) {
        if (object == null) {
            return null;
        }
        if (object instanceof NSDictionary) {
            Map<String, PListObject> entries = new LinkedHashMap<String, PListObject>();
            for (Map.Entry<String, NSObject> entry : ((NSDictionary) object).entrySet()) {
                entries.put(entry.getKey(), convert(entry.getValue()));
            }
            return new Dict(entries);
        }
        if (object instanceof NSArray) {
            Array array = new Array();
            for (NSObject element : ((NSArray) object).getArray()) {
                array.add(convert(element));
            }
            return array;
        }
        return new PListValue<String>(object.toString());
    }
}
