package com.vellalin.litecore.managers;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class ServerUtils {
    /**
     * Fills the replacements into the command and runs it as the console.
     */
    public static void runCommand(String command, Map<String, String> replacements, Player player) {
        for (Map.Entry<String, String> entry : replacements.entrySet()) {
            command = command.replace(entry.getKey(), entry.getValue());
        }
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
    }
}
