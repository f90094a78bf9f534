/*
 * Collects one typed value from a player for a pending GUI edit and writes it into the plugin's
 * drop or biome data. waitMsg stores the player's command prefix in a shared static map and starts
 * a per-second title countdown. onPlayerChat catches that player's next chat line, joins it to the
 * prefix with "=", removes the entry and hands the result to runCmd on the server thread. runCmd
 * picks a branch by substring, checks the value with a regex plus a numeric parse, writes it,
 * saves through ConfigManager and reopens a Gui screen ten ticks later; removeWait clears a
 * pending prompt from elsewhere.
 */
package com.vellalin.LiteFish.managers;

import com.vellalin.LiteFish.Gui;
import com.vellalin.LiteFish.LiteFish;
import com.vellalin.LiteFish.Utils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * onPlayerChat only fires once an instance is registered as a Bukkit listener; the prompt map is
 * static, so every instance shares the same pending prompts.
 */
public class ChatManager implements Listener {

    //playerName, command
    private static ConcurrentHashMap<String, String> prompts = new ConcurrentHashMap<>();


    /**
     * cmd is a prefix such as "setWeight=1=1=0" or "addRegion=1"; the player's chat line is later
     * appended as the last "=" part.
     */
    public void waitMsg(Player player, String cmd){
        String example = "";
        if(cmd.contains("setWeight")) example = "100-500";
        if(cmd.contains("addRegion")) example = "region_name";
        if(cmd.contains("setHigh")) example = "-50;150";
        // The checks run in order and are not exclusive: "setHighChance" also contains "setHigh",
        // so its example ends as "50". Commands matching none show an empty example.
        if(cmd.contains("setHighChance")) example = "50";

        prompts.put(player.getName(), cmd);

        final int sec = 30;

        player.sendMessage("§b"+ Utils.lang("gui.enterChat") +". "+ Utils.lang("gui.example") +": "+example);

        // Runs at once and then every 20 ticks (one second). After 30 runs the wait expires and
        // this prompt's entry is dropped. It stops early once the entry is no longer this prompt.
        new BukkitRunnable() {
            private int time = sec;
            @Override
            public void run() {
                // != compares String references, so a later waitMsg for this player with a
                // different String object ends this countdown even if the text is equal.
                if(prompts.get(player.getName()) != cmd){
                    cancel();
                    return;
                }

                // The title stays 40 ticks with no fades, longer than the 20-tick period, so it
                // does not flicker between updates.
                player.sendTitle("§b"+ Utils.lang("gui.enterChat"), "§3⌛ "+String.valueOf(time)+" ⌛", 0, 40, 0);

                time--;
                if(time == 0 ){
                    // The two-argument remove deletes the entry only while it still maps to this
                    // cmd, leaving any newer prompt alone.
                    prompts.remove(player.getName(), cmd);
                    cancel();
                }
            }
        }.runTaskTimer(LiteFish.getPlugin(LiteFish.class), 0, 20);

    }


    /**
     * Drops the player's pending prompt; a running countdown sees the missing entry and cancels on
     * its next tick.
     */
    public static void removeWait(Player player){
        prompts.remove(player.getName());
    }




    /**
     * The blocks are tested one after another; most return after handling. On an invalid value the
     * setWeather block does not return and falls through to the later checks, which its text does
     * not match.
     */
    private void runCmd(Player player, String cmd){
        //command=id=idRarity=idDrop=value

        // setWeather=1=1=0=50
        if(cmd.contains("setWeather=")){
            // Spaces are stripped first, so a typed " 50 " is read as "50" before the regex sees
            // it.
            cmd = cmd.replaceAll(" ", "");
            String[] args = cmd.split("=");

            int id = Integer.valueOf(args[1]);
            int idRarity = Integer.valueOf(args[2]);
            int idDrop = Integer.valueOf(args[3]);
            // Only the fifth part is used: text after a further "=" in the message is ignored, and
            // fewer than five parts, or a non-numeric id, throws inside the scheduled task.
            String value = args[4];

            //protect
            String regex = "^[-+]?([0-9]{1,2}|100)$";
            // Accepts a whole number from -99 to 100 with an optional sign, e.g. "50" or "-5";
            // "150" and "50.5" are rejected.
            boolean valid = Pattern.matches(regex, value);

            boolean valid_2 = false;
            if(valid) {
                try {
                    Float.valueOf(value);
                    valid_2 = true;
                } catch (Exception ignore){}
            }

            if(valid && valid_2){

                // idDrop counts only drops whose rarityId equals idRarity. With rarities
                // [1,2,1,1], idRarity 1 and idDrop 2 select the fourth element. If nothing
                // matches, the value is written to this new Drop, which is not in the list.
                LiteFish.Drop drop = new LiteFish.Drop();
                int index = 0;
                for(LiteFish.Drop d : LiteFish.data.biomesIds.get(id).dropsItem){
                    if(d.rarityId != idRarity) continue;
                    if(index == idDrop){
                        drop = d;
                        break;
                    }

                    ++index;
                }

                drop.addRainChance = value;
                // Saves the whole drop configuration after every accepted edit.
                ConfigManager.saveDropDataConfig();

                player.sendMessage("§a"+ Utils.lang("gui.acceptedValue"));
                player.sendTitle("§a"+ Utils.lang("gui.acceptedValue"), null, 0, 40, 0);
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_YES, 1, 1);
                // The GUI is reopened through the scheduler, 10 ticks later.
                player.getServer().getScheduler().runTaskLater(
                        LiteFish.getPlugin(LiteFish.class),
                        () -> new Gui().openGui(player, "toNaturalModification="+id+"="+idRarity+"="+idDrop), 10L);
                return;
            }

            player.sendTitle("§c"+ Utils.lang("gui.invalidValue"), null, 0, 40, 0);
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1, 1);
            player.sendMessage("§c"+ Utils.lang("gui.invalidValue") + "  "+value);
            player.getServer().getScheduler().runTaskLater(
                    LiteFish.getPlugin(LiteFish.class),
                    () -> new Gui().openGui(player, "toNaturalModification="+id+"="+idRarity+"="+idDrop), 10L);

        }

        if(cmd.contains("setHigh=")){
            cmd = cmd.replaceAll(" ", "");
            String[] args = cmd.split("=");

            int id = Integer.valueOf(args[1]);
            int idRarity = Integer.valueOf(args[2]);
            int idDrop = Integer.valueOf(args[3]);
            String value = args[4];

            //protect
            String regex = "^[-+]?[0-9]+;[-+]?[0-9]+$"; //can be negative
            // Expects "min;max" with optional signs on each, e.g. "-50;150".
            boolean valid = Pattern.matches(regex, value);

            boolean valid_2 = false;
            if(valid) {
                try {
                    int min = Integer.valueOf(value.split(";")[0]);
                    int max = Integer.valueOf(value.split(";")[1]);
                    // Equal bounds pass: "10;10" is accepted, "150;-50" is not. A number too large
                    // for int throws and leaves the value rejected.
                    if(max >= min) valid_2 = true;
                } catch (Exception ignore){}
            }

            if(valid && valid_2) {

                LiteFish.Drop drop = new LiteFish.Drop();
                int index = 0;
                for (LiteFish.Drop d : LiteFish.data.biomesIds.get(id).dropsItem) {
                    if (d.rarityId != idRarity) continue;
                    if (index == idDrop) {
                        drop = d;
                        break;
                    }

                    ++index;
                }

                drop.high = value;
                ConfigManager.saveDropDataConfig();

                player.sendMessage("§a" + Utils.lang("gui.acceptedValue"));
                player.sendTitle("§a" + Utils.lang("gui.acceptedValue"), null, 0, 40, 0);
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_YES, 1, 1);
                player.getServer().getScheduler().runTaskLater(
                        LiteFish.getPlugin(LiteFish.class),
                        () -> new Gui().openGui(player, "toNaturalModification=" + id + "=" + idRarity + "=" + idDrop), 10L);
                return;
            }

            player.sendTitle("§c"+ Utils.lang("gui.invalidValue"), null, 0, 40, 0);
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1, 1);
            player.sendMessage("§c"+ Utils.lang("gui.invalidValue") + "  "+value);
            player.getServer().getScheduler().runTaskLater(
                    LiteFish.getPlugin(LiteFish.class),
                    () -> new Gui().openGui(player, "toNaturalModification="+id+"="+idRarity+"="+idDrop), 10L);
            return;
        }

        //setTimeChance=1=1=0=50.0    | addSunChance
        //setHighChance=1=1=0=50.0    | addHighChance
        //setFullMoonChance=1=1=0=50.0    | addFullMoonChance
        if(cmd.contains("Chance=")){
            // Handles every command ending in "Chance=" (setTimeChance, setHighChance,
            // setFullMoonChance); the checks below pick the field from the command name.
            cmd = cmd.replaceAll(" ", "");
            String[] args = cmd.split("=");

            int id = Integer.valueOf(args[1]);
            int idRarity = Integer.valueOf(args[2]);
            int idDrop = Integer.valueOf(args[3]);
            String value = args[4];

            //protect
            String regex = "^[-+]?([0-9]{1,2}|100)(\\.[0-9]+)?$";
            // Like the setWeather pattern but allows a decimal part: "12.5" and "-7.25" pass,
            // "101" does not.
            boolean valid = Pattern.matches(regex, value);

            boolean valid_2 = false;
            if(valid) {
                try {
                    Float.valueOf(value);
                    valid_2 = true;
                } catch (Exception ignore){}
            }

            if(valid && valid_2){

                LiteFish.Drop drop = new LiteFish.Drop();
                int index = 0;
                for(LiteFish.Drop d : LiteFish.data.biomesIds.get(id).dropsItem){
                    if(d.rarityId != idRarity) continue;
                    if(index == idDrop){
                        drop = d;
                        break;
                    }

                    ++index;
                }

                // Each check is separate; "setHighChance" contains only "setHigh", so exactly one
                // field is set for these three names.
                if(cmd.contains("setHigh")) drop.addHighChance = value;
                if(cmd.contains("setTime")) drop.addSunChance = value;
                if(cmd.contains("setFullMoon")) drop.addFullMoonChance = value;
                if(cmd.contains("setWeather")) drop.addRainChance = value;

                ConfigManager.saveDropDataConfig();

                player.sendMessage("§a"+ Utils.lang("gui.acceptedValue"));
                player.sendTitle("§a"+ Utils.lang("gui.acceptedValue"), null, 0, 40, 0);
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_YES, 1, 1);
                player.getServer().getScheduler().runTaskLater(
                        LiteFish.getPlugin(LiteFish.class),
                        () -> new Gui().openGui(player, "toNaturalModification="+id+"="+idRarity+"="+idDrop), 10L);
                return;
            }

            player.sendTitle("§c"+ Utils.lang("gui.invalidValue"), null, 0, 40, 0);
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1, 1);
            player.sendMessage("§c"+ Utils.lang("gui.invalidValue") + "  "+value);
            player.getServer().getScheduler().runTaskLater(
                    LiteFish.getPlugin(LiteFish.class),
                    () -> new Gui().openGui(player, "toNaturalModification="+id+"="+idRarity+"="+idDrop), 10L);
        }

        if(cmd.contains("setWeight=")){

            cmd = cmd.replaceAll(" ", "");
            String[] args = cmd.split("=");

            int id = Integer.valueOf(args[1]);
            int idRarity = Integer.valueOf(args[2]);
                int idDrop = Integer.valueOf(args[3]);
            String value = args[4];

            //protect
            String regex = "\\d+-\\d+";
            // Requires two unsigned integers joined by "-", e.g. "100-500"; a minus sign on either
            // side fails the pattern.
            boolean valid = Pattern.matches(regex, value);

            boolean valid_2 = false;
            if(valid) {
                try {
                    int min = Integer.valueOf(value.split("-")[0]);
                    int max = Integer.valueOf(value.split("-")[1]);
                    // Strictly greater: "500-500" is rejected. Overflowing numbers throw and leave
                    // valid_2 false.
                    if(max > min) valid_2 = true;
                } catch (Exception ignore){}
            }

            if(valid && valid_2){

                LiteFish.Drop drop = new LiteFish.Drop();
                int index = 0;
                for(LiteFish.Drop d : LiteFish.data.biomesIds.get(id).dropsItem){
                    if(d.rarityId != idRarity) continue;
                    if(index == idDrop){
                        drop = d;
                        break;
                    }

                    ++index;
                }

                drop.weight = value;
                ConfigManager.saveDropDataConfig();

                player.sendMessage("§a"+ Utils.lang("gui.acceptedValue"));
                player.sendTitle("§a"+ Utils.lang("gui.acceptedValue"), null, 0, 40, 0);
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_YES, 1, 1);
                // Success and failure both return to the "toDrop" screen, not the
                // natural-modification screen used by the other branches.
                player.getServer().getScheduler().runTaskLater(
                        LiteFish.getPlugin(LiteFish.class),
                        () -> new Gui().openGui(player, "toDrop="+id+"="+idRarity+"="+idDrop), 10L);
            }else{
                player.sendTitle("§c"+ Utils.lang("gui.invalidValue"), null, 0, 40, 0);
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1, 1);
                player.sendMessage("§c"+ Utils.lang("gui.invalidValue") + "  "+value);
                player.getServer().getScheduler().runTaskLater(
                        LiteFish.getPlugin(LiteFish.class),
                        () -> new Gui().openGui(player, "toDrop="+id+"="+idRarity+"="+idDrop), 10L);
            }
        }


        //addRegion=1=region_name
        if(cmd.contains("addRegion=")){
            // Unlike the other branches, spaces are kept, so the region name is checked exactly as
            // typed; args[1] is the biome entry index and args[2] the region name.
            String[] args = cmd.split("=");
            // Region lookups need WorldGuard; without the plugin the player is sent back to the
            // biome screen unchanged.
            if(Bukkit.getServer().getPluginManager().getPlugin("WorldGuard") == null) {
                player.sendMessage(Utils.lang("gui.chat.supportOnly") + ": §cWorldGuard");
                player.sendTitle("§c"+ Utils.lang("gui.chat.supportOnly") + ": §cWorldGuard", null, 0, 40, 0);
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1, 1);
                player.getServer().getScheduler().runTaskLater(
                        LiteFish.getPlugin(LiteFish.class),
                        () -> new Gui().openGui(player, "toCatBiomes="+args[1]), 10L);
                return;
            }

            // WorldGuardManager decides whether the name is a known region for this player.
            boolean answ = WorldGuardManager.isRegion(player, args[2]);
            if(!answ) {
                player.sendMessage(Utils.lang("gui.chat.regionNotFound") + ": §c" + args[2]);
                player.sendTitle("§c" + Utils.lang("gui.chat.regionNotFound") + ": §c" + args[2], null, 0, 40, 0);
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1, 1);
                player.getServer().getScheduler().runTaskLater(
                        LiteFish.getPlugin(LiteFish.class),
                        () -> new Gui().openGui(player, "toCatBiomes="+args[1]), 10L);
                return;
            }

            int index = 0;
            // A region may belong to only one biome entry; if any entry already lists it, that
            // entry's index is shown and nothing is added.
            for(LiteFish.BiomesId biomesId : LiteFish.data.biomesIds){
                if(biomesId.regionsList.contains(args[2])){
                    player.sendMessage(Utils.lang("gui.chat.regionUsed") + ": §c" + index);
                    player.sendTitle(Utils.lang("gui.chat.regionUsed") + ": §c" + index, null, 0, 40, 0);
                    player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1, 1);
                    player.getServer().getScheduler().runTaskLater(
                            LiteFish.getPlugin(LiteFish.class),
                            () -> new Gui().openGui(player, "toCatBiomes="+args[1]), 10L);
                    return;
                }


                ++index;
            }

            // The region is added to the entry picked by args[1] and then saved, so it is rejected
            // as a duplicate next time.
            LiteFish.data.biomesIds.get(Integer.valueOf(args[1])).regionsList.add(args[2]);

            player.sendTitle("§a"+ Utils.lang("gui.acceptedValue"), null, 0, 40, 0);
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_YES, 1, 1);

            ConfigManager.saveDropDataConfig();
            player.getServer().getScheduler().runTaskLater(
                    LiteFish.getPlugin(LiteFish.class),
                    () -> new Gui().openGui(player, "toCatBiomes="+args[1]), 10L);
        }



    }



    /**
     * HIGHEST priority runs this handler after lower-priority handlers, so its cancel is not
     * undone by them.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerChat(AsyncPlayerChatEvent event) {

        String message = event.getMessage();
        String playerName = event.getPlayer().getName();

        if (prompts.containsKey(playerName)) {
            // Cancelling keeps the typed value from being broadcast as a normal chat message.
            event.setCancelled(true);

            // e.g. prefix "setWeight=1=1=0" and message "100-500" give "setWeight=1=1=0=100-500".
            String cmd = prompts.get(playerName);
            cmd = cmd + "=" + message;
            // The entry is removed before runCmd, so the countdown stops on its next tick and the
            // player's next messages go to chat as usual. runCmd then runs on the server thread.
            prompts.remove(playerName);

            String finalCmd = cmd;
            // The chat event runs off the server thread, so runCmd is scheduled onto it for Bukkit
            // calls and data edits.
            Bukkit.getScheduler().runTask(LiteFish.getPlugin(LiteFish.class), () -> runCmd(event.getPlayer(), finalCmd));
        }
    }



}
