/*
 * Wraps RTUBiomeLib to list the biome names outside the vanilla namespace and to read the biome
 * name at a location.
 */
package com.vellalin.LiteFish.depend;

import com.github.ipecter.rtu.biomelib.RTUBiomeLib;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;

public class CustomBiomesManager {

    public static List<String> getAllBiomesList() {
         List<String> strings = RTUBiomeLib.getInterface().getBiomesAsString();
         List<String> customBiomes = new ArrayList<>();
        for (String biome : strings) {
            // Names starting with minecraft: are vanilla biomes and are dropped, so only biomes
            // added by data packs or mods remain.
            if (biome.startsWith("minecraft:")) continue;
            customBiomes.add(biome);
        }
        return customBiomes;
    }

    public static String getBiomeByLocation(Location location) {
         return RTUBiomeLib.getInterface().getBiomeName(location);
    }

}
