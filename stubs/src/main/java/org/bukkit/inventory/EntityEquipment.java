// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): what a mob wears and holds.
package org.bukkit.inventory;

public class EntityEquipment {
    private ItemStack leggings;
    private float leggingsDropChance;

    public ItemStack getLeggings() { return leggings; }
    public void setLeggings(ItemStack item) { leggings = item; }
    public float getLeggingsDropChance() { return leggingsDropChance; }
    public void setLeggingsDropChance(float chance) { leggingsDropChance = chance; }
}
