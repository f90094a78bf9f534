/*
 * Replaces vanilla fishing with a timed reeling minigame and configurable loot. On enable it
 * registers the lfish command and this class as a listener, then loads language and config data. A
 * bite creates a fishingLogic session stored in nowFishing under the player's name, and later fish
 * events for that player go to the session's action. The session scores reel-ins against a moving
 * hook, may raise the rarity tier, and then spawns a drop: an item, a loot barrel, a spawn-egg
 * entity or vanilla loot. Falling barrels listed in barrels become short-lived loot blocks, and
 * weighed catches carry NBT that blocks placing them and shows their weight when used on an item
 * frame.
 */
package com.vellalin.LiteFish;

import com.vellalin.LiteFish.managers.ConfigManager;
import com.vellalin.LiteFish.managers.WorldGuardManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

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
import org.bukkit.block.Barrel;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.EvokerFangs;
import org.bukkit.entity.ExperienceOrb;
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
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * Acts as both the plugin entry point and the only listener. Every handler below runs on the
 * server thread, so nowFishing and barrels are only touched there.
 */
public final class LiteFish extends JavaPlugin implements Listener {

    /**
     * These shared config objects are read throughout the class but never assigned in it.
     * fishingLogic reads mainConfig in its field initializers, so mainConfig must be set before
     * any session is created.
     */
    public static DropData data;
    public static ConfigData mainConfig;
    public static Expressions expressions;
    public static MySQLConfig mySQLConfig;
    public static MiniGameGUI minigameGUI;
    public static Map<String, String> langData;
    public static MySQLManager MySQL;
    public static List<String> regionList;

    @Override
    public void onEnable() {
        System.setProperty("file.encoding", "UTF-8");
        // The command must be declared in the plugin descriptor; otherwise getCommand returns null
        // and enabling fails here.
        getCommand("lfish").setExecutor(new Commands());
        getServer().getPluginManager().registerEvents(this, this);
        ConfigManager.getLangs();
        ConfigManager.load();
    }

    @Override
    public void onDisable() {
    }

    public static class ConfigData {
        public String lang = "EN_en";
        /**
         * Unit text appended after a catch's weight, both in its lore and in its weight NBT tag.
         * If it is null, the weight is rolled but no lore line or tag is added.
         */
        String measurement = "kg";
        String defaultWeight = "0-5";
        /**
         * Seconds a landed loot barrel stays as a block. onEntityChangeBlock multiplies it by 20
         * to get ticks.
         */
        public int barrelDispawnTime = 30;
        /**
         * Number of cells in the hook bar. startTimer draws the first fish cell with nextInt(2,
         * hookBar), so this must be at least 3 while the minigame is on.
         */
        public int hookbarLength = 10;
        /**
         * When false, there is no minigame: a CAUGHT_FISH event resolves the catch at once in
         * onPlayerFish.
         */
        boolean miniGame = true;
        /**
         * When false, the vanilla fishing loot table is used and rarity upgrades never happen.
         */
        boolean customDrop = true;
        boolean dropEntityFromEgg = true;
        /**
         * Milliseconds removed from timerSpeed on each rarity upgrade. With baseSpeed 500, the
         * first upgrade gives 400, so the hook steps every 8 ticks instead of 10.
         */
        int deltaTime = 100;
        /**
         * Starting milliseconds per hook step. The timer adds 50 per tick, so 500 means one step
         * every 10 ticks.
         */
        int baseSpeed = 500;
        /**
         * Misses a player may make before the catch is lost. It is also how many health icons
         * updateBar draws, up to 10.
         */
        int playerHealth = 2;
    }

    /**
     * Loot tables. The order of biomesIds matters: its first entry is the fallback category, and
     * later matching entries win over earlier ones.
     */
    public static class DropData {
        public ArrayList<BiomesId> biomesIds;
        /**
         * Barrel loot tables, looked up by id from Drop.bigDropId and from the falling barrel's
         * custom name.
         */
        ArrayList<BigLootId> bigLootId = new ArrayList<>(List.of());
        public ArrayList<GroupItems> groupItems = new ArrayList<>(List.of());
    }

    /**
     * Only enable is read in this class; it decides whether each custom catch is passed to
     * MySQL.add.
     */
    public static class MySQLConfig {
        public Boolean enable = false;
        String host = "localhost";
        String port = "3306";
        String database = "minecraft";
        String table = "caught";
        String user = "root";
        String password = "YOUR_PASSWORD";
    }

    /**
     * Text pieces that build the minigame title and subtitle. All pass through setHexColor except
     * the two subtitle borders, which are inserted raw.
     */
    public static class MiniGameGUI {
        String health = "🎣";
        String hook = "§m ";
        String fish = "§m ";
        String leftBorderTitle = "";
        String TitleSymbol = "§m ";
        String rightBorderTitle = "";
        String leftBorderSubTitle = "";
        String SubTitleSymbol = "§8§m ";
        String rightBorderSubTitle = "";
    }

    /**
     * Percent chances, per tier, of upgrading a catch to the next rarity. They may contain
     * placeholders and arithmetic, which startFishing resolves for each session and genNextLvl
     * compares with nextInt(100).
     */
    public static class Expressions {
        String chanceRare = "50";
        String chanceEpic = "25";
        String chanceLegendary = "25";
        String chanceImmortal = "25";
    }

    /**
     * A fishing category chosen by biome or WorldGuard region. Its colors tint the bar,
     * chanceMonster is a percent, and dropsItem is split by rarityId into five tiers.
     */
    public static class BiomesId {
        public String name;
        String chanceMonster = "25";
        public String colorLight = "#FFFFFF";
        public String colorDark = "#999999";
        ArrayList<Biome> biomesList = new ArrayList<>();
        List<String> regionsList = new ArrayList<>();
        public ArrayList<Drop> dropsItem = new ArrayList<>();
    }

    /**
     * A pool a Drop can point to through groupDropId. One entry is chosen uniformly per catch.
     */
    public static class GroupItems {
        public int id;
        public ArrayList<GroupDrop> dropsItem = new ArrayList<>();
    }

    /**
     * One possible catch in a category tier. chance is a fraction of 1 summed across the tier in
     * genDrop, and health is the number of hits needed on the bar.
     */
    public static class Drop {
        public int id;
        /**
         * Index into the five-slot dropMap. It must be between 0 and 4, or startFishing throws
         * while sorting drops.
         */
        int rarityId;
        public float chance;
        public int health;
        public int giveExp;
        public String dataBase64;
        String customTitle;
        String customSubTitle;
        /**
         * Used only when dataBase64 is null and groupDropId is -1; the catch is then a falling
         * barrel filled from that BigLootId.
         */
        int bigDropId = -1;
        /**
         * When not -1, the item comes from the matching GroupItems, replacing dataBase64. The
         * group must exist and hold at least one item, since an empty pool makes nextInt(0) throw.
         */
        public int groupDropId = -1;
        /**
         * A range written as "min-max". It is split on every hyphen, so both bounds must be
         * non-negative numbers.
         */
        String weight;
        Boolean randomDuration = false;
        Boolean randomEnchants = false;
    }

    public static class GroupDrop {
        public int id;
        public String dataBase64;
        String customTitle;
        String customSubTitle;
    }

    /**
     * A barrel item rolled on its own: it is included when chance, a fraction of 1, beats
     * nextFloat.
     */
    static class BigLootDrop {
        int id;
        float chance;
        String dataBase64;
        String customTitle;
        String customSubTitle;
    }

    /**
     * name becomes the custom name of the placed barrel block.
     */
    static class BigLootId {
        String name;
        int id;
        ArrayList<BigLootDrop> dropsItem = new ArrayList<>();
    }

    /**
     * Falling barrels still in the air. The watcher in genNextLvl and onEntityChangeBlock both
     * check membership, so whichever removes a barrel first handles its loot and the other does
     * nothing.
     */
    ArrayList<FallingBlock> barrels = new ArrayList<FallingBlock>();

    /**
     * One player's catch in progress. startFishing must run first, since it sets player,
     * nowCategory and dropMap; action then handles each following fish event. Config values are
     * copied into fields when the session is created.
     */
    private class fishingLogic {
        /**
         * Current hook cell, moved by the timer between 0 and hookBar-1.
         */
        int hookPos = 0;
        int hookBar = mainConfig.hookbarLength;
        /**
         * Cell the player must reel on to score a hit.
         */
        int setFishPos = 0;
        Player player;
        /**
         * Hits needed to land the current tier; genDrop replaces it with drop.health.
         */
        int fishHealth = 10;
        int fishDamage = 0;
        int hookDamage = 1;
        /**
         * Upgrade percents from tier i to tier i+1, filled by startFishing from Expressions.
         */
        float[] rarityChances = {0,0,0,0};
        int health = mainConfig.playerHealth;
        /**
         * Current tier, used to index dropMap (0 to 4) and the five rarity colors in updateBar.
         */
        int nowRarity = 0;
        Drop drop;
        org.bukkit.scheduler.BukkitTask fishingTimer;
        /**
         * Milliseconds per hook step. It is read live by the timer, so upgrades speed up the
         * running bar.
         */
        int timerSpeed = mainConfig.baseSpeed;
        PlayerFishEvent nowEvent;
        private Biome nowBiome;
        private BiomesId nowCategory;
        float monsterChance = 0;
        /**
         * Five lists of the category's drops, indexed by rarityId.
         */
        ArrayList<Drop>[] dropMap;

        /**
         * Treats each REEL_IN or CAUGHT_FISH as one strike. The rod takes one point of wear, and
         * the strike is a hit only if the hook sits on the fish cell. BITE and FAILED_ATTEMPT are
         * ignored, and other states pass through without effect.
         */
        private void action(PlayerFishEvent event) {
            nowEvent = event;
            // Without the minigame there is nothing to score, so the catch is resolved at once.
            if (event.getState() == PlayerFishEvent.State.CAUGHT_FISH && !mainConfig.miniGame){
                genNextLvl();
                return;
            }
            if ((
                    event.getState() == PlayerFishEvent.State.BITE ||
                            event.getState() == PlayerFishEvent.State.FAILED_ATTEMPT)){
                return;
            }
            if ((event.getState() == PlayerFishEvent.State.REEL_IN || event.getState() == PlayerFishEvent.State.CAUGHT_FISH)){
                ItemStack rod = event.getPlayer().getInventory().getItemInMainHand();
                ItemMeta itemMeta = rod.getItemMeta();
                if (itemMeta instanceof Damageable damageable) {
                    damageable.setDamage(damageable.getDamage() + 1);
                    rod.setItemMeta(itemMeta);
                }
                // A hit moves the fish to a random cell in [0, hookBar). That can be the hook's
                // current cell, which makes the next reel an easy hit.
                if (hookPos == setFishPos){
                    setFishPos = new Random().nextInt(hookBar);
                    fishDamage += hookDamage;
                    event.getPlayer().playSound(event.getPlayer().getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1);
                }
                else {
                    event.getPlayer().playSound(event.getPlayer().getLocation(), Sound.ENTITY_DOLPHIN_SPLASH, 1, 1);
                    health -= 1;
                }
                // On a loss, a vanilla CAUGHT_FISH is undone by removing the caught item and the
                // hook and cancelling the event. The session stays in nowFishing until the timer
                // sees health at 0 and removes it.
                if (health <=0){
                    event.getPlayer().sendTitle(Utils.lang("game.title.failCaught")," ", 0, 20,0);
                    if (event.getState().equals(PlayerFishEvent.State.CAUGHT_FISH)) {
                        nowEvent.getCaught().remove();
                        nowEvent.getHook().remove();
                        nowEvent.setCancelled(true);
                    }
                    return;
                }
                // Enough hits goes to genNextLvl. Otherwise the event is cancelled so this reel
                // does not end the cast, and the bar is redrawn.
                if (fishDamage >= fishHealth) genNextLvl();
                else {
                    event.setCancelled(true);
                    updateBar();
                }
            }
        }

        /**
         * Either raises the rarity or finishes the catch. With rarityChances[0] at 50 and a roll
         * of 30, 50 > 30 upgrades to tier 1. Without the minigame the roll is fixed at 100, so
         * chances of 100 or less never upgrade.
         */
        private void genNextLvl() {
            int rand = new Random().nextInt(100);
            if (!mainConfig.miniGame) rand = 100;
            // The length check caps nowRarity at 4, which matches the last dropMap slot and the
            // last rarity color.
            if (rarityChances.length > nowRarity && rarityChances[nowRarity] > rand && mainConfig.customDrop) {
                String[] rarityNames = {Utils.lang("gui.rarity.rare"),Utils.lang("gui.rarity.epic"),Utils.lang("gui.rarity.legendary"),Utils.lang("gui.rarity.immortal")};
                player.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(Utils.lang("game.title.lvlUp")+rarityNames[nowRarity]));
                player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 1);
                nowRarity++;
                fishDamage = 0;
                timerSpeed -= mainConfig.deltaTime;
                updateBar();
                // genDrop does not clear drop first, so a roll that misses every entry of the new
                // tier keeps the previous drop.
                genDrop();
                // Cancelling keeps the cast going for the next tier.
                nowEvent.setCancelled(true);
                return;
            }
            player.sendTitle(" ", " ", 0, 10, 0);
            if (fishingTimer != null) fishingTimer.cancel();
            // The session is removed before the outcome, so the next bite starts a fresh one.
            nowFishing.remove(player.getName());
            // Only a vanilla CAUGHT_FISH has a caught item and hook to take away; on REEL_IN the
            // rod retracts normally.
            if (nowEvent.getState() == PlayerFishEvent.State.CAUGHT_FISH){
                if (nowEvent.getCaught() != null){
                    nowEvent.getCaught().remove();
                }
                nowEvent.getHook().remove();
                nowEvent.setCancelled(true);
            }
            // nextFloat(100) is in [0, 100), so a chanceMonster of 25 spawns fangs on about one
            // catch in four. A monster catch gives no loot, and its name comes from one of three
            // language keys.
            if (monsterChance > new Random().nextFloat(100)) {
                EvokerFangs monster = (EvokerFangs) player.getWorld().spawnEntity(nowEvent.getHook().getLocation(), EntityType.EVOKER_FANGS);
                Random random = new Random();
                int randomNumber = random.nextInt(3) + 1;
                String monsterMessage = "game.title.monsterText" + randomNumber;
                monster.setCustomName(Utils.lang(monsterMessage));
                monster.setCustomNameVisible(true);
                return;
            }
            // With custom drops off, the vanilla fishing table is rolled with the rod's Luck of
            // the Sea level as the looting modifier, and only its first item is given.
            if (!mainConfig.customDrop){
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
                Vector direction = player.getLocation().add(0, 2, 0).subtract(droppedItem.getLocation()).toVector().normalize();
                // Flings the item toward a point 2 blocks above the player's feet, at speed
                // dist/10 + 0.2. An item 10 blocks away leaves at 1.2. The same formula is used
                // for every spawned catch below.
                droppedItem.setVelocity(direction.multiply((dist / 10) + 0.2));
                PlayerFishEvent customEvent = new PlayerFishEvent(player, droppedItem, nowEvent.getHook(), PlayerFishEvent.State.CAUGHT_FISH);
                // The synthetic event also reaches onPlayerFish, but by then the session is gone
                // and its state is not BITE, so it starts nothing.
                player.getServer().getPluginManager().callEvent(customEvent);
                return;
            }
            if (drop == null) return;
            if (drop.giveExp > 0){
                ExperienceOrb exp = (ExperienceOrb)player.getWorld().spawnEntity(player.getLocation(), EntityType.EXPERIENCE_ORB);
                exp.setExperience(drop.giveExp);
                double dist = player.getLocation().distance(exp.getLocation());
                Vector direction = player.getLocation().add(0, 2, 0).subtract(exp.getLocation()).toVector().normalize();
                exp.setVelocity(direction.multiply((dist / 10) + 0.2));
            }
            // With neither item data nor a group, the catch is a barrel if bigDropId is set, and
            // nothing at all otherwise.
            if (drop.dataBase64 == null && drop.groupDropId == -1){
                if (drop.bigDropId != -1){
                    if (drop.customTitle == null && drop.customSubTitle == null) player.sendTitle(Utils.lang("game.title.chestCaught"), " ", 0, 40, 10);
                    else player.sendTitle(setHexColor(drop.customTitle), drop.customSubTitle, 0, 60, 20);
                    PlayerFishEvent customEvent = new PlayerFishEvent(player, null, nowEvent.getHook(), PlayerFishEvent.State.CAUGHT_FISH);
                    customEvent.setExpToDrop(drop.giveExp);
                    PluginManager pluginManager = Bukkit.getServer().getPluginManager();
                    pluginManager.callEvent(customEvent);
                    // The barrel appears up to 1 block from the hook on each axis.
                    FallingBlock barrel = player.getWorld().spawnFallingBlock(nowEvent.getHook().getLocation().add(new Random().nextDouble(-1.0, 1.0), new Random().nextDouble(-1.0, 1.0), new Random().nextDouble(-1.0, 1.0)), Material.BARREL.createBlockData());
                    // The loot id travels as the custom name; onEntityChangeBlock parses it back
                    // with Integer.valueOf.
                    barrel.setCustomName(String.valueOf(drop.bigDropId));
                    barrel.setDropItem(true);
                    double dist = player.getLocation().distance(barrel.getLocation());
                    Vector direction = player.getLocation().add(0, 2, 0).subtract(barrel.getLocation()).toVector().normalize();
                    barrel.setVelocity(direction.multiply((dist / 10) + 0.2));
                    barrels.add(barrel);
                    // Checks every 5 ticks. If the falling barrel dies while still listed, before
                    // onEntityChangeBlock took it out, its loot drops as items where it ended. Once
                    // it is off the list the check stops.
                    new BukkitRunnable(){
                        public void run(){
                            if (barrels.contains(barrel)){
                                if (barrel.isDead()){
                                    BigLootId bigLoot = new BigLootId();
                                    for (BigLootId bl : data.bigLootId) if (bl.id == drop.bigDropId) bigLoot = bl;
                                    for (BigLootDrop item : bigLoot.dropsItem) {
                                        if(item.chance > new Random().nextFloat()) {
                                            ItemStack newItem = Utils.itemStackFromBase64(item.dataBase64);
                                            barrel.getWorld().dropItem(barrel.getLocation(), newItem);
                                        }
                                    }
                                    barrels.remove(barrel);
                                    cancel();
                                }
                            }
                            else cancel();
                        }
                    }.runTaskTimer(getPlugin(LiteFish.class),0,5);
                }
                return;
            }
            // A missing title or subtitle is replaced by a blank so the other part still shows.
            if (drop.customTitle != null || drop.customSubTitle != null) {
                String title;
                if (drop.customTitle != null) title = setHexColor(drop.customTitle); else title = " ";
                String subTitle;
                if (drop.customSubTitle != null) subTitle = setHexColor(drop.customSubTitle); else subTitle = " ";
                player.sendTitle(title, subTitle, 0, 60, 20);
            }
            // AIR is the fallback; it is replaced by the group item when a group is set, even if
            // dataBase64 is also present.
            ItemStack is = new ItemStack(Material.AIR);
            if (drop.dataBase64 != null) is = Utils.itemStackFromBase64(drop.dataBase64);
            if (drop.groupDropId != -1){
                GroupItems group = new GroupItems();
                for (GroupItems g : LiteFish.data.groupItems) if (g.id == drop.groupDropId) group = g;
                int index = new Random().nextInt(group.dropsItem.size());
                is = Utils.itemStackFromBase64(group.dropsItem.get(index).dataBase64);
            }
            ItemMeta im = is.getItemMeta();
            double weight = 0;
            // The roll is skewed toward light fish by 1 - (1-r)^0.4. For "0-5" and r = 0.5,
            // 0.5^0.4 ≈ 0.758, so the weight is 0.242 × 5 ≈ 1.21. The median weight is about 24%
            // of the range.
            if (drop.weight != null){
                String[] range = drop.weight.split("-");
                double r1 = Double.valueOf(range[0]);
                double r2 = Double.valueOf(range[1]);
                Random random = new Random();
                double randomNumber = random.nextDouble(); // Генерируем случайное число от 0 до 1
                double weightedNumber = 1 - Math.pow(1 - randomNumber, 0.4); // Применяем степенную функцию
                double result = r1 + weightedNumber * (r2 - r1); // Вычисляем итоговый результат в заданном диапазоне
                // Rounds to two decimals, for example 1.2105 to 1.21.
                result = Math.round(result * 100) / 100.0;
                weight = result;
                List<String> lore = im.getLore();
                if (lore == null) lore = new ArrayList<>();
                if (mainConfig.measurement != null) {
                    lore.add("§r§7"+result+" "+setHexColor(mainConfig.measurement));
                    im.setLore(lore);
                    is.setItemMeta(im);
                    // Block items get the "place" tag, which onBlockPlace checks to stop a caught
                    // fish block from being placed. The weight tag is what onPlayerInteractEntity
                    // shows next to item frames.
                    if(is.getType().isBlock()) is = Utils.addNbtString(is, "noPlace","place");
                    is = Utils.addNbtString(is, result+" "+mainConfig.measurement, "weight");
                }
            }
            // Weight is 0 here when the drop has no range.
            if (mySQLConfig.enable) MySQL.add(player, is, weight);
            // Sets a random damage in [0, max durability). Items with no durability are skipped.
            if (drop.randomDuration != null && drop.randomDuration){
                if (im instanceof Damageable damageable) {
                    int maxDurability = is.getType().getMaxDurability();
                    Random random = new Random();
                    if (maxDurability != 0) {
                        int randomDurability = random.nextInt(maxDurability);
                        damageable.setDamage(randomDurability);
                        is.setItemMeta(im);
                    }
                }
            }
            // A spawn egg becomes the living mob at the hook instead of an item. For example
            // ZOMBIE_SPAWN_EGG becomes ZOMBIE, and the name and hand items from the egg's
            // EntityTag are copied on.
            if (im instanceof SpawnEggMeta && mainConfig.dropEntityFromEgg){
                // No item exists for this catch, so the synthetic event carries none.
                PlayerFishEvent customEvent = new PlayerFishEvent(player, null, nowEvent.getHook(), PlayerFishEvent.State.CAUGHT_FISH);
                customEvent.setExpToDrop(drop.giveExp);
                PluginManager pluginManager = Bukkit.getServer().getPluginManager();
                pluginManager.callEvent(customEvent);
                String entType = is.getType().toString().replace("_SPAWN_EGG","").replace("minecraft:","");
                LivingEntity entity = (LivingEntity) player.getWorld().spawnEntity(nowEvent.getHook().getLocation(), EntityType.valueOf(entType));
                double dist = player.getLocation().distance(entity.getLocation());
                Vector direction = player.getLocation().add(0, 2, 0).subtract(entity.getLocation()).toVector().normalize();
                entity.setVelocity(direction.multiply((dist / 10) + 0.2));
                Gson gson = new Gson();
                // The meta's string form is read as JSON, and only keys that are present are used.
                JsonObject jsonObject = gson.fromJson(im.getAsString(), JsonObject.class);
                if (jsonObject.has("EntityTag")) {
                    JsonObject body = jsonObject.getAsJsonObject("EntityTag");
                    String name = body.has("CustomName") ? body.get("CustomName").getAsString() : null;
                    String visibleName = body.has("CustomNameVisible") ? body.get("CustomNameVisible").getAsString() : null;
                    // Drops the first and last character of the stored name before applying it.
                    if (name != null) entity.setCustomName(name.substring(1, name.length() - 1));
                    if (visibleName != null) {
                        // Only the value "1" makes the name visible.
                        if (visibleName.equals("1")) entity.setCustomNameVisible(true);
                    }
                    JsonArray attributesArray = body.getAsJsonArray("Attributes");
                    if (attributesArray != null) {
                        for (JsonElement el : attributesArray.asList()) {
                            String name1 = el.getAsJsonObject().get("Name").getAsString();
                            Float value = el.getAsJsonObject().get("Base").getAsFloat();
                        }
                    }
                    JsonArray handItems = body.getAsJsonArray("HandItems");
                    JsonArray handDropChances = body.getAsJsonArray("HandDropChances");
                    if (handItems != null) {
                        for (int i = 0; i < handItems.size(); i++) {
                            JsonElement el = handItems.get(i);
                            // Entries without Count are empty hand slots and are skipped.
                            if (el.getAsJsonObject().get("Count") == null) continue;
                            String item = el.getAsJsonObject().get("id").getAsString();
                            int count = el.getAsJsonObject().get("Count").getAsInt();
                            // The item id minus its namespace, uppercased, picks the Material; an
                            // unknown id throws.
                            ItemStack iss = new ItemStack(Material.valueOf(item.replace("minecraft:","").toUpperCase()), count);
                            ItemMeta itemMeta = iss.getItemMeta();
                            iss.setItemMeta(itemMeta);
                            // The first hand item is the main hand, the second the off hand.
                            if (i == 0) { entity.getEquipment().setItemInMainHand(iss); entity.getEquipment().setItemInMainHandDropChance(1F); }
                            else { entity.getEquipment().setItemInOffHand(iss); entity.getEquipment().setItemInOffHandDropChance(1F); }
                        }
                    }
                }
            }
            else {
                Item droppedItem = nowEvent.getHook().getWorld().dropItem(nowEvent.getHook().getLocation(), is);
                double dist = player.getLocation().distance(droppedItem.getLocation());
                Vector direction = player.getLocation().add(0, 2, 0).subtract(droppedItem.getLocation()).toVector().normalize();
                droppedItem.setVelocity(direction.multiply((dist / 10) + 0.2));
                // A vanilla CAUGHT_FISH already happened, so only minigame catches ending on
                // REEL_IN fire a synthetic one.
                if (nowEvent.getState() != PlayerFishEvent.State.CAUGHT_FISH) {
                    PlayerFishEvent customEvent = new PlayerFishEvent(player, droppedItem, nowEvent.getHook(), PlayerFishEvent.State.CAUGHT_FISH);
                    customEvent.setExpToDrop(drop.giveExp);
                    PluginManager pluginManager = Bukkit.getServer().getPluginManager();
                    pluginManager.callEvent(customEvent);
                }
            }
        }

        /**
         * Walks the tier adding chances until the sum passes a roll in [0, 1). With chances 0.2
         * and 0.3 and a roll of 0.35, the first gives 0.2 (miss) and the second 0.5 (hit). Chances
         * summing below 1 leave a share of rolls with no match.
         */
        private void genDrop() {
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
            // With nothing to give, the session ends. Its removal waits 60 ticks, so bites in that
            // window still go to this session.
            if (drop == null){
                Utils.sendTitle(player, Utils.lang("game.noDrop"), null);
                if (fishingTimer != null) fishingTimer.cancel();
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        nowFishing.remove(player.getName());
                    }
                }.runTaskLater(getPlugin(LiteFish.class), 60);
                return;
            }
            fishDamage = 0;
            fishHealth = drop.health;
            // The timer starts once per session. Later upgrades reuse it and just change
            // timerSpeed.
            if (fishingTimer == null && mainConfig.miniGame) startTimer();
        }

        /**
         * Hook direction; true moves toward higher cells.
         */
        private boolean side = true;
        private void startTimer() {
            // The first fish cell starts at 2 or more, so it never sits under the hook's starting
            // cell 0.
            setFishPos = new Random().nextInt(2, hookBar);
            updateBar();
            // Ticks every server tick (50 ms) on the server thread. The hook moves one cell each
            // time the accumulated time reaches timerSpeed, so 500 means one cell every 10 ticks.
            // It bounces between 0 and hookBar-1.
            fishingTimer = new BukkitRunnable() {
                // Milliseconds built up since the last hook step. Resetting it to 0 drops any
                // remainder above timerSpeed.
                int deltaTime = 0;
                @Override
                public void run() {
                    deltaTime += 50;
                    if (deltaTime >= timerSpeed){
                        deltaTime = 0;
                        if (side) hookPos += 1;
                        else hookPos -= 1;
                        updateBar();
                        // Reverses at either end. With hookBar 10 the hook runs 0 to 9 and back.
                        if (hookPos >= hookBar-1 || hookPos <= 0) side = !side;
                    }
                    // The session ends when neither hand holds a rod or health is gone.
                    if (player.getInventory().getItemInMainHand().getType() == Material.FISHING_ROD || player.getInventory().getItemInOffHand().getType() == Material.FISHING_ROD){
                        if (health<=0){
                            nowFishing.remove(player.getName());
                            cancel();
                        }
                    }
                    else {
                        nowFishing.remove(player.getName());
                        cancel();
                    }
                }
            }.runTaskTimer(getPlugin(LiteFish.class), 0, 1);
        }

        /**
         * Sets up a session from its BITE. It chooses the category and tier chances, splits the
         * drops into five tiers, and picks the first drop, which also starts the timer.
         */
        private void startFishing(PlayerFishEvent event) {
            // Pushing both wait times far out stops vanilla from producing another bite during the
            // minigame. Max is set first so min never exceeds it while being set.
            event.getHook().setMaxWaitTime(999999);
            event.getHook().setMinWaitTime(999998);
            nowBiome = event.getHook().getLocation().getBlock().getBiome();
            player = event.getPlayer();
            float rare = 0;
            float epic = 0;
            float legendary = 0;
            float immortal = 0;
            // A missing PlaceholderAPI raises NoClassDefFoundError, and a non-numeric result
            // raises NumberFormatException. Both fall back to the raw config values, which must
            // then be plain numbers.
            try {
                String papiRareExpr = PlaceholderAPI.setPlaceholders(player, expressions.chanceRare);
                String papiEpicExpr = PlaceholderAPI.setPlaceholders(player, expressions.chanceEpic);
                String papiLegendaryExpr = PlaceholderAPI.setPlaceholders(player, expressions.chanceLegendary);
                String papiImmortalExpr = PlaceholderAPI.setPlaceholders(player, expressions.chanceImmortal);
                rare = Float.valueOf(evaluateExpression(papiRareExpr).toString());
                epic = Float.valueOf(evaluateExpression(papiEpicExpr).toString());
                legendary = Float.valueOf(evaluateExpression(papiLegendaryExpr).toString());
                immortal = Float.valueOf(evaluateExpression(papiImmortalExpr).toString());

            } catch (NoClassDefFoundError e) {
                rare = Float.valueOf(expressions.chanceRare);
                epic = Float.valueOf(expressions.chanceEpic);
                legendary = Float.valueOf(expressions.chanceLegendary);
                immortal = Float.valueOf(expressions.chanceImmortal);
            } catch (NumberFormatException e) {
                rare = Float.valueOf(expressions.chanceRare);
                epic = Float.valueOf(expressions.chanceEpic);
                legendary = Float.valueOf(expressions.chanceLegendary);
                immortal = Float.valueOf(expressions.chanceImmortal);
            }
            rarityChances[0] = rare;
            rarityChances[1] = epic;
            rarityChances[2] = legendary;
            rarityChances[3] = immortal;

            // The last matching category wins, and a WorldGuard region match overrides a biome
            // match.
            for (BiomesId biom : data.biomesIds){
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
            // Falls back to the first category, so biomesIds must not be empty.
            if (nowCategory == null) nowCategory = data.biomesIds.get(0);
            try {
                String papi = PlaceholderAPI.setPlaceholders(player, nowCategory.chanceMonster);
                monsterChance = Float.valueOf(evaluateExpression(papi).toString());
            } catch (NoClassDefFoundError e) {
                monsterChance = Float.valueOf(nowCategory.chanceMonster);
            } catch (NumberFormatException e) {
                monsterChance = Float.valueOf(nowCategory.chanceMonster);
            }

            // Five tiers: tier 0 plus four upgrades.
            ArrayList<Drop>[] dropDataList = new ArrayList[5];
            for (int i = 0; i < dropDataList.length; i++) dropDataList[i] = new ArrayList<>();
            for (Drop d : nowCategory.dropsItem) dropDataList[d.rarityId].add(d);

            dropMap = dropDataList;
            genDrop();
        }

        /**
         * Draws the hook bar and health icons as the title, with the progress as the subtitle.
         * Progress has 10 segments: 3 hits out of 5 gives 30/5 = 6 filled and 4 empty, with
         * integer division rounding down.
         */
        private void updateBar(){
            int fdamage = 0;
            int fhealth = 10;
            if (fishDamage != 0) {
                fdamage = fishDamage*10/fishHealth;
                fhealth = 10 - fdamage;
            }
            // String.repeat throws on a negative count, for example when fishDamage exceeds
            // fishHealth, so that frame is skipped.
            if (fdamage < 0 || fhealth < 0) return;
            String[] clrRarity = {"§f","§9","§5","§6","§4"};
            String colorRarity = clrRarity[nowRarity]+"§m ";
            String progress = colorRarity.repeat(fdamage) + setHexColor(minigameGUI.SubTitleSymbol).repeat(fhealth)+"§r";
            String posData = "";
            ChatColor light = ChatColor.of("#FFFFFF");
            ChatColor dark = ChatColor.of("#999999");
            if (nowCategory.colorLight != null) light = ChatColor.of(nowCategory.colorLight);
            if (nowCategory.colorDark != null) dark = ChatColor.of(nowCategory.colorDark);
            // If the hook and the fish share a cell, the hook is drawn.
            for (int i = 0; i < hookBar; i++){
                if (i == hookPos) posData += ChatColor.of("#DFEDEE") + setHexColor(minigameGUI.hook);
                else if (i == setFishPos) posData += light + setHexColor(minigameGUI.fish);
                else posData += dark + setHexColor(minigameGUI.TitleSymbol);
            }
            String leftHalf = ""+light;
            String rightHalf = "";
            // Health icons alternate sides, even slots left and odd slots right. With health 3,
            // the left gets icons at 0 and 2 after three pads, and the right gets the icon at 1
            // before four pads. Left pads are put in front so the icons stay next to the bar.
            for (int i = 0; i < 10; i++) {
                if (i % 2 == 0) {
                    if (i < health)  leftHalf += setHexColor(minigameGUI.health);
                    else leftHalf = "  "+leftHalf;
                } else {
                    if (i < health)  rightHalf += setHexColor(minigameGUI.health);
                    else rightHalf += "  ";
                }
            }
            leftHalf += " ";
            rightHalf = "§r "+light+rightHalf;
            // A session without a player has not been started, so no title is sent.
            if (player == null) return;
            player.sendTitle(leftHalf +"§r"+setHexColor(minigameGUI.leftBorderTitle)+"§r"+posData+"§r"+setHexColor(minigameGUI.rightBorderTitle)+"§r"+rightHalf, minigameGUI.leftBorderSubTitle+progress+minigameGUI.rightBorderSubTitle,0,20,0);
        }
    }

    /**
     * At most one session per player name. Its presence decides where fish events go.
     */
    Map<String, fishingLogic> nowFishing = new HashMap<String, fishingLogic>();

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        fishingLogic session = nowFishing.remove(player.getName());
        // The timer would keep running after the player leaves, so it is cancelled along with the
        // session.
        if (session != null && session.fishingTimer != null) session.fishingTimer.cancel();
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event){
        // A new Gui handles each inventory drag or click.
        new Gui().action(event);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event){
        new Gui().action(event);
    }

    /**
     * Turns a landing barrel into a real barrel block filled from the loot table named by its
     * custom name, then removes the block after barrelDispawnTime. An unknown id leaves the empty
     * default table, so the barrel gets no name and no items.
     */
    @EventHandler
    public void onEntityChangeBlock(EntityChangeBlockEvent event){
        Entity entity = event.getEntity();
        if (event.getTo() == Material.BARREL){
            Block block = event.getBlock();
            block.setType(Material.BARREL);
            BlockState state = block.getState();
            if (state instanceof Barrel barrel){
                BigLootId bigLoot = new BigLootId();
                for (BigLootId bl : data.bigLootId){
                    if (Integer.valueOf(event.getEntity().getCustomName()) == bl.id) bigLoot = bl;
                }
                barrel.setCustomName(bigLoot.name);
                barrel.update();
                for (BigLootDrop item : bigLoot.dropsItem) {
                    if(item.chance > new Random().nextFloat()) {
                        ItemStack newItem = Utils.itemStackFromBase64(item.dataBase64);
                        barrel.getInventory().addItem(newItem);
                    }
                }
                // Removing the entity from barrels tells the runnable in genNextLvl that the
                // barrel landed, so it stops without dropping the loot a second time.
                barrels.remove(entity);
                new BukkitRunnable(){
                    public void run(){
                        block.setType(Material.AIR);
                        block.getWorld().playSound(block.getLocation(), Sound.BLOCK_BAMBOO_WOOD_BREAK, 1, 1);
                        cancel();
                    }
                }.runTaskLater(getPlugin(LiteFish.class), mainConfig.barrelDispawnTime*20);
                // The block is already set, so the falling block's own placement is cancelled.
                event.setCancelled(true);
            }
        }
    }

    /**
     * Runs at HIGHEST priority. When both features are off, vanilla fishing is left alone. Without
     * the minigame, a CAUGHT_FISH is resolved at once and the vanilla catch is replaced. With the
     * minigame, an active session takes every event, and only a BITE can start one.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerFish(PlayerFishEvent event) {
        Player player = event.getPlayer();

        if (!mainConfig.miniGame && !mainConfig.customDrop) return;
        if (!mainConfig.miniGame && event.getState() == PlayerFishEvent.State.CAUGHT_FISH){
            try {
                fishingLogic session = new fishingLogic();
                nowFishing.put(player.getName(), session);
                session.startFishing(event);
            }
            catch(Exception e) {
                nowFishing.remove(player.getName());
                e.printStackTrace();
            }
            // A start that threw has already removed the session.
            if (nowFishing.containsKey(player.getName())) nowFishing.get(player.getName()).action(event);
            // The vanilla catch is removed and the event cancelled, so only the custom drop
            // remains; the rod still takes one point of wear.
            event.getCaught().remove();
            event.getHook().remove();
            event.setCancelled(true);
            ItemStack rod = event.getPlayer().getInventory().getItemInMainHand();
            ItemMeta itemMeta = rod.getItemMeta();
            if (itemMeta instanceof Damageable damageable) {
                damageable.setDamage(damageable.getDamage() + 1);
                rod.setItemMeta(itemMeta);
            }
        }
        // The rest is only for the minigame.
        if (!mainConfig.miniGame) return;
        if (nowFishing.containsKey(player.getName())){
            nowFishing.get(player.getName()).action(event);
            return;
        }
        // A start that throws is removed, so the next bite can try again.
        if (event.getState() == PlayerFishEvent.State.BITE && !nowFishing.containsKey(player.getName())) {
            try {
                fishingLogic session = new fishingLogic();
                nowFishing.put(player.getName(), session);
                session.startFishing(event);
            }
            catch(Exception e) {
                nowFishing.remove(player.getName());
                e.printStackTrace();
            }
        }
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        // Any value under the "place" key blocks placing; genNextLvl adds it to caught block
        // items.
        if (Utils.readNbt(event.getItemInHand(), "place") != null) event.setCancelled(true);
    }

    @EventHandler
    public void onPlayerInteractAtEntity(PlayerInteractAtEntityEvent event) {
        if (event.getRightClicked() instanceof ArmorStand) {
            ArmorStand armorStand = (ArmorStand) event.getRightClicked();
            // Only labels this plugin marked with the "litefish" key are removed on right click,
            // and the interaction is cancelled.
            String nbt = armorStand.getPersistentDataContainer().get(new NamespacedKey(this.getPlugin(LiteFish.class), "litefish"), PersistentDataType.STRING);
            if (nbt != null){
                event.setCancelled(true);
                armorStand.remove();
            }
        }
    }

    /**
     * Using an item frame that holds a weighed catch shows its weight for 60 ticks on an
     * invisible, fixed armor stand.
     */
    @EventHandler
    public void onPlayerInteractEntity(PlayerInteractEntityEvent event) {
        Entity interactedEntity = event.getRightClicked();
        if (interactedEntity instanceof ItemFrame itemFrame) {
            if (!itemFrame.getItem().getType().isAir()){
                String nbtWeight = Utils.readNbt(itemFrame.getItem(), "weight");
                if (nbtWeight == null) return;
                // The stand is spawned 1000 blocks below and then teleported to its place under
                // the frame.
                ArmorStand armorStand = (ArmorStand) itemFrame.getWorld().spawnEntity(itemFrame.getLocation().add(0,-1000,0), EntityType.ARMOR_STAND);
                BlockFace facingDirection = itemFrame.getAttachedFace();
                Vector vector = new Vector(0,-2,0);
                // Moves the label 0.3 away from the wall the frame hangs on; for NORTH the wall is
                // at -z, so it moves +z. Frames on floors or ceilings keep the straight-down
                // offset.
                switch (facingDirection) {
                    case NORTH: vector = new Vector(0, -2, 0.3); break;
                    case SOUTH: vector = new Vector(0, -2, -0.3); break;
                    case EAST: vector = new Vector(-0.3, -2, 0); break;
                    case WEST: vector = new Vector(0.3, -2, 0); break;
                }
                armorStand.teleport(itemFrame.getLocation().add(vector));
                armorStand.setVisible(false);
                armorStand.setInvulnerable(true);
                armorStand.setGravity(false);
                armorStand.setCanPickupItems(false);
                armorStand.setAI(false);
                armorStand.setCustomName(nbtWeight);
                armorStand.setCustomNameVisible(true);
                armorStand.getPersistentDataContainer().set(new NamespacedKey(this.getPlugin(LiteFish.class), "litefish"), PersistentDataType.STRING,"+");
                // Every use spawns a new label, each removed 60 ticks later.
                getServer().getScheduler().runTaskLater(this, armorStand::remove, 60);
            }
        }
    }

    /**
     * Returns null for null, and text with no braces unchanged.
     */
    public static String setHexColor(String str){
        if (str == null) return null;
        // "{#FF0000}Gold fish" splits into "", "#FF0000", "Gold fish" and becomes that color plus
        // the text. Only the first color group is used, text without braces is returned as is, and
        // "{#FF0000}" alone gives just the color.
        String[] parts = str.split("[{}]");
        if (parts.length < 2) return str;
        else if (parts.length == 2) return "" + ChatColor.of(parts[1]);
        return ChatColor.of(parts[1]) + parts[2].trim();
    }

    /**
     * Evaluates a config expression with the JVM's JavaScript engine, so "25*2" yields 50. With no
     * engine, the input string comes back unchanged. On a ScriptException it prints the trace and
     * returns null.
     */
    public static Object evaluateExpression(String expression) {
        try {
            ScriptEngineManager mgr = new ScriptEngineManager();
            ScriptEngine engine = mgr.getEngineByName("JavaScript");
            if (engine == null) return expression;
            return engine.eval(expression);
        } catch (ScriptException e) {
            e.printStackTrace();
            return null;
        }
    }

}
