// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): a bundle's items.
package org.bukkit.inventory.meta;

import java.util.List;
import org.bukkit.inventory.ItemStack;

public interface BundleMeta extends ItemMeta {
    boolean hasItems();
    List<ItemStack> getItems();
    void addItem(ItemStack item);
}
