// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): biomes.
package org.bukkit.block;

public enum Biome {
    BEACH, COLD_OCEAN, DEEP_OCEAN, DESERT, FOREST, FROZEN_OCEAN, FROZEN_RIVER, JUNGLE, LUKEWARM_OCEAN,
    MANGROVE_SWAMP, MUSHROOM_FIELDS, NETHER_WASTES, OCEAN, PLAINS, RIVER, SAVANNA, SNOWY_PLAINS, SWAMP, TAIGA,
    THE_END, WARM_OCEAN
}
