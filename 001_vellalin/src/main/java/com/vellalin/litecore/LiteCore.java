/*
 * Keeps the GUI layouts read from the plugin jar in one shared static map, keyed by layout name.
 * load parses three fixed layout resources with Gson, and it logs and skips any that is missing or
 * unreadable. Entries already in the map are kept, so a later call replaces only the layouts it
 * reads successfully.
 */
package com.vellalin.litecore;

import com.google.gson.Gson;
import com.vellalin.litecore.gui.builder.GuiBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;

public class LiteCore {
    /**
     * This stays empty until load runs; a layout that failed to load simply has no key here.
     */
    public static Customization customization = new Customization();

    public static class Customization {
        public Map<String, GuiBuilder> guis = new HashMap<>();
    }

    /**
     * Reads the layouts shipped in the plug-in's jar, "guis/<name>.json", into customization.guis.
     */
    public static void load(Plugin plugin) {
        for (String name : List.of("catalogGui", "categoryGui", "shop")) {
            InputStream stream = plugin.getResource("guis/" + name + ".json");
            if (stream == null) {
                plugin.getLogger().warning("Missing layout guis/" + name + ".json");
                continue;
            }
            try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                // A plain Gson is used here, without ConfigManager's NamespacedKey adapter.
                customization.guis.put(name, new Gson().fromJson(reader, GuiBuilder.class));
            } catch (IOException e) {
                plugin.getLogger().warning("Cannot read layout guis/" + name + ".json: " + e.getMessage());
            }
        }
    }
}
