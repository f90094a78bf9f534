/*
 * Collects a typed chat reply after a GUI asks a player for a value, checks it, writes it into the
 * loaded drop data, saves the config and reopens the matching GUI screen. waitMsg stores a command
 * prefix for the player in the shared prompts map and starts a 30-second countdown title.
 * onPlayerChat sees that entry, cancels the chat message, appends the text to the prefix, clears
 * the entry and hands the result to runCmd on the server thread. runCmd picks a branch by
 * substrings of that command, parses its "=" separated indices, validates the value, updates a
 * Drop, BigLootDrop or region list and calls ConfigManager.saveDropDataConfig.
 */
package com.vellalin.LiteFish.managers;

import com.vellalin.LiteFish.Gui;
import com.vellalin.LiteFish.LiteFish;
import com.vellalin.LiteFish.LiteFish.BigLootDrop;
import com.vellalin.LiteFish.LiteFish.BigLootId;
import com.vellalin.LiteFish.LiteFish.BiomesId;
import com.vellalin.LiteFish.LiteFish.Drop;

import java.util.Map;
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

import static com.vellalin.LiteFish.LiteFish.data;
import static com.vellalin.LiteFish.LiteFish.getPlugin;
import static com.vellalin.LiteFish.Utils.getBigById;
import static com.vellalin.LiteFish.Utils.lang;

public class ChatManager implements Listener {

    /**
     * Pending prompts keyed by player name. The value is a command prefix such as
     * "setPrice=1=2=3", and the chat text is appended to it after "=". It is read and written from
     * the server thread and the async chat thread.
     */
    private static Map<String, String> prompts = new ConcurrentHashMap<>();


    /**
     * Shows the player a sample value chosen by substring checks on cmd, where the last matching
     * check wins: "setHighChance=…" first gets "-50;150" and then "9.99" from the Chance test. A
     * prefix that matches none of the checks gets an empty example.
     */
    public void waitMsg(Player player, String cmd) {
        String example = "";
        if (cmd.contains("setWeight")) example = "100-500";
        if (cmd.contains("addRegion")) example = "region_name";
        if (cmd.contains("setHigh")) example = "-50;150";
        if (cmd.contains("Chance") || cmd.contains("modItemBite")) example = "9.99";
        if (cmd.contains("setPrice")) example = "4.55";
        // Replaces any pending prompt for this player; the older countdown sees a different value
        // on its next run and cancels itself.
        prompts.put(player.getName(), cmd);
        int sec = 30;
        player.sendMessage("§b" + lang("gui.enterChat") + ". " + lang("gui.example") + ": " + example);
        // Runs on the server thread, first immediately and then every 20 ticks (1 s), so the title
        // shows 30, 29 … 1.
        new BukkitRunnable() {

            // Seconds left, decremented once per run after the title is sent.
            private int time = sec;

            // The check below compares the stored value with this timer's own cmd by reference, so
            // a newer prompt with identical text still counts as a different prompt and stops this
            // timer.
            @Override
            public void run() {
                // Stops as soon as this prompt's entry is gone, whether it was answered, removed
                // by removeWait or replaced by a newer prompt.
                if (prompts.get(player.getName()) != cmd) {
                    cancel();
                    return;
                }
                // Zero fade times and a 40-tick stay keep the title on screen longer than the
                // 20-tick interval, so each new title replaces the old one before it disappears.
                player.sendTitle("§b" + lang("gui.enterChat"), "§3⌛ " + time + " ⌛", 0, 40, 0);
                time--;
                // Starting from 30, the thirtieth run shows 1 and brings time to 0. The
                // two-argument remove deletes the entry only if it still maps to this cmd, so a
                // prompt opened meanwhile is kept.
                if (time == 0) {
                    prompts.remove(player.getName(), cmd);
                    cancel();
                }
            }

        }.runTaskTimer(getPlugin(LiteFish.class), 0, 20);
    }

    /**
     * Only clears the map entry; a running countdown notices on its next run and cancels.
     */
    public static void removeWait(Player player) {
        prompts.remove(player.getName());
    }

    /**
     * The branches are plain contains tests checked in order, not exclusive cases, and several
     * success and failure paths return early. Each handled outcome sends a title and a sound and
     * reopens a GUI screen 10 ticks later. A non-numeric index makes Integer.valueOf throw before
     * any of that.
     */
    private void runCmd(Player player, String cmd) {
        if (cmd.contains("addChanceBigLoot=")) {
            cmd = cmd.replaceAll(" ", ""); // Убираем лишние пробелы
            // For "addChanceBigLoot=5=2=45.5" this yields id 5, idRarity 2 and value "45.5". An
            // empty reply leaves no args[3], because split drops trailing empty strings, so
            // reading it throws.
            String[] args = cmd.split("=");
            int id = Integer.valueOf(args[1]);
            int idRarity = Integer.valueOf(args[2]);
            String value = args[3];
            // Accepts an optional sign, one or two digits or exactly 100, and an optional
            // fraction: "45.5", "-5" and "100.5" pass, while "150" and ".5" fail.
            String regex = "^[-+]?([0-9]{1,2}|100)(\\.[0-9]+)?$";
            boolean valid = Pattern.matches(regex, value);
            boolean valid2 = false;
            if (valid) {
                try {
                    // Second check on the text; if parsing throws, valid2 stays false and the
                    // value is rejected.
                    Float.valueOf(value);
                    valid2 = true;
                } catch (Exception e) {
                }
            }

            if (valid && valid2) {

                BigLootId bigLoot = getBigById(id);
                BigLootDrop drop = bigLoot.dropsItem.get(idRarity);
                // The percentage is stored as a fraction: 45.5 becomes 0.455.
                drop.chance = Float.parseFloat(value) / 100;
                ConfigManager.saveDropDataConfig();

                player.sendMessage("§a" + lang("gui.acceptedValue"));
                player.sendTitle("§a" + lang("gui.acceptedValue"), null, 0, 40, 0);
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_YES, 1, 1);
                // The GUI is reopened 10 ticks later through the scheduler.
                player.getServer().getScheduler().runTaskLater(getPlugin(LiteFish.class), () -> {
                    new Gui().openGui(player, "toBigLoot=" + id);
                }, 10L);
                return;
            } else {
                player.sendTitle("§c" + lang("gui.invalidValue"), null, 0, 40, 0);
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1, 1);
                player.sendMessage("§c" + lang("gui.invalidValue") + "  " + value);
                player.getServer().getScheduler().runTaskLater(getPlugin(LiteFish.class), () -> {
                    new Gui().openGui(player, "toBigLoot=" + id);
                }, 10L);
            }
        }


        if (cmd.contains("setWeather=")) {
            cmd = cmd.replaceAll(" ", ""); // Убираем лишние пробелы
            String[] args = cmd.split("=");
            int id = Integer.valueOf(args[1]);
            int idRarity = Integer.valueOf(args[2]);
            int idDrop = Integer.valueOf(args[3]);
            String value = args[4];
            // Whole numbers only here, so "50" passes and "50.5" is rejected. The value is stored
            // as the raw string and is not divided by 100.
            String regex = "^[-+]?([0-9]{1,2}|100)$";
            boolean valid = Pattern.matches(regex, value);
            boolean valid2 = false;
            if (valid) {
                try {
                    Float.valueOf(value);
                    valid2 = true;
                } catch (Exception e) {
                }
            }

            if (valid && valid2) {

                // idDrop counts only the drops of the given rarity, not positions in the whole
                // list. With rarities [0,1,1,0,1], idRarity 1 and idDrop 2, the loop picks the
                // fifth element. If no match is found, the value is written to this fresh Drop,
                // which is not in the list.
                Drop drop = new Drop();
                int index = 0;
                for (Drop d : data.biomesIds.get(id).dropsItem) {
                    if (d.rarityId != idRarity) continue;
                    if (index == idDrop) {
                        drop = d;
                        break;
                    }
                    index++;
                }
                drop.addRainChance = value;
                ConfigManager.saveDropDataConfig();

                player.sendMessage("§a" + lang("gui.acceptedValue"));
                player.sendTitle("§a" + lang("gui.acceptedValue"), null, 0, 40, 0);
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_YES, 1, 1);
                player.getServer().getScheduler().runTaskLater(getPlugin(LiteFish.class), () -> {
                    new Gui().openGui(player, "toNaturalModification=" + id + "=" + idRarity + "=" + idDrop);
                }, 10L);
                return;
            } else {
                player.sendTitle("§c" + lang("gui.invalidValue"), null, 0, 40, 0);
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1, 1);
                player.sendMessage("§c" + lang("gui.invalidValue") + "  " + value);
                player.getServer().getScheduler().runTaskLater(getPlugin(LiteFish.class), () -> {
                    new Gui().openGui(player, "toNaturalModification=" + id + "=" + idRarity + "=" + idDrop);
                }, 10L);
            }
        }


        if (cmd.contains("setHigh=")) {
            cmd = cmd.replaceAll(" ", ""); // Убираем лишние пробелы
            String[] args = cmd.split("=");
            int id = Integer.valueOf(args[1]);
            int idRarity = Integer.valueOf(args[2]);
            int idDrop = Integer.valueOf(args[3]);
            String value = args[4];
            // Two signed integers joined by ";", as in "-50;150".
            String regex = "^[-+]?[0-9]+;[-+]?[0-9]+$";
            boolean valid = Pattern.matches(regex, value);
            boolean valid2 = false;

            if (valid) {
                try {
                    int min = Integer.valueOf(value.split(";")[0]);
                    int max = Integer.valueOf(value.split(";")[1]);
                    // Equal bounds are accepted: "10;10" passes and "150;-50" fails. An integer
                    // too large for int throws and is rejected by the catch.
                    if (max >= min) valid2 = true;
                } catch (Exception e) {
                    valid2 = false;
                }
            }

            if (valid && valid2) {

                Drop drop = new Drop();
                int index = 0;
                for (Drop d : data.biomesIds.get(id).dropsItem) {
                    if (d.rarityId != idRarity) continue;
                    if (index == idDrop) {
                        drop = d;
                        break;
                    }
                    index++;
                }
                // Stores the text as typed after spaces are removed, not the parsed numbers.
                drop.high = value;
                ConfigManager.saveDropDataConfig();

                player.sendMessage("§a" + lang("gui.acceptedValue"));
                player.sendTitle("§a" + lang("gui.acceptedValue"), null, 0, 40, 0);
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_YES, 1, 1);
                player.getServer().getScheduler().runTaskLater(getPlugin(LiteFish.class), () -> {
                    new Gui().openGui(player, "toNaturalModification=" + id + "=" + idRarity + "=" + idDrop);
                }, 10L);
                return;
            } else {
                player.sendTitle("§c" + lang("gui.invalidValue"), null, 0, 40, 0);
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1, 1);
                player.sendMessage("§c" + lang("gui.invalidValue") + "  " + value);
                player.getServer().getScheduler().runTaskLater(getPlugin(LiteFish.class), () -> {
                    new Gui().openGui(player, "toNaturalModification=" + id + "=" + idRarity + "=" + idDrop);
                }, 10L);
                return;
            }
        }


        // The "Chance=" prefixes reach this branch, including "setWeatherChance=", which does not
        // contain "setWeather=". The part before "Chance" selects the field:
        // "setTimeChance=1=0=2=12.5" sets addSunChance to "12.5".
        if (cmd.contains("Chance=")) {
            cmd = cmd.replaceAll(" ", ""); // Убираем лишние пробелы
            String[] args = cmd.split("=");
            int id = Integer.valueOf(args[1]);
            int idRarity = Integer.valueOf(args[2]);
            int idDrop = Integer.valueOf(args[3]);
            String value = args[4];
            String regex = "^[-+]?([0-9]{1,2}|100)(\\.[0-9]+)?$";
            boolean valid = Pattern.matches(regex, value);
            boolean valid2 = false;
            if (valid) {
                try {
                    Float.valueOf(value);
                    valid2 = true;
                } catch (Exception e) {
                }
            }

            if (valid && valid2) {

                Drop drop = new Drop();
                int index = 0;
                for (Drop d : data.biomesIds.get(id).dropsItem) {
                    if (d.rarityId != idRarity) continue;
                    if (index == idDrop) {
                        drop = d;
                        break;
                    }
                    index++;
                }

                // More than one of these tests can match the same cmd; every field that matches
                // receives the raw string, without division by 100.
                if (cmd.contains("setHigh")) drop.addHighChance = value;
                if (cmd.contains("setTime")) drop.addSunChance = value;
                if (cmd.contains("setFullMoon")) drop.addFullMoonChance = value;
                if (cmd.contains("setWeather")) drop.addRainChance = value;
                ConfigManager.saveDropDataConfig();

                player.sendMessage("§a" + lang("gui.acceptedValue"));
                player.sendTitle("§a" + lang("gui.acceptedValue"), null, 0, 40, 0);
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_YES, 1, 1);
                player.getServer().getScheduler().runTaskLater(getPlugin(LiteFish.class), () -> {
                    new Gui().openGui(player, "toNaturalModification=" + id + "=" + idRarity + "=" + idDrop);
                }, 10L);
                return;
            } else {
                player.sendTitle("§c" + lang("gui.invalidValue"), null, 0, 40, 0);
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1, 1);
                player.sendMessage("§c" + lang("gui.invalidValue") + "  " + value);
                player.getServer().getScheduler().runTaskLater(getPlugin(LiteFish.class), () -> {
                    new Gui().openGui(player, "toNaturalModification=" + id + "=" + idRarity + "=" + idDrop);
                }, 10L);
            }
        }


        // Same lookup as the other drop branches, plus a fifth field: args[4] is the bait id and
        // args[5] is the value.
        if (cmd.contains("modItemBite=")) {
            cmd = cmd.replaceAll(" ", ""); // Убираем лишние пробелы
            String[] args = cmd.split("=");
            int id = Integer.valueOf(args[1]);
            int idRarity = Integer.valueOf(args[2]);
            int idDrop = Integer.valueOf(args[3]);
            int idBite = Integer.valueOf(args[4]);
            String value = args[5];
            String regex = "^[-+]?([0-9]{1,2}|100)(\\.[0-9]+)?$";
            boolean valid = Pattern.matches(regex, value);
            boolean valid2 = false;
            if (valid) {
                try {
                    Float.valueOf(value);
                    valid2 = true;
                } catch (Exception e) {
                }
            }

            if (valid && valid2) {

                Drop drop = new Drop();
                int index = 0;
                for (Drop d : data.biomesIds.get(id).dropsItem) {
                    if (d.rarityId != idRarity) continue;
                    if (index == idDrop) {
                        drop = d;
                        break;
                    }
                    index++;
                }

                // Stored as a fraction under the bait id, replacing any earlier entry: 25 becomes
                // 0.25.
                drop.baits.put(idBite, Double.valueOf(value) / 100);
                ConfigManager.saveDropDataConfig();

                player.sendMessage("§a" + lang("gui.acceptedValue"));
                player.sendTitle("§a" + lang("gui.acceptedValue"), null, 0, 40, 0);
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_YES, 1, 1);
                player.getServer().getScheduler().runTaskLater(getPlugin(LiteFish.class), () -> {
                    new Gui().openGui(player, "toDropBait=" + id + "=" + idRarity + "=" + idDrop);
                }, 10L);
                return;
            } else {
                player.sendTitle("§c" + lang("gui.invalidValue"), null, 0, 40, 0);
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1, 1);
                player.sendMessage("§c" + lang("gui.invalidValue") + "  " + value);
                player.getServer().getScheduler().runTaskLater(getPlugin(LiteFish.class), () -> {
                    new Gui().openGui(player, "toDropBait=" + id + "=" + idRarity + "=" + idDrop);
                }, 10L);
            }
        }


        if (cmd.contains("setPrice=")) {
            cmd = cmd.replaceAll(" ", ""); // Убираем лишние пробелы
            String[] args = cmd.split("=");
            int id = Integer.valueOf(args[1]);
            int idRarity = Integer.valueOf(args[2]);
            int idDrop = Integer.valueOf(args[3]);
            String value = args[4];
            // Unsigned digits with an optional fraction: "4.55" and "7" pass, while "-1", ".5" and
            // "4." fail.
            String regex = "\\d+(\\.\\d+)?";
            boolean valid = Pattern.matches(regex, value);

            if (valid) {

                Drop drop = new Drop();
                int index = 0;
                for (Drop d : data.biomesIds.get(id).dropsItem) {
                    if (d.rarityId != idRarity) continue;
                    if (index == idDrop) {
                        drop = d;
                        break;
                    }
                    index++;
                }
                drop.price = Double.valueOf(value);
                ConfigManager.saveDropDataConfig();

                player.sendMessage("§a" + lang("gui.acceptedValue"));
                player.sendTitle("§a" + lang("gui.acceptedValue"), null, 0, 40, 0);
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_YES, 1, 1);
                player.getServer().getScheduler().runTaskLater(getPlugin(LiteFish.class), () -> {
                    new Gui().openGui(player, "toDrop=" + id + "=" + idRarity + "=" + idDrop);
                }, 10L);
            } else {
                player.sendTitle("§c" + lang("gui.invalidValue"), null, 0, 40, 0);
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1, 1);
                player.sendMessage("§c" + lang("gui.invalidValue") + "  " + value);
                player.getServer().getScheduler().runTaskLater(getPlugin(LiteFish.class), () -> {
                    new Gui().openGui(player, "toDrop=" + id + "=" + idRarity + "=" + idDrop);
                }, 10L);
            }
        }


        if (cmd.contains("setWeight=")) {
            cmd = cmd.replaceAll(" ", ""); // Убираем лишние пробелы
            String[] args = cmd.split("=");
            int id = Integer.valueOf(args[1]);
            int idRarity = Integer.valueOf(args[2]);
            int idDrop = Integer.valueOf(args[3]);
            String value = args[4];
            // Two unsigned numbers joined by "-", as in "100-500". Because no sign is allowed,
            // splitting on "-" gives exactly the two bounds.
            String regex = "\\d+(\\.\\d+)?-\\d+(\\.\\d+)?";
            boolean valid = Pattern.matches(regex, value);
            boolean valid2 = false;

            if (valid) {
                try {
                    double min = Double.valueOf(value.split("-")[0]);
                    double max = Double.valueOf(value.split("-")[1]);
                    // The bounds must differ: "100-500" passes and "5-5" or "500-100" fail.
                    if (max > min) valid2 = true;
                } catch (Exception e) {
                    valid2 = false;
                }
            }

            if (valid && valid2) {

                Drop drop = new Drop();
                int index = 0;
                for (Drop d : data.biomesIds.get(id).dropsItem) {
                    if (d.rarityId != idRarity) continue;
                    if (index == idDrop) {
                        drop = d;
                        break;
                    }
                    index++;
                }
                // The range text is stored as typed, not the parsed doubles.
                drop.weight = value;
                ConfigManager.saveDropDataConfig();

                player.sendMessage("§a" + lang("gui.acceptedValue"));
                player.sendTitle("§a" + lang("gui.acceptedValue"), null, 0, 40, 0);
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_YES, 1, 1);
                player.getServer().getScheduler().runTaskLater(getPlugin(LiteFish.class), () -> {
                    new Gui().openGui(player, "toDrop=" + id + "=" + idRarity + "=" + idDrop);
                }, 10L);
            } else {
                player.sendTitle("§c" + lang("gui.invalidValue"), null, 0, 40, 0);
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1, 1);
                player.sendMessage("§c" + lang("gui.invalidValue") + "  " + value);
                player.getServer().getScheduler().runTaskLater(getPlugin(LiteFish.class), () -> {
                    new Gui().openGui(player, "toDrop=" + id + "=" + idRarity + "=" + idDrop);
                }, 10L);
            }
        }


        if (cmd.contains("addRegion=")) {
            // Spaces are not removed here. args[1] is the biome index and args[2] is the region
            // name, kept in lower case as WorldGuard keeps region ids.
            String[] args = cmd.split("=");
            args[2] = args[2].toLowerCase();

            // The plugin check comes first, so WorldGuardManager is reached only when WorldGuard
            // is loaded.
            if (Bukkit.getServer().getPluginManager().getPlugin("WorldGuard") == null) {
                player.sendMessage(lang("gui.chat.supportOnly") + ": §cWorldGuard");
                player.sendTitle("§c" + lang("gui.chat.supportOnly") + ": §cWorldGuard", null, 0, 40, 0);
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1, 1);
                player.getServer().getScheduler().runTaskLater(getPlugin(LiteFish.class), () -> {
                    new Gui().openGui(player, "toCatBiomes=" + args[1]);
                }, 10L);
                return;
            }
            // The region name has already been lowercased, so the lookup and the stored entry use
            // the same form.
            boolean answ = WorldGuardManager.isRegion(player, args[2]);
            // Проверка на существование региона
            if (!answ) {
                player.sendMessage(lang("gui.chat.regionNotFound") + ": §c" + args[2]);
                player.sendTitle("§c" + lang("gui.chat.regionNotFound") + ": §c" + args[2], null, 0, 40, 0);
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1, 1);
                player.getServer().getScheduler().runTaskLater(getPlugin(LiteFish.class), () -> {
                    new Gui().openGui(player, "toCatBiomes=" + args[1]);
                }, 10L);
                return;
            }

            // Проверка на использование региона в биомах
            int index = 0;
            // Scans every biome entry, including the target one, so a region already in any list
            // is refused; the message shows the position of the first entry holding it.
            for (BiomesId biomesId : data.biomesIds) {
                if (biomesId.regionsList.contains(args[2])) {
                    player.sendMessage(lang("gui.chat.regionUsed") + ": §c" + index);
                    player.sendTitle(lang("gui.chat.regionUsed") + ": §c" + index, null, 0, 40, 0);
                    player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1, 1);
                    player.getServer().getScheduler().runTaskLater(getPlugin(LiteFish.class), () -> {
                        new Gui().openGui(player, "toCatBiomes=" + args[1]);
                    }, 10L);
                    return;
                }
                index++;
            }

            // Если все проверки пройдены, добавляем регион
            data.biomesIds.get(Integer.valueOf(args[1])).regionsList.add(args[2]);
            // Unlike the value branches, success here sends only a title and a sound, with no chat
            // line.
            player.sendTitle("§a" + lang("gui.acceptedValue"), null, 0, 40, 0);
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_YES, 1, 1);
            ConfigManager.saveDropDataConfig();

            player.getServer().getScheduler().runTaskLater(getPlugin(LiteFish.class), () -> {
                new Gui().openGui(player, "toCatBiomes=" + args[1]);
            }, 10L);
        }
    }


    /**
     * AsyncPlayerChatEvent fires off the server thread, so runCmd and its config save are handed
     * to the server thread.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        // HIGHEST priority runs this after listeners of lower priority but before MONITOR ones.
        String message = event.getMessage();
        String playerName = event.getPlayer().getName();
        if (prompts.containsKey(playerName)) {
            // Cancelling keeps the reply out of public chat.
            event.setCancelled(true);
            String cmd = prompts.get(playerName);
            // The reply is appended raw; runCmd removes spaces only in the branches that need it.
            cmd = cmd + "=" + message;
            // Removing the entry here also stops the countdown on its next run, because the map no
            // longer returns its cmd.
            prompts.remove(playerName);
            // Copied into a variable that is never reassigned so the lambda can capture it; cmd
            // itself is reassigned above.
            String answer = cmd;
            // runTask queues the work for the next server tick, so runCmd, the data change and the
            // config save all happen on the server thread.
            Bukkit.getScheduler().runTask(getPlugin(LiteFish.class), () -> runCmd(event.getPlayer(), answer));
        }
    }

}
