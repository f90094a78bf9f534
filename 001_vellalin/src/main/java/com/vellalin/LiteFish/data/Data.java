/*
 * Plain data holders for bait and enchantment settings. Each nested class exposes public mutable
 * fields with zero defaults, and Enchants gathers Enchant entries into one list.
 */
package com.vellalin.LiteFish.data;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.NamespacedKey;

public class Data {

    /**
     * BaitManager.getBaitByItemStack compares itemBase64 as a whole string with the Base64
     * encoding of a one-item copy, so it must encode a stack of amount 1 to match.
     */
    public static class Bait {
        public int id = 0;
        public String itemBase64;
        public int speed = 0;
        public int healthPlayer = 0;
        public int healthFish = 0;
        public int sizeBar = 0;
        public float luckDrop = 0;
        public float luckRare = 0;
        public float monsterChance = 0;
        public String type;
    }

    public static class Enchant {
        public NamespacedKey key;
        public int lvl = 0;
        public int speed = 0;
        public float luckDrop = 0;
        public float luckRare = 0;
        public float durability = 0;
        public int healthPlayer = 0;
        public int healthFish = 0;
        public int sizeBar = 0;
        public float monsterChance = 0;
    }

    public static class Enchants {
        public List<Enchant> enchantsList = new ArrayList<>();
    }

}
