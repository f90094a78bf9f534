// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): boss bar colours.
package org.bukkit.boss;

public enum BarColor {
    BLUE, GREEN, PINK, PURPLE, RED, WHITE, YELLOW
}
