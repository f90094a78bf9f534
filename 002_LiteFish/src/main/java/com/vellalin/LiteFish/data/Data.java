/*
 * Plain mutable holders: Enchants owns a growable list of Enchant records, each identified by a
 * NamespacedKey and carrying a level and numeric modifiers that start at zero.
 */
package com.vellalin.LiteFish.data;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.NamespacedKey;

public class Data {
    public static class Enchants {
        public List<Enchant> enchantsList = new ArrayList<>();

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

}
