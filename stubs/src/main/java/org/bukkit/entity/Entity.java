// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): an entity in a world.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

public class Entity {
    private final EntityType type;
    private final UUID uuid;
    private final PersistentDataContainer data = new PersistentDataContainer();
    protected Location location;
    /**
     * Velocity is only stored here; nothing moves the entity by it, unlike the game, which applies
     * it each tick.
     */
    private Vector velocity = new Vector(0, 0, 0);
    private String customName;
    private boolean customNameVisible, dead, invulnerable, gravity = true;

    public Entity(EntityType type, UUID uuid, Location location) {
        this.type = type;
        this.uuid = uuid;
        this.location = location.clone();
    }

    public EntityType getType() { return type; }
    public UUID getUniqueId() { return uuid; }
    public Server getServer() { return location.getWorld().getServer(); }
    public World getWorld() { return location.getWorld(); }
    public Location getLocation() { return location.clone(); }
    public boolean teleport(Location to) { location = to.clone(); return true; }
    public Vector getVelocity() { return velocity; }
    public void setVelocity(Vector velocity) { this.velocity = velocity; }
    public String getCustomName() { return customName; }
    public void setCustomName(String name) { customName = name; }
    public boolean isCustomNameVisible() { return customNameVisible; }
    public void setCustomNameVisible(boolean visible) { customNameVisible = visible; }
    public void setInvulnerable(boolean flag) { invulnerable = flag; }
    public boolean isInvulnerable() { return invulnerable; }
    public void setGravity(boolean flag) { gravity = flag; }
    public boolean hasGravity() { return gravity; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }
    public boolean isDead() { return dead; }
    /**
     * Only removal makes an entity invalid here, while Bukkit also reports false once its chunk
     * unloads.
     */
    public boolean isValid() { return !dead; }

    public void remove() {
        if (dead) return;
        dead = true;
        getWorld().removeEntity(this);
    }

    public String getName() { return customName != null ? customName : type.name(); }

    @Override
    public String toString() { return type + (customName != null ? " \"" + customName + "\"" : "") + " at " + location; }
}
