/*
 * Returns a player's cached profile, creating, caching and saving an empty one on first request,
 * so the result is never null; onPlayerJoin in the catalog listener follows the same
 * create-and-save steps.
 */
package com.vellalin.LiteFish.catalog;

import com.vellalin.LiteFish.managers.ConfigManager;

import org.bukkit.entity.Player;

public class ProfileManager {
    public static DataCatalog.Profile getProfile(Player player){
        DataCatalog.Profile profile = DataCatalog.profileMap.get(player.getUniqueId());
        if(profile == null){
            profile = new DataCatalog.Profile();
            profile.uuid = player.getUniqueId();
            DataCatalog.profileMap.put(player.getUniqueId(), profile);
            ConfigManager.savePlayerProfile(profile);
        }
        return profile;
    }
}
