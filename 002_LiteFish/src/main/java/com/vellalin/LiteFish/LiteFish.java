/*
 * Turns vanilla fishing into a timed title-bar minigame with custom weighted drops, and adds a few
 * item and entity handlers around it. onEnable registers the command and listeners, loads
 * configuration into static fields and starts the trial timer. onPlayerFish creates one
 * fishingLogic session per player name in nowFishing: startFishing works out rarity chances, the
 * drop category and per-rarity drop tables, action scores each reel-in as a hit or a miss, and
 * genNextLvl either raises the rarity or pays out. Events the plugin fires itself are stored in
 * events so that onPlayerFish skips them when they come back.
 */
package com.vellalin.LiteFish;

import com.vellalin.LiteFish.data.Data;
import com.vellalin.LiteFish.depend.MythicMobsManager;
import com.vellalin.LiteFish.gui.init.InitIcons;
import com.vellalin.LiteFish.gui.init.InitPages;
import com.vellalin.LiteFish.managers.BundleManager;
import com.vellalin.LiteFish.managers.ChatManager;
import com.vellalin.LiteFish.managers.ConfigManager;
import com.vellalin.LiteFish.managers.WorldGuardManager;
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
import org.bukkit.Sound;
import org.bukkit.block.Biome;
import org.bukkit.block.BlockFace;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.EvokerFangs;
import org.bukkit.entity.FallingBlock;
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
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SpawnEggMeta;
import org.bukkit.loot.LootContext;
import org.bukkit.loot.LootTable;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * Serves both as the plugin entry point and as a listener it registers on itself. Configuration
 * lives in static fields that this class reads but does not assign, apart from plugin, so they
 * must be filled before any fishing event runs, because fishingLogic reads mainConfig in its field
 * initializers.
 */
public final class LiteFish extends JavaPlugin implements Listener {

    /**
     * Main data:
     *
     * data - loaded JSON drop data
     * enchants - all enchant data
     * mainConfig - plugin main config
     * expressions - data for playholderAPI expressions (JavaScript)
     * mySQLConfig - mySQL plugin data
     * MySQL - mySQL connection if enabled
     *
     */
    public static DropData data;
    /**
     * Scanned in startFishing: each entry whose key and exact level match an enchantment on the
     * rod adds its effects to the session.
     */
    public static Data.Enchants enchants;
    /**
     * Read when each fishingLogic is constructed, so changes affect only sessions that start
     * afterwards.
     */
    public static ConfigData mainConfig;
    /**
     * Rarity climb chances as strings, which may hold placeholders and arithmetic; they are
     * evaluated again for every session.
     */
    public static Expressions expressions;
    /**
     * Only enable is read here; when true, each custom drop is recorded through MySQL.add together
     * with its weight.
     */
    public static MySQLConfig mySQLConfig;
    /**
     * Supplies every symbol that updateBar puts into the title and subtitle.
     */
    public static MiniGameGUI minigameGUI;
    public static Map<String, String> langData;
    public static MySQLManager MySQL;
    public static List<String> regionList;
    /**
     * Assigned first in onEnable so that the timer callback can disable this instance.
     */
    public static Plugin plugin;

    /**
     * Plugins enabeling function
     */
    @Override
    public void onEnable() {
        // Must be assigned before the timer below is scheduled, because its callback passes this
        // field to disablePlugin.
        plugin = this;
        System.setProperty("file.encoding", "UTF-8");
        // The command has to be declared in the plugin descriptor, or getCommand returns null and
        // enabling fails here.
        this.getCommand("lfish").setExecutor(new Commands());
        getServer().getPluginManager().registerEvents(new ChatManager(), this);
        getServer().getPluginManager().registerEvents(this, this);
        // Configuration is loaded before the icon and page setup and before any event can reach
        // onPlayerFish, which also checks ConfigManager.isFileExist.
        ConfigManager.getLangs();
        ConfigManager.load();
        InitIcons.init();
        InitPages.init();

        // After 20*60*1000 ms (20 minutes) a java.util.Timer thread disables the plugin and then
        // starts a second timer that broadcasts a trial-ended message every 30000 ms (30 s),
        // beginning at once. Both run on Timer threads rather than the Bukkit scheduler, so
        // disabling the plugin does not stop the broadcasts.
        java.util.Timer timer = new java.util.Timer();
        timer.schedule(new java.util.TimerTask() {
            @Override
            public void run() {
                Bukkit.getPluginManager().disablePlugin(plugin);
                java.util.Timer timer = new java.util.Timer();
                timer.schedule(new java.util.TimerTask() {
                    @Override
                    public void run() {
                        Bukkit.getServer().broadcastMessage("§7The trial version of §bLiteFish§7 is over. Restart the server to resume the plugin. More info: §ahttps://chat.example/invite§7 or §9PolyMart: §ahttps://store.example/resource");
                    }
                }, 0, 30000);

            }
        }, 20*60*1000);

    }
    /**
     * Nothing is cleaned up here: nowFishing is not cleared, and session timers are BukkitTasks,
     * which the scheduler stops for a disabled plugin.
     */
    @Override
    public void onDisable() {
    }


    //<------------------------------------------Classes for data saving in config---------------------------------->
    public static class ConfigData {
        public String licenseKey = "modrinth";
        public String lang = "EN_en";
        /**
         * Unit appended to the weight lore and the weight tag; when null, genNextLvl writes
         * neither.
         */
        public String measurement = "kg";
        /**
         * Uses the same "min-max" form that genNextLvl splits on '-'.
         */
        public String defaultWeight = "0-5";
        public int barrelDispawnTime = 30;
        /**
         * Starting number of slots in the hook bar, later widened by the rod's sizeBar enchant
         * total.
         */
        public int hookbarLength = 10;
        /**
         * When false, a caught fish resolves at once through genNextLvl without the bar.
         */
        public boolean miniGame = true;
        /**
         * When false, drops come from the vanilla fishing loot table and rarity never rises.
         */
        public boolean customDrop = true;
        public boolean dropEntityFromEgg = true;
        /**
         * Milliseconds taken off the hook step delay at each rarity level-up.
         */
        public int deltaTime = 100;
        /**
         * Milliseconds between hook steps; the session timer ticks every 50 ms, so 500 moves the
         * hook every 10 ticks.
         */
        public int baseSpeed = 500;
        /**
         * Misses allowed before the catch fails; updateBar draws up to ten of these as icons.
         */
        public int playerHealth = 2;
    }
    /**
     * Drop tables. Index 0 of biomesIds is the fallback category when neither a biome nor a region
     * matches.
     */
    public static class DropData {
        /**
         * No initializer, so it stays null unless loaded; startFishing iterates it without a
         * check.
         */
        public ArrayList<BiomesId> biomesIds;
        public ArrayList<BigLootId> bigLootId = new ArrayList<>(List.of());
        public ArrayList<GroupItems> groupItems = new ArrayList<>(List.of());
    }
    /**
     * Connection settings. In this class only enable is read.
     */
    public static class MySQLConfig {
        public Boolean enable = false;
        String host = "localhost";
        String port = "3306";
        String database = "minecraft";
        String table = "caught";
        String user = "root";
        String password = "CHANGE_ME";
    }
    /**
     * Title-bar symbols, which setHexColor may prefix with a "{#RRGGBB}" colour.
     */
    public static class MiniGameGUI {
        String health = "🎣";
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
    /**
     * Percent chances of climbing from rare to epic, and so on. Each may contain PlaceholderAPI
     * placeholders and + - * / arithmetic.
     */
    public static class Expressions {
        String chanceRare = "50";
        String chanceEpic = "25";
        String chanceLegendary = "25";
        String chanceImmortal = "25";
    }
    /**
     * Drop category, chosen by the hook's biome or by a WorldGuard region of the player.
     */
    public static class BiomesId {
        public String name;
        /**
         * Percent chance, as an expression string, that a finished catch spawns evoker fangs
         * instead of loot.
         */
        String chanceMonster = "25";
        /**
         * Hex colours used by updateBar for the fish slot and the health icons (light) and for
         * empty slots (dark).
         */
        public String colorLight = "#FFFFFF";
        public String colorDark = "#999999";
        ArrayList<Biome> biomesList = new ArrayList<>();
        /**
         * A region match in startFishing overrides a biome match.
         */
        public List<String> regionsList = new ArrayList<>();
        /**
         * Split by rarityId into five per-session lists in startFishing.
         */
        public ArrayList<Drop> dropsItem = new ArrayList<>();

    }
    /**
     * Pool from which genNextLvl picks one item uniformly when a Drop's groupDropId points here.
     */
    public static class GroupItems {
        public int id;
        public ArrayList<GroupDrop> dropsItem = new ArrayList<>();
    }
    /**
     * One possible catch. chance is a fraction of 1 within its rarity list and is rolled
     * cumulatively in genDrop.
     */
    public static class Drop {
        public int id;
        public String displayName;
        /**
         * Index 0..4 into the per-session dropDataList; any other value throws when the tables are
         * built.
         */
        public int rarityId;
        public float chance;
        /**
         * Hits needed to land the catch; genDrop raises it by the rod's healthFish and keeps it at
         * least 1.
         */
        public int health;
        public int giveExp;
        /**
         * Serialized item; when null and groupDropId is -1, the drop gives a loot barrel if
         * bigDropId is set and otherwise only its command and experience.
         */
        public String dataBase64;
        String customTitle;
        String customSubTitle;
        public int bigDropId = -1;
        public int groupDropId = -1;
        /**
         * "min-max" range, for example "2-10"; genNextLvl rolls a value skewed toward min.
         */
        public String weight;
        Boolean randomDuration = false;
        Boolean randomEnchants = false;
        /**
         * "min;max" inclusive Y range of the hook block; inside it addHighChance percent is added.
         */
        public String high;
        public String addHighChance;
        /**
         * "1" during a storm, "2" during thunder, "3" during either; addRainChance is the percent
         * added.
         */
        public String rain;
        public String addRainChance;
        /**
         * "1" for day (time 0..11999) and "2" for night; addSunChance is the percent added.
         */
        public String sunTime;
        public String addSunChance;
        /**
         * "1" adds addFullMoonChance percent when the moon phase is 0.
         */
        public String fullMoon;
        public String addFullMoonChance;
        /**
         * Run by the console with [PLAYER_NAME] replaced, and with placeholders when
         * PlaceholderAPI is present.
         */
        public String command;
    }
    public static class GroupDrop {
        public int id;
        public String displayName;
        public String dataBase64;
        String customTitle;
        String customSubTitle;
    }
    /**
     * Barrel content. Each entry is rolled on its own when the barrel breaks, so several or none
     * may drop.
     */
    public static class BigLootDrop {
        int id;
        public String displayName;
        public float chance;
        public String dataBase64;
        String customTitle;
        String customSubTitle;
    }
    public static class BigLootId {
        public String name;
        public int id;
        public ArrayList<BigLootDrop> dropsItem = new ArrayList<>();

    }
    //<------------------------------------------NAN CLASS---------------------------------->

    /**
     * This class is needed for convenient drop calculation
     */
    //<------------------------------------------fishingLogic---------------------------------->
    public static ArrayList<FallingBlock> barrels = new ArrayList<>();
    /**
     * Per-player session, non-static so that it can reach nowFishing and events. startFishing
     * builds the tables and calls genDrop, which starts the repeating timer; action then handles
     * every later event from that player until genNextLvl finishes or the timer stops the session.
     */
    private class fishingLogic {

        /**
         * Other Data:
         *
         * hookPos - position of player's hook icon in bar
         * hookBar - maximum number of icons on the bar
         * setFishPos - position of fish icon in bar
         * timerSpeed - hook icon move delay
         * player - player who is fishing
         * fishHealth - damage to fish needed to get it
         * fishDamage - damage dealt to fish, if >= fishHealth player got fish
         * hookDamage - damage added to fishDamage on each hit
         * rarityChances - chances (percent) to go up to the next rarity
         * health - player's health (number of misses allowed)
         */
        int hookPos = 0;
        /**
         * Copied from config at construction and then widened by the rod's sizeBar total.
         */
        int hookBar = mainConfig.hookbarLength;
        /**
         * Slot of the fish icon; a hit moves it to a random slot, possibly the same one.
         */
        int setFishPos = 0;


        Player player;
        /**
         * Placeholder value until genDrop sets it from the chosen drop; it is also the divisor in
         * updateBar.
         */
        int fishHealth = 10;
        int fishDamage = 0;
        int hookDamage = 1;
        /**
         * Four percentages; the entry at nowRarity is the chance to climb from the current rarity.
         */
        float[] rarityChances = new float[] {0, 0, 0, 0};
        int health = mainConfig.playerHealth;
        /**
         * 0..4, indexing dropMap and the rarity colours in updateBar; genNextLvl stops climbing at
         * 4.
         */
        int nowRarity = 0;
        /**
         * Set only when a genDrop roll succeeds; a later failed roll leaves the previous value in
         * place.
         */
        Drop drop;
        /**
         * Null until startTimer runs; genDrop uses the null check to start the timer only once.
         */
        org.bukkit.scheduler.BukkitTask fishingTimer;
        /**
         * Milliseconds between hook steps: base speed plus the enchant speed, minus deltaTime at
         * each level.
         */
        int timerSpeed = mainConfig.baseSpeed;
        /**
         * Latest event, used by genNextLvl for the hook location and for cancelling.
         */
        PlayerFishEvent nowEvent;
        private Biome nowBiome;
        private BiomesId nowCategory;
        /**
         * Percent compared against a 0..100 roll when the catch finishes.
         */
        float monsterChance = 0;
        /**
         * Five session-local lists indexed by rarity, copied from the category so that chance
         * edits stay inside this session.
         */
        ArrayList<Drop>[] dropMap;

        /**
         * Sum of the matching enchant effects; startFishing always sets it, even to all zeros.
         */
        Data.Enchant rodEnchant;
        /**
         * Handles each fishing event after the session exists. Only REEL_IN and CAUGHT_FISH count:
         * each costs rod wear and is scored as a hit if the hook slot equals the fish slot,
         * otherwise as a miss.
         */
        private void action(PlayerFishEvent event) {

            nowEvent = event;
            //If fish caught and minigame is disabled
            if (event.getState() == PlayerFishEvent.State.CAUGHT_FISH && !mainConfig.miniGame) {
                genNextLvl();
                return;
            }

            //If caught in side minigame and player play it
            if (event.getState() == PlayerFishEvent.State.BITE || event.getState() == PlayerFishEvent.State.FAILED_ATTEMPT) {
                return;
            }
            // Any other state, such as IN_GROUND or CAUGHT_ENTITY, passes through untouched.
            if (event.getState() != PlayerFishEvent.State.REEL_IN && event.getState() != PlayerFishEvent.State.CAUGHT_FISH) {
                return;
            }
            // Wear is written back only when a 1..100 roll reaches the durability total; for
            // example, durability 30 skips wear on rolls 1..29, so 29% of reels cost nothing.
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
                } else rod.setItemMeta(itemMeta);
            }

            //If miss hit player lose health if == 0 button action return
            if (hookPos == setFishPos) {
                // The fish jumps to a random slot in 0..hookBar-1, and the hit adds hookDamage to
                // the progress.
                setFishPos = new Random().nextInt(hookBar);
                fishDamage += hookDamage;
                event.getPlayer().playSound(event.getPlayer().getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1);
            }
            else {
                event.getPlayer().playSound(event.getPlayer().getLocation(), Sound.ENTITY_DOLPHIN_SPLASH, 1, 1);
                health--;
            }
            // On failure the session stays in nowFishing; the timer sees health <= 0 on its next
            // tick, removes it and cancels itself. Removing the caught item and the hook stops a
            // CAUGHT_FISH event from delivering vanilla loot.
            if (health <= 0) {
                event.getPlayer().sendTitle(Utils.lang("game.title.failCaught"), " ", 0, 20, 0);
                if (event.getState().equals(PlayerFishEvent.State.CAUGHT_FISH)) {
                    nowEvent.getCaught().remove();
                    nowEvent.getHook().remove();
                    nowEvent.setCancelled(true);
                }
                return;
            }
            //If player catch fish -> gen next lvl / player catch drop if all rarity was catch action return
            if (fishDamage >= fishHealth) {
                genNextLvl();
                return;
            }
            // Cancelling keeps the line cast, so the next click produces another event for this
            // session.
            event.setCancelled(true);
            updateBar();
            return;
        }

        /**
         * Called when the fish is landed. It either climbs a rarity level and keeps the game
         * going, or ends the session and delivers the monster, vanilla loot or the chosen drop.
         */
        private void genNextLvl() {
            int rand = new Random().nextInt(100);
            // With the minigame off the roll is 100, so only a rarity chance above 100, reachable
            // through luckRare, can still climb.
            if (!mainConfig.miniGame) rand = 100;

            //Level up
            if (rarityChances.length > nowRarity && rarityChances[nowRarity] > rand && mainConfig.customDrop) {
                // Indexed before the increment, so from level 0 the message names "rare", the
                // level being reached.
                String[] rarityNames = new String[] {Utils.lang("gui.rarity.rare"), Utils.lang("gui.rarity.epic"), Utils.lang("gui.rarity.legendary"), Utils.lang("gui.rarity.immortal")};
                player.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(Utils.lang("game.title.lvlUp") + rarityNames[nowRarity]));
                player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 1);
                nowRarity++;
                fishDamage = 0;
                // The hook speeds up; for example, 500 - 100 gives a step every 400 ms, or 8
                // ticks.
                timerSpeed -= mainConfig.deltaTime;
                updateBar();
                // Re-rolls the drop from the new rarity list and resets fish health; the timer is
                // already running, so it is not restarted.
                genDrop();
                nowEvent.setCancelled(true);
                return;
            }
            // Ends the session first: clears the title, stops the timer and frees the player's
            // slot so the next bite starts fresh.
            player.sendTitle(" ", " ", 0, 10, 0);
            if (fishingTimer != null) fishingTimer.cancel();
            nowFishing.remove(player.getName());
            // The vanilla catch and the hook are removed so that only this plugin's result is
            // delivered.
            if (nowEvent.getState() == PlayerFishEvent.State.CAUGHT_FISH) {
                if (nowEvent.getCaught() != null) nowEvent.getCaught().remove();
                nowEvent.getHook().remove();
                nowEvent.setCancelled(true);
            }
            // For example, monsterChance 25 spawns fangs on 25% of catches; the fangs get one of
            // three random language names and nothing else is given.
            if (monsterChance > (new Random().nextFloat() * 100)) {
                EvokerFangs monster = (EvokerFangs) player.getWorld().spawnEntity(nowEvent.getHook().getLocation(), EntityType.EVOKER_FANGS);
                Random random = new Random();
                int randomNumber = random.nextInt(3) + 1;
                String monsterMessage = "game.title.monsterText" + randomNumber;
                monster.setCustomName(Utils.lang(monsterMessage));
                monster.setCustomNameVisible(true);
                return;
            }
            //count drop
            if (!mainConfig.customDrop) {
                // Luck of the Sea's level feeds the looting modifier, and only the first generated
                // stack is used.
                LootContext.Builder lootContextBuilder = new LootContext.Builder(player.getLocation());
                lootContextBuilder.lootingModifier(player.getInventory().getItemInMainHand().getEnchantmentLevel(Enchantment.LUCK));
                lootContextBuilder.killer(player);
                LootContext lootContext = lootContextBuilder.build();
                LootTable fishingLootTable = Bukkit.getLootTable(NamespacedKey.minecraft("gameplay/fishing"));
                Collection<ItemStack> loot = fishingLootTable.populateLoot(new Random(), lootContext);
                Iterator<ItemStack> iterator = loot.iterator();
                ItemStack d = iterator.next();
                Item droppedItem = nowEvent.getHook().getWorld().dropItem(nowEvent.getHook().getLocation(), d);
                double dist = player.getLocation().distance(droppedItem.getLocation());
                Vector direction = player.getLocation().add(0,2,0).subtract(droppedItem.getLocation()).toVector().normalize();
                // Flings the item toward a point 2 blocks above the player at dist/10 + 0.2 blocks
                // per tick; from 10 blocks away that is 1.2.
                droppedItem.setVelocity(direction.multiply(dist / 10 + 0.2));
                PlayerFishEvent customEvent = new PlayerFishEvent(player, droppedItem, nowEvent.getHook(), PlayerFishEvent.State.CAUGHT_FISH);
                player.getServer().getPluginManager().callEvent(customEvent);
                return;
            }
            if (drop == null) return;
            // The command runs before any item handling, so it also fires for barrel drops and for
            // drops that yield nothing else.
            if (drop.command != null) {
                String cmd = drop.command;
                cmd = cmd.replace("[PLAYER_NAME]", player.getName());
                if (cmd.contains("%") && Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
                    cmd = PlaceholderAPI.setPlaceholders(player , cmd);
                }
                Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), cmd);

            }
            if (drop.giveExp > 0) player.giveExp(drop.giveExp);
            // Reached when the drop has neither item data nor a group: with bigDropId set it
            // becomes a loot barrel, otherwise the method ends after the command and experience.
            if ((drop.dataBase64 == null && drop.groupDropId == -1)) {
                if (drop.bigDropId != -1) {
                    if (drop.customTitle == null && drop.customSubTitle == null) player.sendTitle(Utils.lang("game.title.chestCaught"), " ", 0, 40, 10);
                    else player.sendTitle(setHexColor(drop.customTitle), drop.customSubTitle, 0, 60, 20);
                    // When PyroFishingPro is absent, a CAUGHT_FISH event without an entity is
                    // fired and recorded in events so onPlayerFish ignores it.
                    if (Bukkit.getServer().getPluginManager().getPlugin("PyroFishingPro") == null) {
                        PlayerFishEvent customEvent = new PlayerFishEvent(player, null, nowEvent.getHook(), PlayerFishEvent.State.CAUGHT_FISH);
                        customEvent.setExpToDrop(drop.giveExp);
                        PluginManager pluginManager = Bukkit.getServer().getPluginManager();
                        events.add(customEvent);
                        pluginManager.callEvent(customEvent);
                    }
                    FallingBlock barrel = BundleManager.setFallingBlock(player, nowEvent, drop);
                    // Checks every 5 ticks (0.25 s) until the barrel is both listed in barrels and
                    // dead, then drops each BigLootDrop that wins its own roll at the barrel's
                    // spot, unlists it and stops.
                    BukkitRunnable task = new BukkitRunnable() {
                        @Override
                        public void run() {
                            if (barrels.contains(barrel) && barrel.isDead()) {
                                BigLootId bigLootId = Utils.getBigById(drop.bigDropId);
                                for (BigLootDrop item : bigLootId.dropsItem) {
                                    if (item.chance > new Random().nextFloat())  {
                                        ItemStack newItem = Utils.itemStackFromBase64(item.dataBase64);
                                        barrel.getWorld().dropItem(barrel.getLocation(), newItem);
                                    }
                                }
                                barrels.remove(barrel);
                                cancel();
                            }
                        }
                    };
                    task.runTaskTimer(getPlugin(LiteFish.class), 0L, 5L);
                }
                return;
            }
            // Missing parts become a single space, because sendTitle needs both strings.
            if (drop.customTitle != null || drop.customSubTitle != null) {
                String title;
                if (drop.customTitle != null) {
                    title = setHexColor(drop.customTitle);
                }
                else title = " ";

                String subTitle;
                if (drop.customSubTitle != null) {
                    subTitle = setHexColor(drop.customSubTitle);
                }
                else subTitle = " ";
                player.sendTitle(title, subTitle, 0, 60, 20);
            }

            // AIR is never kept here: this point is reached only when item data or a group is set,
            // and a group pick replaces the item data.
            ItemStack is = new ItemStack(Material.AIR);
            if (drop.dataBase64 != null) is = Utils.itemStackFromBase64(drop.dataBase64);
            if (drop.groupDropId != -1) {
                GroupItems groupItems = Utils.getGroupById(drop.groupDropId);
                int index = new Random().nextInt(groupItems.dropsItem.size());
                is = Utils.itemStackFromBase64(groupItems.dropsItem.get(index).dataBase64);
            }

            ItemMeta im = is.getItemMeta();
            double weight = 0;
            if (drop.weight != null) {
                // Weight roll: w = 1 - (1 - r)^0.4 skews toward the low end. For "2-10" and r =
                // 0.5, w ≈ 0.242 and the result is 2 + 0.242*8 ≈ 3.94, rounded to two decimals.
                String[] range = drop.weight.split("-");
                double r1 = Double.valueOf(range[0]);
                double r2 = Double.valueOf(range[1]);
                Random random = new Random();
                double randomNumber = random.nextDouble();
                double weightedNumber = 1 - Math.pow(1 - randomNumber, 0.4);
                double result = r1 + weightedNumber * (r2 - r1);
                result = (double) Math.round(result * 100) / 100;
                weight = result;
                List<String> lore = im.getLore();
                if (lore == null) {
                    lore = new ArrayList<>();
                }
                // Lore and tags are written only when a unit is set. Block items also get the
                // "place" tag that onBlockPlace checks, and the weight string is stored under
                // "weight" for the item-frame label.
                if (mainConfig.measurement != null) {
                    lore.add("§r§7" + result + " " + setHexColor(mainConfig.measurement));
                    im.setLore(lore);
                    is.setItemMeta(im);

                    if (is.getType().isBlock()) is = Utils.addNbtString(is, "noPlace", "place");
                    is = Utils.addNbtString(is, result + " " + mainConfig.measurement, "weight");

                }
            }
            // Records the catch with weight 0 when the drop has no weight range.
            if (mySQLConfig.enable) MySQL.add(player, is, weight);
            // Sets a random damage of 0..max-1; items with no durability are left alone.
            if (drop.randomDuration != null && drop.randomDuration) {
                if (im instanceof Damageable) {
                    Damageable damageable = (Damageable) im;
                    int maxDurability = is.getType().getMaxDurability();
                    Random random = new Random();
                    if (maxDurability != 0) {
                        int randomDurability = random.nextInt(maxDurability);
                        damageable.setDamage(randomDurability);
                        is.setItemMeta(im);
                    }
                }
            }
            // Spawn eggs become live entities instead of items. A MythicMobs mob whose id is the
            // first word of the colour-stripped name is tried first.
            if (im instanceof SpawnEggMeta && mainConfig.dropEntityFromEgg) {
                String displayName = is.getItemMeta().getDisplayName();
                if (!displayName.equals("") && MythicMobsManager.isPluginItem(displayName)) {
                    String name = ChatColor.stripColor(displayName.split(" ")[0]);
                    MythicMob mob = MythicBukkit.inst().getMobManager().getMythicMob(name).orElse(null);
                    if (mob != null) {
                        // Spawned at level 1 at the hook and flung toward the player like a
                        // dropped item.
                        ActiveMob activeMob = mob.spawn(BukkitAdapter.adapt(nowEvent.getHook().getLocation()), 1);
                        Entity entity = activeMob.getEntity().getBukkitEntity();
                        double dist = player.getLocation().distance(entity.getLocation());
                        Vector direction = player.getLocation().add(0,2,0).subtract(entity.getLocation()).toVector().normalize();
                        entity.setVelocity(direction.multiply(dist / 10 + 0.2));
                        return;
                    }
                }
                // In minigame mode an item-less CAUGHT_FISH event is fired for other listeners
                // before the vanilla mob spawns.
                if (mainConfig.miniGame) {
                    PlayerFishEvent customEvent = new PlayerFishEvent(player, null, nowEvent.getHook(), PlayerFishEvent.State.CAUGHT_FISH);
                    customEvent.setExpToDrop(drop.giveExp);
                    PluginManager pluginManager = Bukkit.getServer().getPluginManager();
                    pluginManager.callEvent(customEvent);
                }
                // The type comes from the material name minus "_SPAWN_EGG"; EntityType.valueOf
                // throws if no entity matches.
                String entType = is.getType().toString().replace("_SPAWN_EGG", "").replace("minecraft:", "");
                LivingEntity entity = (LivingEntity) player.getWorld().spawnEntity(nowEvent.getHook().getLocation(), EntityType.valueOf(entType));
                double dist = player.getLocation().distance(entity.getLocation());
                Vector direction = player.getLocation().add(0,2,0).subtract(entity.getLocation()).toVector().normalize();
                entity.setVelocity(direction.multiply(dist / 10 + 0.2));
                Gson gson = new Gson();
                // Parses the egg meta string as JSON to copy EntityTag data: the custom name
                // without its first and last character, visibility when the flag is "1", and hand
                // items that carry a Count, with index 0 in the main hand and the others in the
                // off hand, each with a drop chance of 1.
                JsonObject jsonObject = gson.fromJson(im.getAsString(), JsonObject.class);
                if (jsonObject.has("EntityTag")) {
                    JsonObject body = jsonObject.getAsJsonObject("EntityTag");

                    String name = body.has("CustomName") ? body.get("CustomName").getAsString() : null;
                    String visibleName = body.has("CustomNameVisible") ? body.get("CustomNameVisible").getAsString() : null;

                    if (name != null) entity.setCustomName(name.substring(1, name.length() - 1));
                    if (visibleName != null && visibleName.equals("1")) entity.setCustomNameVisible(true);

                    JsonArray attributesArray = body.getAsJsonArray("Attributes");
                    if (attributesArray != null) {
                        for (JsonElement el : attributesArray.asList()) {
                            String attributeName = el.getAsJsonObject().get("Name").getAsString();
                            Float base = el.getAsJsonObject().get("Base").getAsFloat();
                        }
                    }

                    JsonArray handItems = body.getAsJsonArray("HandItems");
                    JsonArray handDropChances = body.getAsJsonArray("HandDropChances");

                    if (handItems != null) {
                        for (int i = 0; i < handItems.size(); i++) {
                            JsonElement el = handItems.get(i);
                            if (el.getAsJsonObject().get("Count") == null) continue;
                            String item = el.getAsJsonObject().get("id").getAsString();
                            int count = el.getAsJsonObject().get("Count").getAsInt();
                            ItemStack iss = new ItemStack(Material.valueOf(item.replace("minecraft:", "").toUpperCase()), count);
                            ItemMeta itemMeta = iss.getItemMeta();

                            iss.setItemMeta(itemMeta);
                            if (i == 0) { entity.getEquipment().setItemInMainHand(iss); entity.getEquipment().setItemInMainHandDropChance(1F); }
                            else { entity.getEquipment().setItemInOffHand(iss); entity.getEquipment().setItemInOffHandDropChance(1F); }
                        }
                    }
                }

                return;
            }
            //SPAWN ITEM
            else if (Bukkit.getServer().getPluginManager().getPlugin("PyroFishingPro") != null) {
                PlayerFishEvent customEvent = new PlayerFishEvent(player, null, nowEvent.getHook(), PlayerFishEvent.State.CAUGHT_FISH);
                customEvent.setExpToDrop(drop.giveExp);
                PluginManager pluginManager = Bukkit.getServer().getPluginManager();
                events.add(customEvent);
                pluginManager.callEvent(customEvent);
            }
            else {
                // The item appears at the hook and is flung to the player; the recorded event
                // carries the Item and the drop's experience.
                Item droppedItem = nowEvent.getHook().getWorld().dropItem(nowEvent.getHook().getLocation(), is);
                double dist = player.getLocation().distance(droppedItem.getLocation());
                Vector direction = player.getLocation().add(0,2,0).subtract(droppedItem.getLocation()).toVector().normalize();
                droppedItem.setVelocity(direction.multiply(dist / 10 + 0.2));
                PlayerFishEvent customEvent = new PlayerFishEvent(player, droppedItem, nowEvent.getHook(), PlayerFishEvent.State.CAUGHT_FISH);
                customEvent.setExpToDrop(drop.giveExp);
                PluginManager pluginManager = Bukkit.getServer().getPluginManager();
                events.add(customEvent);
                pluginManager.callEvent(customEvent);
            }
        }
        /**
         * Picks this rarity's drop by a cumulative roll and sets the fish health from it; with a
         * rod enchant it first shifts chance from common drops toward rare ones.
         */
        private void genDrop() {

            if (rodEnchant != null) {
                float allChance = 0;
                // Drops at or below the mean 1/n share a gain of luck and the rest share the loss,
                // so the total stays the same. With luck 0.1 and chances 0.5, 0.3, 0.1, 0.1 the
                // result is 0.45, 0.25, 0.15, 0.15.
                float midChance = ((float) 1) / ((float) dropMap[nowRarity].size());
                int allLowChance = 0;
                for (Drop item : dropMap[nowRarity]) {
                    if (item.chance <= midChance) allLowChance++;
                }
                int allMaxChance = dropMap[nowRarity].size() - allLowChance;
               float luck = rodEnchant.luckDrop / 100;
               for (Drop item : dropMap[nowRarity]) {
                   if (item.chance <= midChance) {
                       // Chances change on the session copies only, and the shift is applied again
                       // each time genDrop runs for this rarity.
                       item.chance += (luck / allLowChance);
                   }
                   else item.chance -= (luck / allMaxChance);
               }
            }

            Random random = new Random();
            double randomValue = random.nextDouble();
            double cumulativeProbability = 0;

            // Example: with 0.45, 0.25, 0.15, 0.15 a roll of 0.62 passes 0.45 and stops at 0.70,
            // the second drop; if the chances sum below 1, a high roll picks nothing.
            for (Drop item : dropMap[nowRarity]) {
                cumulativeProbability += item.chance;
                if (randomValue < cumulativeProbability) {
                    drop = item;
                    break;
                }
            }
            // The session stays registered for 60 ticks (3 s), so events in that window still go
            // to action instead of starting a new session.
            if (drop == null) {
                Utils.sendTitle(player, Utils.lang("game.noDrop"), null);
                if (fishingTimer != null) fishingTimer.cancel();
                Bukkit.getScheduler().runTaskLater(getPlugin(LiteFish.class), () -> nowFishing.remove(player.getName()), 60);

                return;
            }

            fishDamage = 0;
            fishHealth = drop.health;
            if (rodEnchant != null) {
                fishHealth += rodEnchant.healthFish;
                // The floor of 1 keeps updateBar's division by fishHealth from ever dividing by
                // zero.
                if (fishHealth < 1) fishHealth = 1;
            }
            // The timer starts only once, on the first successful pick; level-ups reuse it.
            if (fishingTimer == null && mainConfig.miniGame) startTimer();
        }
        /**
         * True while the hook moves right; flipped at either end of the bar.
         */
        private boolean side = true;
        /**
         * Repeats every tick and adds 50 ms per tick; once timerSpeed is reached the hook steps
         * one slot and bounces at slot 0 or hookBar-1. For example, with a speed of 500 it steps
         * every 10 ticks.
         */
        private void startTimer() {
            setFishPos = Utils.nextInt(2, hookBar);
            updateBar();
            fishingTimer = new BukkitRunnable() {
                int deltaTime = 0;
                @Override
                public void run() {
                    deltaTime += 50;
                    if (deltaTime >= timerSpeed) {
                        deltaTime = 0;
                        if (side) {
                            hookPos++;
                        }
                        else {
                            hookPos--;
                        }
                        updateBar();
                        if (hookPos >= hookBar - 1 || hookPos <= 0) side = !side;
                    }
                    // The session ends when no rod is held in either hand or health has run out;
                    // genNextLvl is not called, so nothing is given.
                    if (player.getInventory().getItemInMainHand().getType() != Material.FISHING_ROD &&
                            player.getInventory().getItemInOffHand().getType() != Material.FISHING_ROD ||
                            health <= 0) {
                        nowFishing.remove(player.getName());
                        cancel();
                    }

                }
            }.runTaskTimer(getPlugin(LiteFish.class), 0, 1);
        }

        /**
         * Builds the whole session at the first bite: rod enchants, rarity and monster chances,
         * the category, and session copies of its drops adjusted for height, weather, time and
         * moon, then rolls the first drop.
         */
        private void startFishing(PlayerFishEvent event) {
            // Huge wait times keep the hook from biting naturally while the game runs. Max is set
            // before min because Bukkit rejects a minimum above the current maximum.
            event.getHook().setMaxWaitTime(999999);
            event.getHook().setMinWaitTime(999998);
            nowBiome = event.getHook().getLocation().getBlock().getBiome();
            player = event.getPlayer();
            //ENCHANTS:
            ItemStack rod = player.getInventory().getItemInMainHand();
            if (rod.getType() != Material.FISHING_ROD) {
                rod = player.getInventory().getItemInOffHand();
            }
            // Every rod enchantment that matches a configured key and exact level adds all of its
            // effects; two matching entries simply sum.
            Data.Enchant finalEnchant = new Data.Enchant();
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
            hookBar += rodEnchant.sizeBar;
            health += rodEnchant.healthPlayer;
            // Speed is added in milliseconds, so a positive total slows the hook.
            timerSpeed += rodEnchant.speed;


            float rare = 0;
            float epic = 0;
            float legendary = 0;
            float immortal = 0;

            // Each expression gets its placeholders replaced and is evaluated only if it contains
            // + - * or /. Without PlaceholderAPI (NoClassDefFoundError) or when a result is not
            // numeric, the raw config strings are parsed instead; if those fail too, the exception
            // reaches onPlayerFish, which drops the session.
            try {
                String papiRareExpr = PlaceholderAPI.setPlaceholders(player, expressions.chanceRare);
                String papiEpicExpr = PlaceholderAPI.setPlaceholders(player, expressions.chanceEpic);
                String papiLegendaryExpr = PlaceholderAPI.setPlaceholders(player, expressions.chanceLegendary);
                String papiImmortalExpr = PlaceholderAPI.setPlaceholders(player, expressions.chanceImmortal);
                if (papiRareExpr.matches(".*[+\\-*/].*")) rare = Float.valueOf(evaluateExpression(papiRareExpr).toString());
                else rare = Float.valueOf(papiRareExpr);
                if (papiEpicExpr.matches(".*[+\\-*/].*")) epic = Float.valueOf(evaluateExpression(papiEpicExpr).toString());
                else epic = Float.valueOf(papiEpicExpr);
                if (papiLegendaryExpr.matches(".*[+\\-*/].*")) legendary = Float.valueOf(evaluateExpression(papiLegendaryExpr).toString());
                else legendary = Float.valueOf(papiLegendaryExpr);
                if (papiImmortalExpr.matches(".*[+\\-*/].*")) immortal = Float.valueOf(evaluateExpression(papiImmortalExpr).toString());
                else immortal = Float.valueOf(papiImmortalExpr);
            }
            catch (NoClassDefFoundError e) {
                rare = Float.valueOf(expressions.chanceRare);
                epic = Float.valueOf(expressions.chanceEpic);
                legendary = Float.valueOf(expressions.chanceLegendary);
                immortal = Float.valueOf(expressions.chanceImmortal);
            }
            catch (NumberFormatException e) {
                rare = Float.valueOf(expressions.chanceRare);
                epic = Float.valueOf(expressions.chanceEpic);
                legendary = Float.valueOf(expressions.chanceLegendary);
                immortal = Float.valueOf(expressions.chanceImmortal);
            }

            // luckRare raises all four climb chances by the same amount.
            if (rodEnchant != null) {
                rare += rodEnchant.luckRare;
                epic += rodEnchant.luckRare;
                legendary += rodEnchant.luckRare;
                immortal += rodEnchant.luckRare;
            }
            rarityChances[0] = rare;
            rarityChances[1] = epic;
            rarityChances[2] = legendary;
            rarityChances[3] = immortal;

            // The last biome match wins, and any WorldGuard region match then overrides it; with
            // no match the first category is used.
            for (BiomesId biom : data.biomesIds) {
                if (biom.biomesList.contains(nowBiome)) nowCategory = biom;
            }
            if (Bukkit.getServer().getPluginManager().getPlugin("WorldGuard") != null) {
                List<String> regions = WorldGuardManager.getRegionsByPlayer(player);
                for (BiomesId biom : data.biomesIds) {
                    for (String region : regions) {
                        if (biom.regionsList.contains(region)) nowCategory = biom;
                    }
                }
            }
            if (nowCategory == null) {
                nowCategory = data.biomesIds.get(0);
            }

            try {
                String papi = PlaceholderAPI.setPlaceholders(player, nowCategory.chanceMonster);
                if (papi.matches(".*[+\\-*/].*")) monsterChance = Float.valueOf(evaluateExpression(papi).toString());
                else monsterChance = Float.valueOf(papi);
            }
            catch (NoClassDefFoundError e) {
                monsterChance = Float.valueOf(nowCategory.chanceMonster);
            }
            catch (NumberFormatException e) {
                monsterChance = Float.valueOf(nowCategory.chanceMonster);
            }
            if (rodEnchant != null) monsterChance += rodEnchant.monsterChance;


            // Five lists, one for each rarityId 0..4. Each drop is copied field by field so that
            // the chance edits below and in genDrop never touch the shared configuration.
            ArrayList<Drop>[] dropDataList = new ArrayList[] {
                    new ArrayList<Drop>(),
                    new ArrayList<Drop>(),
                    new ArrayList<Drop>(),
                    new ArrayList<Drop>(),
                    new ArrayList<Drop>(),
            };
            for (Drop d : nowCategory.dropsItem) {
                Drop tempDrop = new Drop();
                tempDrop.id = d.id;
                tempDrop.displayName = d.displayName;
                tempDrop.rarityId = d.rarityId;
                tempDrop.chance = d.chance;
                tempDrop.health = d.health;
                tempDrop.giveExp = d.giveExp;
                tempDrop.dataBase64 = d.dataBase64;
                tempDrop.customTitle = d.customTitle;
                tempDrop.customSubTitle = d.customSubTitle;
                tempDrop.bigDropId = d.bigDropId;
                tempDrop.groupDropId = d.groupDropId;
                tempDrop.weight = d.weight;
                tempDrop.randomDuration = d.randomDuration;
                tempDrop.randomEnchants = d.randomEnchants;
                tempDrop.high= d.high;
                tempDrop.addHighChance = d.addHighChance;
                tempDrop.rain = d.rain;
                tempDrop.addRainChance = d.addRainChance;
                tempDrop.sunTime = d.sunTime;
                tempDrop.addSunChance = d.addSunChance;
                tempDrop.fullMoon = d.fullMoon;
                tempDrop.addFullMoonChance = d.addFullMoonChance;
                tempDrop.command = d.command;
                dropDataList[d.rarityId].add(tempDrop);
            }

            dropMap = dropDataList;
            int targetValueHigh = event.getHook().getLocation().getBlockY();
            boolean isRain = player.getWorld().hasStorm();
            boolean isThundering = player.getWorld().isThundering();
            // Day is world time 0..11999; the moon phase is the number of whole days mod 8, and
            // phase 0 counts as full.
            boolean isDay = player.getWorld().getTime() >= 0 && player.getWorld().getTime() < 12000;
            int moonPhase = (int) (player.getWorld().getFullTime() / 24000) % 8;
            boolean isFullMoon = (moonPhase == 0);


            // Each matching bonus raises the drop to chance + bonus/100 and scales the others by
            // k1 = (1 - next)/(1 - old). For 0.5, 0.3, 0.2 with a 20% bonus on the third: next is
            // 0.4, k1 = 0.75, giving 0.375, 0.225, 0.4. At 1 or more the drop takes 1 and the rest
            // get 0. Bonuses apply one after another on the current values.
            for (int i = 0; i < dropDataList.length; i++) {

                for (Drop d : dropDataList[i]) {

                    if ((d.rain != null && d.addRainChance != null) && !d.addRainChance.equals("0") &&
                            (!d.addRainChance.equals("0"))
                            && ((isRain && d.rain.equals("1")) || (isThundering && d.rain.equals("2")) || ((isRain || isThundering) && d.rain.equals("3")))) {
                        // Рассчитываем сумму новых шансов
                        float adderChance = Float.valueOf(d.addRainChance) / 100;
                        float nextChance = d.chance + adderChance;

                        // Проверяем, если сумма больше 100%, то раздаем всем по 0%
                        if (nextChance >= 1) {
                            for (Drop d2 : dropDataList[i]) {
                                if (!d2.equals(d)) d2.chance = 0;
                            }
                            d.chance = 1f;
                        } else { // Если 100% не достигнуто, то раздаем всем по z%
                            float k1 = (1f - nextChance) / (1f - d.chance);
                            for (Drop d2 : dropDataList[i]) {
                                if (!(d).equals(d2)) {
                                    d2.chance *= k1;
                                }
                            }
                            d.chance = nextChance;
                            Utils.round(dropDataList[i]);
                        }
                    }

                    if ((d.sunTime != null && d.addSunChance != null) && !d.sunTime.equals("0") &&
                            (!d.addSunChance.equals("0"))
                            && ((isDay && d.sunTime.equals("1")) || (!isDay && d.sunTime.equals("2")))) {
                        // Рассчитываем сумму новых шансов
                        float adderChance = Float.valueOf(d.addSunChance) / 100;
                        float nextChance = d.chance + adderChance;

                        // Проверяем, если сумма больше 100%, то раздаем всем по 0%
                        if (nextChance >= 1) {
                            for (Drop d2 : dropDataList[i]) {
                                if (!d2.equals(d)) d2.chance = 0;
                            }
                            d.chance = 1f;
                        } else { // Если 100% не достигнуто, то раздаем всем по z%
                            float k1 = (1f - nextChance) / (1f - d.chance);
                            for (Drop d2 : dropDataList[i]) {
                                if (!(d).equals(d2)) {
                                    d2.chance *= k1;
                                }
                            }
                            d.chance = nextChance;
                            Utils.round(dropDataList[i]);
                        }
                    }

                    if ((d.fullMoon != null && d.addFullMoonChance != null) && !d.fullMoon.equals("0") &&
                            (!d.addFullMoonChance.equals("0"))
                            && (isFullMoon && d.fullMoon.equals("1"))) {
                        // Рассчитываем сумму новых шансов
                        float adderChance = Float.valueOf(d.addFullMoonChance) / 100;
                        float nextChance = d.chance + adderChance;

                        // Проверяем, если сумма больше 100%, то раздаем всем по 0%
                        if (nextChance >= 1) {
                            for (Drop d2 : dropDataList[i]) {
                                if (!d2.equals(d)) d2.chance = 0;
                            }
                            d.chance = 1f;
                        } else { // Если 100% не достигнуто, то раздаем всем по z%
                            float k1 = (1f - nextChance) / (1f - d.chance);
                            for (Drop d2 : dropDataList[i]) {
                                if (!(d).equals(d2)) {
                                    d2.chance *= k1;
                                }
                            }
                            d.chance = nextChance;
                            Utils.round(dropDataList[i]);
                        }
                    }

                    if ((d.high != null && d.addHighChance != null) && !d.high.equals("0") &&
                            (!d.addHighChance.equals("0"))) {
                        String[] numbers = d.high.split(";");
                        int min = Integer.valueOf(numbers[0]);
                        int max = Integer.valueOf(numbers[1]);
                        if ((min <= targetValueHigh && max >= targetValueHigh)) {
                            // Рассчитываем сумму новых шансов
                            float adderChance = Float.valueOf(d.addHighChance) / 100;
                            float nextChance = d.chance + adderChance;

                            // Проверяем, если сумма больше 100%, то раздаем всем по 0%
                            if (nextChance >= 1) {
                                for (Drop d2 : dropDataList[i]) {
                                    if (!d2.equals(d)) d2.chance = 0;
                                }
                                d.chance = 1f;
                            } else { // Если 100% не достигнуто, то раздаем всем по z%
                                float k1 = (1f - nextChance) / (1f - d.chance);
                                for (Drop d2 : dropDataList[i]) {
                                    if (!(d).equals(d2)) {
                                        d2.chance *= k1;
                                    }
                                }
                                d.chance = nextChance;
                                Utils.round(dropDataList[i]);
                            }
                        }
                    }
                }
            }


            // Called only after all tables are built, so the first pick uses rarity 0 with its
            // bonuses; genDrop also starts the timer.
            genDrop();
        }
        /**
         * Redraws the title (heart icons around the hook bar) and the subtitle (a ten-segment
         * progress bar coloured by rarity).
         */
        private void updateBar() {

            int fdamage = 0;
            int fhealth = 10;
            if (fishDamage != 0) {
                // Integer scaling: 3 hits of 7 give 30/7 = 4 coloured and 6 dark segments.
                fdamage = (fishDamage * 10) / fishHealth;
                fhealth = 10 - fdamage;
            }
            // Extra hits past fishHealth would make fhealth negative, and repeat would throw, so
            // the redraw is skipped.
            if ((fdamage >= 0) && (fhealth >= 0)) {
                String[] clrRarity = {"§f", "§9", "§5", "§6", "§4"};
                String colorRarity = clrRarity[nowRarity] + setHexColor(minigameGUI.SubTitleSymbol);
                String darkRar = "§8"+ setHexColor(minigameGUI.SubTitleSymbol);
                String progress = colorRarity.repeat(fdamage) + darkRar.repeat(fhealth) + "§r";

                String posData = "";

                ChatColor light = ChatColor.of("#FFFFFF");
                ChatColor dark = ChatColor.of("#999999");

                if (nowCategory.colorLight != null) light = ChatColor.of(nowCategory.colorLight);
                if (nowCategory.colorDark != null) dark = ChatColor.of(nowCategory.colorDark);

                for (int i = 0; i < hookBar; i++) {
                    // When the hook sits on the fish, the combined symbol is drawn instead of
                    // either one.
                    if (i == hookPos && hookPos == setFishPos) posData += ChatColor.of("#DFEDEE") + setHexColor(minigameGUI.hookOnFish);
                    else if (i == hookPos) posData += ChatColor.of("#DFEDEE") + setHexColor(minigameGUI.hook);
                    else if (i == setFishPos) posData += light + setHexColor(minigameGUI.fish);
                    else posData += dark + setHexColor(minigameGUI.TitleSymbol);
                }
                String leftHalf = "" + light;
                String rightHalf = "";

                // Ten icon slots alternate between the two sides: even indices go left, odd go
                // right. Missing left icons prepend spaces and missing right ones append them,
                // which keeps the bar centred. Health 3 gives two left icons and one right.
                for (int i = 0; i < 10; i++) {
                    if (i % 2 == 0) {
                        if (i < health) {
                            leftHalf += setHexColor(minigameGUI.health);
                        }
                        else {
                            leftHalf = "  " + leftHalf;
                        }
                    }
                    else if (i < health) {
                        rightHalf += setHexColor(minigameGUI.health);
                    }
                    else {
                        rightHalf += "  ";
                    }

                }
                leftHalf = leftHalf + " ";
                rightHalf = "§r " + light + rightHalf;
                if (player == null) return;
                // Shown with no fades for 20 ticks; each step redraws it, so the title stays up
                // while steps come faster than one second.
                player.sendTitle(
                        leftHalf
                                + "§r" + setHexColor(minigameGUI.leftBorderTitle)
                                + "§r" + posData
                                + "§r" + setHexColor(minigameGUI.rightBorderTitle)
                                + "§r"
                                + rightHalf,
                        minigameGUI.leftBorderSubTitle + progress + minigameGUI.rightBorderSubTitle, 0, 20, 0);
            }

        }
    }
    //<------------------------------------------fishingLogic---------------------------------->
    Map<String, fishingLogic> nowFishing = new HashMap<>();

    /**
     * Stops the timer so it does not keep running for a player who has left, and frees their
     * session slot.
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        fishingLogic session = nowFishing.remove(player.getName());
        if (session != null && session.fishingTimer != null) session.fishingTimer.cancel();
    }
    /**
     * A fresh Gui handles each drag and each click.
     */
    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        new Gui().action(event);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        new Gui().action(event);
    }
    /**
     * Barrel landings are passed on to BundleManager.
     */
    @EventHandler
    public void onEntityChangeBlock(EntityChangeBlockEvent event) {
        BundleManager.onEntityChangeBlock(event);
    }

    // Events fired by the plugin itself, ignored when they come back to onPlayerFish
    List<PlayerFishEvent> events = new ArrayList<>();

    /**
     * LOWEST priority makes this run before other listeners. Events are routed to the player's
     * session if one exists; otherwise a BITE starts a new session.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerFish(PlayerFishEvent event) {

        if (!ConfigManager.isFileExist) return;

        // Each recorded event is matched once and then removed, so the list does not grow.
        if (events.contains(event)) {
            events.remove(event);
            return;
        }
        Player player = event.getPlayer();
        if (!mainConfig.miniGame && !mainConfig.customDrop) return;
        // With PyroFishingPro and vanilla drops, the vanilla caught entity is removed.
        if (Bukkit.getServer().getPluginManager().getPlugin("PyroFishingPro") != null && !mainConfig.customDrop
        && event.getCaught() != null) event.getCaught().remove();
        // Without the minigame every catch gets a new session that finishes at once: action sees
        // CAUGHT_FISH and goes straight to genNextLvl before the rod wear or scoring steps, so the
        // single point of wear is applied below.
        if (!mainConfig.miniGame && event.getState() == PlayerFishEvent.State.CAUGHT_FISH) {
            try {
                fishingLogic session = new fishingLogic();
                nowFishing.put(player.getName(), session);
                session.startFishing(event);
            }
            catch (Exception e) {
                nowFishing.remove(player.getName());
                e.printStackTrace();
            }
            // A start that failed has already removed the session.
            if (nowFishing.containsKey(player.getName())) nowFishing.get(player.getName()).action(event);
            event.setCancelled(true);

            ItemStack rod = event.getPlayer().getInventory().getItemInMainHand();
            ItemMeta itemMeta = rod.getItemMeta();
            if (itemMeta instanceof Damageable) {
                Damageable damageable = (Damageable) itemMeta;
                damageable.setDamage(damageable.getDamage() + 1);
                rod.setItemMeta(itemMeta);
            }
        }

        if (!mainConfig.miniGame) return;
        // An active session receives every later event, including states that action ignores.
        if (nowFishing.containsKey(player.getName())) {
            nowFishing.get(player.getName()).action(event);
            return;
        }

        // A session starts only at a bite. If setup throws, the half-built session is removed so
        // the next bite can try again.
        if (event.getState() == PlayerFishEvent.State.BITE && !nowFishing.containsKey(player.getName())) {
            try {
                fishingLogic session = new fishingLogic();
                nowFishing.put(player.getName(), session);
                session.startFishing(event);
            }
            catch (Exception e) {
                nowFishing.remove(player.getName());
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels placing any block item carrying the "place" tag that weighted catches receive.
     */
    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event){
        String nbt = Utils.readNbt(event.getItemInHand(),"place");

        if (nbt != null) {
            event.setCancelled(true);
        }
    }

    /**
     * The weight labels are invisible armor stands tagged "litefish"; right-clicking one removes
     * it.
     */
    @EventHandler
    public void onPlayerInteractAtEntity(PlayerInteractAtEntityEvent event){

        if (event.getRightClicked() instanceof ArmorStand) {
            ArmorStand armorStand = (ArmorStand) event.getRightClicked();
            String nbt = armorStand.getPersistentDataContainer().get(new NamespacedKey(getPlugin(LiteFish.class), "litefish"), PersistentDataType.STRING);

            if (nbt != null) {
                event.setCancelled(true);
                armorStand.remove();
            }
        }
    }

    /**
     * Right-clicking a frame that holds a weighted item shows its weight as the name of a
     * temporary armor stand, removed after 60 ticks (3 s).
     */
    @EventHandler
    public void onPlayerInteractEntity(PlayerInteractEntityEvent event) {
        Entity interactedEntity = event.getRightClicked();
        if (interactedEntity instanceof ItemFrame) {
            ItemFrame itemFrame = (ItemFrame) interactedEntity;
            if (!itemFrame.getItem().getType().isAir()) {
                String nbtWeight = Utils.readNbt(itemFrame.getItem(),"weight");
                if (nbtWeight == null) return;

                // Spawned 1000 blocks below, then teleported into place once the offset is known.
                ArmorStand armorStand = (ArmorStand) itemFrame.getWorld().spawnEntity(itemFrame.getLocation().add(0, -1000, 0) , EntityType.ARMOR_STAND);
                BlockFace facingDirection = itemFrame.getAttachedFace();
                Vector vector;
                // Places the stand 2 blocks below the frame and 0.3 blocks away from the face it
                // is attached to; for example, NORTH moves it +0.3 along z.
                switch (facingDirection) {
                    case NORTH:
                        vector = new Vector(0, -2, 0.3);
                        break;
                    case SOUTH:
                        vector = new Vector(0, -2, -0.3);
                        break;
                    case EAST:
                        vector = new Vector(-0.3, -2, 0);
                        break;
                    case WEST:
                        vector = new Vector(0.3, -2, 0);
                        break;
                    default:
                        vector = new Vector(0, -2, 0);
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


    //<------------------------------------------NAN Methods---------------------------------->
    public static String setHexColor(String str) {
        // Splits on braces and uses the first pair: "{#FF0000}Big" gives the colour plus "Big",
        // "{#FF0000}" gives the colour alone, and text without braces is returned as is. Text
        // before the first brace is dropped, and ChatColor.of throws on an invalid hex value.
        if (str == null) return null;
        String[] parts = str.split("[{}]");
        if (parts.length < 2) return str;
        else if (parts.length == 2) return "" + ChatColor.of(parts[1]);
        return ChatColor.of(parts[1]) + parts[2].trim();
    }

    /**
     * Only strings made of digits, + - * / %, parentheses, dots and whitespace reach the engine,
     * so "10*2+5" gives 25; anything else is returned unchanged. Callers turn the result into a
     * Float through toString, and a ScriptException yields null.
     */
    public static Object evaluateExpression(String expression) {
        // only plain arithmetic is handed to the script engine
        if (expression != null && !expression.matches("[0-9+\\-*/%().\\s]*")) return expression;
        try {
            ScriptEngineManager mgr = new ScriptEngineManager();
            ScriptEngine engine = mgr.getEngineByName("JavaScript");
            // No JavaScript engine available, return the expression unchanged
            if (engine == null) return expression;
            return engine.eval(expression);
        } catch (ScriptException e) {
            e.printStackTrace();
        }
        return null;
    }
}
