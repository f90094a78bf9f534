// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): what a mob wears and holds.
package org.bukkit.inventory;

public class EntityEquipment {
    private ItemStack mainHand;
    private ItemStack offHand;
    private float mainHandDropChance;
    private float offHandDropChance;

    public ItemStack getItemInMainHand() { return mainHand; }
    public void setItemInMainHand(ItemStack item) { mainHand = item; }
    public ItemStack getItemInOffHand() { return offHand; }
    public void setItemInOffHand(ItemStack item) { offHand = item; }
    public void setItemInMainHandDropChance(float chance) { mainHandDropChance = chance; }
    public void setItemInOffHandDropChance(float chance) { offHandDropChance = chance; }
}
