// Stand-in for MythicMobs' AbstractEntity: the Bukkit entity behind a mob.
package io.lumine.mythic.api.adapters;

import org.bukkit.entity.Entity;

public interface AbstractEntity {

    Entity getBukkitEntity();
}
