// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): a position in a world.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.util.Vector;

public class Location implements Cloneable {
    private World world;
    private double x, y, z;

    public Location(World world, double x, double y, double z) {
        this.world = world; this.x = x; this.y = y; this.z = z;
    }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }
    public void setY(double y) { this.y = y; }

    public Block getBlock() { return world.getBlockAt(getBlockX(), getBlockY(), getBlockZ()); }

    public Location add(double dx, double dy, double dz) { x += dx; y += dy; z += dz; return this; }
    public Location add(Vector v) { return add(v.getX(), v.getY(), v.getZ()); }
    public Location subtract(Location o) { return add(-o.x, -o.y, -o.z); }

    /**
     * Ignores worlds, whereas Bukkit throws IllegalArgumentException when the two locations are in
     * different worlds.
     */
    public double distance(Location o) {
        return Math.sqrt((x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z));
    }

    public Vector toVector() { return new Vector(x, y, z); }

    @Override
    public Location clone() { return new Location(world, x, y, z); }

    /**
     * Unlike Bukkit's listing of every field, this gives text such as "world 0.5,64.0,0.5",
     * rounded to tenths.
     */
    @Override
    public String toString() { return world.getName() + " " + Math.round(x * 10) / 10.0 + "," + Math.round(y * 10) / 10.0 + "," + Math.round(z * 10) / 10.0; }
}
