/*
 * Runs one timed fishing tournament per name. It builds each player's condition list from the
 * configured conditions, counts catches into them, ranks players once a second, shows each player
 * a boss bar for a chosen condition, and pays rewards when a player completes every condition and
 * when the tournament ends. The static tournamentLogicMap holds the live instances, and catchItem
 * passes each catch to all of them. A one-second repeating task rebuilds rankList from
 * conditionMap, then tick counts the time down, refreshes boss bars and calls stop once time falls
 * below zero. The name, remaining time, conditions and joined players are written through save to
 * LoadTournamentData, and the package-private constructor rebuilds an instance from that snapshot.
 */
package com.vellalin.LiteFish.tournament;

import com.vellalin.LiteFish.LiteFish;
import com.vellalin.LiteFish.Utils;
import com.vellalin.LiteFish.catalog.DataCatalog;
import com.vellalin.LiteFish.tournament.TournamentsData.Condition;
import com.vellalin.LiteFish.tournament.TournamentsData.NowTournamentsSimple;
import com.vellalin.LiteFish.tournament.TournamentsData.RewardProfile;
import com.vellalin.LiteFish.tournament.TournamentsData.SimpleCondition;
import com.vellalin.litecore.managers.ColorManager;
import com.vellalin.litecore.managers.NumbersManager;
import com.vellalin.litecore.managers.ServerUtils;
import com.vellalin.litecore.nbt.NBTUtils;
import com.vellalin.litecore.randomutil.RandomUtil;
import com.vellalin.litecore.timeutils.TimeManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

public class TournamentLogic {
    public String tournamentName;
    /**
     * Seconds left. tick decrements it once a second and calls stop when it drops below zero, so a
     * value of 10 gives 11 ticks before stop runs (10→9 on the first tick, 0→-1 on the eleventh).
     */
    long time;
    /**
     * Set to false by stop. While it is false, tick removes the players from every boss bar and
     * cancels the timer task.
     */
    boolean enable = true;
    /**
     * Players who joined, kept in the save snapshot. join adds each UUID at most once.
     */
    public List<UUID> joinPlayer = new ArrayList<>();
    /**
     * Keyed by UUID string. This map is concurrent because the tick iterates over it while
     * updateBossBar removes the bars of players who left.
     */
    public ConcurrentHashMap<String, BossBar> bossBarHashMap = new ConcurrentHashMap<>();
    /**
     * Index of the condition each player's boss bar follows, keyed by UUID string. The same index
     * selects both the configured Condition and the player's own SimpleCondition, so both lists
     * must keep the same order.
     */
    public HashMap<String, Integer> targetCondition = new HashMap<>();
    public HashMap<String, String> preDisplayName = new HashMap<>();
    /**
     * Player UUID strings paired with their summed countCatch, highest first. The timer rebuilds
     * it every second, and boss bars, condition lists and the final rewards read rank positions
     * from it.
     */
    public List<Map.Entry<String, Double>> rankList = new ArrayList<>();
    /**
     * Template conditions with their random choices already resolved. Each joining player gets
     * copies of these, so all players in one tournament chase the same targets.
     */
    List<SimpleCondition> emptyConditions = new ArrayList<>();
    /**
     * Each player's own progress copy of the conditions, keyed by UUID string, in the same order
     * as emptyConditions and tournament.conditions.
     */
    public HashMap<String, List<SimpleCondition>> conditionMap = new HashMap<>();
    public TournamentsData.Tournament tournament;
    /**
     * Live tournaments by name. An instance is added when it starts or is restored, and removed by
     * the end task that stop schedules.
     */
    public static Map<String, TournamentLogic> tournamentLogicMap = new HashMap<>();
    /**
     * Handle of the repeating timer, used by stop and tick to cancel it.
     */
    BukkitTask task;

    /**
     * Restores a running tournament from its saved snapshot, with the timer of a started one.
     */
    TournamentLogic(NowTournamentsSimple t) {
        // The snapshot stores only the name, so the configuration is looked up again from the
        // loaded tournaments.
        tournamentName = t.tournamentName;
        tournament = LoadTournamentData.tournaments.get(tournamentName);
        time = t.time;
        // The saved lists are reused as they are, so progress and joined players carry over. No
        // start announcement, alert or auto-join happens for a restored tournament.
        emptyConditions = t.emptyConditions;
        conditionMap = t.conditionMap;
        joinPlayer = t.joinPlayer;

        tournamentLogicMap.put(tournamentName, this);
        startTimer();
    }

    /**
     * Starts a tournament by name. If one with that name is already running, this call stops it
     * instead and returns, and the object it produces has no tournament set and is not registered.
     */
    public TournamentLogic(String tournamentName) {
        if (tournamentLogicMap.containsKey(tournamentName)) {
            tournamentLogicMap.get(tournamentName).stop();
            // The name is removed from the map here at once, while stop's own end work runs later
            // on a separate task.
            tournamentLogicMap.remove(tournamentName);
            return;
        }
        tournament = LoadTournamentData.tournaments.get(tournamentName);
        time = tournament.time;
        this.tournamentName = tournamentName;
        // Each configured condition becomes a template. A random condition narrows to one picked
        // material and, when the pick is non-zero, one picked id; for example, materials [COD,
        // SALMON] may become just [SALMON].
        for (Condition c : tournament.conditions) {
            SimpleCondition s = new SimpleCondition();
            s.count = c.count;
            s.type = c.type;
            s.displayText = c.displayText;
            if (c.random) {
                Material material = RandomUtil.getRandomElement(c.materials);
                if (material != null) {
                    s.materials.clear();
                    s.materials.add(material);
                }

                // The null check and the stored id come from two separate random picks. An id of 0
                // leaves the id list as it was.
                if (RandomUtil.getRandomElement(c.ids) != null) {
                    long id = RandomUtil.getRandomElement(c.ids);
                    if (id != 0) {
                        s.ids.clear();
                        s.ids.add(id);
                    }
                }
            } else {
                s.materials.addAll(c.materials);
                s.ids.addAll(c.ids);
            }
            emptyConditions.add(s);
        }

        // One start announcement is picked at random and broadcast to all online players.
        if (!tournament.announcementStart.isEmpty()) {
            int rv = new Random().nextInt(tournament.announcementStart.size());
            String msg = ColorManager.setMultiplyHexColor(tournament.announcementStart.get(rv));
            for (Player player : Bukkit.getOnlinePlayers()) {
                player.sendMessage(msg);
            }
        }
        TextComponent tc = new TextComponent(tournament.joinToTournamentButton);
        TextComponent hover = new TextComponent(tournament.joinToTournamentButtonHover);
        tc.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new BaseComponent[]{hover}));
        tc.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/" + "lfish tournament join " + tournamentName));
        // %fish% in a condition's text is replaced by the display name of the first id's drop item
        // (or its material name when the display name is empty), followed by the first material's
        // name, then §f resets the colour. For example, "Golden Carp" plus COD gives "Golden
        // CarpCOD§f". If the first id has no drop, the condition keeps its raw text.
        for (SimpleCondition c : emptyConditions) {
            if (c.displayText != null && c.displayText.contains("%fish%")) {
                String name = "";
                if (!c.ids.isEmpty()) {
                    LiteFish.Drop fitstDrop = Utils.getDropById(c.ids.get(0));
                    if (fitstDrop != null) {
                        if (fitstDrop.dataBase64 != null) {
                            ItemStack i = Utils.itemStackFromBase64(fitstDrop.dataBase64);
                            String fish = i.getItemMeta().getDisplayName();
                            if (fish.equals("")) {
                                fish = i.getType().name();
                            }
                            name += fish;
                        }
                    } else
                        continue;
                }
                if (!c.materials.isEmpty()) {
                    name += c.materials.get(0).name();
                }
                c.displayText = c.displayText.replace("%fish%", name + "§f");
                c.displayText = ColorManager.setMultiplyHexColor(c.displayText);
            }
        }
        // The instance is registered and saved before anyone is auto-joined, so the saves that
        // join makes include the finished templates.
        tournamentLogicMap.put(tournamentName, this);
        save();

        for (Player p : Bukkit.getOnlinePlayers()) {
            sendAlert(p);

            // With autoJoin, each online player is joined and their boss bar starts on condition
            // index 0.
            if (tournament.autoJoin) {
                join(p.getUniqueId());
                targetCondition.put(p.getUniqueId().toString(), 0);
                updateBossBar(p.getUniqueId());
            }
        }
        startTimer();
    }

    /**
     * Period of 20 ticks, so tick runs once per second and time is kept in seconds. It runs on the
     * server thread, which also joins players and counts their catches.
     */
    private void startTimer() {
        task = Bukkit.getScheduler().runTaskTimer(LiteFish.plugin, new Runnable() {
            @Override
            public void run() {
                // A player's score is the plain sum of countCatch over all their conditions, so
                // catch counts and weights add together; for example, 3 fish plus 2.5 weight
                // scores 5.5.
                Map<String, Double> valueMap = new HashMap<>();
                for (String key : conditionMap.keySet()) {
                    List<SimpleCondition> conditions = conditionMap.get(key);
                    double res = 0;
                    for (SimpleCondition c : conditions) {
                        res += c.countCatch;
                    }
                    valueMap.put(key, res);
                }

                List<Map.Entry<String, Double>> entryList = new ArrayList<>(valueMap.entrySet());
                // Sorted by score, highest first. Ties keep the HashMap iteration order, so
                // positions among equal scores are not fixed.
                Collections.sort(entryList, new Comparator<Map.Entry<String, Double>>() {
                    public int compare(Map.Entry<String, Double> entry1, Map.Entry<String, Double> entry2) {
                        return Double.compare(entry2.getValue(), entry1.getValue());
                    }
                });

                // The whole list is swapped in one assignment, so readers always see a complete
                // sorted list, never one half built.
                rankList = entryList;
                // tick runs after the ranking is replaced, so the boss bars shown this second use
                // the fresh positions.
                tick();
            }
        }, 0, 20);
    }

    /**
     * Writes a snapshot to LoadTournamentData that holds references to the live lists and maps.
     * time is stored as of the call, and tick does not save, so the saved time only moves on at
     * the next join, catch, reward or end.
     */
    public void save() {
        NowTournamentsSimple n = new NowTournamentsSimple();
        n.tournamentName = tournamentName;
        n.time = time;
        n.conditionMap = conditionMap;
        n.emptyConditions = emptyConditions;
        n.joinPlayer = joinPlayer;
        LoadTournamentData.saveNowTournamentData(n);
    }

    /**
     * Only online players can join. Rejoining keeps existing progress, because the condition
     * copies are made once per UUID from emptyConditions through the copy constructor, and the
     * state is saved only when they are made.
     */
    public void join(UUID u) {
        Player player = Bukkit.getPlayer(u);
        if (player == null)
            return;

        if (!joinPlayer.contains(u))
            joinPlayer.add(u);
        if (!conditionMap.containsKey(player.getUniqueId().toString())) {
            List<SimpleCondition> conditions = new ArrayList<>();
            for (SimpleCondition c : emptyConditions) {
                conditions.add(new SimpleCondition(c));
            }
            conditionMap.put(player.getUniqueId().toString(), conditions);
            save();
        }
    }

    /**
     * Hides the player's bar and drops both the bar and the target index, so tick stops refreshing
     * it. The player's progress in conditionMap stays.
     */
    public void endBossBar(UUID uuid) {
        BossBar bossBar = bossBarHashMap.get(uuid.toString());
        if (bossBar != null) {
            bossBar.removeAll();
        }
        bossBarHashMap.remove(uuid.toString());
        targetCondition.remove(uuid.toString());
    }

    /**
     * Sends the tournament title and its description line by line. It then sends a clickable
     * button that runs the join command for this tournament's name, and plays each configured
     * sound at volume and pitch 1.
     */
    public void sendAlert(Player p) {
        p.sendMessage("");
        p.sendMessage(ColorManager.setMultiplyHexColor(tournament.displayName));
        String[] lines = tournament.description.split("\n");
        for (String line : lines) {
            p.sendMessage(ColorManager.setMultiplyHexColor(line));
        }
        TextComponent tc = new TextComponent(tournament.joinToTournamentButton);
        TextComponent hover = new TextComponent(tournament.joinToTournamentButtonHover);
        tc.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new BaseComponent[]{hover}));
        tc.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/" + "lfish tournament join " + tournamentName));
        p.spigot().sendMessage(tc);
        for (Sound s : tournament.sounds)
            p.playSound(p, s, 1, 1);
    }

    /**
     * Builds or refreshes the bar for the player's target condition, so an online player must
     * already have a target index set. If the player is offline, their bar and target are dropped
     * from the maps instead.
     */
    public void updateBossBar(UUID uuid) {
        Player p = Bukkit.getPlayer(uuid);
        if (p != null) {
            int conditionId = targetCondition.get(uuid.toString());
            TournamentsData.Condition condition = tournament.conditions.get(conditionId);
            SimpleCondition condition2 = conditionMap.get(p.getUniqueId().toString()).get(conditionId);
            if (condition == null || condition2 == null)
                return;

            BossBar bossBar = bossBarHashMap.get(uuid.toString());
            String title = "";
            // CATCH conditions show a whole count, and WEIGHT conditions show the value rounded by
            // NumbersManager to 5 places. A type starting with neither leaves the title empty.
            if (condition2.type.startsWith("CATCH")) {
                title += condition2.displayText.replace("%now_catch%", String.valueOf((int) condition2.countCatch));
            }
            if (condition2.type.startsWith("WEIGHT")) {
                title += condition2.displayText.replace("%now_catch%", String.valueOf(NumbersManager.roundDouble(condition2.countCatch, 5)));
            }
            // Progress is the share of the goal done; for example, 7 of 10 fish gives 0.7. With a
            // count of 0 the division gives NaN when nothing is caught and infinity otherwise.
            double progress = condition2.countCatch / condition2.count;
            //0 counts catch
            if (condition2.count == 0 && rankList != null) {
                // Ищем позицию
                int position = 0;
                for (Map.Entry<String, Double> entry : rankList) {
                    position++;
                    if (entry.getKey().equals(uuid.toString())) {
                        progress = (double) (rankList.size() - position + 1) / rankList.size();
                        // Обновляем название бара
                        title = title.replace("%rank_position%", String.valueOf(position));
                        break;
                    }
                }
            }

            // A new bar takes its colour and style from the configured condition through
            // BarColor.valueOf and BarStyle.valueOf, so those strings must match enum constant
            // names exactly.
            if (bossBar == null) {
                bossBar = Bukkit.createBossBar(ColorManager.setMultiplyHexColor(title) + " " + TimeManager.formatTime(time),
                        BarColor.valueOf(condition.color),
                        BarStyle.valueOf(condition.style));
                bossBarHashMap.put(p.getUniqueId().toString(), bossBar);
            }
            // Progress is clamped to the 0..1 range that BossBar.setProgress accepts, and a full
            // bar turns green.
            if (progress > 1)
                progress = 1;
            if (progress < 0 || Double.isNaN(progress)) {
                progress = 0;
            }
            if (progress == 1) {
                bossBar.setColor(BarColor.GREEN);
            } else {
                bossBar.setColor(BarColor.valueOf(condition.color));
            }
            bossBar.setProgress(progress);
            // The title is rebuilt every second with the remaining time formatted by TimeManager,
            // so the bar acts as the countdown.
            bossBar.setTitle(ColorManager.setMultiplyHexColor(title) + " " + TimeManager.formatTime(time));
            bossBar.addPlayer(p);
        } else {
            bossBarHashMap.remove(uuid.toString());
            targetCondition.remove(uuid.toString());
        }
    }

    /**
     * Runs once a second after the ranking is rebuilt. It decrements time, calls stop once time
     * goes below zero, and otherwise refreshes the bar of every player in bossBarHashMap.
     */
    private void tick() {
        if (!enable) {
            for (String uuid : bossBarHashMap.keySet()) {
                bossBarHashMap.get(uuid).removeAll();
                task.cancel();
            }
        }
        time--;
        if (time < 0) {
            stop();
            return;
        }

        // The keys are UUID strings, parsed back into UUIDs for updateBossBar.
        for (String key : bossBarHashMap.keySet()) {
            updateBossBar(UUID.fromString(key));
        }
    }

    /**
     * Ends the tournament. It marks the tournament disabled and cancels the timer, then in a later
     * task announces the results, pays rewards by rank, removes all bars, broadcasts an end
     * message and sounds, unregisters the tournament and saves it.
     */
    public void stop() {
        enable = false;

        task.cancel();
        // The timer is cancelled first so tick cannot call stop again. The end work then runs as
        // a task of its own on the main thread, where this part runs commands and messages
        // players.
        Bukkit.getScheduler().runTask(LiteFish.plugin, new Runnable() {
            @Override
            public void run() {

                // Lines with a %pos placeholder are skipped here. rewardEnd sends those lines,
                // filled in, for the ranked winners.
                if (!tournament.winnersAnnouncement.isEmpty()) {
                    for (String line : tournament.winnersAnnouncement) {
                        //На всякий случай убираем пустышки
                        if (line.contains("%pos"))
                            continue;
                        String message = ColorManager.setMultiplyHexColor(line);
                        for (Player player : Bukkit.getOnlinePlayers()) {
                            player.sendMessage(message);
                        }
                    }
                }
                // rewardEnd runs while rankList still holds the ranking from the last timer run.
                rewardEnd();
                for (String key : bossBarHashMap.keySet()) {
                    bossBarHashMap.get(key).removeAll();
                }
                bossBarHashMap.clear();
                targetCondition.clear();
                // time is set to 0 before the final save, so the saved snapshot records no time
                // left.
                time = 0;
                String endMessage = null;
                if (!tournament.announcementEnd.isEmpty()) {
                    int rv = new Random().nextInt(tournament.announcementEnd.size());
                    endMessage = ColorManager.setMultiplyHexColor(tournament.announcementEnd.get(rv));
                }
                for (Player player : Bukkit.getOnlinePlayers()) {
                    if (endMessage != null)
                        player.sendMessage(endMessage);
                    for (Sound s : tournament.sounds)
                        player.playSound(player, s, 1, 1);
                }
                // After this removal, catchItem no longer passes catches to this tournament.
                tournamentLogicMap.remove(tournamentName);
                save();
            }
        });
    }

    /**
     * Pays positional rewards from the final rankList. Positions count from 1 in rank order, and
     * for each ranked player the first reward whose place range holds the position is applied.
     * Places are written as "3" or "2-5". An upper bound of 0 is replaced by 99999, so "4-0"
     * covers 4th place onward and "0" covers every position.
     */
    private void rewardEnd() {
        TournamentsData.RewardProfile profile = LoadTournamentData.nowTournaments.rewardDataMap.get(tournamentName);
        if (profile == null) {
            LoadTournamentData.nowTournaments.rewardDataMap.put(tournamentName, new RewardProfile());
            profile = LoadTournamentData.nowTournaments.rewardDataMap.get(tournamentName);
        }
        // Ищем позицию

        int position = 0;
        // Players with a score of 0 get nothing, because every reward is skipped for them, but
        // they still take up a position in the count.
        for (Map.Entry<String, Double> entry : rankList) {
            position++;
            for (TournamentsData.Reward reward : tournament.rewards) {
                //Если значение = 0, то пропускаем
                if (entry.getValue() == 0.0) {
                    continue;
                }
                //Разделение позиций для наград!
                String posReward = reward.place;
                int minNum = 0;
                int maxNum = 0;

                if (posReward.contains("-")) {
                    String[] numbers = posReward.split("-");
                    // A place that is not a number or a number range makes parseInt throw
                    // NumberFormatException, which ends the payout for all later entries.
                    minNum = Integer.parseInt(numbers[0]);
                    maxNum = Integer.parseInt(numbers[1]);
                } else {
                    int num = Integer.parseInt(posReward);
                    minNum = num;
                    maxNum = num;
                }
                if (maxNum == 0)
                    maxNum = 99999;

                if (position < minNum || position > maxNum)
                    continue;

                UUID offlineid = UUID.fromString(entry.getKey());
                OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(offlineid);

                //Анонсируем победителей
                if ((offlinePlayer.getName() != null)) {
                    for (String msg : tournament.winnersAnnouncement) {
                        if (msg.contains("%pos_" + position)) {
                            msg = ColorManager.setMultiplyHexColor(msg.replace("%pos_" + position + "%", String.valueOf(position)).replace("%player_name%", offlinePlayer.getName()).replace("%result%", NumbersManager.getDoubleOrInt(entry.getValue())));
                            for (Player player : Bukkit.getOnlinePlayers()) {
                                player.sendMessage(msg);
                            }
                            break;
                        }
                    }
                }

                // Everything below applies only to online players. Offline winners get the
                // announcement but no commands, messages or win credit.
                Player player = Bukkit.getPlayer(UUID.fromString(entry.getKey()));
                if (player == null)
                    continue;

                // First place adds a tournament win to the player's profile. This happens before
                // the rewardList check, so it also counts for players already paid on completion.
                if (position == 1) {
                    DataCatalog.profileMap.get(player.getUniqueId()).winTournament();
                }
                // Players in rewardList were already paid by reward when they completed every
                // condition, so for them the scan stops with no further payout.
                if (profile.rewardList.contains(UUID.fromString(entry.getKey())))
                    break;

                // Each reward command runs with %player_name% replaced by the player's name.
                for (String command : reward.command) {
                    Map<String, String> defaultReplacements = new HashMap<>();
                    defaultReplacements.put("%player_name%", player.getName());
                    ServerUtils.runCommand(command, defaultReplacements, player);
                }

                // The position is recorded in playerData, but the player is not added to
                // rewardList here.
                profile.playerData.put(player.getUniqueId().toString(), Double.valueOf(position));

                if (reward.rewardMessage != null) {
                    player.sendMessage(ColorManager.setMultiplyHexColor(reward.rewardMessage.replace("%position%", String.valueOf(position))));
                }
                if (reward.sounds != null) {
                    for (Sound s : reward.sounds)
                        player.getWorld().playSound(player.getLocation(), s, 1, 1);
                }
                if (reward.particles != null) {
                    for (Particle p : reward.particles)
                        player.getWorld().spawnParticle(p, player.getLocation(), 40, 2, 2, 2);
                }
                break;
            }
        }
    }

    /**
     * Pays a completion reward once all of a player's conditions are done. The place is the number
     * of entries already in playerData plus one; for example, with two finishers recorded, the
     * next finisher gets place 3 and the first reward whose range holds 3.
     */
    private void reward(Player p) {
        if (!conditionMap.containsKey(p.getUniqueId().toString()))
            return;

        List<SimpleCondition> conditions = conditionMap.get(p.getUniqueId().toString());

        //done on all types
        boolean result = true;
        for (SimpleCondition c : conditions) {
            if (c.done)
                continue;
            else
                result = false;
        }
        if (result) {
            TournamentsData.RewardProfile profile = LoadTournamentData.nowTournaments.rewardDataMap.get(tournamentName);
            if (profile == null) {
                LoadTournamentData.nowTournaments.rewardDataMap.put(tournamentName, new RewardProfile());
                profile = LoadTournamentData.nowTournaments.rewardDataMap.get(tournamentName);
            }
            // rewardList makes this a once-per-player payout, and it also makes rewardEnd skip
            // these players at the end.
            if (profile.rewardList.contains(p.getUniqueId()))
                return;

            int posSum = profile.playerData.size() + 1;
            for (TournamentsData.Reward reward : tournament.rewards) {
                //Разделение позиций для наград!
                String posReward = reward.place;
                int minNum = 0;
                int maxNum = 0;

                if (posReward.contains("-")) {
                    String[] numbers = posReward.split("-");
                    minNum = Integer.parseInt(numbers[0]);
                    maxNum = Integer.parseInt(numbers[1]);
                } else {
                    int num = Integer.parseInt(posReward);
                    minNum = num;
                    maxNum = num;
                }
                if (maxNum == 0)
                    maxNum = 99999;

                // If no reward range holds the place, nothing is paid and the player is not added
                // to rewardList, but the state is still saved.
                if (posSum >= minNum && posSum <= maxNum) {
                    for (String command : reward.command) {
                        Map<String, String> defaultReplacements = new HashMap<>();
                        defaultReplacements.put("%player_name%", p.getName());
                        ServerUtils.runCommand(command, defaultReplacements, p);
                    }
                    profile.playerData.put(p.getUniqueId().toString(), Double.valueOf(posSum));

                    profile.rewardList.add(p.getUniqueId());

                    if (reward.rewardMessage != null) {
                        p.sendMessage(ColorManager.setMultiplyHexColor(reward.rewardMessage.replace("%position%", String.valueOf(posSum))));
                    }
                    if (reward.sounds != null) {
                        for (Sound s : reward.sounds)
                            p.getWorld().playSound(p.getLocation(), s, 1, 1);
                    }
                    if (reward.particles != null) {
                        for (Particle pl : reward.particles)
                            p.getWorld().spawnParticle(pl, p.getLocation(), 40, 2, 2, 2);
                    }
                    break;
                }
            }
            save();
        }
    }

    /**
     * Lists the conditions to the player: their own progress if they joined, else the templates.
     * Each line has a clickable button that runs the target command with that condition's index,
     * counting from 0 in list order, which is the index updateBossBar uses.
     */
    public void sendConditions(Player p) {
        p.sendMessage("");
        List<SimpleCondition> conditions = emptyConditions;
        if (conditionMap.containsKey(p.getUniqueId().toString())) {
            conditions = conditionMap.get(p.getUniqueId().toString());
        }
        int i = 0;
        // %time% is replaced after colouring, so the title shows the current remaining time.
        p.sendMessage(ColorManager.setMultiplyHexColor(tournament.displayName).replace("%time%", TimeManager.formatTime(time)));
        String[] lines = tournament.description.split("\n");
        for (String line : lines) {
            p.sendMessage(ColorManager.setMultiplyHexColor(line));
        }
        p.sendMessage(ColorManager.setMultiplyHexColor(tournament.descConditions));
        for (SimpleCondition c : conditions) {
            String text = "  ";
            // WEIGHT values show at full double precision here, unlike the boss bar's rounding,
            // and other types show a whole count.
            if (c.type.contains("WEIGHT")) {
                text += c.displayText.replace("%now_catch%", String.valueOf(c.countCatch));
            } else {
                text += c.displayText.replace("%now_catch%", String.valueOf((int) c.countCatch));
            }
            if (c.count == 0) {
                int position = 0;
                for (Map.Entry<String, Double> entry : rankList) {
                    position++;
                    if (entry.getKey().equals(p.getUniqueId().toString())) {
                        // Обновляем текст условия
                        text = text.replace("%rank_position%", String.valueOf(position));
                        break;
                    }
                }
                // This matters only when the player is not ranked: the "#%rank_position%" placeholder
                // is removed if it is still in the text.
                text = text.replace("#%rank_position%", "");
            }
            TextComponent component = new TextComponent(text);
            String text2 = Utils.lang("chat.setTarget");
            TextComponent t2 = new TextComponent(" §7[" + text2 + "]");
            TextComponent hover = new TextComponent(text2);
            t2.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new BaseComponent[]{hover}));
            t2.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/" + "lfish tournament target " + tournamentName + " " + i));
            component.addExtra(t2);
            p.spigot().sendMessage(component);
            i++;
        }
    }


    /**
     * Applies one caught item to the player's open conditions in this tournament and ignores
     * players who have not joined. The index i follows the list position, so the bar refreshes
     * only when the targeted condition changes. One catch can advance several conditions, and
     * reward is checked each time one completes.
     */
    public void itemCatch(Player p, ItemStack item) {
        if (!conditionMap.containsKey(p.getUniqueId().toString()))
            return;

        List<SimpleCondition> conditions = conditionMap.get(p.getUniqueId().toString());

        boolean anyChange = false;
        int i = 0;
        for (SimpleCondition c : conditions) {
            if (c.done) {
                i++;
                continue;
            }
            if (c.type.equals("CATCH")) {
                if (c.isEmpty() || c.hasItem(item)) {
                    anyChange = true;
                    c.countCatch += item.getAmount();
                    // The CATCH bar is refreshed before the completion check, while the WEIGHT
                    // branch refreshes after it, so the WEIGHT bar shows the capped value.
                    if (targetCondition.containsKey(p.getUniqueId().toString()) && targetCondition.get(p.getUniqueId().toString()) == i) {
                        updateBossBar(p.getUniqueId());
                    }
                    // A CATCH condition completes once countCatch reaches count, a stack of several
                    // fish included. A count of 0 never completes, which keeps it open for ranking.
                    if (c.countCatch >= c.count && c.count > 0) {
                        c.done = true;
                        reward(p);
                    }
                }
            } else if (c.type.equals("WEIGHT")) {
                if (c.isEmpty() || c.hasItem(item)) {
                    anyChange = true;
                    // The weight comes from the item's "weight" NBT string, and only the part
                    // before the first space is parsed; for example, "2.5 kg" adds 2.5 after
                    // rounding to 6 decimals. A first word that is not a number makes parseDouble
                    // throw. An item without the tag still sets anyChange but adds nothing.
                    String weight = NBTUtils.readNbtString(item, "weight");
                    if (weight != null) {
                        weight = weight.split(" ")[0];
                        double weightD = BigDecimal.valueOf(Double.parseDouble(weight)).setScale(6, RoundingMode.HALF_UP).doubleValue();
                        c.countCatch += weightD;
                        if (c.countCatch >= c.count && c.count > 0) {
                            // On completion the total is capped at the goal, so a 3 weight toward
                            // a goal of 2 records 2, and the ranking sum uses this capped value.
                            c.countCatch = c.count;
                            c.done = true;
                            reward(p);
                        }
                        if (targetCondition.containsKey(p.getUniqueId().toString()) && targetCondition.get(p.getUniqueId().toString()) == i) {
                            updateBossBar(p.getUniqueId());
                        }
                    }

                }
            }
            i++;
        }
        if (anyChange)
            save();
    }

    /**
     * Entry point for catches. It passes the item to every running tournament, so one catch counts
     * in each tournament the player has joined.
     */
    public static void catchItem(Player p, ItemStack item) {
        for (String tName : tournamentLogicMap.keySet()) {
            TournamentLogic t = tournamentLogicMap.get(tName);
            t.itemCatch(p, item);
        }
    }
}
