// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): the list an event type's listeners are kept in.
// Here the plugin manager keeps them; an event type only names its list.
package org.bukkit.event;

public class HandlerList {
}
