/*
 * Looks up a fixed price for a product code string. The prices sit in a static HashMap that is
 * built on the first call to getPricy and reused afterward, so initMap runs before every lookup.
 */
package com.dorviza.pay;

import java.util.HashMap;
import java.util.Map;

public class SKUUtil {

    /**
     * Stays null until the first initMap call, then holds every code-to-price entry.
     */
    private static Map<String, Float> map;

    public static float getPricy(String sku) {
        initMap();
        // A code missing from the table makes get return null, and unboxing that null to float
        // throws NullPointerException.
        return map.get(sku);
    }

    private static void initMap() {
        // Once built, the table is kept, so later calls skip all the puts.
        if (map != null) {
            return;
        }
        map = new HashMap<String, Float>();

        // Every key below is distinct, so no put overwrites an earlier price.
        map.put("zzxzz.2", 2.99f);
        map.put("zzxzz.5", 32.99f);
        map.put("zzxzz.6", 49.99f);
        map.put("zzxzz.7", 64.99f);
        map.put("zzxzz.8", 99.99f);
        map.put("zzxzz.3", 9.99f);
        map.put("zzxzz.1", 0.99f);
        map.put("zzxzz.4", 14.99f);


        map.put("zzxzz.324", 1.99f);
        map.put("zzxzz.325", 1.99f);
        map.put("zzxzz.328", 1.99f);
        map.put("zzxzz.321", 0.99f);
        map.put("zzxzz.322", 0.99f);
        map.put("zzxzz.327", 1.99f);
        map.put("zzxzz.326", 1.99f);
        map.put("zzxzz.323", 0.99f);
        map.put("zzxzz.314", 1.99f);
        map.put("zzxzz.315", 1.99f);
        map.put("zzxzz.318", 1.99f);
        map.put("zzxzz.311", 0.99f);
        map.put("zzxzz.312", 0.99f);
        map.put("zzxzz.317", 1.99f);
        map.put("zzxzz.316", 1.99f);
        map.put("zzxzz.313", 0.99f);

        map.put("zzxzz.301", 9.99f);
        map.put("zzxzz.101", 4.99f);
        map.put("zzxzz.201", 0.99f);
        map.put("zzxzz.203", 1.99f);
        map.put("zzxzz.204", 2.99f);

        map.put("zzxzz.702", 4.99f);
        map.put("zzxzz.102", 24.99f);
        map.put("zzxzz.708", 49.99f);
        map.put("zzxzz.703", 5.99f);
        map.put("zzxzz.709", 99.99f);
        map.put("zzxzz.704", 9.99f);
        map.put("zzxzz.705", 14.99f);
        map.put("zzxzz.706", 19.99f);
        map.put("zzxzz.707", 31.99f);

    }

}
