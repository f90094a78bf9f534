// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): a chest block.
package org.bukkit.block;

public class Chest extends Container {
    public Chest(Block block) { super(block); }
}
