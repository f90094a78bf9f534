/*
 * Runs the lines of a fishing script for one player: each line starting with the given prefix has
 * that prefix removed, and its first word picks a potion effect, a sound, particles at the bobber
 * or player, or a chat message for lines starting with msg=. Each helper parses its own
 * space-separated arguments from the line. When a name or number can't be parsed, the helper logs
 * a warning to the plugin logger and skips that line. The class holds no state, and every method
 * is static.
 */
package com.vellalin.LiteFish.managers;

import com.vellalin.LiteFish.LiteFish;

import java.util.logging.Level;

import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.FishHook;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class ScriptsManager {

    /**
     * Lines not starting with mod are ignored, and replace removes every occurrence of mod, not
     * only the leading one; the first word can match at most one action.
     */
    public static void runScriptBefore(String[] script, Player player, FishHook bobber, String mod){
        for (String cmd : script){
            if(cmd.startsWith(mod)){
                String[] args = cmd.replace(mod, "").split(" ");
                if(args[0].equals("effect")){giveEffect(cmd, player);}
                if(args[0].equals("playsound")){playSound(cmd, player);}
                if(args[0].equals("particle")){particle(cmd, player, bobber);}

                String newCmd = cmd.replace(mod, "");
                if(newCmd.startsWith("msg=")){sendMsg(newCmd, player);}
            }
        }
    }

    private static void giveEffect(String cmd, Player player){
        String[] args = cmd.replace("before:", "").split(" ");

        // Expects "effect NAME SECONDS LEVEL"; for example "effect SPEED 5 2" gives 100 ticks at
        // amplifier 1.
        PotionEffectType potionEffectType = PotionEffectType.getByName(args[1]);

        int duration = 0;
        int lvl = 0;
        if (potionEffectType == null) {
            LiteFish.plugin.getLogger().log(Level.WARNING, "Bad potionEffectType - " + cmd);
            return;
        }
        try {
            duration=Integer.parseInt(args[2]);
            lvl=Integer.parseInt(args[3]);
        }catch (Exception e){
            LiteFish.plugin.getLogger().log(Level.WARNING, "Bad args - " + cmd);
            return;
        }

        // duration is given in seconds (20 ticks each), level is 1-based
        PotionEffect potionEffect = new PotionEffect(potionEffectType,duration*20, lvl-1);
        player.addPotionEffect(potionEffect);
    }

    private static void particle(String cmd, Player player, FishHook bobber){
        String[] args = cmd.replace("before:", "").split(" ");
        Particle particle;
        try {
            // valueOf needs the exact Particle constant name, so case must match.
            particle = Particle.valueOf(args[2]);
        }catch (Exception e){
            LiteFish.plugin.getLogger().log(Level.WARNING, "Bad particle - " + cmd);
            return;
        }

        // args[1] chooses BOBBER or PLAYER, and any other word spawns nothing; both spawn 20
        // particles spread 0.5 blocks per axis.
        if (args[1].equals("BOBBER")){
            player.getWorld().spawnParticle(particle, bobber.getLocation(), 20, 0.5, 0.5, 0.5, 0.01);
        }
        if (args[1].equals("PLAYER")){
            player.getWorld().spawnParticle(particle, player.getLocation(), 20, 0.5, 0.5, 0.5, 0.01);
        }

    }

    private static void playSound(String cmd, Player player) {
        String[] args = cmd.replace("before:", "").split(" ");

        Sound sound;
        float volume = 0.0f;
        float pitch = 0.0f;

        try {
            // Layout is "playsound SOUND VOLUME PITCH", played at the player's location.
            sound = Sound.valueOf(args[1]);
        }catch (Exception e){
            LiteFish.plugin.getLogger().log(Level.WARNING, "Bad sound - " + cmd);
            return;
        }

        try {
            volume=Float.parseFloat(args[2]);
            pitch=Float.parseFloat(args[3]);
        }catch (Exception e){
            LiteFish.plugin.getLogger().log(Level.WARNING, "Bad args - " + cmd);
            return;
        }

        player.playSound(player.getLocation(), sound, volume, pitch);
    }

    private static void sendMsg(String cmd, Player player) {
        // Removes every "msg=", then converts colour codes before sending.
        String msg = cmd.replace("msg=", "");
        msg = LiteFish.setHexColor(msg);
        player.sendMessage(msg);
    }
}
