// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): a step of fishing.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.FishHook;
import org.bukkit.entity.Player;

/**
 * Experience to drop starts at zero unless set, where a server fills in the fishing reward.
 */
public class PlayerFishEvent extends PlayerEvent {
    private final Entity caught;
    private final FishHook hook;
    private final State state;
    private int exp;

    public PlayerFishEvent(Player player, Entity caught, FishHook hook, State state) {
        super(player);
        this.caught = caught;
        this.hook = hook;
        this.state = state;
    }

    public Entity getCaught() { return caught; }
    public FishHook getHook() { return hook; }
    public State getState() { return state; }
    public int getExpToDrop() { return exp; }
    public void setExpToDrop(int amount) { exp = amount; }

    public enum State {
        FISHING, CAUGHT_FISH, CAUGHT_ENTITY, IN_GROUND, FAILED_ATTEMPT, REEL_IN, BITE
    }
}
