package com.lanravo.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ad unit of one location in the game, read from the server JSON (location, value, keywords).
 * The value holds the unit's properties as they came from the server.
 */
public class MoPubAdUnits {

    /**
     * Rebuilds units from the stored map of location to value. Keywords are not part of that map,
     * so these units carry none.
     */
    public static MoPubAdUnits[] createFromMap(Map<String, Object> aMap) {
        List<MoPubAdUnits> units = new ArrayList<>();
        if (aMap != null) {
            for (Map.Entry<String, Object> entry : aMap.entrySet()) {
                MoPubAdUnits unit = new MoPubAdUnits();
                unit.location = entry.getKey();
                if (entry.getValue() instanceof Map) {
                    unit.value = new HashMap((Map) entry.getValue());
                }
                units.add(unit);
            }
        }
        return units.toArray(new MoPubAdUnits[0]);
    }

    public String getLocation() {
        return location;
    }

    public HashMap getValue() {
        return value;
    }

    public String getKeywords() {
        return keywords;
    }

    private String location;
    private HashMap value;
    private String keywords;
}
