/*
 * Page whose gen only delegates to the PageInterface2 supplied through setPageInterface, so that
 * setter must be called before gen.
 */
package com.vellalin.LiteFish.gui;

import java.util.List;

import org.bukkit.inventory.Inventory;

public class Page2 implements PageInterface2 {

    String title;
    PageInterface2 pageInterface;
    List<Icon> icons;

    public Page2(String title) {
        this.title = title;
    }

    public void setPageInterface(PageInterface2 pageInterface) {
        this.pageInterface = pageInterface;
    }

    @Override
    public Inventory gen() {
        return pageInterface.gen();
    }
}
