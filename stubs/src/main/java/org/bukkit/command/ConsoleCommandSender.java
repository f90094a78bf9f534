// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): the server console as a command sender.
package org.bukkit.command;

import org.bukkit.Server;

public class ConsoleCommandSender implements CommandSender {
    private final Server server;

    public ConsoleCommandSender(Server server) { this.server = server; }

    @Override
    public void sendMessage(String message) { server.print("CONSOLE", "msg", message); }

    @Override
    public String getName() { return "CONSOLE"; }

    @Override
    public Server getServer() { return server; }

    @Override
    public boolean isOp() { return true; }

    @Override
    public boolean hasPermission(String name) { return true; }
}
