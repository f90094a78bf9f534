// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): a player on the server. What the player is sent is
// printed by the server, one line each.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

/**
 * Title fade times and a sound's location, volume and pitch are ignored. giveExp only raises a
 * running total, with no levels as on a server. getDisplayName always gives the plain name. A
 * permission holds if it is in a plain set, or else by the plugin manager's default.
 */
public class Player extends HumanEntity implements CommandSender, OfflinePlayer {
    private final Set<String> permissions = new HashSet<>();
    private boolean op, online = true;
    private int totalExp;

    public Player(String name, UUID uuid, Location location) { super(name, uuid, location); }

    @Override
    public Server getServer() { return super.getServer(); }

    @Override
    public String getName() { return super.getName(); }

    public String getDisplayName() { return getName(); }

    @Override
    public void sendMessage(String message) { getServer().print(getName(), "msg", message); }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        getServer().print(getName(), "title", title + " | " + (subtitle == null ? "" : subtitle));
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        getServer().print(getName(), "sound", sound.name());
    }

    public void playSound(Entity entity, Sound sound, float volume, float pitch) { playSound(entity.getLocation(), sound, volume, pitch); }

    public void spawnParticle(Particle particle, Location location, int count) {
        getServer().print(getName(), "particle", particle + " x" + count);
    }

    public void giveExp(int amount) {
        totalExp += amount;
        getServer().print(getName(), "exp", "+" + amount + " (total " + totalExp + ")");
    }

    public int getTotalExperience() { return totalExp; }

    @Override
    public boolean addPotionEffect(org.bukkit.potion.PotionEffect effect) {
        getServer().print(getName(), "effect", effect.toString());
        return super.addPotionEffect(effect);
    }

    @Override
    public boolean isOp() { return op; }

    public void setOp(boolean op) { this.op = op; }

    public Set<String> getPermissions() { return permissions; }

    @Override
    public boolean hasPermission(String name) { return permissions.contains(name) || getServer().getPluginManager().defaultPermission(name, op); }

    @Override
    public boolean isOnline() { return online; }

    public void setOnline(boolean online) { this.online = online; }

    @Override
    public Player getPlayer() { return online ? this : null; }

    @Override
    public Spigot spigot() { return new Spigot(this); }

    public static class Spigot extends CommandSender.Spigot {
        private final Player player;

        public Spigot(Player player) {
            super(player);
            this.player = player;
        }

        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            if (type == ChatMessageType.ACTION_BAR) player.getServer().print(player.getName(), "actionbar", TextComponent.toLegacyText(components));
            else sendMessage(components);
        }
    }
}
