// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): the cursor stack is dragged across slots.
package org.bukkit.event.inventory;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * getNewItems and getRawSlots give the map passed in itself, where Bukkit's are unmodifiable, and
 * there is no drag type.
 */
public class InventoryDragEvent extends InventoryEvent {
    private final Map<Integer, ItemStack> newItems;
    private final ItemStack oldCursor;
    private ItemStack newCursor;

    public InventoryDragEvent(InventoryView view, ItemStack newCursor, ItemStack oldCursor, Map<Integer, ItemStack> newItems) {
        super(view);
        this.newCursor = newCursor;
        this.oldCursor = oldCursor;
        this.newItems = newItems;
    }

    public Map<Integer, ItemStack> getNewItems() { return newItems; }
    public Set<Integer> getRawSlots() { return newItems.keySet(); }

    public Set<Integer> getInventorySlots() {
        Set<Integer> slots = new HashSet<>();
        for (int raw : newItems.keySet()) slots.add(view.convertSlot(raw));
        return slots;
    }

    public ItemStack getOldCursor() { return oldCursor.clone(); }
    public ItemStack getCursor() { return newCursor; }
    public void setCursor(ItemStack cursor) { newCursor = cursor; }
}
