// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): a human entity with an inventory and an open window.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class HumanEntity extends LivingEntity implements InventoryHolder {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private InventoryView view;

    public HumanEntity(String name, UUID uuid, Location location) {
        super(EntityType.PLAYER, uuid, location);
        this.name = name;
        view = InventoryView.crafting(this);
    }

    @Override
    public String getName() { return name; }

    @Override
    public PlayerInventory getInventory() { return inventory; }

    public InventoryView getOpenInventory() { return view; }
    public ItemStack getItemOnCursor() { return view.getCursor(); }
    public void setItemOnCursor(ItemStack item) { view.setCursor(item); }

    /**
     * No InventoryOpenEvent is fired here, so unlike Bukkit nothing can cancel the opening.
     */
    public InventoryView openInventory(Inventory inv) {
        if (view.getTopInventory().getType() != Inventory.CRAFTING) closeInventory();
        ItemStack cursor = view.getCursor();
        view = new InventoryView(this, inv, inv.getTitle());
        view.setCursor(cursor);
        inv.getViewers().add(this);
        getServer().print(name, "open", view.getTitle());
        return view;
    }

    public void closeInventory() {
        InventoryView old = view;
        if (old.getTopInventory().getType() == Inventory.CRAFTING) return;
        getServer().getPluginManager().callEvent(new InventoryCloseEvent(old));
        old.getTopInventory().getViewers().remove(this);
        view = InventoryView.crafting(this);
        ItemStack cursor = old.getCursor();
        // Whatever of the cursor does not fit is lost, whereas the game drops it on the ground.
        if (!cursor.getType().isAir()) inventory.addItem(cursor);
        getServer().print(name, "close", old.getTitle());
    }
}
