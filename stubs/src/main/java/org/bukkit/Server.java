// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): the server, run in the current folder as a real one
// is (plug-ins keep their data under plugins/<name>). Its main thread ticks 20 times a second and
// runs commands and sync tasks. Everything a player or the console is sent is printed to out, one
// line each, as "[<who>] <kind>: <text>".
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.loot.LootTable;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Unlike Bukkit, where Server is an interface that the server software implements, this class is
 * the whole server: one world named "world", a player list, commands read from each plugin.yml,
 * and a main thread that ticks the scheduler. Constructing it makes it the Bukkit singleton. Tests
 * drive it through methods that Bukkit's Server lacks, which join and remove players, run work on
 * the main thread and stop it. Each of these hands its work to that thread and waits.
 */
public class Server {
    public static final String INTERNAL_ERROR = "§cAn internal error occurred while attempting to perform this command";
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler(this);
    private final ServicesManager servicesManager = new ServicesManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    private final World world = new World(this, "world");
    private final List<Player> players = new ArrayList<>();
    private final Map<UUID, String> knownNames = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final Logger logger = createLogger(null);
    private final Thread mainThread = new Thread(this::loop, "Server thread");
    private volatile boolean running = true;
    private volatile PrintStream out = new PrintStream(System.out, true, java.nio.charset.StandardCharsets.UTF_8);
    private ClassLoader contextLoader = getClass().getClassLoader();

    public Server() {
        Bukkit.setServer(this);
        mainThread.setDaemon(true);
    }

    public String getName() { return "Stand-in"; }
    public String getVersion() { return "stand-in (MC: 1.20.4)"; }
    public String getBukkitVersion() { return "1.20.4-R0.1-SNAPSHOT"; }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ServicesManager getServicesManager() { return servicesManager; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public Logger getLogger() { return logger; }
    public World getWorld(String name) { return world.getName().equals(name) ? world : null; }
    public List<World> getWorlds() { return List.of(world); }
    public synchronized Collection<Player> getOnlinePlayers() { return new ArrayList<>(players); }
    public boolean isPrimaryThread() { return Thread.currentThread() == mainThread; }
    public void setOut(PrintStream out) { this.out = out; }

    public Player getPlayer(UUID id) {
        for (Player p : getOnlinePlayers()) if (p.getUniqueId().equals(id)) return p;
        return null;
    }

    /**
     * Matches exact names only, ignoring case, where Bukkit's getPlayer(String) also falls back to
     * the closest name-prefix match.
     */
    public Player getPlayer(String name) {
        for (Player p : getOnlinePlayers()) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player online = getPlayer(id);
        if (online != null) return online;
        String name = knownNames.get(id);
        return new OfflinePlayer() {
            public UUID getUniqueId() { return id; }
            public String getName() { return name; }
            public boolean isOnline() { return false; }
            public Player getPlayer() { return null; }
        };
    }

    public Inventory createInventory(InventoryHolder holder, int size, String title) { return new Inventory(holder, size, title); }
    public BossBar createBossBar(String title, BarColor color, BarStyle style) { return new BossBar(title, color, style); }
    /**
     * Only minecraft:gameplay/fishing is known, and every other key gives null, where Bukkit finds
     * any vanilla loot table.
     */
    public LootTable getLootTable(NamespacedKey key) { return key.equals(NamespacedKey.minecraft("gameplay/fishing")) ? new LootTable(key) : null; }

    public int broadcastMessage(String message) {
        for (Player p : getOnlinePlayers()) p.sendMessage(message);
        console.sendMessage(message);
        return players.size();
    }

    public synchronized void print(String who, String kind, String text) { out.println("[" + who + "] " + kind + ": " + text); }

    /** The commands of clickable chat, shown after its text since a console cannot click. */
    public static String clicks(BaseComponent... components) {
        StringBuilder sb = new StringBuilder();
        for (BaseComponent c : components) {
            if (c.getClickEvent() != null && c.getClickEvent().getAction() == ClickEvent.Action.RUN_COMMAND) sb.append(" <click: ").append(c.getClickEvent().getValue()).append('>');
            if (c.getExtra() != null) sb.append(clicks(c.getExtra().toArray(new BaseComponent[0])));
        }
        return sb.toString();
    }

    public Logger createLogger(String pluginName) {
        Logger l = Logger.getLogger(pluginName == null ? "Minecraft" : pluginName);
        l.setUseParentHandlers(false);
        for (Handler h : l.getHandlers()) l.removeHandler(h);
        l.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                print("log", r.getLevel().getName(), (pluginName == null ? "" : "[" + pluginName + "] ") + r.getMessage());
                if (r.getThrown() != null) r.getThrown().printStackTrace(out);
            }
            @Override public void flush() { }
            @Override public void close() { }
        });
        return l;
    }

    public PluginCommand getPluginCommand(Plugin plugin, String name) {
        PluginCommand c = commands.get(name.toLowerCase());
        return c != null && c.getPlugin() == plugin ? c : null;
    }

    private PluginCommand findCommand(String label) {
        label = label.toLowerCase();
        // Any prefix before ':' is dropped unchecked, so other:cmd still runs cmd, whereas Bukkit
        // accepts only the owning plug-in's prefix.
        if (label.contains(":")) label = label.substring(label.indexOf(':') + 1);
        for (PluginCommand c : commands.values()) if (c.getName().equals(label) || c.getAliases().contains(label)) return c;
        return null;
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        PluginCommand cmd = findCommand(parts[0]);
        if (cmd == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        if (!cmd.getPlugin().isEnabled() || cmd.getExecutor() == null) {
            logger.severe("Cannot execute command '" + parts[0] + "' in plugin " + cmd.getPlugin().getName() + " - plugin is disabled.");
            sender.sendMessage(INTERNAL_ERROR);
            return false;
        }
        try {
            boolean ok = cmd.getExecutor().onCommand(sender, cmd, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
            if (!ok && cmd.getUsage() != null && !cmd.getUsage().isEmpty()) {
                for (String line : cmd.getUsage().replace("<command>", parts[0]).split("\n")) sender.sendMessage(line);
            }
            return ok;
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + parts[0] + "' in plugin " + cmd.getPlugin().getName(), e);
            sender.sendMessage(INTERNAL_ERROR);
            return false;
        }
    }

    /** The completions of the last word of a command line, as a client asks for them. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        PluginCommand cmd = findCommand(parts[0]);
        if (cmd == null || !cmd.getPlugin().isEnabled()) return List.of();
        TabCompleter completer = cmd.getTabCompleter() != null ? cmd.getTabCompleter()
                : cmd.getExecutor() instanceof TabCompleter t ? t : null;
        List<String> result = completer == null ? null : completer.onTabComplete(sender, cmd, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        if (result != null) return result;
        // Unlike Bukkit's fallback, these names are not filtered by the typed word, not sorted,
        // and not limited to players the sender can see.
        List<String> names = new ArrayList<>();
        for (Player p : getOnlinePlayers()) names.add(p.getName());
        return names;
    }

    /** Loads the plug-in whose plugin.yml the class loader holds, as a server loads a jar. */
    public JavaPlugin loadPlugin(ClassLoader loader) throws ReflectiveOperationException {
        contextLoader = loader;
        InputStream yml = loader.getResourceAsStream("plugin.yml");
        if (yml == null) throw new IllegalArgumentException("No plugin.yml");
        PluginDescriptionFile desc = new PluginDescriptionFile(yml);
        return loadPlugin((JavaPlugin) Class.forName(desc.getMain(), true, loader).getDeclaredConstructor().newInstance(), desc);
    }

    public JavaPlugin loadPlugin(JavaPlugin plugin, PluginDescriptionFile desc) {
        plugin.init(this, desc, new File("plugins", desc.getName()));
        pluginManager.addPlugin(plugin);
        for (Map.Entry<String, Map<String, Object>> e : desc.getCommands().entrySet()) {
            Map<String, Object> c = e.getValue() == null ? Map.of() : e.getValue();
            @SuppressWarnings("unchecked")
            List<String> aliases = (List<String>) c.getOrDefault("aliases", List.of());
            // A later plug-in that declares the same command replaces the earlier one here,
            // whereas Bukkit keeps the first and reaches the second only through its prefix.
            commands.put(e.getKey().toLowerCase(), new PluginCommand(e.getKey().toLowerCase(), plugin, (String) c.get("usage"), aliases));
        }
        logger.info("Loading " + desc.getName() + " v" + desc.getVersion());
        return plugin;
    }

    /** Starts the main thread; plug-ins are enabled on it in the order they were loaded. */
    public void start() {
        mainThread.setContextClassLoader(contextLoader);
        Thread.currentThread().setContextClassLoader(contextLoader);
        mainThread.start();
        runSync(() -> {
            for (Plugin p : pluginManager.getPlugins()) pluginManager.enablePlugin(p);
            return null;
        });
    }

    /** Runs work on the main thread at its next tick and waits for it. */
    public <T> T runSync(Callable<T> work) {
        // On the main thread the work runs at once, because waiting there for a later tick would
        // never return. A checked failure comes out as IllegalStateException here and as
        // CompletionException from join on other threads.
        if (isPrimaryThread()) {
            try {
                return work.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        CompletableFuture<T> result = new CompletableFuture<>();
        scheduler.runLater(0, () -> {
            try {
                result.complete(work.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        return result.join();
    }

    public Player join(String name) {
        return runSync(() -> {
            // Derives the UUID from the name, as an offline-mode server does, so a name that
            // rejoins gets the same id and keeps UUID-keyed data such as balances.
            Player p = new Player(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), new Location(world, 0.5, 64, 0.5));
            synchronized (this) {
                players.add(p);
                knownNames.put(p.getUniqueId(), name);
            }
            world.addEntity(p);
            PlayerJoinEvent event = new PlayerJoinEvent(p, "§e" + name + " joined the game");
            pluginManager.callEvent(event);
            broadcastMessage(event.getJoinMessage());
            return p;
        });
    }

    public void quit(Player p) {
        runSync(() -> {
            p.closeInventory();
            PlayerQuitEvent event = new PlayerQuitEvent(p, "§e" + p.getName() + " left the game");
            pluginManager.callEvent(event);
            synchronized (this) { players.remove(p); }
            p.setOnline(false);
            world.removeEntity(p);
            broadcastMessage(event.getQuitMessage());
            return null;
        });
    }

    /** Disables the plug-ins in reverse order and stops the main thread. */
    public void stop() {
        runSync(() -> {
            for (Player p : getOnlinePlayers()) quit(p);
            List<Plugin> list = new ArrayList<>(List.of(pluginManager.getPlugins()));
            java.util.Collections.reverse(list);
            for (Plugin p : list) pluginManager.disablePlugin(p);
            running = false;
            return null;
        });
    }

    private void loop() {
        while (running) {
            long start = System.currentTimeMillis();
            scheduler.tick();
            long rest = 50 - (System.currentTimeMillis() - start);
            if (rest > 0) {
                try {
                    Thread.sleep(rest);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
