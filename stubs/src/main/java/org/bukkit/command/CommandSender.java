// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): who runs a command.
package org.bukkit.command;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import org.bukkit.Server;

public interface CommandSender {
    void sendMessage(String message);

    default void sendMessage(String... messages) {
        for (String m : messages) sendMessage(m);
    }

    String getName();
    Server getServer();
    boolean isOp();
    boolean hasPermission(String name);

    default Spigot spigot() { return new Spigot(this); }

    class Spigot {
        private final CommandSender sender;

        public Spigot(CommandSender sender) { this.sender = sender; }

        /**
         * The components reach the sender as one legacy-text string rather than as chat
         * components.
         */
        public void sendMessage(BaseComponent... components) {
            sender.sendMessage(TextComponent.toLegacyText(components) + Server.clicks(components));
        }
    }
}
