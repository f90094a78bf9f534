// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): a player right-clicks a point on an entity.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class PlayerInteractAtEntityEvent extends PlayerInteractEntityEvent {
    private final Vector position;

    public PlayerInteractAtEntityEvent(Player who, Entity clicked, Vector position) {
        super(who, clicked);
        this.position = position;
    }

    public Vector getClickedPosition() { return position; }
}
