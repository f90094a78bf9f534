// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): a command a plug-in declares in its plugin.yml.
package org.bukkit.command;

import java.util.List;
import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private final Plugin owner;
    private final String usage;
    private final List<String> aliases;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, Plugin owner, String usage, List<String> aliases) {
        super(name);
        this.owner = owner;
        this.usage = usage;
        this.aliases = aliases;
    }

    public Plugin getPlugin() { return owner; }
    public String getUsage() { return usage; }
    public List<String> getAliases() { return aliases; }
    public CommandExecutor getExecutor() { return executor; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public TabCompleter getTabCompleter() { return completer; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }
}
