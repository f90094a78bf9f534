// Stand-in for WorldGuard 7 (written from its callers in LiteFish and the console): the regions that apply at one position.
package com.sk89q.worldguard.protection;

import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.Iterator;
import java.util.Set;

public class ApplicableRegionSet implements Iterable<ProtectedRegion> {

    private final Set<ProtectedRegion> regions;

    public ApplicableRegionSet(Set<ProtectedRegion> regions) {
        this.regions = regions;
    }

    @Override
    public Iterator<ProtectedRegion> iterator() {
        return regions.iterator();
    }
}
