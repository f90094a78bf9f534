// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): a command.
package org.bukkit.command;

public abstract class Command {
    private final String name;

    protected Command(String name) { this.name = name; }

    public String getName() { return name; }
}
