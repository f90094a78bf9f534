/*
 * Single-method factory that builds a page's Inventory on each gen call.
 */
package com.vellalin.LiteFish.gui;

import org.bukkit.inventory.Inventory;

public interface PageInterface2 {
    Inventory gen();
}
