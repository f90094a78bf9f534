// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): an event a listener may cancel.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();
    void setCancelled(boolean cancel);
}
