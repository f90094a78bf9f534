// Stand-in for WorldEdit 7 (written from its callers in LiteFish and the console): turns Bukkit worlds and locations into WorldEdit ones.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldedit.world.World;

public final class BukkitAdapter {

    public static World adapt(org.bukkit.World world) {
        return new World(world.getName());
    }

    public static Location adapt(org.bukkit.Location location) {
        return new Location(adapt(location.getWorld()), location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }
}
