// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): a player's 36 storage slots (0-8 the hotbar),
// armour 36-39 and the off hand 40.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public class PlayerInventory extends Inventory {
    private int heldItemSlot;

    public PlayerInventory(HumanEntity owner) { super(owner, 41, "Inventory", InventoryType.PLAYER); }

    @Override
    public HumanEntity getHolder() { return (HumanEntity) super.getHolder(); }

    @Override
    protected int storageSize() { return 36; }

    public int getHeldItemSlot() { return heldItemSlot; }
    public void setHeldItemSlot(int slot) { heldItemSlot = slot; }
    public ItemStack getItemInMainHand() { return orAir(heldItemSlot); }
    public void setItemInMainHand(ItemStack item) { setItem(heldItemSlot, item); }
    public ItemStack getItemInOffHand() { return orAir(40); }

    private ItemStack orAir(int slot) {
        ItemStack item = getItem(slot);
        return item == null ? new ItemStack(Material.AIR) : item;
    }
}
