package com.vellalin.litecore.nbt;

import com.vellalin.LiteFish.Utils;

import org.bukkit.inventory.ItemStack;

public class Base64Utils {
    /**
     * Decodes an item written by Utils.itemStackToBase64. Any failure gives null.
     */
    public static ItemStack itemStackFromBase64(String data) {
        return Utils.itemStackFromBase64(data);
    }
}
