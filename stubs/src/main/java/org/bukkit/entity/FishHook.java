// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): a fishing bobber.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;

public class FishHook extends Entity {
    private final Player shooter;
    private int minWaitTime = 100, maxWaitTime = 600;

    public FishHook(UUID uuid, Location location, Player shooter) {
        super(EntityType.FISHING_HOOK, uuid, location);
        this.shooter = shooter;
    }

    public Player getShooter() { return shooter; }
    public int getMinWaitTime() { return minWaitTime; }
    public int getMaxWaitTime() { return maxWaitTime; }

    /**
     * A negative minimum is accepted here, whereas Bukkit rejects it.
     */
    public void setMinWaitTime(int ticks) {
        if (ticks > maxWaitTime) throw new IllegalArgumentException("Minimum wait time above the maximum");
        minWaitTime = ticks;
    }

    public void setMaxWaitTime(int ticks) {
        if (ticks < minWaitTime) throw new IllegalArgumentException("Maximum wait time below the minimum");
        maxWaitTime = ticks;
    }
}
