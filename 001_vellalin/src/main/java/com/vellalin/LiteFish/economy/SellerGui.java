/*
 * Marker InventoryHolder used only to recognise the sell chest by its type; it holds no inventory.
 */
package com.vellalin.LiteFish.economy;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

public class SellerGui implements InventoryHolder {
    @Override
    public @NotNull Inventory getInventory() {
        return null;
    }
}
