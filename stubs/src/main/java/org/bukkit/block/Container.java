// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): a block that holds an inventory and a name.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public class Container extends BlockState {
    private String customName;

    public Container(Block block) {
        super(block);
        customName = block.customName;
    }

    public Inventory getInventory() { return block.inventory; }
    public String getCustomName() { return customName; }
    public void setCustomName(String name) { customName = name; }

    @Override
    public boolean update() {
        block.customName = customName;
        return true;
    }
}
