// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): a spawn egg.
package org.bukkit.inventory.meta;

public interface SpawnEggMeta extends ItemMeta {
}
