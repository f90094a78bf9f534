/*
 * Defines the main and settings pages as Page2 objects whose gen creates a new 27-slot inventory
 * on each call. The settings page places the three toggle icons from InitIcons in its middle row.
 * Because it reads the static icon fields, InitIcons.init must run before SETTINGS.gen is called.
 */
package com.vellalin.LiteFish.gui.init;

import com.vellalin.LiteFish.Gui;
import com.vellalin.LiteFish.Utils;
import com.vellalin.LiteFish.gui.Page2;
import com.vellalin.LiteFish.gui.PageInterface2;

import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.inventory.Inventory;

/**
 * Defines the main and settings pages. Both take their holders from one shared Gui.
 */
public class InitPages {

    public static HashMap<String, Page2> pages = new HashMap<>();

    public static Page2 SETTINGS;
    public static Page2 MAIN;

    public static void init() {
        pages.clear();

        String logo = "LiteFish";

        Gui gui = new Gui();

        String main_title = logo;
        // MAIN is an empty 27-slot inventory titled "LiteFish".
        Page2 main = new Page2(main_title);
        main.setPageInterface(new PageInterface2() {
            @Override
            public Inventory gen() {
                return Bukkit.createInventory(gui.getHolder(), 27, main_title);
            }
        });
        MAIN = main;


        // The localized "gui.settings" text, a space, then the logo; e.g. "Settings" gives
        // "Settings LiteFish".
        String settings_title = Utils.lang("gui.settings") + " " + logo;
        Page2 settings = new Page2(settings_title);
        settings.setPageInterface(new PageInterface2() {
            @Override
            public Inventory gen() {
                // Creating the inventory on each call means stacks rebuilt after a toggle carry
                // the icon's current material and lore.
                Inventory inv = Bukkit.createInventory(gui.getHolder(), 27, settings_title);
                // A 27-slot inventory has three rows of nine, so slots 11, 13 and 15 sit in the
                // middle row, one empty slot apart, with 13 at its centre.
                inv.setItem(11, InitIcons.SET_MINI_GAME.getItemStack());
                inv.setItem(13, InitIcons.SET_DROP_ENTITY.getItemStack());
                inv.setItem(15, InitIcons.SET_CUSTOM_DROP.getItemStack());
                return inv;
            }
        });
        SETTINGS = settings;

    }

}
