// Stand-in for WorldGuard 7 (written from its callers in LiteFish and the console): the plug-in object, loaded under the name "WorldGuard".
package com.sk89q.worldguard.bukkit;

import org.bukkit.plugin.java.JavaPlugin;

public class WorldGuardPlugin extends JavaPlugin {
}
