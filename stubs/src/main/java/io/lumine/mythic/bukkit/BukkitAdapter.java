// Stand-in for MythicMobs' BukkitAdapter: converts Bukkit locations to MythicMobs' and back.
package io.lumine.mythic.bukkit;

import io.lumine.mythic.api.adapters.AbstractLocation;

import org.bukkit.Location;

public class BukkitAdapter {

    public static AbstractLocation adapt(Location location) {
        return new BukkitLocation(location);
    }

    public static Location adapt(AbstractLocation location) {
        // Returns the wrapped Location itself; other AbstractLocation kinds throw
        // ClassCastException, unlike MythicMobs.
        return ((BukkitLocation) location).location;
    }

    private static class BukkitLocation extends AbstractLocation {
        private final Location location;

        BukkitLocation(Location location) {
            this.location = location;
        }
    }
}
