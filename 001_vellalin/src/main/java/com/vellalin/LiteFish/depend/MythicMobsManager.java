/*
 * Reports whether a display name's first word, with colour codes removed, names a registered
 * MythicMobs mob, returning false whenever the MythicMobs plugin is absent.
 */
package com.vellalin.LiteFish.depend;

import io.lumine.mythic.api.mobs.MythicMob;
import io.lumine.mythic.bukkit.MythicBukkit;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class MythicMobsManager {

    public static boolean isPluginItem(String displayName) {
        Plugin p = Bukkit.getPluginManager().getPlugin("MythicMobs");

        if (p == null) { return false; }

        // Splits before stripping, so "Boss Drop" looks up "Boss".
        String name = ChatColor.stripColor(displayName.split(" ")[0]);
        MythicMob mob = MythicBukkit.inst().getMobManager().getMythicMob(name).orElse(null);

        if (mob == null) { return false; }

        return true;
    }

}
