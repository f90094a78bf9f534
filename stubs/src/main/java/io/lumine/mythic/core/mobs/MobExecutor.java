// Stand-in for MythicMobs' MobExecutor (the mob manager). It knows no mobs until defineMob is called.
package io.lumine.mythic.core.mobs;

import io.lumine.mythic.api.mobs.MythicMob;
import io.lumine.mythic.bukkit.BukkitAdapter;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public class MobExecutor {

    private final Map<String, MythicMob> mobs = new ConcurrentHashMap<>();

    public Optional<MythicMob> getMythicMob(String name) {
        return Optional.ofNullable(mobs.get(name));
    }

    /** Defines a mob that spawns as a vanilla entity of the given type, named with the mob's name. */
    public void defineMob(String name, EntityType type) {
        mobs.put(name, (location, level) -> {
            Location loc = BukkitAdapter.adapt(location);
            Entity entity = loc.getWorld().spawnEntity(loc, type);
            entity.setCustomName(name);
            return new ActiveMob(entity);
        });
    }
}
