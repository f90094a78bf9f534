// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): what a player sees: a top inventory above their
// own, numbered by raw slots, and the stack on the cursor.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public class InventoryView {
    private final HumanEntity player;
    private final Inventory top;
    private String title;
    private ItemStack cursor;

    public InventoryView(HumanEntity player, Inventory top, String title) {
        this.player = player;
        this.top = top;
        this.title = title;
    }

    /** The view of a player with no window open: the 2x2 crafting grid above their inventory. */
    public static InventoryView crafting(HumanEntity player) {
        return new InventoryView(player, new Inventory(player, 5, "Crafting", InventoryType.CRAFTING), "Crafting");
    }

    public HumanEntity getPlayer() { return player; }
    public Inventory getTopInventory() { return top; }
    public PlayerInventory getBottomInventory() { return player.getInventory(); }
    public InventoryType getType() { return top.getType(); }
    public String getTitle() { return title; }

    public void setTitle(String title) {
        this.title = title;
        player.getServer().print(player.getName(), "title", "window: " + title);
    }

    /** The stack on the cursor itself, or air when there is none. */
    public ItemStack getCursor() {
        if (cursor != null && (cursor.getAmount() <= 0 || cursor.getType().isAir())) cursor = null;
        return cursor == null ? new ItemStack(Material.AIR) : cursor;
    }

    public void setCursor(ItemStack item) { cursor = item == null || item.getType() == Material.AIR ? null : item; }

    public int countSlots() { return top.getSize() + getBottomInventory().getSize(); }

    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0) return null;
        return rawSlot < top.getSize() ? top : getBottomInventory();
    }

    /** The slot of getInventory(rawSlot) that a raw slot shows. */
    public int convertSlot(int rawSlot) {
        int size = top.getSize();
        if (rawSlot < size) return rawSlot;
        if (top.getType() == InventoryType.CRAFTING) {
            if (rawSlot < 9) return 44 - rawSlot;
            if (rawSlot == 45) return 40;
            return rawSlot < 36 ? rawSlot : rawSlot - 36;
        }
        int i = rawSlot - size;
        return i < 27 ? i + 9 : i - 27;
    }

    /** The raw slot that shows a slot of the player's own inventory, or -1. */
    public int rawSlotOf(int playerSlot) {
        for (int raw = top.getSize(); raw < top.getSize() + 46; raw++) {
            if (convertSlot(raw) == playerSlot && (top.getType() == InventoryType.CRAFTING || raw < top.getSize() + 36)) return raw;
        }
        return -1;
    }

    public ItemStack getItem(int rawSlot) { return getInventory(rawSlot).getItem(convertSlot(rawSlot)); }
    public void setItem(int rawSlot, ItemStack item) { getInventory(rawSlot).setItem(convertSlot(rawSlot), item); }
}
