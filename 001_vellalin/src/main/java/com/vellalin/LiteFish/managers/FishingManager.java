/*
 * Turns a fishing rod's state into stat bonuses. EnchantLoader sums the configured effects of the
 * rod's enchantments, read from LiteFish.enchants.enchantsList. BaitLoader uses up one bait charge
 * stored in the rod's NBT, rewrites the rod's bait tag and lore, and returns that bait's effects
 * summed from LiteFish.data.baits. Each BaitLoader call on a baited rod takes away one charge.
 */
package com.vellalin.LiteFish.managers;

import com.vellalin.LiteFish.LiteFish;
import com.vellalin.LiteFish.Utils;
import com.vellalin.LiteFish.data.Data;

import java.util.Map;

import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;

public class FishingManager {

    /**
     * Adds up every configured enchant entry whose key and level both equal one of the item's
     * enchantments; a level with no entry adds nothing, and two matching entries both count. E.g.
     * a rod with an enchant at level 2, with entries for levels 1 and 2, gets only the level 2
     * bonuses.
     */
    public static Data.Enchant EnchantLoader(ItemStack item) {
        Data.Enchant resultEnchants = new Data.Enchant();
        Map<Enchantment, Integer> enchantmentIntegerMap = item.getEnchantments();
        for (Map.Entry<Enchantment, Integer> entry : enchantmentIntegerMap.entrySet()) {
            NamespacedKey key = entry.getKey().getKey();
            int level = entry.getValue();

            for (Data.Enchant enchant : LiteFish.enchants.enchantsList) {

                if (enchant.key.equals(key) && level == enchant.lvl) {
                    resultEnchants.durability += enchant.durability;
                    resultEnchants.luckDrop += enchant.luckDrop;
                    resultEnchants.luckRare += enchant.luckRare;
                    resultEnchants.healthFish += enchant.healthFish;
                    resultEnchants.healthPlayer += enchant.healthPlayer;
                    resultEnchants.sizeBar += enchant.sizeBar;
                    resultEnchants.speed += enchant.speed;
                    resultEnchants.monsterChance += enchant.monsterChance;
                }

            }

        }
        return resultEnchants;
    }

    public static Data.Bait BaitLoader(ItemStack fishRod) {
        // The rod's bait tag is read as "id=count"; an id of -1 means no bait and gives null.
        String[] nbt = BaitManager.readNbt(fishRod).split("=");
        int bait_id = Integer.parseInt(nbt[0]);
        int count = Integer.parseInt(nbt[1]);
        if (bait_id != -1) {
            // The old bait lore line is removed before the tag is rewritten, so a fresh line can
            // be added.
            ItemStack clearFishRod = BaitManager.removeLore(fishRod);
            if (clearFishRod == null) return null;
            // With charges left after this use, the tag is rewritten with one fewer and the lore
            // line is rebuilt; e.g. count 3 becomes 2 and the line ends in §6 2.
            if (count > 1) {
                Data.Bait bait = Utils.getBaitById(bait_id);

                if (bait == null) {
                    // A bait id no longer in the config is wiped from the rod and gives no bonus.
                    BaitManager.setNbtBait(clearFishRod, -1, -1);
                    return null;
                }
                ItemStack itemStack = BaitManager.setNbtBait(clearFishRod, bait_id, count - 1);

                if (itemStack == null) return null;

                ItemStack baitItem = Utils.itemStackFromBase64(bait.itemBase64);
                String displayName = baitItem.getItemMeta().getDisplayName();
                // A bait item without a custom name is shown by its material name.
                if (displayName.equals("")) displayName = baitItem.getType().name();
                Utils.addLore(itemStack, "§r§7" + Utils.lang("gui.bait") + ": " + displayName + " §6" + (count - 1));
            } else {
                // The last charge is used now, so the tag becomes -1=-1 while this catch still
                // gets the bait's bonuses below.
                BaitManager.setNbtBait(clearFishRod, -1, -1);
            }

            Data.Bait resultBait = new Data.Bait();
            // Bonuses come from the configured bait entries with this id, not from the bait item.
            for (Data.Bait bait : LiteFish.data.baits) {
                if (bait.id == bait_id) {
                    resultBait.luckDrop += bait.luckDrop;
                    resultBait.luckRare += bait.luckRare;
                    resultBait.healthFish += bait.healthFish;
                    resultBait.healthPlayer += bait.healthPlayer;
                    resultBait.sizeBar += bait.sizeBar;
                    resultBait.speed += bait.speed;
                    resultBait.monsterChance += bait.monsterChance;
                }
            }
            return resultBait;
        }
        return null;
    }



}
