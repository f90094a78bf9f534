// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): listener priorities, called from LOWEST to MONITOR.
package org.bukkit.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
