package com.vellalin.litecore.nbt;

import java.io.ByteArrayInputStream;

import org.bukkit.inventory.ItemStack;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.yaml.snakeyaml.external.biz.base64Coder.Base64Coder;

public class Base64Utils {
    /**
     * Decodes an item written by Utils.itemStackToBase64. Any failure gives null.
     */
    public static ItemStack itemStackFromBase64(String data) {
        try {
            BukkitObjectInputStream dataInput = new BukkitObjectInputStream(new ByteArrayInputStream(Base64Coder.decode(data)));
            ItemStack item = (ItemStack) dataInput.readObject();
            dataInput.close();
            return item;
        } catch (Exception e) {
            return null;
        }
    }
}
