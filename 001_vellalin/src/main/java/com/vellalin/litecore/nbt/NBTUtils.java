package com.vellalin.litecore.nbt;

import com.vellalin.LiteFish.LiteFish;
import com.vellalin.LiteFish.Utils;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Persistent tags under the same keys as Utils (namespaced to LiteFish). A null item or one
 * without meta is left alone.
 */
public class NBTUtils {
    public static ItemStack setNbtInt(ItemStack item, int value, String nbtKey) {
        ItemMeta im = item == null ? null : item.getItemMeta();
        if (im == null) return null;
        im.getPersistentDataContainer().set(key(nbtKey), PersistentDataType.INTEGER, value);
        item.setItemMeta(im);
        return item;
    }

    /**
     * 0 when the tag is absent.
     */
    public static int readNbtInt(ItemStack item, String nbtKey) {
        ItemMeta im = item == null ? null : item.getItemMeta();
        if (im == null) return 0;
        Integer value = im.getPersistentDataContainer().get(key(nbtKey), PersistentDataType.INTEGER);
        return value == null ? 0 : value;
    }

    /**
     * Null when the tag is absent.
     */
    public static String readNbtString(ItemStack item, String nbtKey) {
        return item == null || item.getItemMeta() == null ? null : Utils.readNbt(item, nbtKey);
    }

    static NamespacedKey key(String nbtKey) {
        return new NamespacedKey(LiteFish.getPlugin(LiteFish.class), nbtKey);
    }
}
