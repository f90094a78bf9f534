// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): an item that takes damage.
package org.bukkit.inventory.meta;

public interface Damageable extends ItemMeta {
    boolean hasDamage();
    int getDamage();
    void setDamage(int damage);
}
