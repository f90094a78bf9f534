// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): a barrel block.
package org.bukkit.block;

public class Barrel extends Container {
    public Barrel(Block block) { super(block); }
}
