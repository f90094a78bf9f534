// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): a player quits the server.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {
    private final String message;

    public PlayerQuitEvent(Player player, String message) {
        super(player);
        this.message = message;
    }

    public String getQuitMessage() { return message; }
}
