// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): a block of a world, with the container and name
// it holds.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.Inventory;

public class Block {
    private final World world;
    private final int x, y, z;
    private Material type = Material.AIR;
    Inventory inventory;
    String customName;

    public Block(World world, int x, int y, int z) {
        this.world = world; this.x = x; this.y = y; this.z = z;
    }

    public World getWorld() { return world; }
    public Location getLocation() { return new Location(world, x, y, z); }
    public Biome getBiome() { return world.getBiome(x, y, z); }
    public Material getType() { return type; }

    public void setType(Material type) {
        this.type = type;
        inventory = null;
        customName = null;
        if (type == Material.BARREL || type == Material.CHEST) inventory = new Inventory(null, 27, type.name());
        world.getServer().print("world", "block", this.toString());
    }

    /**
     * The state reads the block as it is now, unlike Bukkit's snapshot, which keeps the type from
     * when it was taken.
     */
    public BlockState getState() {
        if (type == Material.BARREL) return new Barrel(this);
        if (type == Material.CHEST) return new Chest(this);
        return new BlockState(this);
    }

    @Override
    public String toString() { return type + (customName != null ? " \"" + customName + "\"" : "") + " at " + getLocation(); }
}
