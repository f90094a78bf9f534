// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): an armor stand.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;

public class ArmorStand extends LivingEntity {
    private boolean visible = true;

    public ArmorStand(UUID uuid, Location location) { super(EntityType.ARMOR_STAND, uuid, location); }

    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
}
