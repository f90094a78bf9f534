// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): an item frame hanging on a block face.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.inventory.ItemStack;

public class ItemFrame extends Entity {
    private ItemStack item = new ItemStack(Material.AIR);
    private BlockFace attachedFace = BlockFace.NORTH;

    public ItemFrame(UUID uuid, Location location) { super(EntityType.ITEM_FRAME, uuid, location); }

    public ItemStack getItem() { return item.clone(); }
    public void setItem(ItemStack item) { this.item = item == null ? new ItemStack(Material.AIR) : item.clone(); }
    public BlockFace getAttachedFace() { return attachedFace; }
    public void setAttachedFace(BlockFace face) { attachedFace = face; }
}
