// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): flags that hide parts of an item's tooltip.
package org.bukkit.inventory;

public enum ItemFlag {
    HIDE_ATTRIBUTES, HIDE_ENCHANTS, HIDE_POTION_EFFECTS
}
