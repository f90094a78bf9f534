// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): evoker fangs.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;

public class EvokerFangs extends Entity {
    public EvokerFangs(UUID uuid, Location location) { super(EntityType.EVOKER_FANGS, uuid, location); }
}
