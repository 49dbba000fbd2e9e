/*
 * Splits an order string into a HashMap, so the order of the pairs is lost.
 */
package com.quadania.websdk.payment.util;

import java.util.HashMap;
import java.util.Map;

public class ParseOrderUtils {

    /**
     * name=value pairs joined by &amp;, as a Map.
     */
    public static Map<String, String> parse(String order) {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : order.split("&")) {
            int eq = pair.indexOf('=');
            // eq > 0 skips pairs with no '=' or an empty name; the value runs to the end, so
            // "a=b=c" gives a to "b=c", and a repeated name keeps its last value.
            if (eq > 0) {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return map;
    }
}
