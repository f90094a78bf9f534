// Stand-in for WorldGuard 7 (written from its callers in LiteFish and the console): finds the regions whose box holds a block position.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.protection.ApplicableRegionSet;

import java.util.LinkedHashSet;
import java.util.Set;

public class RegionQuery {

    private final RegionContainer container;

    RegionQuery(RegionContainer container) {
        this.container = container;
    }

    public ApplicableRegionSet getApplicableRegions(Location location) {
        BlockVector3 position = BlockVector3.at((int) Math.floor(location.getX()), (int) Math.floor(location.getY()), (int) Math.floor(location.getZ()));
        Set<ProtectedRegion> found = new LinkedHashSet<>();
        for (ProtectedRegion region : container.get(location.getExtent()).getRegions().values()) {
            if (region.contains(position)) found.add(region);
        }
        return new ApplicableRegionSet(found);
    }
}
