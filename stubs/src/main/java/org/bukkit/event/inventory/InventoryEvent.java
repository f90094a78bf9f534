// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): an event in an open window.
package org.bukkit.event.inventory;

import java.util.List;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public abstract class InventoryEvent extends CancellableEvent {
    protected final InventoryView view;

    public InventoryEvent(InventoryView view) { this.view = view; }

    public InventoryView getView() { return view; }
    public Inventory getInventory() { return view.getTopInventory(); }
    public List<HumanEntity> getViewers() { return view.getTopInventory().getViewers(); }
    public HumanEntity getWhoClicked() { return view.getPlayer(); }
}
