// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): the enchantments LiteFish names, by key.
package org.bukkit.enchantments;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.NamespacedKey;

public final class Enchantment implements Serializable, Comparable<Enchantment> {
    private static final long serialVersionUID = 1L;
    private static final Map<NamespacedKey, Enchantment> BY_KEY = new LinkedHashMap<>();
    private static final Map<String, Enchantment> BY_NAME = new LinkedHashMap<>();

    public static final Enchantment LURE = new Enchantment("lure", "LURE", 3);
    public static final Enchantment LUCK = new Enchantment("luck_of_the_sea", "LUCK", 3);
    public static final Enchantment LOOT_BONUS_BLOCKS = new Enchantment("fortune", "LOOT_BONUS_BLOCKS", 3);
    public static final Enchantment MENDING = new Enchantment("mending", "MENDING", 1);
    public static final Enchantment DURABILITY = new Enchantment("unbreaking", "DURABILITY", 3);

    private final NamespacedKey key;
    private final String name;
    private final int maxLevel;

    private Enchantment(String key, String name, int maxLevel) {
        this.key = NamespacedKey.minecraft(key);
        this.name = name;
        this.maxLevel = maxLevel;
        BY_KEY.put(this.key, this);
        BY_NAME.put(name, this);
    }

    public NamespacedKey getKey() { return key; }
    public String getName() { return name; }
    public int getMaxLevel() { return maxLevel; }

    /**
     * Only the five constants above exist here, so any other key or name gives null where Bukkit
     * would find it.
     */
    public static Enchantment getByKey(NamespacedKey key) { return BY_KEY.get(key); }
    public static Enchantment getByName(String name) { return BY_NAME.get(name); }
    public static Enchantment[] values() { return BY_KEY.values().toArray(new Enchantment[0]); }

    private Object readResolve() throws ObjectStreamException { return BY_KEY.get(key); }

    @Override
    public int compareTo(Enchantment o) { return key.compareTo(o.key); }

    @Override
    public String toString() { return name; }
}
