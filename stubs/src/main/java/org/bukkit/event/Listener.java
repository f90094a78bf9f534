// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): a class with @EventHandler methods.
package org.bukkit.event;

public interface Listener {
}
