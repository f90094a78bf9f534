// Stand-in for WorldGuard 7 (written from its callers in LiteFish and the console): the regions of one world, keyed by their lowercase id.
package com.sk89q.worldguard.protection.managers;

import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RegionManager {

    private final Map<String, ProtectedRegion> regions = new ConcurrentHashMap<>();

    public void addRegion(ProtectedRegion region) {
        regions.put(region.getId(), region);
    }

    public boolean hasRegion(String id) {
        return regions.containsKey(id.toLowerCase(Locale.ROOT));
    }

    public Map<String, ProtectedRegion> getRegions() {
        return regions;
    }
}
