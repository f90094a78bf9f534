// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): an item lying in the world.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class Item extends Entity {
    private ItemStack stack;

    public Item(UUID uuid, Location location, ItemStack stack) {
        super(EntityType.DROPPED_ITEM, uuid, location);
        this.stack = stack.clone();
    }

    public ItemStack getItemStack() { return stack.clone(); }
    public void setItemStack(ItemStack stack) { this.stack = stack.clone(); }

    @Override
    public String toString() { return "DROPPED_ITEM " + stack + " at " + location; }
}
