/*
 * Pairs a title and inventory holder with a PageInterface factory; gen passes both to create, so
 * every call yields a new Inventory.
 */
package com.vellalin.LiteFish.gui;

import com.vellalin.LiteFish.Gui;

import org.bukkit.inventory.Inventory;

public class Page {

    PageInterface pageInterface;
    String title;
    Gui.CustomInventoryHolder holder;

    public Page(PageInterface pageInterface, String title, Gui.CustomInventoryHolder holder) {
        this.pageInterface = pageInterface;
        this.title = title;
        this.holder = holder;
    }

    public Inventory gen() {
        return pageInterface.create(title, holder);
    }

}
