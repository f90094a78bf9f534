// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): an event about a player.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;

public abstract class PlayerEvent extends CancellableEvent {
    protected final Player player;

    public PlayerEvent(Player player) { this(player, false); }

    public PlayerEvent(Player player, boolean async) {
        super(async);
        this.player = player;
    }

    public final Player getPlayer() { return player; }
}
