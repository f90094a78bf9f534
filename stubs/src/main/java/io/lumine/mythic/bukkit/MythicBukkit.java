// Stand-in for the MythicMobs plug-in object (MythicMobs 5 API, loaded under the name "MythicMobs").
package io.lumine.mythic.bukkit;

import io.lumine.mythic.core.mobs.MobExecutor;

import org.bukkit.plugin.java.JavaPlugin;

public class MythicBukkit extends JavaPlugin {

    private static MythicBukkit plugin;

    private final MobExecutor mobManager = new MobExecutor();

    public static MythicBukkit inst() {
        return plugin;
    }

    @Override
    public void onEnable() {
        plugin = this;
    }

    public MobExecutor getMobManager() {
        return mobManager;
    }
}
