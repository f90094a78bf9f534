package com.vellalin.LiteFish;

import com.vellalin.LiteFish.managers.ConfigManager;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.vellalin.LiteFish.catalog.DataCatalog;
import com.vellalin.LiteFish.catalog.Events;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import standin.Console;

/**
 * The stand-in server with LiteFish loaded through its plugin.yml, started once in the test
 * folder (target/server) for every test, with the player Steve. Lines go through the console.
 */
public final class TestServer {
    public static final List<String> out = Collections.synchronizedList(new ArrayList<>());
    public static Server server;
    public static Player player;
    public static Console console;
    /** The plug-in's files by path, as the first start (the enable and Steve's join) wrote them. */
    public static final Map<String, String> firstRun = new HashMap<>();

    private TestServer() { }

    public static synchronized void start() {
        if (server != null) return;
        try {
            File plugins = new File("plugins");
            if (plugins.exists()) {
                try (var files = Files.walk(plugins.toPath())) {
                    files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
                }
            }
            server = Console.start(TestServer.class.getClassLoader());
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        server.setOut(new PrintStream(new OutputStream() {
            private final java.io.ByteArrayOutputStream line = new java.io.ByteArrayOutputStream();
            @Override
            public synchronized void write(int b) {
                if (b == '\n') {
                    out.add(line.toString(StandardCharsets.UTF_8));
                    line.reset();
                } else {
                    line.write(b);
                }
            }
        }, true, StandardCharsets.UTF_8));
        player = server.join("Steve");
        console = new Console(server, player);
        try (var files = Files.walk(Path.of("plugins/LiteFish"))) {
            for (Path p : files.filter(Files::isRegularFile).toList()) firstRun.put(p.toString(), Files.readString(p));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs console lines and returns what they printed. */
    public static String run(String... lines) {
        start();
        int mark = out.size();
        for (String line : lines) console.run(line);
        synchronized (out) {
            return String.join("\n", out.subList(mark, out.size()));
        }
    }

    /**
     * A licensed server as on its first run: default files and profiles, no tasks left from
     * earlier tests, no open window, empty inventory, nothing in the world but the player (so no
     * fishing session goes on), day, clear weather, river biome.
     */
    public static void fresh() {
        start();
        server.runSync(() -> {
            player.closeInventory();
            player.setItemOnCursor(null);
            player.getInventory().clear();
            player.getInventory().setHeldItemSlot(0);
            player.setOp(false);
            player.getPermissions().clear();
            player.teleport(new Location(player.getWorld(), 0.5, 64, 0.5));
            server.getScheduler().cancelTasks(LiteFish.plugin);
            LiteFish.barrels.clear();
            for (Entity e : player.getWorld().getEntities()) if (!(e instanceof Player)) e.remove();
            World w = player.getWorld();
            w.setBiome(Biome.RIVER);
            w.setStorm(false);
            w.setThundering(false);
            w.setFullTime(6000);
            return null;
        });
        try {
            Thread.sleep(100);
            try (var files = Files.list(new File("plugins/LiteFish").toPath())) {
                for (File f : files.map(Path::toFile).toList()) {
                    if (f.getName().endsWith(".json")) f.delete();
                }
            }
            try (var files = Files.list(new File("plugins/LiteFish/profiles").toPath())) {
                files.map(Path::toFile).forEach(File::delete);
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        DataCatalog.profileMap.clear();
        ConfigManager.getLangs();
        ConfigManager.load();
        new Events().onPlayerJoin(new PlayerJoinEvent(player, ""));
        console = new Console(server, player);
        ConfigManager.isFileExist = true;
    }

    /** Adds an item drop of a rarity to the first category. */
    public static LiteFish.Drop drop(int rarity, Material type, float chance) {
        LiteFish.Drop d = new LiteFish.Drop();
        d.id = System.nanoTime();
        d.displayName = type.name();
        d.rarityId = rarity;
        d.chance = chance;
        d.health = 1;
        d.dataBase64 = Utils.itemStackToBase64(new ItemStack(type));
        LiteFish.data.biomesIds.get(0).dropsItem.add(d);
        return d;
    }
}
