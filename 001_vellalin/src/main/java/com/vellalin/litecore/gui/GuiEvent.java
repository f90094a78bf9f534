package com.vellalin.litecore.gui;

import com.vellalin.litecore.nbt.NBTUtils;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;

/**
 * Routes clicks and closes of the registered inventories to their screens. Clicks in either part
 * of such a view are cancelled unless the screen un-cancels them.
 */
public class GuiEvent implements Listener {
    public static Map<Inventory, GuiInterface> inventoryClassMap = new HashMap<>();

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        GuiInterface gui = inventoryClassMap.get(event.getView().getTopInventory());
        if (gui == null) return;
        event.setCancelled(true);
        gui.action(event, NBTUtils.readNbtString(event.getCurrentItem(), "gui"));
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        GuiInterface gui = inventoryClassMap.get(event.getInventory());
        if (gui == null) return;
        gui.close(event);
        inventoryClassMap.remove(event.getInventory());
    }
}
