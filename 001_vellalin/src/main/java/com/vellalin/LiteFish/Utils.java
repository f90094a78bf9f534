/*
 * Shared static helpers for a fishing plugin: title and display-name setters, lookups by id in the
 * loaded configuration data, translation lookup, persistent-data tag read/write on items, lore
 * appends, hex colour parsing and Base64 item (de)serialization. The central method, genLootMap,
 * reads the player's rod enchantments and bait tag, resolves rarity chances through PlaceholderAPI
 * expressions, picks a loot category by biome or WorldGuard region, copies that category's drops
 * into five rarity lists and reweights their chances for weather, time, moon phase, height and
 * bait. When asked, it also renders those lists and the resulting stats into a chest GUI. All
 * lookups read the static LiteFish data, which must be loaded before any call.
 */
package com.vellalin.LiteFish;

import com.vellalin.LiteFish.data.Data;
import com.vellalin.LiteFish.managers.BaitManager;
import com.vellalin.LiteFish.managers.WorldGuardManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.annotation.Nullable;

import me.clip.placeholderapi.PlaceholderAPI;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Biome;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BundleMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;
import org.yaml.snakeyaml.external.biz.base64Coder.Base64Coder;

/**
 * Stateless holder of static helpers; every method reads or writes only its arguments and the
 * static LiteFish configuration.
 */
public class Utils {

    /**
     * Shows the title at once (fade-in 0), keeps it for 20 ticks and fades it out over 10 ticks.
     */
    public static void sendTitle(Player player, String title, String subTitle) {
        player.sendTitle(title, subTitle, 0, 20, 10);
    }

    /**
     * Returns null when the item has no meta, otherwise the same item; the meta is written back
     * because getItemMeta hands out a copy.
     */
    public static ItemStack setDisplayName(ItemStack item, String name) {
        ItemMeta im = item.getItemMeta();
        if (im == null) return null;
        im.setDisplayName(name);
        item.setItemMeta(im);
        return item;
    }

    /**
     * Linear search of the configured baits; the first entry with the id wins and null means no
     * such bait.
     */
    public static Data.Bait getBaitById(int targetId){
        for(Data.Bait bait : LiteFish.data.baits){
            if(bait.id == targetId) return bait;
        }
        return null;
    }

    /**
     * Missing translations fall back to the key itself, so callers always get a printable string.
     */
    public static String lang(String key){
        String translate = LiteFish.langData.get(key);
        if(translate == null)
            return key;
        return translate;
    }

    /**
     * Result lies in [min, max): max is exclusive, and max must exceed min or Random.nextInt
     * throws; a new Random is built on each call.
     */
    public static int nextInt(int min, int max){
        Random random = new Random();
        return random.nextInt(max - min) + min;
    }

    /**
     * Rounds each chance in place to four decimals, for example 0.123456 becomes 0.1235.
     */
    public static void round(List<LiteFish.Drop> dropList){
        for (LiteFish.Drop drop : dropList) {
            float scaleFactor = (float) Math.pow(10, 4);
            drop.chance = (float) Math.round(drop.chance * scaleFactor) / scaleFactor;
        }
    }

    /**
     * Returns five lists indexed by rarity id, each a fresh copy of the current category's drops
     * with chances adjusted for the player's conditions; with print set it also opens a GUI
     * showing the list for nowRarity, which must be a valid index there.
     */
    public static ArrayList<LiteFish.Drop>[] genLootMap(Player player, Biome nowBiome, int nowRarity, boolean print){
        int hookBar = 0;
        int health = 0;
        int timerSpeed = 0;
        Data.Enchant rodEnchant = null;
        Data.Bait rodBait = null;

        // The main-hand item is used when it is a fishing rod; otherwise the off-hand item is read
        // without checking its type.
        ItemStack rod = player.getInventory().getItemInMainHand();
        if(rod.getType() != Material.FISHING_ROD){
            rod = player.getInventory().getItemInOffHand();
        }

        // Bonuses of every configured enchant whose key and exact level match one on the rod are
        // summed; a level that differs from every configured entry adds nothing.
        Data.Enchant finalEnchant = new Data.Enchant();
        for (Map.Entry<Enchantment, Integer> enchantmentEntry : rod.getEnchantments().entrySet()) {
            NamespacedKey key = enchantmentEntry.getKey().getKey();
            int lvl = enchantmentEntry.getValue();

            for(Data.Enchant enchant : LiteFish.enchants.enchantsList){
                if(enchant.key.equals(key) && lvl == enchant.lvl){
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
        // rodEnchant is always non-null from here on, so its (possibly zero) bonuses are always
        // applied below.
        rodEnchant = finalEnchant;
        hookBar += finalEnchant.sizeBar;
        health += finalEnchant.healthPlayer;
        timerSpeed += finalEnchant.speed;

        //проверяем наживку
        String baitInfo = BaitManager.readNbt(rod);

        // The bait tag has the form "id=...", and only the part before the first '=' is used; an
        // id of -1 means no bait and leaves rodBait null.
        Data.Bait finalBait = new Data.Bait();
        if(baitInfo!=null){
            String[] args = baitInfo.split("=");
            int id = Integer.valueOf(args[0]);

            if(id != -1){
                for(Data.Bait b : LiteFish.data.baits){

                    if(b.id == id){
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
                hookBar += finalBait.sizeBar;
                health += finalBait.healthPlayer;
                timerSpeed += finalBait.speed;
            }
        }

        float rare = 0;
        float epic = 0;
        float legendary = 0;
        float immortal = 0;



        // Each rarity chance is a percentage string that may hold placeholders; any arithmetic
        // sign (including a leading minus) routes it through the expression evaluator, otherwise
        // it is parsed directly.
        try {
        String papiRareExpr = PlaceholderAPI.setPlaceholders(player, LiteFish.expressions.chanceRare);
        String papiEpicExpr = PlaceholderAPI.setPlaceholders(player, LiteFish.expressions.chanceEpic);
        String papiLegendaryExpr = PlaceholderAPI.setPlaceholders(player, LiteFish.expressions.chanceLegendary);
        String papiImmortalExpr = PlaceholderAPI.setPlaceholders(player, LiteFish.expressions.chanceImmortal);

        if(papiRareExpr.matches(".*[+\\-*/].*")){
            rare = Float.valueOf(LiteFish.evaluateExpression(papiRareExpr).toString());
        }
        else{
            rare = Float.valueOf(papiRareExpr);
        }

        if(papiEpicExpr.matches(".*[+\\-*/].*")){
            epic = Float.valueOf(LiteFish.evaluateExpression(papiEpicExpr).toString());
        }
        else{
            epic = Float.valueOf(papiEpicExpr);
        }

        if(papiLegendaryExpr.matches(".*[+\\-*/].*")){
            legendary = Float.valueOf(LiteFish.evaluateExpression(papiLegendaryExpr).toString());
        }
        else{
            legendary = Float.valueOf(papiLegendaryExpr);
        }

        if(papiImmortalExpr.matches(".*[+\\-*/].*")){
            immortal = Float.valueOf(LiteFish.evaluateExpression(papiImmortalExpr).toString());
        }
        else{
            immortal = Float.valueOf(papiImmortalExpr);
        }
        }catch (NoClassDefFoundError | NumberFormatException e){
            // Reached when PlaceholderAPI is absent or a result is not numeric; the raw config
            // strings are then parsed as plain numbers, so they must not contain placeholders or
            // operators here.
            rare = Float.valueOf(LiteFish.expressions.chanceRare);
            epic = Float.valueOf(LiteFish.expressions.chanceEpic);
            legendary = Float.valueOf(LiteFish.expressions.chanceLegendary);
            immortal = Float.valueOf(LiteFish.expressions.chanceImmortal);
        }

        // The same luckRare is added to all four percentages, for example rare 20 with luckRare 5
        // becomes 25 and epic 10 becomes 15.
        if(rodEnchant != null){
            rare+= rodEnchant.luckRare;
            epic+= rodEnchant.luckRare;
            legendary+= rodEnchant.luckRare;
            immortal+= rodEnchant.luckRare;
        }

        if(rodBait != null){
            rare+= rodBait.luckRare;
            epic+= rodBait.luckRare;
            legendary+= rodBait.luckRare;
            immortal+= rodBait.luckRare;
        }


        //редкости в процентах
        float[] rarityChances = new float[]{rare/100,
                        rare*epic/10000,
                        rare*epic*legendary/1000000,
                        rare*epic*legendary*immortal/100000000};

        //находим категорию
        LiteFish.BiomesId nowCategory = null;
        // The last category whose biome list contains the current biome wins.
        for(LiteFish.BiomesId biom : LiteFish.data.biomesIds){
            if(biom.biomesList.contains(nowBiome)){
                nowCategory = biom;
            }
        }

        // With WorldGuard loaded, a category naming any of the player's regions overrides the
        // biome match, again with the last match winning.
        if(Bukkit.getServer().getPluginManager().getPlugin("WorldGuard") != null){
            List<String> regions = WorldGuardManager.getRegionsByPlayer(player);

            for(LiteFish.BiomesId biom : LiteFish.data.biomesIds){
                for(String region:regions){
                    if(biom.regionsList.contains(region)){
                        nowCategory = biom;
                    }
                }
            }
        }

        // The first configured category is the fallback, so the category list must not be empty.
        if(nowCategory == null){
            nowCategory = LiteFish.data.biomesIds.get(0);
        }

        float monsterChance = 0;
        // Monster chance is resolved like the rarity chances, with the same plain-number fallback
        // when PlaceholderAPI is missing or the result is not numeric.
        try{
            String papi = PlaceholderAPI.setPlaceholders(player, (nowCategory.chanceMonster));
            if(papi.matches(".*[+\\-*/].*")){
                monsterChance=Float.valueOf(LiteFish.evaluateExpression(papi).toString());
            }else {
                monsterChance=Float.valueOf(papi);
            }
        }catch (NoClassDefFoundError | NumberFormatException e){
            monsterChance=Float.valueOf(nowCategory.chanceMonster);
        }

        if(rodEnchant != null){
            monsterChance += rodEnchant.monsterChance;
        }

        if(rodBait != null){
            monsterChance += rodBait.monsterChance;
        }

        // Five lists, one per rarity id, so each configured rarityId must be 0 to 4.
        ArrayList<LiteFish.Drop>[] dropDataList = new ArrayList[]{new ArrayList<LiteFish.Drop>(), new ArrayList<LiteFish.Drop>(), new ArrayList<LiteFish.Drop>(), new ArrayList<LiteFish.Drop>(), new ArrayList<LiteFish.Drop>()};

        // Each drop is copied so the chance edits below never touch the loaded configuration;
        // reference fields such as baits still point at the same objects.
        for(LiteFish.Drop d : nowCategory.dropsItem){
            LiteFish.Drop tempDrop = new LiteFish.Drop();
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

            tempDrop.high = d.high;
            tempDrop.addHighChance = d.addHighChance;

            tempDrop.rain = d.rain;
            tempDrop.addRainChance = d.addRainChance;

            tempDrop.sunTime = d.sunTime;
            tempDrop.addSunChance = d.addSunChance;

            tempDrop.fullMoon = d.fullMoon;
            tempDrop.addFullMoonChance = d.addFullMoonChance;

            tempDrop.command = d.command;
            tempDrop.baits = d.baits;
            tempDrop.price = d.price;
            tempDrop.id = d.id;
            tempDrop.script = d.script;

            dropDataList[d.rarityId].add(tempDrop);
        }

        //изменение шанса дропа на основании данных
        int targetValueHigh = player.getLocation().getBlockY();
        boolean isRain = player.getWorld().hasStorm();
        boolean isThundering = player.getWorld().isThundering();
        // Day is world time in [0, 12000) ticks.
        boolean isDay = player.getWorld().getTime() >= 0 && player.getWorld().getTime() < 12000;
        int moonPhase = (int) (player.getWorld().getFullTime() / 24000L) % 8; // Получаем фазу луны в соответствии с циклом в 8 дней
        boolean isFullMoon = moonPhase == 0; // В Minecraft фаза 0 соответствует полной луне

        // Each matching condition raises one drop's chance and scales the rest of its rarity list
        // to keep the total unchanged; conditions apply in order rain, sun, moon, height, each
        // seeing the previous result.
        for(int i = 0; i<dropDataList.length; i++){
            for(LiteFish.Drop d : dropDataList[i]){

                if(d.rain!= null && d.addRainChance != null && !d.addRainChance.equals("0")){

                    // Rain code "1" needs a storm, "2" thunder, "3" either.
                    if((isRain && d.rain.equals("1")) || (isThundering && d.rain.equals("2")) || ((isRain || isThundering) && d.rain.equals("3"))){
                        float adderChance = Float.valueOf(d.addRainChance)/100;

                        float nextChance = d.chance + adderChance;
                        // A bonus that reaches 100% makes this drop certain and zeroes the rest of
                        // its list.
                        if(nextChance >= 1f){
                            for(LiteFish.Drop d2 : dropDataList[i]){
                                if(!d2.equals(d)) d2.chance = 0f;
                            }
                            d.chance = 1f;
                        }
                        else{
                            // Others are scaled by (1 - new) / (1 - old): chance 0.2 plus 10%
                            // gives 0.3 and k = 0.7/0.8 = 0.875, so others summing 0.8 become 0.7.
                            float k = (1f - nextChance)/(1f - d.chance);
                            for(LiteFish.Drop d2 : dropDataList[i]){
                                if(!d.equals(d2)) d2.chance = d2.chance*k;
                            }
                            d.chance = nextChance;
                            round(dropDataList[i]);
                        }
                    }

                }

                if(d.sunTime!= null && d.addSunChance != null && !d.sunTime.equals("0") && !d.addSunChance.equals("0")){

                    // Sun code "1" applies during the day and "2" at night.
                    if((isDay && d.sunTime.equals("1")) || (!isDay && d.sunTime.equals("2"))){
                        float adderChance = Float.valueOf(d.addSunChance)/100;

                        float nextChance = d.chance + adderChance;
                        if(nextChance >= 1f){
                            for(LiteFish.Drop d2 : dropDataList[i]){
                                if(!d2.equals(d)) d2.chance = 0f;
                            }
                            d.chance = 1f;
                        }
                        else{
                            float k = (1f - nextChance)/(1f - d.chance);
                            for(LiteFish.Drop d2 : dropDataList[i]){
                                if(!d.equals(d2)) d2.chance = d2.chance*k;
                            }
                            d.chance = nextChance;
                            round(dropDataList[i]);
                        }
                    }

                }

                if(d.fullMoon!= null && d.addFullMoonChance != null && !d.fullMoon.equals("0") && !d.addFullMoonChance.equals("0")){

                    // Only fullMoon code "1" is acted on, and only on moon phase 0.
                    if(isFullMoon && d.fullMoon.equals("1")){
                        float adderChance = Float.valueOf(d.addFullMoonChance) / 100;

                        float nextChance = d.chance + adderChance;
                        if(nextChance >= 1f){
                            for(LiteFish.Drop d2 : dropDataList[i]){
                                if(!d2.equals(d)) d2.chance = 0f;
                            }
                            d.chance = 1f;
                        }
                        else{
                            float k = (1f - nextChance)/(1f - d.chance);
                            for(LiteFish.Drop d2 : dropDataList[i]){
                                if(!d.equals(d2)) d2.chance = d2.chance*k;
                            }
                            d.chance = nextChance;
                            round(dropDataList[i]);
                        }
                    }

                }

                if(d.high != null && d.addHighChance != null && !d.high.equals("0") && !d.addHighChance.equals("0")){

                    // Height is an inclusive "min;max" block-Y range, for example "0;40" matches Y
                    // from 0 to 40.
                    String[] numbers = d.high.split(";");
                    int min = Integer.valueOf(numbers[0]);
                    int max = Integer.valueOf(numbers[1]);

                    if(min <= targetValueHigh && max >= targetValueHigh){
                        float adderChance = Float.valueOf(d.addHighChance)/100;

                        float nextChance = d.chance + adderChance;
                        if(nextChance >= 1f){
                            for(LiteFish.Drop d2 : dropDataList[i]){
                                if(!d2.equals(d)) d2.chance = 0f;
                            }
                            d.chance = 1f;
                        }
                        else{
                            float k = (1f - nextChance)/(1f - d.chance);
                            for(LiteFish.Drop d2 : dropDataList[i]){
                                if(!d.equals(d2)) d2.chance = d2.chance*k;
                            }
                            d.chance = nextChance;
                            round(dropDataList[i]);
                        }
                    }

                }
            }
        }

        //изменение шанса дропа в зависимости от наживки на удочке
        if(baitInfo!=null){
            String[] args = baitInfo.split("=");
            int id = Integer.valueOf(args[0]);

            for(int i = 0; i<dropDataList.length; i++){
                for(LiteFish.Drop d : dropDataList[i]){

                    if(d.baits == null) continue;

                    for(Integer idBait : d.baits.keySet()){

                        if(id == idBait){
                            Double val = d.baits.get(id);
                            d.chance+=val;

                            double sum = 0;
                            for(LiteFish.Drop item : dropDataList[i]){
                                if(item == d) continue;
                                item.chance -= val * item.chance;
                                sum += item.chance;
                            }
                        }
                    }
                }
            }
        }


        if(print){
            // Luck shifts chance from above-average drops to below-average ones, then
            // renormalizes; this reweighting happens only for the displayed rarity and only when
            // printing.
            if(rodEnchant!= null || rodBait != null){

                float luckDrop = 0;
                if(rodEnchant!= null) luckDrop+= rodEnchant.luckDrop;
                if(rodBait!= null) luckDrop+= rodBait.luckDrop;

                // With 4 drops the average is 0.25; drops in (0, 0.25] count as low, all others,
                // including zero-chance ones, count as high.
                float midChance = 1f/dropDataList[nowRarity].size();

                int allLowChance = 0;
                for(LiteFish.Drop item : dropDataList[nowRarity]){
                    if(item.chance <= midChance && item.chance > 0){
                        allLowChance++;
                    }
                }
                int allMaxChance = dropDataList[nowRarity].size() - allLowChance;

                // For luckDrop 10 and chances 0.5, 0.3, 0.1, 0.1: the two low drops gain 0.05 each
                // to 0.15 and the two high lose 0.05 to 0.45 and 0.25, summing to 1.
                luckDrop /= 100f;

                for(LiteFish.Drop item : dropDataList[nowRarity]){
                    if(item.chance <= midChance && item.chance > 0){
                        item.chance+=luckDrop/allLowChance;
                    }else {
                        item.chance-=luckDrop/allMaxChance;
                    }
                }

                // Negative results are clamped to zero before dividing by the sum so the shown
                // chances again total 1.
                for(LiteFish.Drop item : dropDataList[nowRarity]){
                    if(item.chance < 0){
                        item.chance  = 0;
                    }
                }

                float sum = 0;
                for(LiteFish.Drop item : dropDataList[nowRarity]){
                    sum += item.chance;
                }
                for(LiteFish.Drop item : dropDataList[nowRarity]){
                    item.chance  /= sum;
                }


            }


            // The custom holder lets other code recognise this 54-slot view; drops fill slots from
            // the first free one and slot 53 is kept for the info paper.
            Gui.CustomInventoryHolder holder = new Gui().getHolder();
            Inventory inventory = Bukkit.createInventory(holder, 54, "Drop");

            for(LiteFish.Drop drop : dropDataList[nowRarity]){
                ItemStack is = new ItemStack(Material.BARRIER);

                // Drops without stored item data are shown as a barrier.
                if(drop.dataBase64 != null) is = new ItemStack(itemStackFromBase64(drop.dataBase64));

                // Group and big-loot drops are shown as a bundle holding every item of the
                // referenced group, so the group id must exist.
                if(drop.groupDropId != -1){
                    is = new ItemStack(Material.BUNDLE);
                    BundleMeta bundleMeta = (BundleMeta) is.getItemMeta();
                    for (LiteFish.GroupDrop groupDrop : getGroupById(drop.groupDropId).dropsItem){
                        bundleMeta.addItem(new ItemStack(itemStackFromBase64(groupDrop.dataBase64)));
                    }
                    is.setItemMeta(bundleMeta);
                    is = setDisplayName(is, "§r"+lang("gui.groupLoot")+" ID:" + drop.groupDropId);
                }

                if(drop.bigDropId != -1){
                    is = new ItemStack(Material.BUNDLE);
                    BundleMeta bundleMeta = (BundleMeta) is.getItemMeta();
                    for (LiteFish.BigLootDrop bigLootDrop : getBigById(drop.bigDropId).dropsItem){
                        bundleMeta.addItem(new ItemStack(itemStackFromBase64(bigLootDrop.dataBase64)));
                    }
                    is.setItemMeta(bundleMeta);
                    is = setDisplayName(is, "§r"+lang("gui.bigLoot")+" ID:" + drop.bigDropId);
                }


                List<String> lore = is.getItemMeta().getLore();

                if(lore == null) lore = new ArrayList<>();

                // Chance is shown as a percentage rounded to four decimals.
                float showChance = drop.chance*100f;
                showChance = Math.round(showChance * 10000f) / 10000f;
                // The bracketed value weights the in-tier chance by the tier's cumulative
                // probability; for common it uses the share of catches that are not rare, 1 -
                // rare/100.
                if(nowRarity > 0){
                    lore.add(lang("gui.chance")+": §6"+showChance+"% §f[§6" + (showChance*rarityChances[nowRarity-1])+"%§f]");
                }else {
                    lore.add(lang("gui.chance")+": §6"+showChance+"% §f[§6" + (showChance * (1f-rarityChances[nowRarity])) +"%§f]");
                }


                lore.add(lang("gui.health")+": §6"+drop.health);
                lore.add(lang("gui.exp")+": §6"+drop.giveExp);
                ItemMeta im = is.getItemMeta();

                //дополнительные условия изменения шанса
                if(drop.high != null && drop.addHighChance != null && !drop.addHighChance.equals("0")){
                    lore.add("§r§3"+lang("gui.high")+": ["+drop.high+"] §6" + (Float.valueOf(drop.addHighChance) > 0 ? "+" : "") + drop.addHighChance + "%");
                }
                if(drop.rain!= null && drop.addRainChance != null && !drop.addRainChance.equals("0") && !drop.rain.equals("0")){

                    String rainStr="§r§3"+lang("gui.rain");
                    if(drop.rain.equals("2")) rainStr="§r§3"+lang("gui.thunder");
                    if(drop.rain.equals("3")) rainStr="§r§3"+lang("gui.rain")+" + "+lang("gui.thunder");

                    lore.add(rainStr+" §6" + (Float.valueOf(drop.addRainChance) > 0  ? "+" : "") + drop.addRainChance + "%");
                }

                if(drop.sunTime!= null && drop.addSunChance != null && !drop.addSunChance.equals("0") && !drop.sunTime.equals("0")){

                    String sunStr="§r§3"+lang("gui.day");
                    if(drop.sunTime.equals("2")) sunStr="§r§3"+lang("gui.night");

                    lore.add(sunStr+" §6" + (Float.valueOf(drop.addSunChance) > 0  ? "+" : "") + drop.addSunChance + "%");
                }

                if(drop.fullMoon!= null && drop.addFullMoonChance != null && !drop.addFullMoonChance.equals("0") && !drop.fullMoon.equals("0")){

                    String moonStr="§r§3"+lang("gui.fullMoon");

                    lore.add(moonStr+" §6" + (Float.valueOf(drop.addFullMoonChance) > 0  ? "+" : "") + drop.addFullMoonChance + "%");
                }

                im.setLore(lore);
                is.setItemMeta(im);
                inventory.addItem(is);
            }
            ItemStack info = new ItemStack(Material.PAPER);
            ItemMeta itemMeta = info.getItemMeta();
            List<String> infoLore = new ArrayList<>();

            // Shown stats are the config base values plus the summed enchant and bait bonuses.
            hookBar = LiteFish.mainConfig.hookbarLength + hookBar;
            health = LiteFish.mainConfig.playerHealth + health;
            timerSpeed = LiteFish.mainConfig.baseSpeed + timerSpeed;


            // A negative monster chance is shown as 0 only here; the value is not returned.
            if(monsterChance < 0) monsterChance = 0;
            infoLore.add("§f"+lang("gui.monster")+": §6" + monsterChance + "%");
            infoLore.add("§f"+lang("gui.sizeBar")+": §6" + hookBar);
            infoLore.add("§f"+lang("gui.healthPlayer")+": §6" + health);
            infoLore.add("§f"+lang("gui.speed")+": §6" + timerSpeed + "ms");

            infoLore.add("");

            // Each line shows the step percentage to the next tier and, in brackets, the overall
            // percentage: rare 20 and epic 10 give epic 10*20*0.01 = 2%.
            infoLore.add("§r"+LiteFish.setHexColor(LiteFish.mainConfig.colors.common) + lang("gui.rarity.common")+" §6["+(rare)+"%] --> "+LiteFish.setHexColor(LiteFish.mainConfig.colors.rare) + lang("gui.rarity.rare")+" §f| [" + (rare)+ "%]");
            infoLore.add("§r"+LiteFish.setHexColor(LiteFish.mainConfig.colors.rare) + lang("gui.rarity.rare")+" §6["+(epic)+"%] --> "+LiteFish.setHexColor(LiteFish.mainConfig.colors.epic) + lang("gui.rarity.epic")+" §f| [" + (epic*rare*0.01) +"%]");
            infoLore.add("§r"+LiteFish.setHexColor(LiteFish.mainConfig.colors.epic) + lang("gui.rarity.epic")+" §6["+(legendary)+"%] --> "+LiteFish.setHexColor(LiteFish.mainConfig.colors.legendary) + lang("gui.rarity.legendary")+" §f| [" + (legendary*epic*rare*0.0001) + "%]");
            infoLore.add("§r"+LiteFish.setHexColor(LiteFish.mainConfig.colors.legendary) + lang("gui.rarity.legendary")+" §6["+(immortal)+"%] --> "+LiteFish.setHexColor(LiteFish.mainConfig.colors.immortal) + lang("gui.rarity.immortal")+" §f| [" + (immortal*legendary*epic*rare*0.000001) + "%]");


            itemMeta.setLore(infoLore);
            info.setItemMeta(itemMeta);
            info = setDisplayName(info, "§fInfo");

            // Slot 53 is the last slot of the 54-slot inventory.
            inventory.setItem(53, info);

            player.openInventory(inventory);
        }

        // The lists are returned whether or not a GUI was opened, already adjusted by the
        // condition and bait passes.
        return dropDataList;
    }

    /**
     * Splits on braces: "{#ff0000}" gives only the colour, "{#ff0000} text" gives the colour
     * followed by "text", text without braces is returned unchanged and text before the first
     * brace is dropped.
     */
    public static String setHexColor(String str){

        if(str == null) return null;

        String[] parts = str.split("[{}]");

        if(parts.length < 2) return str;

        if (parts.length == 2) {
            return "" + ChatColor.of(parts[1]);
        } else {
            return ChatColor.of(parts[1]) + parts[2].trim();
        }
    }

    /**
     * Stores the string under the plugin-namespaced key, replacing any earlier value; null is
     * returned when the item has no meta.
     */
    public static ItemStack addNbtString(ItemStack item, String str, String nbtKey) {
        ItemMeta im = item.getItemMeta();
        if (im == null){
            return null;
        }
        NamespacedKey key = new NamespacedKey(LiteFish.getPlugin(LiteFish.class), nbtKey);
        PersistentDataContainer dataContainer = im.getPersistentDataContainer();
        dataContainer.set(key, PersistentDataType.STRING, str);
        item.setItemMeta(im);
        return item;
    }

    /**
     * Same as addNbtString but stores a long, as readId expects for the "id" key.
     */
    public static ItemStack addNbtLong(ItemStack item, long amount, String nbtKey) {
        ItemMeta im = item.getItemMeta();
        if (im == null){
            return null;
        }
        NamespacedKey key = new NamespacedKey(LiteFish.getPlugin(LiteFish.class), nbtKey);
        PersistentDataContainer dataContainer = im.getPersistentDataContainer();
        dataContainer.set(key, PersistentDataType.LONG, amount);
        item.setItemMeta(im);
        return item;
    }

    /**
     * Same as addNbtString but stores a double, read back by readNbtDouble.
     */
    public static ItemStack addNbtDouble(ItemStack item, double amount, String nbtKey) {
        ItemMeta im = item.getItemMeta();
        if (im == null){
            return null;
        }
        NamespacedKey key = new NamespacedKey(LiteFish.getPlugin(LiteFish.class), nbtKey);
        PersistentDataContainer dataContainer = im.getPersistentDataContainer();
        dataContainer.set(key, PersistentDataType.DOUBLE, amount);
        item.setItemMeta(im);
        return item;
    }

    /**
     * An item with no lore gets a one-line list; otherwise the line is appended to the meta's
     * current lore, and the meta must be non-null.
     */
    public static ItemStack addLore(ItemStack itemStack, String lore) {
        ItemMeta im = itemStack.getItemMeta();
        List<String> loreList = im.getLore();
        if(loreList == null) loreList = List.of(lore);
        else loreList.add(lore);
        im.setLore(loreList);

        itemStack.setItemMeta(im);
        return itemStack;
    }

    /**
     * When the item has no lore the given list itself becomes the lore; otherwise its lines are
     * appended in order.
     */
    public static ItemStack addLore(ItemStack itemStack, List<String> lore) {
        ItemMeta im = itemStack.getItemMeta();

        List<String> loreList = im.getLore();
        if(loreList == null) loreList = lore;
        else {
            for(String str : lore){
                loreList.add(str);
            }
        }

        im.setLore(loreList);

        itemStack.setItemMeta(im);
        return itemStack;
    }

    /**
     * Returns the string stored under the plugin-namespaced key, or null when none is set; the
     * item must have meta.
     */
    @Nullable
    public static String readNbt(ItemStack item, String nbtKey){
        PersistentDataContainer container = item.getItemMeta().getPersistentDataContainer();
        NamespacedKey key = new NamespacedKey(LiteFish.getPlugin(LiteFish.class), nbtKey);
        if(container.get(key, PersistentDataType.STRING) == null) return null;
        return container.get(key, PersistentDataType.STRING);
    }

    /**
     * A null item or a missing value both give 0, so 0 cannot be told apart from an absent tag.
     */
    public static double readNbtDouble(ItemStack item, String nbtKey){
        if(item == null) return 0;
        PersistentDataContainer container = item.getItemMeta().getPersistentDataContainer();
        NamespacedKey key = new NamespacedKey(LiteFish.getPlugin(LiteFish.class), nbtKey);
        if(container.get(key, PersistentDataType.DOUBLE) == null) return 0;
        return container.get(key, PersistentDataType.DOUBLE);
    }

    /**
     * Reads the long "id" tag; a null item or missing tag gives 0, which callers can treat as no
     * id.
     */
    public static Long readId(ItemStack item){
        if(item == null) return 0L;
        PersistentDataContainer container = item.getItemMeta().getPersistentDataContainer();
        NamespacedKey key = new NamespacedKey(LiteFish.getPlugin(LiteFish.class), "id");
        if(container.get(key, PersistentDataType.LONG) == null) return 0L;
        return container.get(key, PersistentDataType.LONG);
    }

    /**
     * Searches every category's drops and returns the first with the id, or null.
     */
    public static LiteFish.Drop getDropById(long targetId){
        for(LiteFish.BiomesId biomesId : LiteFish.data.biomesIds){
            for(LiteFish.Drop drop : biomesId.dropsItem){
                if(drop.id == targetId) return drop;
            }
        }
        return null;
    }

    /**
     * First group with the id, or null; genLootMap relies on the id existing.
     */
    public static LiteFish.GroupItems getGroupById(int targetId){
        for(LiteFish.GroupItems groupItems : LiteFish.data.groupItems){
            if(groupItems.id == targetId) return groupItems;
        }
        return null;
    }

    /**
     * First big-loot entry with the id, or null.
     */
    public static LiteFish.BigLootId getBigById(int targetId){
        for(LiteFish.BigLootId bigLoot : LiteFish.data.bigLootId){
            if(bigLoot.id == targetId) return bigLoot;
        }
        return null;
    }

    /**
     * Inverse of itemStackToBase64; any decoding or deserialization failure returns null instead
     * of throwing.
     */
    public static ItemStack itemStackFromBase64(String data) {
        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(Base64Coder.decode(data));
            BukkitObjectInputStream dataInput = new BukkitObjectInputStream(inputStream);

            ItemStack item = (ItemStack) dataInput.readObject();
            dataInput.close();

            return item;
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Serializes the item with Bukkit's object stream and Base64-encodes the bytes; any failure is
     * rethrown as IllegalStateException.
     */
    public static String itemStackToBase64(ItemStack item) throws IllegalStateException {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            BukkitObjectOutputStream dataOutput = new BukkitObjectOutputStream(outputStream);

            dataOutput.writeObject(item);
            dataOutput.close();

            return new String(Base64Coder.encode(outputStream.toByteArray()));
        }
        catch (Exception e) {
            throw new IllegalStateException("Unable to save item stacks.", e);
        }
    }

}
