// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): offers completions for a command's arguments.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
