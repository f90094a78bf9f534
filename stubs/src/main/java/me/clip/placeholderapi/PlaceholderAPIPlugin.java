// Stand-in for the PlaceholderAPI plug-in object (loaded under the name "PlaceholderAPI").
package me.clip.placeholderapi;

import org.bukkit.plugin.java.JavaPlugin;

public class PlaceholderAPIPlugin extends JavaPlugin {
}
