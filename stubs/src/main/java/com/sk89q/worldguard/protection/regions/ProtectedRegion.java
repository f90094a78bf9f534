// Stand-in for WorldGuard 7 (written from its callers in LiteFish and the console): a region with a lowercase id, as WorldGuard stores it.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.math.BlockVector3;

import java.util.Locale;

public abstract class ProtectedRegion {

    private final String id;

    ProtectedRegion(String id) {
        this.id = id.toLowerCase(Locale.ROOT);
    }

    public String getId() {
        return id;
    }

    public abstract boolean contains(BlockVector3 position);
}
