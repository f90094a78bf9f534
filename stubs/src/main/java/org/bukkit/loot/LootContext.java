// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): what a loot table is rolled with.
package org.bukkit.loot;

import org.bukkit.Location;
import org.bukkit.entity.HumanEntity;

public final class LootContext {
    private final Location location;
    private final int lootingModifier;
    private final HumanEntity killer;

    private LootContext(Location location, int lootingModifier, HumanEntity killer) {
        this.location = location;
        this.lootingModifier = lootingModifier;
        this.killer = killer;
    }

    public Location getLocation() { return location; }
    public int getLootingModifier() { return lootingModifier; }
    public HumanEntity getKiller() { return killer; }

    /**
     * The builder here has no luck or looted entity, both of which Bukkit's LootContext.Builder
     * offers.
     */
    public static class Builder {
        private final Location location;
        private int lootingModifier;
        private HumanEntity killer;

        public Builder(Location location) { this.location = location; }

        public Builder lootingModifier(int modifier) { lootingModifier = modifier; return this; }
        public Builder killer(HumanEntity killer) { this.killer = killer; return this; }
        public LootContext build() { return new LootContext(location, lootingModifier, killer); }
    }
}
