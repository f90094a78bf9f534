/*
 * Describes one clickable GUI item by its material, display name, lore and a tag string. Each
 * getItemStack call builds a new ItemStack and writes the tag into its persistent data under the
 * plugin's "gui" key. Clicks are forwarded to a delegate supplied through setIconInterface, so
 * that setter must be called before onClick. The setters change the description only, and the
 * change appears in the next stack built.
 */
package com.vellalin.LiteFish.gui;

import com.vellalin.LiteFish.LiteFish;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class Icon implements IconInterface{
    /**
     * Receives every click passed to onClick; it is not checked for null.
     */
    IconInterface iconInterface;
    /**
     * Stored as a STRING on every generated stack.
     */
    String nbt;
    public Material material;
    String displayName;
    List<String> lore;

    public void setMaterial(Material material) {
        this.material = material;
    }

    public void setLore(List<String> lore) {
        this.lore = lore;
    }

    public Icon(Material material, String displayName, List<String> lore, String nbt) {
        this.material = material;
        this.displayName = displayName;
        this.lore = lore;
        this.nbt = nbt;
    }

    /**
     * Builds a new stack on each call rather than caching one, so a material or lore change made
     * by a click handler shows the next time a page builds its items.
     */
    public ItemStack getItemStack() {
        ItemStack is = new ItemStack(material);
        ItemMeta im = is.getItemMeta();
        // A null display name or lore leaves the item's default for that property.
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
     * Changes and returns the same stack, or returns null if the stack has no item meta.
     */
    private ItemStack addNbtString(ItemStack item, String value) {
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

    public void setIconInterface(IconInterface iconInterface) {
        this.iconInterface = iconInterface;
    }

    @Override
    public void onClick(Player player) {
        iconInterface.onClick(player);
    }
}
