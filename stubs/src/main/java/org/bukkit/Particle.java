// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): particle kinds.
package org.bukkit;

public enum Particle {
    BUBBLE_POP, CLOUD, FLAME, HEART, NAUTILUS, SPLASH, TOTEM, VILLAGER_HAPPY, WATER_SPLASH
}
