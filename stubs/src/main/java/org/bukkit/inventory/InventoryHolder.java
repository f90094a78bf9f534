// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): what owns an inventory.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
