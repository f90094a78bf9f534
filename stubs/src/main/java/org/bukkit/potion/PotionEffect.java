// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): a potion effect with its duration in ticks and
// its amplifier (level - 1).
package org.bukkit.potion;

public class PotionEffect {
    private final PotionEffectType type;
    private final int duration, amplifier;

    public PotionEffect(PotionEffectType type, int duration, int amplifier) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public PotionEffectType getType() { return type; }
    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }

    @Override
    public String toString() { return type + " " + duration + "t level " + (amplifier + 1); }
}
