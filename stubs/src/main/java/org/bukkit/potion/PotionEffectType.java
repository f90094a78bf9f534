// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): kinds of potion effects, by name.
package org.bukkit.potion;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PotionEffectType {
    private static final Map<String, PotionEffectType> BY_NAME = new LinkedHashMap<>();

    public static final PotionEffectType SPEED = new PotionEffectType("SPEED");
    public static final PotionEffectType SLOW = new PotionEffectType("SLOW");
    public static final PotionEffectType LUCK = new PotionEffectType("LUCK");
    public static final PotionEffectType GLOWING = new PotionEffectType("GLOWING");
    public static final PotionEffectType NIGHT_VISION = new PotionEffectType("NIGHT_VISION");
    public static final PotionEffectType WATER_BREATHING = new PotionEffectType("WATER_BREATHING");
    public static final PotionEffectType BLINDNESS = new PotionEffectType("BLINDNESS");

    private final String name;

    private PotionEffectType(String name) {
        this.name = name;
        BY_NAME.put(name, this);
    }

    public String getName() { return name; }

    /**
     * Only the seven types above exist here, and a null name gives null where Bukkit's lookup
     * throws.
     */
    public static PotionEffectType getByName(String name) { return name == null ? null : BY_NAME.get(name.toUpperCase()); }

    @Override
    public String toString() { return name; }
}
