package com.vellalin.litecore.gui;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * An item queued into a layout. It keeps its own item and tags; added lore goes after the
 * layout's lore. A null item counts as air.
 */
public class Icon {
    ItemStack itemStack;
    List<String> lore = new ArrayList<>();

    public Icon(Material material) {
        this(new ItemStack(material));
    }

    public Icon(ItemStack itemStack) {
        this.itemStack = itemStack == null ? new ItemStack(Material.AIR) : itemStack;
    }

    public void setHead(Player player) {
        if (!(itemStack.getItemMeta() instanceof SkullMeta meta)) return;
        meta.setOwningPlayer(player);
        itemStack.setItemMeta(meta);
    }

    public Material getMaterial() {
        return itemStack.getType();
    }

    public void addLore(List<String> lore) {
        this.lore.addAll(lore);
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    public List<String> getLore() {
        return lore;
    }
}
