// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): the six faces of a block.
package org.bukkit.block;

public enum BlockFace {
    NORTH, EAST, SOUTH, WEST, UP, DOWN
}
