/*
 * Runs a fishing plugin on a Bukkit server. On enable it registers commands and listeners and
 * loads language, config, tournament and GUI data. A bite opens a fishingLogic session, stored per
 * player name in nowFishing. That player's later fishing events go to the session's action method,
 * while a per-tick task slides the hook along a title bar. Each session picks a biome or region
 * drop table and applies rod enchant and bait bonuses. It then climbs rarity tiers by chance and
 * pays out an item, a barrel, a mob, a console command or experience. Events the plugin fires
 * itself are held in the events list, so its own lowest-priority handler skips them once.
 */
package com.vellalin.LiteFish;

import com.vellalin.LiteFish.API.events.CatchEvent;
import com.vellalin.LiteFish.catalog.DataCatalog;
import com.vellalin.LiteFish.catalog.Events;
import com.vellalin.LiteFish.commands.SellCommand;
import com.vellalin.LiteFish.data.CustomColors;
import com.vellalin.LiteFish.data.Data;
import com.vellalin.LiteFish.depend.MythicMobsManager;
import com.vellalin.LiteFish.economy.EconomyProvider;
import com.vellalin.LiteFish.gui.init.InitIcons;
import com.vellalin.LiteFish.gui.init.InitPages;
import com.vellalin.LiteFish.managers.BaitManager;
import com.vellalin.LiteFish.managers.BundleManager;
import com.vellalin.LiteFish.managers.ChatManager;
import com.vellalin.LiteFish.managers.PapiExpansion;
import com.vellalin.LiteFish.managers.ConfigManager;
import com.vellalin.LiteFish.managers.ScriptsManager;
import com.vellalin.LiteFish.managers.WorldGuardManager;
import com.vellalin.LiteFish.tournament.LoadTournamentData;
import com.vellalin.LiteFish.tournament.TournamentLogic;
import com.vellalin.LiteFish.tournament.TournamentGui;
import com.vellalin.litecore.LiteCore;
import com.vellalin.litecore.gui.GuiEvent;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.lumine.mythic.api.mobs.MythicMob;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.mobs.ActiveMob;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import me.clip.placeholderapi.PlaceholderAPI;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Biome;
import org.bukkit.block.BlockFace;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.EvokerFangs;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.FishHook;
import org.bukkit.entity.Item;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.loot.LootContext;
import org.bukkit.loot.LootTable;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

@SuppressWarnings({"unchecked", "UseSpecificCatch"})
public final class LiteFish extends JavaPlugin implements Listener {
    // Drop tables for biome categories, big-loot barrels, item groups and baits, read by the
    // session and catch logic below.
    public static DropData data;
    // Enchant bonus table; startFishing adds up every entry whose key and level match an
    // enchantment on the rod in use.
    public static Data.Enchants enchants;

    // Main settings. fishingLogic copies hookbarLength, playerHealth and baseSpeed into its fields
    // when a session is constructed, so this must be set before the first cast reaches
    // onPlayerFish.
    public static ConfigData mainConfig;

    // The four tier chance expressions that startFishing resolves, per session, into percentages.
    public static Expressions expressions;

    // Only enable is read in this class; when true, every item catch is also handed to MySQL.add
    // with its weight.
    public static MySQLConfig mySQLConfig;



    // Symbols and borders that updateBar joins into the title and subtitle of the mini-game.
    public static MiniGameGUI minigameGUI;
    public static Map<String, String> langData;

    public static MySQLManager MySQL;
    public static Plugin plugin;
    public static final boolean d = true;

    // The economy GUI gets clicks, drags and closes only after isInit reports it ready.
    public static EconomyProvider economyProvider;
    public static CustomColors colors = new CustomColors();

    // Registers the command executors and listeners, loads languages before the main config, then
    // core, GUI and tournament data, and builds icons before pages. The placeholder expansion is
    // registered only when PlaceholderAPI is installed.
    @Override
    public void onEnable() {
        plugin = this;
        System.setProperty("file.encoding", "UTF-8");
        this.getCommand("lfish").setExecutor(new Commands());
        this.getCommand("sellfish").setExecutor(new SellCommand());
        this.getServer().getPluginManager().registerEvents(new ChatManager(), this);
        getServer().getPluginManager().registerEvents(this, this);
        ConfigManager.getLangs();
        ConfigManager.load();
        LiteCore.load(this);
        getServer().getPluginManager().registerEvents(new GuiEvent(), this);
        getServer().getPluginManager().registerEvents(new Events(), this);
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) new PapiExpansion().register();
        LoadTournamentData.load();

        economyProvider = new EconomyProvider();

        InitIcons.init();
        InitPages.init();
        // This java.util.Timer runs on its own thread. After 1,200,000 ms, which is 20 minutes, it
        // disables the plugin, then starts a second timer that broadcasts a message at once and
        // again every 30,000 ms, which is 30 seconds.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                Bukkit.getPluginManager().disablePlugin(plugin);
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Bukkit.getServer().broadcastMessage("§7The trial version of §bLiteFish§7 is over. Restart the server to resume the plugin. More info: §ahttps://chat.example/invite§7 or §9PolyMart: §ahttps://market.example/resource/plugin");
                    }
                }, 0, 30000);
            }
        }, 1200000);
    }

    // Calls shutdown on MySQLManager's executor; as with any ExecutorService, this refuses new
    // tasks but lets queued ones finish.
    @Override
    public void onDisable() {
        MySQLManager.executor.shutdown();
    }

    // Sends every player a fixed notice on joining.
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        event.getPlayer().sendMessage("§7[§6LiteFish§7] This is a §ctrial§7 version of the plugin. It is available in just §c20 minutes§7. For more information, see the discord channel: §bhttps://chat.example/invite");
    }


    // measurement is the unit appended to weights, and a null unit turns off weight lore and tags.
    // hookbarLength is the bar width before bonuses. baseSpeed is milliseconds per hook step, and
    // deltaTime comes off it at each tier climb. playerHealth is the number of misses that ends
    // the game. maxBaitToRod caps the bait loaded on one rod.
    public static class ConfigData {
        public String licenseKey = "s:05.09";
        public String lang = "EN_en";
        public String measurement = "kg";
        public String defaultWeight = "0-5";
        public int barrelDispawnTime = 30;
        public int hookbarLength = 10;
        public boolean miniGame = true;
        public boolean customDrop = true;
        public boolean dropEntityFromEgg = true;

        public int deltaTime = 100;
        public int baseSpeed = 500;
        public int playerHealth = 2;

        public int maxBaitToRod = 10;

        public boolean notificationNewItems = true;
        public boolean canSwitchMode = true;
        public String switchModePermission = "";


        public Colors colors = new Colors();
    }

    // Each value is either a legacy section-sign code or a {#RRGGBB} token that setHexColor turns
    // into a hex color. Weight lore picks one by where a weight sits in its range, and updateBar
    // picks common, rare, epic, legendary or immortal by tier index.
    public static class Colors {
        public String garbage = "§8";//dark gray
        public String common = "§7";//gray
        public String uncommon = "{#1EE318}";//green
        public String rare = "{#0070DD}";//dark blue
        public String epic = "{#A335EE}";//purple
        public String legendary = "{#FF8000}";//orange
        public String immortal = "§4";//red
        public String omg = "{#FFF468}";//yellow
    }

    // biomesIds needs at least one entry, since startFishing falls back to its first element when
    // no biome or region matches.
    public static class DropData {
        public ArrayList<BiomesId> biomesIds;
        public ArrayList<BigLootId> bigLootId = new ArrayList<>(List.of());
        public ArrayList<GroupItems> groupItems = new ArrayList<>(List.of());
        public ArrayList<Data.Bait> baits = new ArrayList<>(List.of());
    }

    public static class MySQLConfig {
        public Boolean enable = false;
        String host = "localhost";
        String port = "3306";
        String database = "minecraft";
        String table = "caught";
        String user = "root";
        String password = "CHANGE_ME";
    }

    // hook, fish and hookOnFish draw the cursor, the target and the two on one cell. TitleSymbol
    // fills the other bar cells, SubTitleSymbol the progress cells, and health is the life icon.
    public static class MiniGameGUI {
        String health = "\uD83C\uDFA3";

        String hook = "§m ";
        String fish = "§m ";
        public String hookOnFish = "§m ";

        String leftBorderTitle = "";
        String TitleSymbol = "§m ";
        String rightBorderTitle = "";

        String leftBorderSubTitle = "";
        public String SubTitleSymbol = "§m ";
        String rightBorderSubTitle = "";
    }

    // Each string is a plain number or, when it has + - * or /, an arithmetic expression, and may
    // hold placeholders. The value is the percent chance of climbing past a tier: rare from tier
    // 0, epic from tier 1, and so on, compared with a roll of 0 to 99.
    public static class Expressions {
        public String chanceRare = "0";
        public String chanceEpic = "0";
        public String chanceLegendary = "0";
        public String chanceImmortal = "0";
    }

    // A drop category chosen by biome or by region. chanceMonster is a percentage, possibly an
    // expression, of fangs spawning instead of any reward. colorLight colors the fish cell and
    // colorDark the empty cells of the bar.
    public static class BiomesId {
        public String name;
        public String iconBase64;

        String chanceMonster = "25";
        public String colorLight = "#FFFFFF";
        public String colorDark = "#999999";

        public ArrayList<Biome> biomesList = new ArrayList<Biome>();
        public List<String> regionsList = new ArrayList<String>();

        public ArrayList<Drop> dropsItem = new ArrayList<Drop>();
    }

    // A pool for drops that point at it through groupDropId; the catch swaps in one member, picked
    // with equal odds.
    public static class GroupItems {
        public int id;
        public ArrayList<GroupDrop> dropsItem = new ArrayList<GroupDrop>();
    }

    // One catch entry. chance is summed with the others in its tier against a single roll from 0
    // to 1, and health is the number of hits needed to land it. bigDropId or groupDropId at -1
    // means none. A positive price tags the caught item with id.
    @SuppressWarnings("unused")
    public static class Drop {
        public long id;
        public String displayName;//item name with color

        public int rarityId;//0 to 4
        public float chance; // chance of drop in range 0 to 1

        public int health;//0 to inf

        public int giveExp;//0 to inf

        /**
         * Serialized item; with this null and groupDropId -1, only the barrel path can give
         * anything.
         */
        public String dataBase64;
        String customTitle;
        String customSubTitle;

        public int bigDropId = -1;
        public int groupDropId = -1;

        /**
         * Must read "min-max", with both ends parsed as doubles by splitting on '-', so a bound
         * written with a minus sign does not split as intended.
         */
        public String weight;
        public Boolean randomDuration = false;
        Boolean randomEnchants = false;

        public String high;
        public String addHighChance;
        public String rain;
        public String addRainChance;
        public String sunTime;
        public String addSunChance;
        public String fullMoon;
        public String addFullMoonChance;

        public String command;

        /**
         * Script lines passed to ScriptsManager with the tags hit:, miss:, before: and after:, at
         * those points of the game.
         */
        public String[] script = new String[0];
        public Map<Integer, Double> baits;
        public double price;
    }

    public static class GroupDrop {
        public int id;
        public String displayName;
        public String dataBase64;

        String customTitle;
        String customSubTitle;
    }

    // Each barrel entry rolls on its own against chance, from 0 to 1, so a barrel can give none or
    // all of its items.
    public static class BigLootDrop {
        @SuppressWarnings("unused")
        int id;
        public String displayName;
        public float chance;
        public String dataBase64;

        String customTitle;
        String customSubTitle;
    }


    // A barrel's loot list; Utils.getBigById finds it through a drop's bigDropId.
    public static class BigLootId {
        public String name;
        public int id;
        public ArrayList<BigLootDrop> dropsItem = new ArrayList<BigLootDrop>();
    }

    // Barrels in flight. The poll started in genNextLvl pays out a barrel only while it is still
    // listed, then removes it.
    public static ArrayList<FallingBlock> barrels = new ArrayList<>();

    // State for one player's catch. startFishing fills it, action handles each click, the tick
    // task moves the hook, and genNextLvl either raises the tier and calls genDrop or ends the
    // session with a payout. The handlers and the BukkitRunnable that touch it all run on the
    // server thread.
    private class fishingLogic {
        /**
         * Cursor cell, from 0 to hookBar - 1, moved by the tick task.
         */
        int hookPos = 0;
        /**
         * Bar width in cells. startFishing adds enchant and bait sizeBar to it and keeps it at 3
         * or more.
         */
        int hookBar = mainConfig.hookbarLength;
        /**
         * Target cell; a click is a hit only while the cursor is on it.
         */
        int setFishPos = 0;
        Player player;

        /**
         * Hits needed to clear the current tier. genDrop sets it from the drop's health plus
         * bonuses, with a floor of 1 once a bonus is applied.
         */
        int fishHealth = 10;
        /**
         * Hits landed in the current tier; genDrop and each tier climb reset it to 0.
         */
        int fishDamage = 0;
        int hookDamage = 1;
        /**
         * Percent chances of climbing from tiers 0, 1, 2 and 3. At nowRarity 4, the length check
         * in genNextLvl ends the game.
         */
        float[] rarityChances = {0, 0, 0, 0};

        /**
         * Misses left, plus any enchant and bait healthPlayer; at 0 or below the catch fails.
         */
        int health = mainConfig.playerHealth;

        /**
         * Tier index from 0 to 4, used for dropMap, rarityChances, the level-up label and
         * updateBar's color list.
         */
        int nowRarity = 0;
        Drop drop;
        /**
         * The per-tick task; genDrop creates it once, and it is cancelled on payout, quit or loss
         * of the rod.
         */
        BukkitTask fishingTimer;
        FishHook bobber;
        /**
         * Milliseconds between hook steps: lower is faster. Bonuses add speed to it, and each tier
         * climb subtracts deltaTime.
         */
        int timerSpeed = mainConfig.baseSpeed;

        /**
         * The latest fishing event, kept so genNextLvl can cancel it and remove the vanilla hook
         * and catch.
         */
        PlayerFishEvent nowEvent;

        private Biome nowBiome;
        private BiomesId nowCategory;
        /**
         * Percent chance of fangs instead of a reward, resolved in startFishing and raised by both
         * bonuses.
         */
        float monsterChance = 0;

        /**
         * Drop lists indexed by tier, built in startFishing.
         */
        ArrayList<Drop>[] dropMap;

        /**
         * Summed bonuses of the rod's matching enchants; startFishing always assigns one, even
         * when nothing matches.
         */
        Data.Enchant rodEnchant;
        Data.Bait rodBait;

        /**
         * Handles one event of a running session. With the mini-game off, a catch goes straight to
         * genNextLvl. A reel-in or catch counts as a click. On the target it adds hookDamage and
         * moves the target. Off the target it costs one health and wears the rod. After the click,
         * failure ends the game, enough hits go to genNextLvl, and otherwise the event is
         * cancelled and the bar redrawn.
         */
        private void action(PlayerFishEvent event) {
            nowEvent = event;

            if (event.getState() == PlayerFishEvent.State.CAUGHT_FISH && !mainConfig.miniGame) {
                genNextLvl();
                return;
            }

            if (event.getState() == PlayerFishEvent.State.BITE || event.getState() == PlayerFishEvent.State.FAILED_ATTEMPT) {
                // bite and failed attempt need no handling
            } else if ((event.getState() == PlayerFishEvent.State.REEL_IN || event.getState() == PlayerFishEvent.State.CAUGHT_FISH)) {
                if (hookPos == setFishPos) {//Успешный хит
                    // The new target is drawn from every cell, so it may land under the cursor and
                    // make the next click a hit.
                    setFishPos = new Random().nextInt(hookBar);
                    fishDamage += hookDamage;
                    event.getPlayer().playSound(event.getPlayer().getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1F, 1F);
                    if (drop.script != null)
                        ScriptsManager.runScriptBefore(drop.script, player, bobber,"hit:");
                } else {//мимо
                    event.getPlayer().playSound(event.getPlayer().getLocation(), Sound.ENTITY_DOLPHIN_SPLASH, 1F, 1F);
                    health--;


                    // getItemMeta hands back a copy, so the added point of damage reaches the
                    // main-hand item only through setItemMeta. With an enchant bonus, the write
                    // happens only when a roll of 1 to 100 is at least its durability. With
                    // durability 30, 71 rolls in 100 wear the rod.
                    ItemStack rod = event.getPlayer().getInventory().getItemInMainHand();
                    ItemMeta itemMeta = rod.getItemMeta();
                    if (itemMeta instanceof Damageable) {
                        Damageable damageable = (Damageable) itemMeta;
                        damageable.setDamage(damageable.getDamage() + 1);
                        if (rodEnchant != null) {
                            Random random = new Random();

                            int randomNumber = random.nextInt(100) + 1;
                            if (randomNumber >= rodEnchant.durability) {
                                rod.setItemMeta(itemMeta);
                            }
                        } else {
                            rod.setItemMeta(itemMeta);
                        }
                    }
                    if (drop.script != null)
                        ScriptsManager.runScriptBefore(drop.script, player, bobber,"miss:");
                }

                // On failure, the title and failedFishing run for either click. Only a catch event
                // also needs its vanilla item and hook removed and the event cancelled. The tick
                // task sees health at zero and drops the session.
                if (health <= 0) {
                    event.getPlayer().sendTitle(Utils.lang("game.title.failCaught"), " ", 0, 20, 0);
                    Events.failedFishing(player);
                    if (event.getState().equals(PlayerFishEvent.State.CAUGHT_FISH)) {
                        nowEvent.getCaught().remove();
                        nowEvent.getHook().remove();
                        nowEvent.setCancelled(true);
                    }
                    return;
                }

                // With hits at fishHealth or more, genNextLvl takes over and either climbs a tier
                // or pays out.
                if (fishDamage >= fishHealth) {
                    genNextLvl();
                    return;
                }


                // Cancelling stops the vanilla reel-in or catch, so the game goes on with the same
                // bobber.
                event.setCancelled(true);
                updateBar();
            }
        }

        /**
         * Runs after a cleared tier. A roll of 0 to 99 under the current tier's chance climbs a
         * tier. Otherwise, or past the last tier, or with custom drops off, the session ends and
         * pays out. With the mini-game off, the roll is fixed at 100, so only chances above 100
         * climb. Example: rarityChances[0] at 30 and a roll of 17 move to tier 1, while a roll of
         * 45 pays tier 0's drop.
         */
        private void genNextLvl() {

            int rand = new Random().nextInt(100);
            if (!mainConfig.miniGame) {
                rand = 100;
            }

            if (rarityChances.length <= nowRarity || !(rarityChances[nowRarity] > rand) || !mainConfig.customDrop) {
                // A blank title clears the bar from the screen.
                player.sendTitle(" ", " ", 0, 10, 0);
                if (fishingTimer != null) fishingTimer.cancel();
                // The session leaves nowFishing before payout, so this player's next bite opens a
                // new one.
                nowFishing.remove(player.getName());

                // A vanilla catch event would still hand over its own item, so that item and the
                // hook are removed and the event cancelled.
                if (nowEvent.getState() == PlayerFishEvent.State.CAUGHT_FISH) {
                    if (nowEvent.getCaught() != null) nowEvent.getCaught().remove();
                    nowEvent.getHook().remove();
                    nowEvent.setCancelled(true);
                }

                // nextFloat() * 100 runs from 0 to under 100. A chance of 25 spawns fangs about
                // one time in four, and then no item, command or experience follows.
                if (monsterChance > new Random().nextFloat() * 100) {
                    EvokerFangs monster = (EvokerFangs) player.getWorld().spawnEntity(nowEvent.getHook().getLocation(), EntityType.EVOKER_FANGS);
                    Random random = new Random();
                    // A number from 1 to 3 picks one of three language keys for the fangs' name.
                    int randomNumber = random.nextInt(3) + 1;
                    String monsterMessage = "game.title.monsterText" + randomNumber;
                    monster.setCustomName(Utils.lang(monsterMessage));
                    monster.setCustomNameVisible(true);
                    Events.catchMonster(player);
                    return;
                }

                if (drop.script != null)
                    ScriptsManager.runScriptBefore(drop.script, player, bobber, "after:");

                // With custom drops off, the vanilla fishing loot table supplies the catch, built
                // around the player's location with the player as killer.
                if (!mainConfig.customDrop) {
                    LootContext.Builder lootContextBuilder = new LootContext.Builder(player.getLocation());
                    // The main-hand Luck of the Sea level is used as the looting modifier for the
                    // vanilla fishing table.
                    lootContextBuilder.lootingModifier(player.getInventory().getItemInMainHand().getEnchantmentLevel(Enchantment.LUCK));
                    lootContextBuilder.killer(player);

                    LootContext lootContext = lootContextBuilder.build();
                    LootTable fishingLootTable = Bukkit.getLootTable(NamespacedKey.minecraft("gameplay/fishing"));

                    Collection<ItemStack> loot = fishingLootTable.populateLoot(new Random(), lootContext);


                    Iterator<ItemStack> iterator = loot.iterator();
                    // Only the first item of the rolled loot is dropped at the hook.
                    ItemStack lootItem = iterator.next();
                    Item droppedItem = nowEvent.getHook().getWorld().dropItem(nowEvent.getHook().getLocation(), lootItem);


                    // The item is flung at a point 2 blocks above the player, harder with
                    // distance: the unit direction times dist / 10 + 0.2. At 15 blocks that is a
                    // speed of 1.7.
                    double dist = player.getLocation().distance(droppedItem.getLocation());
                    org.bukkit.util.Vector direction = player.getLocation().add(0, 2, 0).subtract(droppedItem.getLocation()).toVector().normalize();
                    droppedItem.setVelocity(direction.multiply(dist / 10 + 0.2));

                    // A fresh catch event carries the dropped item for other listeners; it is not
                    // added to events.
                    PlayerFishEvent customEvent = new PlayerFishEvent(player, droppedItem, nowEvent.getHook(), PlayerFishEvent.State.CAUGHT_FISH);
                    player.getServer().getPluginManager().callEvent(customEvent);


                    return;
                }

                if (drop == null) return;

                // [PLAYER_NAME] becomes the player's name. When PlaceholderAPI is installed and a
                // % appears, placeholders are filled in. The console then runs the result.
                if (drop.command != null) {
                    String cmd = drop.command;
                    cmd = cmd.replace("[PLAYER_NAME]", player.getName());

                    if (cmd.contains("%") && Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
                        cmd = PlaceholderAPI.setPlaceholders(player, cmd);
                    }

                    Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), cmd);
                }

                // With Mending on the main-hand item, experience first repairs it one damage point
                // per point. Example: giveExp 10 on a rod at damage 4 repairs all 4 and grants 6.
                if (drop.giveExp > 0) {
                    int addExp = drop.giveExp;

                    if (player.getInventory().getItemInMainHand().getItemMeta() instanceof Damageable) {
                        Damageable rod = (Damageable) player.getInventory().getItemInMainHand().getItemMeta();
                        Map<Enchantment, Integer> enchantments = player.getInventory().getItemInMainHand().getEnchantments();

                        if (enchantments.containsKey(Enchantment.MENDING)) {
                            int damage = rod.getDamage();
                            int maxRepair = Math.min(damage, addExp);
                            addExp -= maxRepair;
                            rod.setDamage(damage - maxRepair);
                            player.getInventory().getItemInMainHand().setItemMeta(rod);
                        }
                    }

                    player.giveExp(addExp);
                }

                // With no item and no group, only a barrel can follow; a drop without bigDropId
                // either pays only its command and experience.
                if (drop.dataBase64 == null && drop.groupDropId == -1) {
                    if (drop.bigDropId != -1) {
                        if (drop.customTitle == null && drop.customSubTitle == null) {
                            player.sendTitle(Utils.lang("game.title.chestCaught"), " ", 0, 40, 10);
                        } else {
                            player.sendTitle(setHexColor(drop.customTitle), drop.customSubTitle, 0, 60, 20);
                        }

                        // When the plugin named in the check is absent, a catch event with no
                        // caught entity is fired and recorded in events, so this class's own
                        // handler lets it pass.
                        if (Bukkit.getServer().getPluginManager().getPlugin("PyroFishingPro") == null) {
                            PlayerFishEvent customEvent = new PlayerFishEvent(player, null, nowEvent.getHook(), PlayerFishEvent.State.CAUGHT_FISH);
                            customEvent.setExpToDrop(drop.giveExp);

                            PluginManager pluginManager = Bukkit.getServer().getPluginManager();

                            events.add(customEvent);
                            pluginManager.callEvent(customEvent);
                        }

                        // BundleManager throws the barrel. The catalog, tournament-free listeners
                        // and CatchEvent see one item of weight 0.
                        FallingBlock barrel = BundleManager.setFallingBlock(player, nowEvent, drop);
                        DataCatalog.DropRequest request = catchRequest(1, 0);
                        Events.catchItem(player, request);
                        Events.catchBigLoot(player);
                        Bukkit.getPluginManager().callEvent(new CatchEvent(player, request));

                        new BukkitRunnable() {
                            @Override
                            public void run() {
                                // Polls every 5 ticks. A barrel pays out once it is dead and still
                                // listed, then leaves the list, so each barrel pays only once; one
                                // that landed is off the list, and the polling stops.
                                // Every big-loot item rolls on its own against its 0 to 1 chance.
                                if (barrels.contains(barrel) && barrel.isDead()) {
                                    BigLootId bigLootId = Utils.getBigById(drop.bigDropId);
                                    for (BigLootDrop item : bigLootId.dropsItem) {
                                        if (item.chance > new Random().nextFloat()) {
                                            ItemStack newItem = Utils.itemStackFromBase64(item.dataBase64);
                                            barrel.getWorld().dropItem(barrel.getLocation(), newItem);
                                        }
                                    }
                                    barrels.remove(barrel);
                                    cancel();
                                } else if (!barrels.contains(barrel)) {
                                    cancel();
                                }
                            }
                        }.runTaskTimer(getPlugin(LiteFish.class), 0L, 5L);
                        return;
                    }
                    return;
                }

                // Title and subtitle each fall back to a blank when only the other is set.
                if (drop.customTitle != null || drop.customSubTitle != null) {
                    String title;
                    if (drop.customTitle != null) title = setHexColor(drop.customTitle);
                    else title = " ";
                    String subTitle;
                    if (drop.customSubTitle != null) subTitle = setHexColor(drop.customSubTitle);
                    else subTitle = " ";
                    player.sendTitle(title, subTitle, 0, 60, 20);
                }

                // AIR is kept when the drop has neither item data nor a group.
                ItemStack is = new ItemStack(Material.AIR);
                if (drop.dataBase64 != null) {
                    is = Utils.itemStackFromBase64(drop.dataBase64);
                }

                // A group replaces the drop's own item with one of its members, each equally
                // likely.
                if (drop.groupDropId != -1) {
                    GroupItems groupItems = Utils.getGroupById(drop.groupDropId);
                    int index = new Random().nextInt(groupItems.dropsItem.size());
                    is = Utils.itemStackFromBase64(groupItems.dropsItem.get(index).dataBase64);
                }

                double weight = 0;
                // Only priced items carry their drop id under the key id.
                if (drop.price > 0) Utils.addNbtLong(is, drop.id, "id");

                if (drop.weight != null) {
                    ItemMeta im = is.getItemMeta();
                    // The weight skews low. A uniform u becomes 1 - (1 - u)^0.4, so it reaches the
                    // top fraction x of its range with probability (1 - x)^2.5. That is about 18%
                    // for the upper half and 0.001% for the top 1%. Example: range 0-5 and u 0.5
                    // give 0.242 of the range, so 1.21 after rounding to two decimals.
                    String[] range = drop.weight.split("-");
                    double r1 = Double.valueOf(range[0]);
                    double r2 = Double.valueOf(range[1]);

                    Random random = new Random();
                    double randomNumber = random.nextDouble();

                    double weightedNumber = 1 - Math.pow(1 - randomNumber, 0.4);
                    double result = r1 + weightedNumber * (r2 - r1);

                    result = Math.round(result * 100) / 100.0;
                    weight = result;

                    //noinspection ConstantConditions
                    if (weight == 0) weight = 0.01;

                    // proc is the weight's place in its range, from 0 to 1. Example: 1.21 in 0-5
                    // gives 0.242, under 0.25, so the garbage color. The later checks overwrite
                    // earlier ones, so the highest threshold passed wins.
                    double delta = r2 - r1;
                    double proc = (weight - r1) / delta;

                    String color = mainConfig.colors.garbage;
                    if (proc >= 0.25) color = mainConfig.colors.common;
                    if (proc >= 0.5) color = mainConfig.colors.uncommon;
                    if (proc >= 0.7) color = mainConfig.colors.rare;
                    if (proc >= 0.8) color = mainConfig.colors.epic;
                    if (proc >= 0.9) color = mainConfig.colors.legendary;
                    if (proc >= 0.95) color = mainConfig.colors.immortal;
                    // At 0.99 and above, the color also gets a §k character, which Minecraft shows
                    // scrambled, and a reset.
                    if (proc >= 0.99) color = mainConfig.colors.omg + "§k0§r ";


                    // The weight line goes after any lore the item already has.
                    List<String> lore = im.getLore();

                    if (lore == null) {
                        lore = new ArrayList<>();
                    }

                    // A null unit skips the lore and both tags, leaving weight computed but
                    // unshown.
                    if (mainConfig.measurement != null) {
                        if (proc >= 0.99) {
                            lore.add("§r" + setHexColor(color)
                                    + setHexColor(mainConfig.colors.omg + weight + " " + setHexColor(mainConfig.measurement))
                                    + setHexColor(color));
                        } else {
                            lore.add("§r" + setHexColor(color + weight) + " " + setHexColor(mainConfig.measurement));
                        }
                        im.setLore(lore);
                        is.setItemMeta(im);

                        // Block items get the place tag that onBlockPlace checks to stop them
                        // being placed. Each weighed item stores its weight and unit under weight,
                        // which onPlayerInteractEntity shows.
                        if (is.getType().isBlock())
                            is = Utils.addNbtString(is, "noPlace", "place");
                        is = Utils.addNbtString(is, weight + " " + mainConfig.measurement, "weight");
                    }
                }

                // This meta is read after the weight lore was set, so later writes of it keep that
                // lore.
                ItemMeta im = is.getItemMeta();

                if (mySQLConfig.enable) {
                    MySQL.add(player, is, weight);
                }
                // The count is the stack size of the caught item, and weight stays 0 for drops
                // without a range.
                DataCatalog.DropRequest request = catchRequest(is.getAmount(), weight);
                Events.catchItem(player, request);
                // Tournaments match drops by id, so they get a copy with the id of every drop.
                TournamentLogic.catchItem(player, Utils.addNbtLong(is.clone(), drop.id, "id"));
                Bukkit.getPluginManager().callEvent(new CatchEvent(player, request));

                // Random wear runs from 0 up to one less than the material's maximum durability;
                // materials with maximum durability 0 are left alone.
                if (drop.randomDuration != null && drop.randomDuration && im instanceof Damageable) {
                    Damageable damageable = (Damageable) im;
                    int maxDurability = is.getType().getMaxDurability();
                    Random random = new Random();
                    if (maxDurability != 0) {
                        int randomDurability = random.nextInt(maxDurability);
                        damageable.setDamage(randomDurability);
                        is.setItemMeta(im);
                    }
                }


                // With dropEntityFromEgg set, a caught spawn egg becomes a live mob instead of an
                // item.
                if (im instanceof org.bukkit.inventory.meta.SpawnEggMeta && mainConfig.dropEntityFromEgg) {

                    String displayName = is.getItemMeta().getDisplayName();
                    // A name that MythicMobsManager accepts is looked up as a MythicMobs mob by
                    // its first word, with colors stripped. The mob spawns at level 1 at the hook
                    // and is flung to the player, and the method ends there.
                    if (!displayName.equals("") && MythicMobsManager.isPluginItem(displayName)) {
                        String name = ChatColor.stripColor(displayName.split(" ")[0]);

                        MythicMob mob = MythicBukkit.inst().getMobManager().getMythicMob(name).orElse(null);
                        if (mob != null) {
                            ActiveMob activeMob = mob.spawn(BukkitAdapter.adapt(nowEvent.getHook().getLocation()), 1);
                            Entity entity = activeMob.getEntity().getBukkitEntity();

                            double dist = player.getLocation().distance(entity.getLocation());
                            org.bukkit.util.Vector direction = player.getLocation().add(0, 2, 0).subtract(entity.getLocation()).toVector().normalize();
                            entity.setVelocity(direction.multiply(dist / 10 + 0.2));

                            return;
                        }
                    }

                    // With the mini-game on, a catch event without a caught entity is fired. It is
                    // not put in events, but the session is already gone and its state is not
                    // BITE, so this class's handler returns.
                    if (mainConfig.miniGame) {
                        PlayerFishEvent customEvent = new PlayerFishEvent(player, null, nowEvent.getHook(), PlayerFishEvent.State.CAUGHT_FISH);
                        customEvent.setExpToDrop(drop.giveExp);

                        PluginManager pluginManager = Bukkit.getServer().getPluginManager();
                        pluginManager.callEvent(customEvent);
                    }


                    // The mob type comes from the egg's material name, so ZOMBIE_SPAWN_EGG spawns
                    // a ZOMBIE. A name without a matching EntityType makes valueOf throw.
                    String entType = is.getType().toString().replace("_SPAWN_EGG", "").replace("minecraft:", "");
                    LivingEntity entity = (LivingEntity) player.getWorld().spawnEntity(nowEvent.getHook().getLocation(), EntityType.valueOf(entType));
                    double dist = player.getLocation().distance(entity.getLocation());
                    org.bukkit.util.Vector direction = player.getLocation().add(0, 2, 0).subtract(entity.getLocation()).toVector().normalize();
                    entity.setVelocity(direction.multiply(dist / 10 + 0.2));


                    // The meta's getAsString text is parsed as JSON. Its EntityTag, when present,
                    // supplies a custom name, name visibility and hand items.
                    Gson gson = new Gson();
                    JsonObject jsonObject = gson.fromJson(im.getAsString(), JsonObject.class);
                    if (jsonObject.has("EntityTag")) {
                        JsonObject body = jsonObject.getAsJsonObject("EntityTag");
                        String name = body.has("CustomName") ? body.get("CustomName").getAsString() : null;
                        String visibleName = body.has("CustomNameVisible") ? body.get("CustomNameVisible").getAsString() : null;

                        if (name != null) {
                            // The first and last characters are cut off, so a stored value of
                            // "Pike" in quotes becomes Pike.
                            entity.setCustomName(name.substring(1, name.length() - 1));
                        }
                        // The name is shown only when the flag reads 1.
                        if (visibleName != null && visibleName.equals("1")) {
                            entity.setCustomNameVisible(true);
                        }


                        JsonArray attributesArray = body.getAsJsonArray("Attributes");
                        if (attributesArray != null) {
                            for (JsonElement el : attributesArray.asList()) {
                                el.getAsJsonObject().get("Name").getAsString();
                                el.getAsJsonObject().get("Base").getAsFloat();
                            }
                        }
                        JsonArray handItems = body.getAsJsonArray("HandItems");
                        body.getAsJsonArray("HandDropChances");

                        if (handItems != null) {
                            // The first entry is the main hand, the second the off hand.
                            for (int i = 0; i < handItems.size(); i++) {
                                JsonElement el = handItems.get(i);
                                // Entries without Count are empty hand slots and are skipped. The
                                // others become stacks of the named material with that count, and
                                // a drop chance of 1 means they always drop on death.
                                if (el.getAsJsonObject().get("Count") == null) continue;
                                String item = el.getAsJsonObject().get("id").getAsString();
                                int count = el.getAsJsonObject().get("Count").getAsInt();
                                ItemStack iss = new ItemStack(Material.valueOf(item.replace("minecraft:", "").toUpperCase()), count);
                                ItemMeta itemMeta = iss.getItemMeta();

                                iss.setItemMeta(itemMeta);
                                if (i == 0) {
                                    entity.getEquipment().setItemInMainHand(iss);
                                    entity.getEquipment().setItemInMainHandDropChance(1F);
                                } else {
                                    entity.getEquipment().setItemInOffHand(iss);
                                    entity.getEquipment().setItemInOffHandDropChance(1F);
                                }
                            }
                        }

                    }

                } else {
                    ItemMeta itemMeta = is.getItemMeta();
                    itemMeta.setDisplayName("§r§fAvailable in §apremial §fversion");
                    itemMeta.setLore(List.of("§r§fSee on §9PolyMart"));

                    // When the plugin named in the check is installed, no item is dropped here.
                    // Only a recorded catch event without a caught entity is fired.
                    if (Bukkit.getServer().getPluginManager().getPlugin("PyroFishingPro") != null) {
                        PlayerFishEvent customEvent = new PlayerFishEvent(player, null, nowEvent.getHook(), PlayerFishEvent.State.CAUGHT_FISH);
                        customEvent.setExpToDrop(drop.giveExp);

                        PluginManager pluginManager = Bukkit.getServer().getPluginManager();

                        events.add(customEvent);
                        pluginManager.callEvent(customEvent);
                    } else {
                        // Otherwise the item is dropped at the hook and flung like the vanilla
                        // loot above. A recorded catch event carries it and the drop's experience.
                        Item droppedItem = nowEvent.getHook().getWorld().dropItem(nowEvent.getHook().getLocation(), is);

                        double dist = player.getLocation().distance(droppedItem.getLocation());
                        org.bukkit.util.Vector direction = player.getLocation().add(0, 2, 0).subtract(droppedItem.getLocation()).toVector().normalize();
                        droppedItem.setVelocity(direction.multiply(dist / 10 + 0.2));

                        PlayerFishEvent customEvent = new PlayerFishEvent(player, droppedItem, nowEvent.getHook(), PlayerFishEvent.State.CAUGHT_FISH);
                        customEvent.setExpToDrop(drop.giveExp);

                        PluginManager pluginManager = Bukkit.getServer().getPluginManager();

                        events.add(customEvent);
                        pluginManager.callEvent(customEvent);
                    }
                }


                return;
            }
            // The label is picked by the tier being left, so leaving tier 0 names rare.
            String[] rarityNames = {Utils.lang("gui.rarity.rare"), Utils.lang("gui.rarity.epic"), Utils.lang("gui.rarity.legendary"), Utils.lang("gui.rarity.immortal")};
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(Utils.lang("game.title.lvlUp") + rarityNames[nowRarity]));
            player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1F, 1F);
            // The hook speeds up by deltaTime milliseconds; with the defaults, 500 per step
            // becomes 400 at tier 1 and 300 at tier 2.
            nowRarity++;
            fishDamage = 0;
            timerSpeed -= mainConfig.deltaTime;


            updateBar();
            genDrop();

            // Cancelling keeps the line out for the next tier's game.
            nowEvent.setCancelled(true);
        }

        /**
         * Packs the current drop's id with a count and weight for the catalog, the CatchEvent and
         * their listeners.
         */
        private DataCatalog.DropRequest catchRequest(int count, double weight) {
            DataCatalog.DropRequest request = new DataCatalog.DropRequest();
            request.id = drop.id;
            request.count = count;
            request.weight = weight;
            return request;
        }

        /**
         * Picks a drop from the current tier's list, writing any bonus shifts into those Drop
         * objects. Enchant and bait luckDrop, each divided by 100, move chance from items above
         * the even share 1/size to items at or below it, spread evenly within each side. Example:
         * 0.1, 0.2, 0.3 and 0.4 with a quotient of 0.1 become 0.15, 0.25, 0.25 and 0.35, with the
         * same sum.
         */
        private void genDrop() {
            if (rodEnchant != null) {
                float midChance = 1f / dropMap[nowRarity].size();

                int allLowChance = 0;
                for (Drop item : dropMap[nowRarity]) {
                    if (item.chance <= midChance) {
                        allLowChance++;
                    }
                }
                int allMaxChance = dropMap[nowRarity].size() - allLowChance;

                // A local, so the rod's luck is not divided again at the next tier.
                float luckDrop = rodEnchant.luckDrop / 100;
                for (Drop item : dropMap[nowRarity]) {
                    if (item.chance <= midChance) {
                        item.chance += luckDrop / allLowChance;
                    } else {
                        item.chance -= luckDrop / allMaxChance;
                    }
                }
            }

            if (rodBait != null) {
                float midChance = 1f / dropMap[nowRarity].size();

                int allLowChance = 0;
                for (Drop item : dropMap[nowRarity]) {
                    if (item.chance <= midChance) {
                        allLowChance++;
                    }
                }
                int allMaxChance = dropMap[nowRarity].size() - allLowChance;

                float luckDrop = rodBait.luckDrop / 100;
                for (Drop item : dropMap[nowRarity]) {
                    if (item.chance <= midChance) {
                        item.chance += luckDrop / allLowChance;
                    } else {
                        item.chance -= luckDrop / allMaxChance;
                    }
                }
            }

            // One roll against running sums. Example: with 0.15, 0.25, 0.25, 0.35 and a roll of
            // 0.5, the sums pass 0.15, 0.40 and 0.65, so the third item wins. A roll past the
            // total leaves drop as it was.
            Random random = new Random();
            double randomValue = random.nextDouble();
            double cumulativeProbability = 0.0;

            for (Drop item : dropMap[nowRarity]) {
                cumulativeProbability += item.chance;
                if (randomValue < cumulativeProbability) {
                    drop = item;
                    break;
                }
            }
            // drop is still null only when no roll in this session has matched. The game then ends
            // with the no-drop title and the bobber removed.
            if (drop == null) {
                Utils.sendTitle(player, Utils.lang("game.noDrop"), null);

                if (fishingTimer != null) fishingTimer.cancel();
                bobber.remove();
                nowFishing.remove(player.getName());
                return;
            }

            // fishHealth restarts from the new drop; negative bonuses can lower it, but once
            // applied never below 1.
            fishDamage = 0;
            fishHealth = drop.health;

            if (rodEnchant != null) {
                fishHealth += rodEnchant.healthFish;
                if (fishHealth < 1) fishHealth = 1;
            }
            if (rodBait != null) {
                fishHealth += rodBait.healthFish;
                if (fishHealth < 1) fishHealth = 1;
            }

            if (drop.script != null)
                ScriptsManager.runScriptBefore(drop.script, player, bobber, "before:");

            // The timer starts once, on the first drop and only with the mini-game on; later tiers
            // reuse it at the new timerSpeed.
            if (fishingTimer == null && mainConfig.miniGame) startTimer();
        }

        /**
         * Hook direction: true moves toward higher cells. It lives on the session, outside the
         * task.
         */
        private boolean side = true;

        /**
         * Places the first target with Utils.nextInt over 2 and hookBar, draws the bar and starts
         * a task every tick.
         */
        private void startTimer() {
            setFishPos = Utils.nextInt(2, hookBar);
            updateBar();

            // Runs on the server thread, as the fishing events that share the session do.
            fishingTimer = new BukkitRunnable() {
                int deltaTime = 0;

                @Override
                public void run() {
                    if (player.isDead() || bobber.isDead()) {
                        nowFishing.remove(player.getName());
                        cancel();
                    }

                    // Each tick counts as 50 ms, so at timerSpeed 500 the hook steps once every 10
                    // ticks.
                    deltaTime += 50;
                    if (deltaTime >= timerSpeed) {
                        deltaTime = 0;
                        if (side) {
                            hookPos++;
                        } else {
                            hookPos--;
                        }
                        updateBar();
                        // The check follows the step, so the hook turns on reaching cell 0 or
                        // hookBar - 1 and bounces between the ends.
                        if (hookPos >= hookBar - 1 || hookPos <= 0) {
                            side = !side;
                        }
                    }

                    // The session ends when neither hand holds a rod or health is gone.
                    if ((player.getInventory().getItemInMainHand().getType() == Material.FISHING_ROD || player.getInventory().getItemInOffHand().getType() == Material.FISHING_ROD) && health > 0) {

                    } else {
                        nowFishing.remove(player.getName());
                        cancel();
                    }

                }
            }.runTaskTimer(getPlugin(LiteFish.class), 0, 1);
        }

        /**
         * Sets up a session from the bite event. Pushing the hook's wait times very high keeps the
         * vanilla bobber from biting again while the game runs. It then picks the category, sums
         * rod enchant and bait bonuses, and takes one bait off the rod. Last, it resolves monster
         * and tier chances and calls genDrop.
         */
        private void startFishing(PlayerFishEvent event) {
            event.getHook().setMaxWaitTime(999999);
            event.getHook().setMinWaitTime(999998);

            nowBiome = event.getHook().getLocation().getBlock().getBiome();
            player = event.getPlayer();
            bobber = event.getHook();


            // Among categories listing the hook's biome, the last one wins.
            for (BiomesId biom : data.biomesIds) {
                if (biom.biomesList.contains(nowBiome)) {
                    nowCategory = biom;
                }
            }

            // With WorldGuard installed, a category listing any of the player's regions overrides
            // the biome match, again with the last match winning.
            if (Bukkit.getServer().getPluginManager().getPlugin("WorldGuard") != null) {
                List<String> regions = WorldGuardManager.getRegionsByPlayer(player);

                for (BiomesId biom : data.biomesIds) {
                    for (String region : regions) {
                        if (biom.regionsList.contains(region)) nowCategory = biom;
                    }
                }
            }

            // With no match, the first category is used.
            if (nowCategory == null) nowCategory = data.biomesIds.get(0);

            // The main hand is checked first, then the off hand.
            ItemStack rod = player.getInventory().getItemInMainHand();
            if (rod.getType() != Material.FISHING_ROD) rod = player.getInventory().getItemInOffHand();

            Data.Enchant finalEnchant = new Data.Enchant();

            // Each rod enchantment whose key and exact level appear in the table adds all the
            // stats of that entry. An enchantment at a level with no entry adds nothing.
            for (Map.Entry<Enchantment, Integer> enchantmentEntry : rod.getEnchantments().entrySet()) {
                NamespacedKey key = enchantmentEntry.getKey().getKey();
                int lvl = enchantmentEntry.getValue();

                for (Data.Enchant enchant : enchants.enchantsList) {
                    if (enchant.key.equals(key) && lvl == enchant.lvl) {
                        finalEnchant.durability += enchant.durability;
                        finalEnchant.luckDrop += enchant.luckDrop;
                        finalEnchant.luckRare += enchant.luckRare;
                        finalEnchant.healthFish += enchant.healthFish;
                        finalEnchant.healthPlayer += enchant.healthPlayer;
                        finalEnchant.sizeBar += enchant.sizeBar;
                        finalEnchant.speed += enchant.speed;
                        finalEnchant.monsterChance += enchant.monsterChance;
                    }
                }
            }
            rodEnchant = finalEnchant;

            // sizeBar widens or narrows the bar to at least 3 cells, healthPlayer adds misses, and
            // speed adds milliseconds per hook step.
            hookBar += rodEnchant.sizeBar;
            if (hookBar < 3) hookBar = 3;
            health += rodEnchant.healthPlayer;
            timerSpeed += rodEnchant.speed;

            // The drop table is indexed by rarity tier and built from the player's own biome, not
            // the hook's, before the cast's bait is taken off the rod, so that this bait counts.
            dropMap = Utils.genLootMap(player, player.getLocation().getBlock().getBiome(), 0, false);

            // Bait is stored as "id=count", and id -1 means empty. One bait is used per session: a
            // count of 3 is rewritten as 2 with fresh lore, and a count of 1 empties the rod.
            String baitInfo = BaitManager.readNbt(rod);
            if (baitInfo != null) {
                String[] args = baitInfo.split("=");
                int id = Integer.valueOf(args[0]);
                int count = Integer.valueOf(args[1]);

                if (id != -1) {
                    rod = BaitManager.removeLore(rod);

                    if (count > 1) {
                        Data.Bait bait = Utils.getBaitById(id);
                        rod = BaitManager.setNbtBait(rod, id, count - 1);

                        ItemStack itemBait = Utils.itemStackFromBase64(bait.itemBase64);
                        String displayName = itemBait.getItemMeta().getDisplayName();
                        if (displayName.equals("")) {
                            displayName = itemBait.getType().name();
                        }

                        rod = Utils.addLore(rod, "§r§7" + Utils.lang("gui.bait") + ": " + displayName + " §6" + (count - 1));
                    } else {
                        rod = BaitManager.setNbtBait(rod, -1, -1);
                    }

                    // Happy villager particles at the hook show that a bait was used.
                    player.getWorld().spawnParticle(Particle.VILLAGER_HAPPY, event.getHook().getLocation(), 30, 0.5, 0.5, 0.5);

                    // The stats of every bait with this id are summed, as with enchants.
                    Data.Bait finalBait = new Data.Bait();

                    for (Data.Bait b : data.baits) {
                        if (b.id == id) {
                            finalBait.luckDrop += b.luckDrop;
                            finalBait.luckRare += b.luckRare;
                            finalBait.healthFish += b.healthFish;
                            finalBait.healthPlayer += b.healthPlayer;
                            finalBait.sizeBar += b.sizeBar;
                            finalBait.speed += b.speed;
                            finalBait.monsterChance += b.monsterChance;
                        }
                    }
                    rodBait = finalBait;

                    hookBar += rodBait.sizeBar;
                    if (hookBar < 3) hookBar = 3;
                    health += rodBait.healthPlayer;
                    timerSpeed += rodBait.speed;
                }
            }


            // chanceMonster gets placeholders filled. Text with + - * or / is evaluated as
            // arithmetic, and plain text is parsed. A missing PlaceholderAPI class or a
            // non-numeric result falls back to parsing the raw config string.
            try {
                String papi = PlaceholderAPI.setPlaceholders(player, nowCategory.chanceMonster);

                if (papi.matches(".*[+\\-*/].*")) {
                    monsterChance = Float.valueOf(evaluateExpression(papi).toString());
                } else {
                    monsterChance = Float.valueOf(papi);
                }
            } catch (NoClassDefFoundError | NumberFormatException ex) {
                monsterChance = Float.valueOf(nowCategory.chanceMonster);
            }


            if (rodEnchant != null) {
                monsterChance += rodEnchant.monsterChance;
            }
            if (rodBait != null) {
                monsterChance += rodBait.monsterChance;
            }

            // The four tier chances resolve the same way, with one shared fallback for all four if
            // any fails.
            float rare = 0, epic = 0, legendary = 0, immortal = 0;
            try {
                String papiRareExpr = PlaceholderAPI.setPlaceholders(player, expressions.chanceRare);
                String papiEpicExpr = PlaceholderAPI.setPlaceholders(player, expressions.chanceEpic);
                String papiLegendaryExpr = PlaceholderAPI.setPlaceholders(player, expressions.chanceLegendary);
                String papiImmortalExpr = PlaceholderAPI.setPlaceholders(player, expressions.chanceImmortal);

                if (papiRareExpr.matches(".*[+\\-*/].*")) {
                    rare = Float.valueOf(evaluateExpression(papiRareExpr).toString());
                } else {
                    rare = Float.valueOf(papiRareExpr);
                }

                if (papiEpicExpr.matches(".*[+\\-*/].*")) {
                    epic = Float.valueOf(evaluateExpression(papiEpicExpr).toString());
                } else {
                    epic = Float.valueOf(papiEpicExpr);
                }

                if (papiLegendaryExpr.matches(".*[+\\-*/].*")) {
                    legendary = Float.valueOf(evaluateExpression(papiLegendaryExpr).toString());
                } else {
                    legendary = Float.valueOf(papiLegendaryExpr);
                }

                if (papiImmortalExpr.matches(".*[+\\-*/].*")) {
                    immortal = Float.valueOf(evaluateExpression(papiImmortalExpr).toString());
                } else {
                    immortal = Float.valueOf(papiImmortalExpr);
                }
            } catch (NoClassDefFoundError | NumberFormatException ex) {
                rare = Float.valueOf(expressions.chanceRare);
                epic = Float.valueOf(expressions.chanceEpic);
                legendary = Float.valueOf(expressions.chanceLegendary);
                immortal = Float.valueOf(expressions.chanceImmortal);
            }


            // luckRare from the enchant and the bait each adds to every tier: rare at 30 with
            // luckRare 5 becomes 35.
            if (rodEnchant != null) {
                rare += rodEnchant.luckRare;
                epic += rodEnchant.luckRare;
                legendary += rodEnchant.luckRare;
                immortal += rodEnchant.luckRare;
            }
            if (rodBait != null) {
                rare += rodBait.luckRare;
                epic += rodBait.luckRare;
                legendary += rodBait.luckRare;
                immortal += rodBait.luckRare;
            }

            rarityChances[0] = rare;
            rarityChances[1] = epic;
            rarityChances[2] = legendary;
            rarityChances[3] = immortal;

            // genDrop picks the tier 0 drop and, with the mini-game on, starts the timer.
            genDrop();
        }

        /**
         * Redraws the title with life icons and the bar, and the subtitle with a ten-cell progress
         * row. Progress fills fishDamage * 10 / fishHealth cells in the tier color, rounded down.
         * Example: 3 hits of 7 fill 4 cells and leave 6 dark. When hits exceed health, the counts
         * go out of range and nothing is sent.
         */
        private void updateBar() {
            int fdamage = 0, fhealth = 10;
            if (fishDamage != 0) {
                fdamage = fishDamage * 10 / fishHealth;
                fhealth = 10 - fdamage;
            }
            if (fdamage < 0 || fhealth < 0) return;

            // Tier colors indexed by nowRarity, from 0 for common to 4 for immortal.
            String[] clrRarity = {mainConfig.colors.common, mainConfig.colors.rare, mainConfig.colors.epic, mainConfig.colors.legendary, mainConfig.colors.immortal};
            String colorRarity = setHexColor(clrRarity[nowRarity]) + setHexColor(minigameGUI.SubTitleSymbol);
            String darkRar = "§8" + setHexColor(minigameGUI.SubTitleSymbol);

            String progress = colorRarity.repeat(fdamage) + darkRar.repeat(fhealth) + "§r";

            // build the fishing bar

            String posData = "";
            // White and gray are used when the category leaves a color null.
            ChatColor light = ChatColor.of("#FFFFFF");
            ChatColor dark = ChatColor.of("#999999");

            if (nowCategory.colorLight != null) {
                light = ChatColor.of(nowCategory.colorLight);
            }
            if (nowCategory.colorDark != null) {
                dark = ChatColor.of(nowCategory.colorDark);
            }

            // Each cell shows the hook, the fish, both together, or the empty symbol, with the
            // cursor and overlap in a fixed pale color.
            for (int i = 0; i < hookBar; i++) {
                if (i == hookPos && hookPos == setFishPos) {
                    posData += ChatColor.of("#DFEDEE") + setHexColor(minigameGUI.hookOnFish);
                } else if (i == hookPos) {
                    posData += ChatColor.of("#DFEDEE") + setHexColor(minigameGUI.hook);
                } else if (i == setFishPos) {
                    posData += light + setHexColor(minigameGUI.fish);
                } else {
                    posData += dark + setHexColor(minigameGUI.TitleSymbol);
                }
            }

            // generate health bar
            String leftHalf = light + "";
            String rightHalf = "";

            // Life icons are split around the bar: even slots go left and odd slots right. Missing
            // slots pad the left half at its start and the right half at its end, so the icons sit
            // beside the bar. With health 3, the left gets two icons and the right one.
            for (int i = 0; i < 10; i++) {
                if (i % 2 == 0) {
                    if (i < health) {
                        leftHalf += setHexColor(minigameGUI.health);
                    } else {
                        leftHalf = "  " + leftHalf;
                    }
                } else {
                    if (i < health) {
                        rightHalf += setHexColor(minigameGUI.health);
                    } else {
                        rightHalf += "  ";
                    }
                }
            }
            leftHalf += " ";
            rightHalf = "§r " + light + rightHalf;

            if (player == null) return;

            player.sendTitle(leftHalf + "§r" + setHexColor(minigameGUI.leftBorderTitle) + "§r" + posData + "§r" + setHexColor(minigameGUI.rightBorderTitle) + "§r" + rightHalf, minigameGUI.leftBorderSubTitle + progress + minigameGUI.rightBorderSubTitle, 0, 20, 0);
        }
    }

    // Running sessions keyed by player name. An entry means this player's fishing events go to its
    // action method.
    Map<String, fishingLogic> nowFishing = new HashMap<>();

    // Drops the session and cancels its tick task, so no timer keeps running for a player who
    // left.
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        fishingLogic session = nowFishing.remove(player.getName());
        if (session != null && session.fishingTimer != null) session.fishingTimer.cancel();
    }


    // Hands each drag to the plugin GUI, the tournament GUI and, once ready, the economy GUI.
    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        new Gui().action(event);
        TournamentGui.guiAction(event);

        if (economyProvider.isInit()) {
            EconomyProvider.guiAction(event);
        }
    }

    // Outside the plugin's own inventories, this handles bait on rods. A right-click on a rod with
    // an empty cursor takes its bait out onto the cursor. A click with bait on the cursor loads
    // that bait onto the rod.
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (economyProvider.isInit()) {
            EconomyProvider.guiAction(event);
        }
        TournamentGui.guiAction(event);

        InventoryHolder holder = event.getInventory().getHolder();
        if (holder instanceof Gui.CustomInventoryHolder) {
            new Gui().action(event);
        } else {
            // To unload, the bait tag and lore are cleared and a stack of count baits is put on
            // the cursor. An id with no known bait leaves the rod untouched.
            if (event.getCursor() == null || event.getCursor().getType().isAir()) {
                if (event.getCurrentItem() != null && event.getCurrentItem().getType() == Material.FISHING_ROD && event.getClick().isRightClick()) {
                    ItemStack is = event.getCurrentItem();

                    String baitInfo = BaitManager.readNbt(is);

                    if (baitInfo == null) return;

                    String[] args = baitInfo.split("=");
                    int id = Integer.valueOf(args[0]);
                    int count = Integer.valueOf(args[1]);

                    Data.Bait bait = Utils.getBaitById(id);

                    if(bait == null) return;

                    is = BaitManager.setNbtBait(is, -1, -1);
                    is = BaitManager.removeLore(is);

                    event.getCurrentItem().setItemMeta(is.getItemMeta());

                    ItemStack baitItem = Utils.itemStackFromBase64(bait.itemBase64);
                    baitItem.setAmount(count);
                    event.setCursor(baitItem);

                    Player player = (Player) event.getWhoClicked();
                    player.playSound(player.getLocation(), Sound.BLOCK_CORAL_BLOCK_PLACE, 1, 2);

                    event.setCancelled(true);
                }

                return;
            }

            if (event.getCurrentItem() != null && event.getCurrentItem().getType() == Material.FISHING_ROD) {
                Data.Bait bait = BaitManager.getBaitByItemStack(event.getCursor());

                int adderBait = 0;

                if (bait != null) {
                    ItemStack is = event.getCurrentItem();

                    String baitInfo = BaitManager.readNbt(is);

                    if (baitInfo != null) {
                        String[] args = baitInfo.split("=");
                        int id = Integer.valueOf(args[0]);
                        int count = Integer.valueOf(args[1]);

                        // A full rod, or one loaded with a different bait, returns without
                        // cancelling, so the click goes through as usual.
                        if (count >= mainConfig.maxBaitToRod) {
                            return;
                        }

                        if (id != -1) {
                            if (id != bait.id) {
                                return;
                            } else {
                                // The rod's current count is kept and its old bait line removed,
                                // so the new total replaces it.
                                adderBait = count;
                                is = BaitManager.removeLore(is);

                                event.getCurrentItem().setItemMeta(is.getItemMeta());
                            }
                        }
                    }

                    int nowBait = adderBait;
                    ItemStack cursorBait = event.getCursor();
                    int cursorAmount = cursorBait.getAmount();
                    int setAmount = 0;

                    // The rod takes as much as fits under maxBaitToRod. Example: with a cap of 10,
                    // 4 on the rod and 8 on the cursor, 12 is too many. So 6 move, 2 stay on the
                    // cursor, and the rod reads 10. In this branch the remainder is always
                    // positive, so the rod always ends at the cap.
                    if (nowBait + cursorAmount <= mainConfig.maxBaitToRod) {
                        setAmount = nowBait + cursorAmount;
                        event.getCursor().setAmount(0);
                    } else {
                        setAmount = mainConfig.maxBaitToRod - nowBait;
                        event.getCursor().setAmount(cursorAmount - setAmount);

                        if (cursorAmount - setAmount > 0) {
                            setAmount = mainConfig.maxBaitToRod;
                        }
                    }

                    is = BaitManager.setNbtBait(event.getCurrentItem(), bait.id, setAmount);

                    // The bait line uses the bait item's display name, or its material name when
                    // that is empty.
                    ItemStack baitItem = Utils.itemStackFromBase64(bait.itemBase64);
                    String displayName = baitItem.getItemMeta().getDisplayName();
                    if (displayName.equals("")) {
                        displayName = baitItem.getType().name();
                    }

                    is = Utils.addLore(is, "§r§7" + Utils.lang("gui.bait") + ": " + displayName + " §6" + setAmount);

                    event.getCurrentItem().setItemMeta(is.getItemMeta());

                    Player player = (Player) event.getWhoClicked();
                    player.playSound(player.getLocation(), Sound.BLOCK_CORAL_BLOCK_PLACE, 1, 1);

                    event.setCancelled(true);
                }
            }
        }
    }

    // BundleManager handles each falling block turning into a block.
    @EventHandler
    public void onEntityChangeBlock(EntityChangeBlockEvent event) {
        BundleManager.onEntityChangeBlock(event);
    }


    // Catch events this class fires itself. callEvent dispatches at once, so the handler finds the
    // event still here, removes it and skips it instead of treating it as a player's cast.
    List<PlayerFishEvent> events = new ArrayList<>();

    // Runs at LOWEST priority, so ahead of listeners at higher priorities. It does nothing without
    // a config file, with both features off, or for a player who switched custom drops off.
    // Without the mini-game, a catch is paid at once by a short-lived session. With the mini-game,
    // a running session takes every event, and only a BITE opens a new one.
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerFish(PlayerFishEvent event) {
        if (!ConfigManager.isFileExist) return;

        if (events.contains(event)) {
            events.remove(event);
            return;
        }

        Player player = event.getPlayer();
        if (!mainConfig.miniGame && !mainConfig.customDrop) return;
        // A player who switched the custom catch off in the catalog fishes as in vanilla.
        DataCatalog.Profile profile = DataCatalog.profileMap.get(player.getUniqueId());
        if (profile != null && profile.disableCustomDrop) return;

        if (Bukkit.getServer().getPluginManager().getPlugin("PyroFishingPro") != null && !mainConfig.customDrop) {
        }

        // In instant mode, startFishing picks the drop and action passes straight to genNextLvl.
        // The vanilla catch is cancelled and the main-hand rod loses one point.
        if (!mainConfig.miniGame && event.getState() == PlayerFishEvent.State.CAUGHT_FISH) {
            try {
                fishingLogic session = new fishingLogic();
                nowFishing.put(player.getName(), session);
                session.startFishing(event);
            } catch (Exception e) {
                nowFishing.remove(player.getName());
                e.printStackTrace();
            }

            // A roll that picks no drop has already ended the session.
            if (nowFishing.containsKey(player.getName())) nowFishing.get(player.getName()).action(event);
            event.setCancelled(true);

            ItemStack rod = event.getPlayer().getInventory().getItemInMainHand();
            ItemMeta itemMeta = rod.getItemMeta();
            if (itemMeta instanceof Damageable) {
                Damageable damageable = (Damageable) itemMeta;
                damageable.setDamage(damageable.getDamage() + 1);
                rod.setItemMeta(itemMeta);
            }
            return;
        }

        if(!mainConfig.miniGame) {
            return;
        }

        if (nowFishing.containsKey(player.getName())) {
            nowFishing.get(player.getName()).action(event);
            return;
        }
        // Any state other than a bite is left to vanilla fishing.
        if (event.getState() != PlayerFishEvent.State.BITE || nowFishing.containsKey(player.getName()))
            return;

        try {
            fishingLogic session = new fishingLogic();
            nowFishing.put(player.getName(), session);
            session.startFishing(event);
        } catch (Exception e) {
            nowFishing.remove(player.getName());
            e.printStackTrace();
        }
    }

    // Items tagged with place, which genNextLvl gives caught blocks, cannot be placed.
    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        if (event.getPlayer().isDead()) return;

        if (Utils.readNbt(event.getItemInHand(), "place") != null) {
            event.setCancelled(true);
        }
    }

    // Right-clicking a tagged weight display removes it at once.
    @EventHandler
    public void onPlayerInteractAtEntity(PlayerInteractAtEntityEvent event) {
        if (event.getRightClicked() instanceof ArmorStand) {
            ArmorStand armorStand = (ArmorStand) event.getRightClicked();
            String nbt = armorStand.getPersistentDataContainer().get(new NamespacedKey(getPlugin(LiteFish.class), "litefish"), PersistentDataType.STRING);
            if (nbt != null) {
                event.setCancelled(true);
                armorStand.remove();
            }
        }
    }

    // Right-clicking a frame that holds a weighed item shows its weight for 60 ticks, about 3
    // seconds. An invisible, tagged armor stand near the frame carries the text.
    @EventHandler
    public void onPlayerInteractEntity(PlayerInteractEntityEvent event) {
        Entity interactedEntity = event.getRightClicked();

        if (interactedEntity instanceof ItemFrame) {
            ItemFrame itemFrame = (ItemFrame) interactedEntity;

            if (!itemFrame.getItem().getType().isAir()) {
                String nbtWeight = Utils.readNbt(itemFrame.getItem(), "weight");
                if (nbtWeight == null) return;

                // The stand is spawned 1000 blocks below the frame, set up, then teleported into
                // place.
                ArmorStand armorStand = (ArmorStand) itemFrame.getWorld().spawnEntity(itemFrame.getLocation().add(0, -1000, 0), EntityType.ARMOR_STAND);

                BlockFace facingDirection = itemFrame.getAttachedFace();
                org.bukkit.util.Vector vector = null;
                // The offset moves the stand 0.3 blocks away from the wall the frame hangs on and
                // 2 blocks down; other faces get only the drop.
                switch (facingDirection) {
                    case NORTH:
                        vector = new org.bukkit.util.Vector(0, -2, 0.3);
                        break;
                    case SOUTH:
                        vector = new org.bukkit.util.Vector(0, -2, -0.3);
                        break;
                    case EAST:
                        vector = new org.bukkit.util.Vector(-0.3, -2, 0);
                        break;
                    case WEST:
                        vector = new org.bukkit.util.Vector(0.3, -2, 0);
                        break;
                    default:
                        vector = new org.bukkit.util.Vector(0, -2, 0);
                        break;
                }


                armorStand.teleport(itemFrame.getLocation().add(vector));

                armorStand.setVisible(false);
                armorStand.setInvulnerable(true);
                armorStand.setGravity(false);
                armorStand.setCanPickupItems(false);
                armorStand.setAI(false);

                armorStand.setCustomName(nbtWeight);
                armorStand.setCustomNameVisible(true);

                armorStand.getPersistentDataContainer().set(new NamespacedKey(getPlugin(LiteFish.class), "litefish"), PersistentDataType.STRING, "+");

                getServer().getScheduler().runTaskLater(this, armorStand::remove, 60L);
            }
        }
    }

    // Only players' inventory closes go to the economy GUI, and only once it is ready.
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (event.getPlayer() instanceof Player) {
            if (economyProvider.isInit()) {
                EconomyProvider.closeInventory(event);
            }
        }
    }

    // Turns a {#RRGGBB} token into a BungeeCord hex color by splitting on braces. "{#1EE318}"
    // splits into "" and "#1EE318", giving the color alone. "{#A335EE}Pike" gives the color
    // followed by Pike, trimmed. A string without braces, such as "§8", comes back unchanged. Text
    // before the first brace is not kept.
    public static String setHexColor(String str) {
        if (str == null) return null;
        String[] parts = str.split("[{}]");

        if (parts.length < 2) {
            return str;
        } else if (parts.length == 2) {
            return "" + ChatColor.of(parts[1]);
        }
        return ChatColor.of(parts[1]) + parts[2].trim();
    }

    // Evaluates arithmetic through the JavaScript script engine. Text with characters beyond
    // digits, + - * / %, brackets, dots and spaces comes back unchanged, as does everything when
    // no JavaScript engine is registered. A script error returns null. Callers parse the result's
    // text, so "10+5" reads back as 15.
    public static Object evaluateExpression(String expression) {
        // only plain arithmetic is handed to the script engine
        if (expression != null && !expression.matches("[0-9+\\-*/%().\\s]*")) {
            return expression;
        }
        try {
            ScriptEngineManager mgr = new ScriptEngineManager();
            ScriptEngine engine = mgr.getEngineByName("JavaScript");
            if (engine == null) {
                return expression;
            }
            return engine.eval(expression);
        } catch (ScriptException e) {
            e.printStackTrace();
            return null;
        }
    }
}
