/*
 * Serves PlaceholderAPI placeholders under the lfish prefix, read from DataCatalog.profileMap.
 * Per-player values are answered straight from the caller's profile: their heaviest fish, caught
 * totals and progress, failed catches, monsters, treasures and tournament wins. Leaderboard lines
 * for top catch and top weight come from two lists that are rebuilt at most every 30 seconds.
 * Tournament-win ranks are sorted anew on each request. Ranks are counted from 1, and a request
 * that matches nothing, or a rank past the list end, gives an empty string.
 */
package com.vellalin.LiteFish.managers;

import com.vellalin.LiteFish.LiteFish;
import com.vellalin.LiteFish.Utils;
import com.vellalin.LiteFish.catalog.DataCatalog;
import com.vellalin.litecore.managers.NumbersManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

public class PapiExpansion extends PlaceholderExpansion {

    /**
     * Time in milliseconds after which the cached rankings are rebuilt; 0 forces a rebuild on the
     * first request that reaches the leaderboard code.
     */
    long time = 0;

    /**
     * Placeholders are written as %lfish_<params>%, and params is the part after lfish_.
     */
    @Override
    public @NotNull String getIdentifier() {
        return "lfish";
    }

    @Override
    public @NotNull String getAuthor() {
        return "vellalin";
    }

    @Override
    public @NotNull String getVersion() {
        return "1.0";
    }

    @Override
    public boolean canRegister(){
        return true;
    }

    /**
     * Keeps the expansion registered when PlaceholderAPI reloads.
     */
    @Override
    public boolean persist(){
        return true;
    }

    /**
     * Cached player ranking by getGoodFish, highest first, without the UUID(1,1) profile.
     */
    List<DataCatalog.Profile> profiles = new ArrayList<>();

    /**
     * Cached heaviest-fish records, heaviest first, rebuilt together with profiles.
     */
    List<WeightRank> weightRanks = new ArrayList<>();

    @Override
    public String onPlaceholderRequest(Player player, String params) {

        // max_weight with no rank is the caller's own heaviest fish over all their drop records,
        // 0.0 if they have none; longer max_ forms fall through to the leaderboard code below.
        if (params.startsWith("max")) {
            String[] parts = params.split("_");
            if (parts[1].equals("weight") && parts.length == 2) {
                DataCatalog.Profile profile = DataCatalog.profileMap.get(player.getUniqueId());
                double weight = 0;
                for (Long dropId : profile.dropsMap.keySet()) {
                    DataCatalog.Drop drop = profile.dropsMap.get(dropId);
                    if (drop.maxSize > weight) {
                        weight = drop.maxSize;
                    }
                }
                return String.valueOf(weight);
            }
        }

        // %lfish_caught_<biome id>_progress%
        if (params.startsWith("caught")) {
            DataCatalog.Profile profile = DataCatalog.profileMap.get(player.getUniqueId());
            String[] parts = params.split("_");
            if (parts.length > 1) {
                // caught_all counts drop types caught at least once across every biome, so a drop
                // listed in two biomes counts in each; with _progress it is that share as a
                // percent rounded to 2 places, e.g. 3 of 12 gives 25.0.
                if (parts[1].equals("all")) {
                    int dropsSize = 0;
                    int caught = 0;

                    for (LiteFish.BiomesId biome : LiteFish.data.biomesIds) {
                        dropsSize = dropsSize + biome.dropsItem.size();
                        for (LiteFish.Drop drop : biome.dropsItem) {
                            if (profile.dropsMap.containsKey(drop.id)) caught++;
                        }
                    }
                    if (parts.length > 2 && parts[2].equals("progress")) {
                        double percent = 100.0 * caught / dropsSize;
                        percent = NumbersManager.roundDouble(percent, 2);
                        return String.valueOf(percent);
                    }else {
                        return String.valueOf(caught);
                    }
                }
                // Otherwise parts[1] is read as a position in LiteFish.data.biomesIds.
                LiteFish.BiomesId biome = LiteFish.data.biomesIds.get(Integer.parseInt(parts[1]));
                int caught = 0;
                // With a third part the result is the share of this biome's drop types caught,
                // passed to doubleToPercent; the counting is done only when that part is progress.
                if (parts.length > 2) {
                    if (parts[2].equals("progress")) {
                        for (LiteFish.Drop drop : biome.dropsItem) {
                            if (profile.dropsMap.containsKey(drop.id)) {
                                caught++;
                            }
                        }
                    }
                    return NumbersManager.doubleToPercent((double) caught / biome.dropsItem.size());
                } else {
                    // Without a third part, sums allCatch over the biome's drops, giving the
                    // number of fish caught there.
                    for (LiteFish.Drop drop : biome.dropsItem) {
                        if (profile.dropsMap.containsKey(drop.id)) {
                            caught = caught + profile.dropsMap.get(drop.id).allCatch;
                        }
                    }
                    return String.valueOf(caught);
                }
            } else {
                // A bare caught gives the profile's getGoodFish count.
                return String.valueOf(profile.getGoodFish());
            }
        }
        if (params.startsWith("failed")) {
            DataCatalog.Profile profile = DataCatalog.profileMap.get(player.getUniqueId());
            return String.valueOf(profile.failedFish);
        }
        if (params.startsWith("monsters")) {
            DataCatalog.Profile profile = DataCatalog.profileMap.get(player.getUniqueId());
            return String.valueOf(profile.monsterCatch);
        }
        if (params.startsWith("treasures")) {
            DataCatalog.Profile profile = DataCatalog.profileMap.get(player.getUniqueId());
            return String.valueOf(profile.bigLootCatch);
        }
        
        // Rebuilds both leaderboards once the cache time has passed; any request that reaches this
        // point can trigger it, and the next rebuild can come 30000 ms later.
        if (time - System.currentTimeMillis() < 0) {
            time = System.currentTimeMillis() + 30000;

            profiles.clear();
            List<DataCatalog.Profile> profileList = new ArrayList<>();
            for (UUID uuid : DataCatalog.profileMap.keySet()) {
                // The profile under UUID(1,1) is left out of the player ranking.
                if (uuid.equals(new UUID(1, 1))) continue;
                profileList.add(DataCatalog.profileMap.get(uuid));
            }
            Comparator<DataCatalog.Profile> comparator = Comparator.comparingInt(DataCatalog.Profile::getGoodFish).reversed();
            if (!profileList.isEmpty()) {

                profileList.sort(comparator);

                profiles.addAll(profileList);
            }

            weightRanks.clear();
            List<WeightRank> weightRankList = new ArrayList<>();
            for (UUID uuid : DataCatalog.profileMap.keySet()) {
                // Only the UUID(1,1) profile supplies weight records; each of its drop records
                // carries the record weight and its holder's uuid.
                if (!uuid.equals(new UUID(1, 1))) continue;
                DataCatalog.Profile p = DataCatalog.profileMap.get(uuid);
                for (Long dropId : p.dropsMap.keySet()) {
                    DataCatalog.Drop record = p.dropsMap.get(dropId);

                    WeightRank weightRank = new WeightRank();
                    weightRank.weight = record.maxSize;
                    weightRank.uuid = record.uuidMaxSize;

                    LiteFish.Drop drop = Utils.getDropById(dropId);
                    if (drop == null) continue;
                    // Records whose drop is gone or has no stored item are skipped, since the fish
                    // name comes from that item.
                    if (drop.dataBase64 == null) continue;

                    ItemStack itemStack =  Utils.itemStackFromBase64(drop.dataBase64);
                    if (itemStack == null) continue;

                    // The fish name is the item's display name, or its material name when that is
                    // empty.
                    weightRank.name = itemStack.getItemMeta().getDisplayName();
                    if (weightRank.name.isEmpty()) {
                        weightRank.name = itemStack.getType().name();
                    }

                    weightRankList.add(weightRank);

                }

                Comparator<WeightRank> comparator1 = Comparator.comparingDouble(WeightRank::getWeight).reversed();
                if (!weightRankList.isEmpty()) {

                    weightRankList.sort(comparator1);

                    weightRanks.addAll(weightRankList);
                }
            }


        }

            // Топ игроков по количеству улова и по весу рыбы
        if (params.contains("max")) {
            // Format: max_catch_<rank>_name|amount or max_weight_<rank>_name|fishname|weight, with
            // rank counted from 1; e.g. max_weight_1_weight is the top record weight.
            String[] line = params.split("_");
            int place = Integer.parseInt(line[2]);
            if (line[1].equals("catch")) {
                // A rank past the end of the list gives an empty string.
                if (profiles.size() <= (place - 1)) return "";

                DataCatalog.Profile p = profiles.get(place - 1);

                OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(p.uuid);
                // A top catcher the server has no name for shows as empty in both fields.
                if (offlinePlayer.getName() == null) return "";
                if (line[3].equals("name")) {
                    return offlinePlayer.getName();
                }
                if (line[3].equals("amount")) {
                    return String.valueOf(p.getGoodFish());
                }
            }
            if (line[1].equals("weight")) {
                if (weightRanks.size() <= (place - 1)) return "";
                if (place - 1 < 0) return "";
                WeightRank weightRank = weightRanks.get(place - 1);
                OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(weightRank.uuid);

                // A holder whose name the server doesn't know shows as empty.
                if (line[3].equals("name")) {
                    return offlinePlayer.getName() == null ? "" : offlinePlayer.getName();
                }
                if (line[3].equals("fishname")) {
                    return weightRank.name;
                }
                if (line[3].equals("weight")) {
                    return String.valueOf(weightRank.weight);
                }
            }
        }

            // Посмотреть количество побед в турнирах
        if (params.contains("tournamentWins")) {
            // tournamentWins alone is the caller's own win count;
            // tournamentWins_<rank>_name|amount reads the ranking.
            if (!params.contains("_")) {
                DataCatalog.Profile profile = DataCatalog.profileMap.get(player.getUniqueId());
                return String.valueOf(profile.tournamentsWin);
            }
            String[] line = params.split("_");
            int place = Integer.parseInt(params.split("_")[1]);
            place--;

            // Unlike the other boards, this ranking is built and sorted by getWins on every
            // request.
            List<DataCatalog.Profile> profileList = new ArrayList<>();
            for (UUID uuid : DataCatalog.profileMap.keySet()) {
                if (uuid.equals(new UUID(1, 1))) continue;
                profileList.add(DataCatalog.profileMap.get(uuid));
            }
            Comparator<DataCatalog.Profile> comparator = Comparator.comparingInt(DataCatalog.Profile::getWins).reversed();
            if (!profileList.isEmpty()) {

                profileList.sort(comparator);

                // A rank beyond the number of profiles falls through to the empty string at the
                // end.
                if (profileList.size() > place) {
                    DataCatalog.Profile p = profileList.get(place);

                    OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(p.uuid);
                    if (offlinePlayer.getName() == null) return "";
                    if (line[2].equals("name")) {
                        return offlinePlayer.getName();
                    }
                    if (line[2].equals("amount")) {
                        return String.valueOf(p.tournamentsWin);
                    }
                }
            }
        }

        return "";
    }

    /**
     * One weight leaderboard entry: the player holding a fish record, the fish's shown name and
     * the record weight.
     */
    static class WeightRank {
        UUID uuid;
        String name;
        double weight;

        public double getWeight() {
            return weight;
        }
    }


}
