// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): slots of items. getItem gives the stored stack
// itself, so changing it changes the slot, as on a server; an empty slot reads as null.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

/**
 * A class here, not an interface as in Bukkit. getItem turns a stored stack of amount zero or of
 * air into null and clears that slot. setItem stores a copy. addItem fills matching stacks before
 * empty slots and caps each one only by the item's own stack size, with no inventory-wide limit.
 */
public class Inventory {
    public static final InventoryType CRAFTING = InventoryType.CRAFTING;
    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final String title;
    private final InventoryType type;
    private final List<HumanEntity> viewers = new ArrayList<>();

    public Inventory(InventoryHolder holder, int size, String title) { this(holder, size, title, InventoryType.CHEST); }

    public Inventory(InventoryHolder holder, int size, String title, InventoryType type) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
        this.type = type;
    }

    public InventoryHolder getHolder() { return holder; }
    public int getSize() { return items.length; }
    public String getTitle() { return title; }
    public InventoryType getType() { return type; }
    public List<HumanEntity> getViewers() { return viewers; }

    public ItemStack getItem(int index) {
        ItemStack item = items[index];
        if (item != null && (item.getAmount() <= 0 || item.getType().isAir())) items[index] = item = null;
        return item;
    }

    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType().isAir() ? null : item.clone();
    }

    public ItemStack[] getContents() {
        ItemStack[] copy = new ItemStack[items.length];
        for (int i = 0; i < copy.length; i++) copy[i] = getItem(i);
        return copy;
    }

    public void clear() { java.util.Arrays.fill(items, null); }

    /** The slots addItem may fill. */
    protected int storageSize() { return items.length; }

    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int n = 0; n < stacks.length; n++) {
            ItemStack stack = stacks[n].clone();
            for (int i = 0; i < storageSize() && stack.getAmount() > 0; i++) {
                ItemStack slot = getItem(i);
                if (slot != null && slot.isSimilar(stack) && slot.getAmount() < slot.getMaxStackSize()) {
                    int move = Math.min(stack.getAmount(), slot.getMaxStackSize() - slot.getAmount());
                    slot.setAmount(slot.getAmount() + move);
                    stack.setAmount(stack.getAmount() - move);
                }
            }
            for (int i = 0; i < storageSize() && stack.getAmount() > 0; i++) {
                if (getItem(i) == null) {
                    ItemStack put = stack.clone();
                    put.setAmount(Math.min(stack.getAmount(), stack.getMaxStackSize()));
                    items[i] = put;
                    stack.setAmount(stack.getAmount() - put.getAmount());
                }
            }
            if (stack.getAmount() > 0) left.put(n, stack);
        }
        return left;
    }
}
