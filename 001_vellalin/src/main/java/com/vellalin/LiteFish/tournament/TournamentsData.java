package com.vellalin.LiteFish.tournament;

import com.vellalin.LiteFish.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.inventory.ItemStack;

/**
 * Gson shapes of the tournament files. Lists and maps default to empty so that fields missing
 * from a file read as empty.
 */
public class TournamentsData {
    /**
     * One file in the tournaments folder. time is in seconds; scheduled holds "HH:mm" or
     * "HH:mm:D" entries.
     */
    public static class Tournament {
        public String displayName = "";
        public String description = "";
        public String descConditions = "";
        public long time = 0;
        public List<String> scheduled = new ArrayList<>();
        public boolean autoJoin = false;
        public List<Condition> conditions = new ArrayList<>();
        public List<Reward> rewards = new ArrayList<>();
        public List<String> winnersAnnouncement = new ArrayList<>();
        public List<String> announcementStart = new ArrayList<>();
        public List<String> announcementEnd = new ArrayList<>();
        public String joinToTournamentButton = "";
        public String joinToTournamentButtonHover = "";
        public List<Sound> sounds = new ArrayList<>();
    }

    /**
     * type is "CATCH" (count of items) or "WEIGHT" (sum of weights); count 0 means a ranking
     * condition. color and style are BarColor and BarStyle names.
     */
    public static class Condition {
        public String type = "CATCH";
        public double count = 0;
        public List<Material> materials = new ArrayList<>();
        public List<Long> ids = new ArrayList<>();
        public String displayText = "";
        public boolean random = false;
        public String color = "BLUE";
        public String style = "SOLID";
    }

    /**
     * A condition as a player's progress: the template's materials and ids plus what was caught.
     */
    public static class SimpleCondition {
        public String type = "CATCH";
        public double count = 0;
        public String displayText = "";
        public List<Material> materials = new ArrayList<>();
        public List<Long> ids = new ArrayList<>();
        public double countCatch = 0;
        public boolean done = false;

        public SimpleCondition() {
        }

        public SimpleCondition(SimpleCondition c) {
            type = c.type;
            count = c.count;
            displayText = c.displayText;
            materials = new ArrayList<>(c.materials);
            ids = new ArrayList<>(c.ids);
            countCatch = c.countCatch;
            done = c.done;
        }

        public boolean isEmpty() {
            return materials.isEmpty() && ids.isEmpty();
        }

        public boolean hasItem(ItemStack item) {
            return materials.contains(item.getType()) || ids.contains(Utils.readId(item));
        }
    }

    /**
     * place is "N", "A-B", or "A-0" for place A and below.
     */
    public static class Reward {
        public String place = "1";
        public List<String> command = new ArrayList<>();
        public String rewardMessage;
        public List<Sound> sounds = new ArrayList<>();
        public List<Particle> particles = new ArrayList<>();
    }

    /**
     * Contents of activeTournaments.json, keyed by tournament file name.
     */
    public static class NowTournaments {
        public Map<String, NowTournamentsSimple> map = new HashMap<>();
        public Map<String, RewardProfile> rewardDataMap = new HashMap<>();
    }

    public static class NowTournamentsSimple {
        public String tournamentName;
        public long time;
        public HashMap<String, List<SimpleCondition>> conditionMap = new HashMap<>();
        public List<SimpleCondition> emptyConditions = new ArrayList<>();
        public List<UUID> joinPlayer = new ArrayList<>();
    }

    /**
     * rewardList holds the players already paid; playerData maps a UUID string to the place.
     */
    public static class RewardProfile {
        public List<UUID> rewardList = new ArrayList<>();
        public Map<String, Double> playerData = new HashMap<>();
    }
}
