// Stand-in for the Bukkit server's item data (a Minecraft server is not rebuilt here): one class
// per kind of item, as a server keeps them. Copied on every get and set of an item's meta.
package standin;

import com.google.gson.Gson;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BundleMeta;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.inventory.meta.SpawnEggMeta;
import org.bukkit.persistence.PersistentDataContainer;

public class ItemMetaImpl implements Damageable, Serializable {
    private static final long serialVersionUID = 1L;
    private String displayName;
    private ArrayList<String> lore;
    private Integer customModelData;
    private int damage;
    private TreeMap<Enchantment, Integer> enchants = new TreeMap<>();
    private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private PersistentDataContainer data = new PersistentDataContainer();

    public static ItemMetaImpl forType(Material type) {
        if (type.isAir()) return null;
        if (type == Material.BUNDLE) return new Bundle();
        if (type == Material.ENCHANTED_BOOK) return new Book();
        if (type == Material.PLAYER_HEAD) return new Skull();
        if (type.name().endsWith("_SPAWN_EGG")) return new Egg();
        return new ItemMetaImpl();
    }

    /** Whether this meta holds nothing, as the meta of a plain item. */
    public boolean isEmpty() {
        try {
            return equals(getClass().getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override public boolean hasDisplayName() { return displayName != null; }
    /** As a server reads a name back: without a leading reset code, which is the default anyway. */
    @Override public String getDisplayName() { return displayName == null ? "" : displayName.replaceFirst("^(§r)+", ""); }
    @Override public void setDisplayName(String name) { displayName = name == null || name.isEmpty() ? null : name; }
    @Override public boolean hasLore() { return lore != null; }
    @Override public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    @Override public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }
    @Override public boolean hasCustomModelData() { return customModelData != null; }
    @Override public int getCustomModelData() { return customModelData; }
    @Override public void setCustomModelData(Integer data) { customModelData = data; }
    @Override public boolean hasEnchants() { return !enchants.isEmpty(); }
    @Override public boolean hasEnchant(Enchantment ench) { return enchants.containsKey(ench); }
    @Override public int getEnchantLevel(Enchantment ench) { return enchants.getOrDefault(ench, 0); }
    @Override public Map<Enchantment, Integer> getEnchants() { return new LinkedHashMap<>(enchants); }

    @Override
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        // This stub lets any level up to the maximum pass, including levels below the
        // enchantment's start level, unlike Bukkit, whose item meta also refuses a level under the
        // start level unless restrictions are ignored.
        if (!ignoreLevelRestriction && level > ench.getMaxLevel()) return false;
        return !Integer.valueOf(level).equals(enchants.put(ench, level));
    }

    @Override public boolean removeEnchant(Enchantment ench) { return enchants.remove(ench) != null; }
    @Override public void addItemFlags(ItemFlag... flags) { this.flags.addAll(List.of(flags)); }
    @Override public Set<ItemFlag> getItemFlags() { return EnumSet.copyOf(flags); }
    @Override public boolean hasItemFlag(ItemFlag flag) { return flags.contains(flag); }
    @Override public PersistentDataContainer getPersistentDataContainer() { return data; }
    @Override public boolean hasDamage() { return damage > 0; }
    @Override public int getDamage() { return damage; }
    @Override public void setDamage(int damage) { this.damage = damage; }

    /** The item's data as the object text a server prints for it. */
    @Override
    public String getAsString() {
        Map<String, Object> map = new LinkedHashMap<>();
        if (damage > 0) map.put("Damage", damage);
        if (displayName != null) map.put("display", Map.of("Name", displayName));
        if (!enchants.isEmpty()) map.put("Enchantments", enchants.toString());
        return new Gson().toJson(map);
    }

    @Override
    public ItemMetaImpl clone() {
        try {
            ItemMetaImpl c = (ItemMetaImpl) super.clone();
            c.lore = lore == null ? null : new ArrayList<>(lore);
            c.enchants = new TreeMap<>(enchants);
            c.flags = EnumSet.copyOf(flags);
            c.data = data.copy();
            return c;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMetaImpl m && m.getClass() == getClass() && String.valueOf(m.displayName).equals(String.valueOf(displayName))
                && String.valueOf(m.lore).equals(String.valueOf(lore)) && String.valueOf(m.customModelData).equals(String.valueOf(customModelData))
                && m.damage == damage && m.enchants.equals(enchants) && m.flags.equals(flags) && m.data.equals(data);
    }

    @Override
    public int hashCode() { return String.valueOf(displayName).hashCode() * 31 + damage; }

    @Override
    public String toString() {
        return (displayName != null ? " name=" + displayName : "") + (lore != null ? " lore=" + lore : "")
                + (enchants.isEmpty() ? "" : " enchants=" + enchants) + (damage > 0 ? " damage=" + damage : "")
                + (data.isEmpty() ? "" : " tags=" + data);
    }

    public static class Bundle extends ItemMetaImpl implements BundleMeta {
        private ArrayList<ItemStack> items = new ArrayList<>();

        @Override public boolean hasItems() { return !items.isEmpty(); }
        @Override public List<ItemStack> getItems() { return new ArrayList<>(items); }
        @Override public void addItem(ItemStack item) { items.add(item.clone()); }

        @Override
        public Bundle clone() {
            Bundle c = (Bundle) super.clone();
            c.items = new ArrayList<>(items);
            return c;
        }

        @Override
        public boolean equals(Object o) { return super.equals(o) && ((Bundle) o).items.equals(items); }

        @Override
        public String toString() { return super.toString() + (items.isEmpty() ? "" : " items=" + items); }
    }

    public static class Book extends ItemMetaImpl implements EnchantmentStorageMeta {
        private TreeMap<Enchantment, Integer> stored = new TreeMap<>();

        @Override public boolean hasStoredEnchants() { return !stored.isEmpty(); }
        @Override public Map<Enchantment, Integer> getStoredEnchants() { return new LinkedHashMap<>(stored); }

        @Override
        public boolean addStoredEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
            // As with addEnchant, this stub checks only the maximum level, unlike Bukkit, which
            // also refuses a level under the enchantment's start level.
            if (!ignoreLevelRestriction && level > ench.getMaxLevel()) return false;
            return !Integer.valueOf(level).equals(stored.put(ench, level));
        }

        @Override
        public Book clone() {
            Book c = (Book) super.clone();
            c.stored = new TreeMap<>(stored);
            return c;
        }

        @Override
        public boolean equals(Object o) { return super.equals(o) && ((Book) o).stored.equals(stored); }

        @Override
        public String toString() { return super.toString() + (stored.isEmpty() ? "" : " stored=" + stored); }
    }

    public static class Egg extends ItemMetaImpl implements SpawnEggMeta {
    }

    public static class Skull extends ItemMetaImpl implements SkullMeta {
        private UUID owner;

        @Override public OfflinePlayer getOwningPlayer() { return owner == null ? null : Bukkit.getOfflinePlayer(owner); }

        @Override
        public boolean setOwningPlayer(OfflinePlayer player) {
            owner = player == null ? null : player.getUniqueId();
            return true;
        }

        @Override
        public boolean equals(Object o) { return super.equals(o) && String.valueOf(((Skull) o).owner).equals(String.valueOf(owner)); }
    }
}
