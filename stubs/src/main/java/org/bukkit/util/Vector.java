// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): a 3D vector.
package org.bukkit.util;

public class Vector {
    private double x, y, z;

    public Vector(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    public double length() { return Math.sqrt(x * x + y * y + z * z); }

    public Vector multiply(double m) { x *= m; y *= m; z *= m; return this; }

    public Vector normalize() {
        double l = length();
        return l == 0 ? this : multiply(1 / l);
    }

    @Override
    public String toString() { return x + "," + y + "," + z; }
}
