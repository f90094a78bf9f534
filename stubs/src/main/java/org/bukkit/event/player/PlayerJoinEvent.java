// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): a player joins the server.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerJoinEvent extends PlayerEvent {
    private final String message;

    public PlayerJoinEvent(Player player, String message) {
        super(player);
        this.message = message;
    }

    public String getJoinMessage() { return message; }
}
