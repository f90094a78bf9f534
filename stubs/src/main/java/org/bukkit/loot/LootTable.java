// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): a loot table. The server has the vanilla fishing
// fish table: cod 60, salmon 25, pufferfish 13 and tropical fish 2 in 100.
package org.bukkit.loot;

import java.util.Collection;
import java.util.List;
import java.util.Random;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;

public class LootTable {
    private final NamespacedKey key;

    public LootTable(NamespacedKey key) { this.key = key; }

    public NamespacedKey getKey() { return key; }

    public Collection<ItemStack> populateLoot(Random random, LootContext context) {
        int roll = random.nextInt(100);
        Material fish = roll < 60 ? Material.COD : roll < 85 ? Material.SALMON : roll < 98 ? Material.PUFFERFISH : Material.TROPICAL_FISH;
        return List.of(new ItemStack(fish));
    }
}
