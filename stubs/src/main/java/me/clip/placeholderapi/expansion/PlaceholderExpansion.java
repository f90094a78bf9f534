// Stand-in for PlaceholderAPI's PlaceholderExpansion, written from LiteFish's PapiExpansion.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean canRegister() {
        return true;
    }

    public boolean persist() {
        return false;
    }

    /** Answers %identifier_params%; null leaves the placeholder unchanged. */
    public String onRequest(OfflinePlayer player, String params) {
        return onPlaceholderRequest(player != null && player.isOnline() ? player.getPlayer() : null, params);
    }

    public String onPlaceholderRequest(Player player, String params) {
        return null;
    }

    /** Adds this expansion to the registry; false when it cannot register or its identifier is taken. */
    public boolean register() {
        return canRegister() && PlaceholderAPI.EXPANSIONS.putIfAbsent(getIdentifier(), this) == null;
    }
}
