/*
 * Rolls one random fishing drop: it picks a biome group, may return null for a monster roll, then
 * picks a rarity tier and a drop inside that tier, and rebuilds the drop's item from its stored
 * Base64 data. The rod's enchant and bait feed only into the monster chance. The rarity thresholds
 * come from the plugin's configured expression strings. Every path that finds no item returns
 * null, so callers cannot tell a monster roll from an empty tier.
 */
package com.vellalin.LiteFish.API;

import com.vellalin.LiteFish.LiteFish;
import com.vellalin.LiteFish.Utils;
import com.vellalin.LiteFish.data.Data;
import com.vellalin.LiteFish.managers.BaitManager;
import com.vellalin.LiteFish.managers.FishingManager;

import java.util.ArrayList;
import java.util.Random;

import javax.annotation.Nullable;

import org.bukkit.block.Biome;
import org.bukkit.inventory.ItemStack;

public class LiteFishAPI {
    public static ItemStack genDrop(@Nullable ItemStack usedRod, @Nullable Biome biome, double chanceToMob){
        LiteFish.BiomesId biomesId = null;

        // The last entry whose biome list contains the biome wins, since the loop does not break.
        // With no match or no biome, the first entry is used, which throws if biomesIds is empty.
        if(biome != null){
            for (LiteFish.BiomesId entry : LiteFish.data.biomesIds) {
                if(entry.biomesList.contains(biome)){
                    biomesId = entry;
                }
            }
        }

        if(biomesId == null){
            biomesId = LiteFish.data.biomesIds.get(0);
        }

        Data.Enchant enchant = null;
        Data.Bait bait = null;

        if(usedRod != null) {
            enchant = FishingManager.EnchantLoader(usedRod);
            if(BaitManager.readNbt(usedRod) != null) {
                bait = FishingManager.BaitLoader(usedRod);
            }
        }

        // Enchant and bait only adjust the default value -1: an enchant with 10 and a bait with 5
        // give -1+10+5=14, a 14 percent monster chance against nextFloat()*100. Any other value
        // passed in is used as it is. A -1 with neither bonus never exceeds the roll, which is at
        // least 0.
        if(chanceToMob == -1){
            if(enchant != null){
                chanceToMob = chanceToMob + enchant.monsterChance;
            }
            if(bait != null){
                chanceToMob = chanceToMob + bait.monsterChance;
            }
        }

        if(chanceToMob > new Random().nextFloat()*100){
            return null;
        }


        // Each threshold is a percentage string; a non-numeric value throws NumberFormatException
        // here.
        float chanceToRare = Float.parseFloat(LiteFish.expressions.chanceRare);
        float chanceToEpic = Float.parseFloat(LiteFish.expressions.chanceEpic);
        float chanceToLegendary = Float.parseFloat(LiteFish.expressions.chanceLegendary);
        float chanceToImmortal = Float.parseFloat(LiteFish.expressions.chanceImmortal);

        ArrayList<LiteFish.Drop>[] arrDrop = (ArrayList<LiteFish.Drop>[]) new ArrayList[] {
                new ArrayList(),
                new ArrayList(),
                new ArrayList(),
                new ArrayList(),
                new ArrayList()
        };


        // Copies each drop field by field into its tier list; reference fields are assigned, not
        // cloned. rarityId must be 0 to 4, or the array index throws.
        for(LiteFish.Drop drop : biomesId.dropsItem){
            LiteFish.Drop drop1 = new LiteFish.Drop();
            drop1.displayName = drop.displayName;
            drop1.rarityId = drop.rarityId;
            drop1.chance = drop.chance;
            drop1.health = drop.health;
            drop1.giveExp = drop.giveExp;
            drop1.dataBase64 = drop.dataBase64;
            drop1.bigDropId = drop.bigDropId;
            drop1.groupDropId = drop.groupDropId;
            drop1.weight = drop.weight;
            drop1.randomDuration = drop.randomDuration;
            drop1.high = drop.high;
            drop1.addHighChance = drop.addHighChance;
            drop1.rain = drop.rain;
            drop1.addRainChance = drop.addRainChance;
            drop1.sunTime = drop.sunTime;
            drop1.addSunChance = drop.addSunChance;
            drop1.fullMoon = drop.fullMoon;
            drop1.addFullMoonChance = drop.addFullMoonChance;
            drop1.command = drop.command;
            drop1.baits = drop.baits;
            drop1.price = drop.price;
            drop1.id = drop.id;
            drop1.script = drop.script;

            arrDrop[drop.rarityId].add(drop1);
        }

        float[] arr = new float[4];

        arr[0] = chanceToRare;
        arr[1] = chanceToEpic;
        arr[2] = chanceToLegendary;
        arr[3] = chanceToImmortal;

        // i ends as the count of leading thresholds above a 0-99 roll. With 50, 20, 5, 1 and a
        // roll of 10, the thresholds 50 and 20 pass and 5 stops the loop, so i is 2. A roll of 0
        // passes all four and gives i=4, the fifth list.
        int i = 0;
        int tierRoll = new Random().nextInt(100);

        while (true) {
            if (arr.length > i) {
                if (arr[i] > tierRoll) {
                    i++;
                } else {
                    break;
                }
            } else {
                break;
            }
        }

        LiteFish.Drop lootedItem = null;

        // Chances are cumulative fractions. With 0.3 and 0.5, dropRoll=0.6 picks the second drop
        // and dropRoll=0.9 picks nothing. An empty tier always picks nothing.
        double dropRoll = new Random().nextDouble();
        double chance = 0;
        for (LiteFish.Drop drop : arrDrop[i]) {
            chance = chance + drop.chance;

            if(dropRoll < chance){
                lootedItem = drop;
                break;
            }
        }

        if(lootedItem == null){
            return null;
        }

        if(lootedItem.dataBase64 != null){
            return Utils.itemStackFromBase64(lootedItem.dataBase64);
        }else {
            return null;
        }
    }
}
