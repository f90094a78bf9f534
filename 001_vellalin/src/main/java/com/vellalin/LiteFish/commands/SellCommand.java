/*
 * Handles the sell command for players. It checks the licence flag, the sell permission and the
 * Vault economy in that order, then clears any pending chat wait for the player. After that it
 * either sells all priced fish at once or opens the shop window. Non-player senders are refused
 * with false.
 */
package com.vellalin.LiteFish.commands;

import com.vellalin.LiteFish.LiteFish;
import com.vellalin.LiteFish.Utils;
import com.vellalin.LiteFish.economy.EconomyProvider;
import com.vellalin.LiteFish.economy.ShopGui;
import com.vellalin.LiteFish.managers.ChatManager;
import com.vellalin.LiteFish.managers.ConfigManager;

import java.util.logging.Level;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /sellfish opens the shop window, /sellfish all sells the priced fish in the player's inventory.
 */
public class SellCommand implements CommandExecutor {
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only players have an inventory to sell from; returning false makes Bukkit answer with
        // the command's usage text.
        if (!(sender instanceof Player)) {
            LiteFish.plugin.getLogger().log(Level.INFO, "Console commands are not supported");
            return false;
        }
        Player player = (Player) sender;
        // ConfigManager.load sets this flag from whether the licence file exists; without it the
        // command only tells the player how to get a key.
        if (!ConfigManager.isFileExist){
            player.sendMessage(Utils.lang("§3To use §aLiteFish§3, you need to get a license key in the discord channel §chttps://chat.example/invite"));
            return true;
        }
        // A player without the sell permission gets the plugin name, version and a wiki line
        // instead of the shop; true keeps Bukkit's usage text away.
        if (!player.hasPermission("vellalin.command.lfish.sell")) {
            player.sendMessage("§2Running §b" + LiteFish.plugin.getName() + " §6v" + LiteFish.plugin.getDescription().getVersion());
            player.sendMessage("§2Wiki: §b https://docs.example/wiki");
            return true;
        }
        // Every EconomyProvider call needs the Vault economy.
        if (!LiteFish.economyProvider.isInit()) {
            player.sendMessage(Utils.lang("gui.chat.supportOnly") + ": §cVault");
            return true;
        }
        // Drops any pending chat wait for this player before either action runs.
        ChatManager.removeWait(player);
        // Only the exact lowercase "all" sells at once; any other argument, such as "ALL", falls
        // through to the shop window.
        if (args.length > 0 && args[0].equals("all")) {
            EconomyProvider.sellAll(player);
            return true;
        }
        // ShopGui opens its inventory itself.
        new ShopGui(player);
        return true;
    }
}
