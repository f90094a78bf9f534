// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): the state of a block.
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData {
    Material getMaterial();
}
