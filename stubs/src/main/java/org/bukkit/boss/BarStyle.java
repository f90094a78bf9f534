// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): boss bar styles.
package org.bukkit.boss;

public enum BarStyle {
    SEGMENTED_10, SEGMENTED_12, SEGMENTED_20, SEGMENTED_6, SOLID
}
