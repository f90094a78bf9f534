// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): a stack of items. Its meta is copied on get and set,
// and it is written whole by the Bukkit object streams.
package org.bukkit.inventory;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import standin.ItemMetaImpl;

/**
 * hashCode mixes in only the type and amount, so stacks that differ only in meta share a hash;
 * Bukkit's also takes in the meta.
 */
public class ItemStack implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    private Material type;
    private int amount;
    private ItemMetaImpl meta;

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
        meta = ItemMetaImpl.forType(type);
    }

    public ItemStack(ItemStack stack) {
        type = stack.type;
        amount = stack.amount;
        meta = stack.meta == null ? null : stack.meta.clone();
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getMaxStackSize() { return type.getMaxStackSize(); }

    public void setType(Material type) {
        this.type = type;
        ItemMetaImpl fresh = ItemMetaImpl.forType(type);
        if (fresh == null || meta == null || fresh.getClass() != meta.getClass()) meta = fresh;
    }

    public ItemMeta getItemMeta() { return meta == null ? ItemMetaImpl.forType(type) : meta.clone(); }

    public boolean hasItemMeta() { return meta != null && !meta.isEmpty(); }

    public boolean setItemMeta(ItemMeta itemMeta) {
        if (itemMeta == null) {
            meta = ItemMetaImpl.forType(type);
            return true;
        }
        ItemMetaImpl fresh = ItemMetaImpl.forType(type);
        if (fresh == null || fresh.getClass() != itemMeta.getClass()) return false;
        meta = ((ItemMetaImpl) itemMeta).clone();
        return true;
    }

    public Map<Enchantment, Integer> getEnchantments() { return getItemMeta() == null ? Map.of() : meta.getEnchants(); }
    public int getEnchantmentLevel(Enchantment ench) { return meta == null ? 0 : meta.getEnchantLevel(ench); }
    public boolean containsEnchantment(Enchantment ench) { return meta != null && meta.hasEnchant(ench); }

    public void addUnsafeEnchantment(Enchantment ench, int level) {
        if (meta != null) meta.addEnchant(ench, level, true);
    }

    public int removeEnchantment(Enchantment ench) {
        int level = getEnchantmentLevel(ench);
        if (meta != null) meta.removeEnchant(ench);
        return level;
    }

    public boolean isSimilar(ItemStack stack) {
        return stack != null && stack.type == type && Objects.equals(stack.meta, meta);
    }

    @Override
    public boolean equals(Object o) { return o instanceof ItemStack s && isSimilar(s) && s.amount == amount; }

    @Override
    public int hashCode() { return type.hashCode() * 31 + amount; }

    @Override
    public ItemStack clone() { return new ItemStack(this); }

    @Override
    public String toString() { return type + " x" + amount + (meta == null ? "" : meta.toString()); }
}
