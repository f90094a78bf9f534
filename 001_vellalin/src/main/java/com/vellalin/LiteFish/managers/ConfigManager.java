/*
 * Keeps the plugin's settings as pretty-printed JSON files in the data folder and publishes them
 * into LiteFish's static fields, with one profile file per player UUID under profiles/. getLangs
 * runs first and reads only the language setting, so it can pick a bundled language map. load
 * fills in defaults for missing or null files, guarantees one drop category and a server profile,
 * sets the licence flag and connects MySQL when it is enabled. Writes log their failures instead
 * of throwing, but an unreadable existing file makes read throw UncheckedIOException.
 */
package com.vellalin.LiteFish.managers;

import com.vellalin.LiteFish.LiteFish;
import com.vellalin.LiteFish.MySQLManager;
import com.vellalin.LiteFish.Utils;
import com.vellalin.LiteFish.catalog.DataCatalog;
import com.vellalin.LiteFish.data.Data;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;

/**
 * JSON files in the plugin's data folder, one per config class, and one per player profile.
 */
public class ConfigManager {
    /**
     * Licence-file check: true only when license.key is in the data folder.
     */
    public static boolean isFileExist = false;

    /**
     * A NamespacedKey is stored as one "namespace:key" string; nullSafe writes and reads a null
     * key as JSON null.
     */
    private static final Gson gson = new GsonBuilder().setPrettyPrinting()
            .registerTypeAdapter(NamespacedKey.class, new TypeAdapter<NamespacedKey>() {
                @Override
                public void write(JsonWriter out, NamespacedKey key) throws IOException {
                    out.value(key.getNamespace() + ":" + key.getKey());
                }
                @Override
                public NamespacedKey read(JsonReader in) throws IOException {
                    return NamespacedKey.fromString(in.nextString());
                }
            }.nullSafe())
            .create();

    private static File file(String name) {
        return new File(LiteFish.plugin.getDataFolder(), name);
    }

    /**
     * For an empty file Gson returns null, which loadFile treats like a missing file; malformed
     * JSON throws instead.
     */
    private static <T> T read(File file, Class<T> type) {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, type);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void write(File file, Object value) {
        try {
            // Creates the data folder or the profiles folder on the first save; any failure is
            // only logged and the value stays in memory.
            file.getParentFile().mkdirs();
            try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
                gson.toJson(value, writer);
            }
        } catch (Exception e) {
            LiteFish.plugin.getLogger().log(Level.SEVERE, "Cannot save " + file, e);
        }
    }

    /**
     * A missing or empty file gets the default written to it.
     */
    private static <T> T loadFile(String name, Class<T> type, T def) {
        File f = file(name);
        // Example: when config.json exists but is empty, read gives null, so the fresh ConfigData
        // is used and written back.
        T value = f.exists() ? read(f, type) : null;
        if (value == null) {
            value = def;
            write(f, value);
        }
        return value;
    }

    public static void load() {
        // Every file is read before any static field is assigned, so a read that throws leaves the
        // previously loaded configs in place.
        LiteFish.ConfigData mainConfig = loadFile("config.json", LiteFish.ConfigData.class, new LiteFish.ConfigData());
        LiteFish.DropData data = loadFile("dropData.json", LiteFish.DropData.class, new LiteFish.DropData());
        Data.Enchants enchants = loadFile("enchants.json", Data.Enchants.class, new Data.Enchants());
        LiteFish.Expressions expressions = loadFile("expressions.json", LiteFish.Expressions.class, new LiteFish.Expressions());
        LiteFish.MiniGameGUI minigameGUI = loadFile("minigameGUI.json", LiteFish.MiniGameGUI.class, new LiteFish.MiniGameGUI());
        LiteFish.MySQLConfig mySQLConfig = loadFile("mysql.json", LiteFish.MySQLConfig.class, new LiteFish.MySQLConfig());

        // biomesIds.get(0) is the fallback category everywhere, so there is always one.
        if (data.biomesIds == null) data.biomesIds = new ArrayList<>();
        // Adding the default category also saves dropData.json, so the file on disk matches what
        // the rest of the plugin sees.
        if (data.biomesIds.isEmpty()) {
            // The first category has no icon setting in the editor; the catalog shows this one.
            LiteFish.BiomesId first = new LiteFish.BiomesId();
            first.iconBase64 = Utils.itemStackToBase64(new ItemStack(Material.WATER_BUCKET));
            data.biomesIds.add(first);
            write(file("dropData.json"), data);
        }
        if (enchants.enchantsList == null) enchants.enchantsList = new ArrayList<>();

        // These fields are assigned only after the null lists are replaced, so readers never see a
        // null biomesIds or enchantsList.
        LiteFish.mainConfig = mainConfig;
        LiteFish.data = data;
        LiteFish.enchants = enchants;
        LiteFish.expressions = expressions;
        LiteFish.minigameGUI = minigameGUI;
        LiteFish.mySQLConfig = mySQLConfig;

        // listFiles returns null while the profiles folder does not exist yet. Profiles without a
        // uuid are skipped, and a later file with the same uuid replaces the earlier one in
        // profileMap.
        File[] files = file("profiles").listFiles((dir, name) -> name.endsWith(".json"));
        if (files != null) {
            for (File f : files) {
                DataCatalog.Profile profile = read(f, DataCatalog.Profile.class);
                if (profile != null && profile.uuid != null) DataCatalog.profileMap.put(profile.uuid, profile);
            }
        }
        // UUID(1,1) is the server-wide profile that holds per-drop records, such as who caught the
        // largest fish. It is created and saved on the first load.
        UUID server = new UUID(1, 1);
        if (!DataCatalog.profileMap.containsKey(server)) {
            DataCatalog.Profile profile = new DataCatalog.Profile();
            profile.uuid = server;
            DataCatalog.profileMap.put(server, profile);
            savePlayerProfile(profile);
        }

        // This is checked again on every load, so the licence file is picked up by the next load
        // without a restart.
        isFileExist = file("license.key").exists();

        if (mySQLConfig.enable) {
            LiteFish.MySQL = new MySQLManager();
            LiteFish.MySQL.conn();
        }
    }

    /**
     * Runs before load(), so the language is read from the saved main config when there is one.
     */
    public static void getLangs() {
        // Starts from the default language of a fresh ConfigData and switches to the saved lang
        // only when the saved value is not null.
        String lang = new LiteFish.ConfigData().lang;
        File f = file("config.json");
        if (f.exists()) {
            LiteFish.ConfigData saved = read(f, LiteFish.ConfigData.class);
            if (saved != null && saved.lang != null) lang = saved.lang;
        }
        // Language maps are bundled in the jar under lang/ and named by the lang value; Gson
        // parses each into a flat key-to-text map.
        InputStream in = LiteFish.class.getResourceAsStream("/lang/" + lang + ".json");
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            Type type = new TypeToken<Map<String, String>>() {}.getType();
            LiteFish.langData = gson.fromJson(reader, type);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The save methods write whatever the static fields hold at that moment, so they are meant to
     * run after load has set them.
     */
    public static void saveMainConfig() {
        write(file("config.json"), LiteFish.mainConfig);
    }

    public static void saveDropDataConfig() {
        write(file("dropData.json"), LiteFish.data);
    }

    public static void saveEnchantsConfig() {
        write(file("enchants.json"), LiteFish.enchants);
    }

    public static void savePlayerProfile(DataCatalog.Profile profile) {
        // The file name is the UUID's string form, which is the name load finds again under
        // profiles/.
        write(file("profiles/" + profile.uuid + ".json"), profile);
    }
}
