package com.brivelio.ta.util;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Static helpers that render collections as text for log output.
 */
public class CollectionUtils {
    static final Logger logger = Logger.getLogger(LogUtils.loggerName(CollectionUtils.class.getName()));

    /**
     * Puts the contents of the map as a string for debugging and troubleshooting purposes.
     * 
     * @param map
     * @return String
     */
    public static String toStringMap(Map map) {
        if (logger.isInfoEnabled()) {
            logger.info(">>toStringMap(Map map)");
        }
        StringBuffer sb = new StringBuffer();
        // A null map yields an empty string rather than an exception.
        if (map == null) {
            return sb.toString();
        }

        Iterator iter = map.keySet().iterator();
        Object key = null;
        int counter = 0;
        // The counter is a position in the iteration order only, not a key value.
        while (iter.hasNext()) {
            key = iter.next();
            // Each key is looked up again, so every entry costs an extra get. Keys appear in the
            // map's iteration order.
            Object value = map.get(key);
            sb.append("\nkey[" + counter++ + "]=" + key);
            sb.append("\nvalue=" + value);
        }

        return sb.toString();
    }

    /**
     * Puts the contents of the list as a string for debugging and troubleshooting purposes.
     * 
     * @param list
     * @return String
     */
    public static String toStringList(List list) {
        if (logger.isInfoEnabled()) {
            logger.info(">>toStringMap(List list)");
        }
        StringBuffer sb = new StringBuffer();
        // A null list yields an empty string.
        if (list == null) {
            return sb.toString();
        }

        // get(i) costs linear time per call on a linked list, which makes the loop quadratic for
        // such lists.
        for (int i = 0; i < list.size(); i++) {
            sb.append("\n[" + i + "]=" + list.get(i));
        }

        return sb.toString();
    }
}
