// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): a chat line, fired off the main thread.
package org.bukkit.event.player;

import java.util.Set;
import org.bukkit.entity.Player;

public class AsyncPlayerChatEvent extends PlayerEvent {
    private String message;
    private final Set<Player> recipients;

    public AsyncPlayerChatEvent(boolean async, Player who, String message, Set<Player> players) {
        super(who, async);
        this.message = message;
        this.recipients = players;
    }

    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public Set<Player> getRecipients() { return recipients; }
}
