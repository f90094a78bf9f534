/*
 * Holds the in-memory fishing statistics: a static map from player UUID to profile. Each profile
 * keeps counters and a per-drop-id record of catch count and size range, and DropRequest is the
 * request shape passed into a catch.
 */
package com.vellalin.LiteFish.catalog;

import com.vellalin.LiteFish.managers.ConfigManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DataCatalog {

    public static Map<UUID, Profile> profileMap = new HashMap<>();
    public static class Profile{
        public UUID uuid;
        public boolean disableCustomDrop = false;
        public int monsterCatch;
        public int bigLootCatch;
        public int failedFish;
        public int goodFish;

        public int tournamentsWin;
        public int getGoodFish(){
            return goodFish;
        }
        public int getWins(){
            return tournamentsWin;
        }
        /**
         * Saves the whole profile right after each increment.
         */
        public void winTournament(){
            this.tournamentsWin++;
            ConfigManager.savePlayerProfile(this);
        }
        public Map<Long, Drop> dropsMap = new HashMap<>();
    }

    public static class Drop{
        public long id;
        public UUID uuidAllCatch = null;
        public int allCatch = 0;
        public UUID uuidMaxSize = null;
        /**
         * A size of 0.0 acts as unset, and the catch handler overwrites it on the next catch.
         */
        public double maxSize = 0.0;
        public UUID uuidMinSize = null;
        public double minSize = 0.0;
    }

    public static class DropRequest {
        String name;
        public long id;
        public double weight = 0.0;
        public int count = 1;
    }

}
