/*
 * Finds configured baits and reads or writes the bait tag on items. An item is matched to a bait
 * by encoding a one-item copy to Base64 and comparing it with each configured bait's stored
 * string. The persistent "bait" key holds "id=count" text, written by setNbtBait and returned
 * unparsed by readNbt. removeLore strips the bait lines from an item's lore.
 */
package com.vellalin.LiteFish.managers;

import com.vellalin.LiteFish.LiteFish;
import com.vellalin.LiteFish.Utils;
import com.vellalin.LiteFish.data.Data;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class BaitManager {

    public static Data.Bait getBaitByItemStack(ItemStack itemStack) {
        Data.Bait result = null;

        // Works on a copy so the caller's stack keeps its amount; with amount 1, a stack of 16 and
        // a single item give the same encoding.
        ItemStack bait = new ItemStack(itemStack);
        bait.setAmount(1);
        String checkItem = Utils.itemStackToBase64(bait);

        for (Data.Bait b : LiteFish.data.baits) {
            // There is no break, so if several baits share an encoding the last one wins; the
            // result is null when none match.
            if (b.itemBase64.equals(checkItem)) result = b;
        }

        return result;
    }


    @Nullable
    public static String readNbt(ItemStack itemStack) {
        if (itemStack == null || itemStack.getItemMeta() == null) return null;

        PersistentDataContainer container = itemStack.getItemMeta().getPersistentDataContainer();
        NamespacedKey namespacedKey = new NamespacedKey(LiteFish.getPlugin(LiteFish.class), "bait");
        // Returns null when the key is absent, otherwise the stored text as is.
        if (container.get(namespacedKey, PersistentDataType.STRING) == null) return null;

        return container.get(namespacedKey, PersistentDataType.STRING);
    }

    // Drops the lore lines that mention the bait
    public static ItemStack removeLore(ItemStack itemStack) {
        ItemMeta im = itemStack.getItemMeta();

        List<String> lores = im.getLore();
        List<String> loresNew = new ArrayList<>();
        for (String lore : lores) {
            // Drops any line that contains the localized bait label anywhere in it, not only lines
            // equal to it.
            if (lore.contains(Utils.lang("gui.bait"))) continue;
            loresNew.add(lore);
        }
        im.setLore(loresNew);

        itemStack.setItemMeta(im);
        return itemStack;
    }

    // Stores the bait as "id=count" in the item's persistent data
    public static ItemStack setNbtBait(ItemStack itemStack, int id, int lvlOrAmount) {
        ItemMeta im = itemStack.getItemMeta();
        // Items without meta, such as air, are not tagged and give null.
        if (im == null) return null;

        NamespacedKey namespacedKey = new NamespacedKey(LiteFish.getPlugin(LiteFish.class), "bait");
        PersistentDataContainer pdc = im.getPersistentDataContainer();
        // For example, id 3 with 5 stores "3=5", replacing any earlier bait value on the item.
        pdc.set(namespacedKey, PersistentDataType.STRING,id+"="+lvlOrAmount);
        itemStack.setItemMeta(im);

        return itemStack;
    }

}
