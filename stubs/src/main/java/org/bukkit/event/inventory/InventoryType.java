// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): kinds of inventories.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST, CRAFTING, PLAYER
}
