// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): an entity changes a block, as a falling block
// that lands.
package org.bukkit.event.entity;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.event.CancellableEvent;

public class EntityChangeBlockEvent extends CancellableEvent {
    private final Entity entity;
    private final Block block;
    private final BlockData to;

    public EntityChangeBlockEvent(Entity what, Block block, BlockData to) {
        this.entity = what;
        this.block = block;
        this.to = to;
    }

    public Entity getEntity() { return entity; }
    public Block getBlock() { return block; }
    public Material getTo() { return to.getMaterial(); }
    public BlockData getBlockData() { return to; }
}
