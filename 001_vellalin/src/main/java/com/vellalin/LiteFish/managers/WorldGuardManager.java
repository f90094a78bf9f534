package com.vellalin.LiteFish.managers;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import com.sk89q.worldguard.protection.regions.RegionContainer;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

/**
 * WorldGuard look-ups. Call only when the WorldGuard plugin is loaded. Region ids are lowercase.
 */
public class WorldGuardManager {

    /**
     * Ids of the regions at the player's location; empty when there are none.
     */
    public static List<String> getRegionsByPlayer(Player player) {
        List<String> regions = new ArrayList<>();
        RegionContainer container = WorldGuard.getInstance().getPlatform().getRegionContainer();
        for (ProtectedRegion region : container.createQuery().getApplicableRegions(BukkitAdapter.adapt(player.getLocation()))) {
            regions.add(region.getId());
        }
        return regions;
    }

    /**
     * Whether the player's world has a region with this id, in any letter case.
     */
    public static boolean isRegion(Player player, String name) {
        RegionManager regionManager = WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(player.getWorld()));
        return regionManager != null && regionManager.hasRegion(name.toLowerCase());
    }
}
