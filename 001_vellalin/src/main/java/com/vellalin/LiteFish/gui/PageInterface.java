/*
 * Contract for a page factory: create builds the Inventory for a given title and holder, and
 * prepareIcons supplies the item stacks. The default methods build an icon stack and tag it with a
 * string under the plugin's "gui" persistent-data key, the same tagging Icon performs.
 */
package com.vellalin.LiteFish.gui;

import com.vellalin.LiteFish.Gui;
import com.vellalin.LiteFish.LiteFish;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public interface PageInterface {
    Inventory create(String title, Gui.CustomInventoryHolder holder);
    ArrayList<ItemStack> prepareIcons();

    /**
     * A null displayName or lore is skipped, leaving the material's default; the nbt value is then
     * written through addNbtString, whose result is returned.
     */
    default ItemStack genIcon(Material material, String displayName, @Nullable List<String> lore, String nbt) {
        ItemStack is = new ItemStack(material);
        ItemMeta im = is.getItemMeta();
        if (displayName != null) {
            im.setDisplayName(displayName);
        }
        if (lore != null) {
            im.setLore(lore);
        }
        is.setItemMeta(im);
        is = addNbtString(is, nbt);

        return is;
    }

    /**
     * Edits the stack it is given and returns it, or returns null if the stack has no meta.
     */
    default ItemStack addNbtString(ItemStack item, String value) {
        ItemMeta im = item.getItemMeta();
        if (im == null) {
            return null;
        }

        NamespacedKey key = new NamespacedKey(LiteFish.getPlugin(LiteFish.class), "gui");
        PersistentDataContainer dataContainer = im.getPersistentDataContainer();
        dataContainer.set(key, PersistentDataType.STRING, value);

        item.setItemMeta(im);
        return item;
    }
}
