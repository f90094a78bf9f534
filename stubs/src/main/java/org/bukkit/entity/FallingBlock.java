// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): a falling block.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.block.data.BlockData;

public class FallingBlock extends Entity {
    private final BlockData data;
    private boolean dropItem = true;

    public FallingBlock(UUID uuid, Location location, BlockData data) {
        super(EntityType.FALLING_BLOCK, uuid, location);
        this.data = data;
    }

    public BlockData getBlockData() { return data; }
    public boolean getDropItem() { return dropItem; }
    public void setDropItem(boolean drop) { dropItem = drop; }

    @Override
    public String toString() { return "FALLING_BLOCK " + data.getMaterial() + " " + super.toString().substring(getType().name().length() + 1); }
}
