package com.vellalin.litecore.gui;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;

/**
 * A screen registered in GuiEvent.inventoryClassMap. value is the clicked item's "gui" tag, or
 * null.
 */
public interface GuiInterface {
    void action(InventoryClickEvent event, String value);

    default void close(InventoryCloseEvent event) {
    }
}
