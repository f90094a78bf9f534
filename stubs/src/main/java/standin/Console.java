// Stand-in for the host server's console (a Minecraft server is not rebuilt here): starts the
// stand-in server in the current folder, loads the plug-in jars named on the command line and the
// stand-in plug-ins, joins one player, and reads lines from stdin, each acting as that player or
// the console (see the README for the lines it takes).
package standin;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;
import io.lumine.mythic.bukkit.MythicBukkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import me.clip.placeholderapi.PlaceholderAPI;
import me.clip.placeholderapi.PlaceholderAPIPlugin;
import net.milkbowl.vault.Vault;
import net.milkbowl.vault.economy.Economy;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.FishHook;
import org.bukkit.entity.Item;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.loot.LootContext;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.util.Vector;

public class Console {
    private final Server server;
    private Player player;
    private FishHook hook;
    private Block lastBlock;

    public Console(Server server, Player player) {
        this.server = server;
        this.player = player;
    }

    /** Starts a server with the stand-in plug-ins and the plug-ins that the class loaders hold, in order. */
    public static Server start(ClassLoader... pluginLoaders) throws ReflectiveOperationException {
        Server server = new Server();
        server.loadPlugin(new PlaceholderAPIPlugin(), new PluginDescriptionFile("PlaceholderAPI", "stand-in", PlaceholderAPIPlugin.class.getName()));
        server.loadPlugin(new Vault(), new PluginDescriptionFile("Vault", "stand-in", Vault.class.getName()));
        server.loadPlugin(new MythicBukkit(), new PluginDescriptionFile("MythicMobs", "stand-in", MythicBukkit.class.getName()));
        server.loadPlugin(new WorldGuardPlugin(), new PluginDescriptionFile("WorldGuard", "stand-in", WorldGuardPlugin.class.getName()));
        for (ClassLoader loader : pluginLoaders) server.loadPlugin(loader);
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        // Each jar gets its own loader, whose parent is the loader of the jar before it, so a later
        // plug-in can use the classes of an earlier one; resources come from its own jar first.
        List<ClassLoader> loaders = new ArrayList<>();
        ClassLoader parent = Console.class.getClassLoader();
        for (String a : args) {
            parent = new URLClassLoader(new URL[] {new File(a).toURI().toURL()}, parent) {
                @Override
                public URL getResource(String name) {
                    URL own = findResource(name);
                    return own != null ? own : super.getResource(name);
                }
            };
            loaders.add(parent);
        }
        Server server = start(loaders.toArray(new ClassLoader[0]));
        Console console = new Console(server, server.join("Steve"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, java.nio.charset.StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.isBlank() || line.startsWith("#")) continue;
            server.print("console", "line", line);
            if (line.trim().equals("stop")) break;
            try {
                console.run(line.stripLeading());
            } catch (RuntimeException e) {
                server.print("console", "error", e.toString());
            }
        }
        server.stop();
        System.exit(0);
    }

    /** Runs one console line, then lets one tick pass. */
    public void run(String line) throws RuntimeException {
        String[] a = line.split(" ");
        String rest = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
        switch (a[0]) {
            case "wait" -> sleep(Long.parseLong(a[1]));
            case "chat" -> chat(rest);
            case "join" -> player = server.join(a[1]);
            case "quit" -> server.quit(player);
            default -> server.runSync(() -> {
                act(a, rest);
                return null;
            });
        }
        sleep(60);
    }

    private void act(String[] a, String rest) {
        World world = player.getWorld();
        switch (a[0]) {
            case "console" -> server.dispatchCommand(server.getConsoleSender(), rest);
            case "tab" -> server.print(player.getName(), "tab", String.join(", ", server.tabComplete(player, rest.substring(1))));
            case "inv" -> printInventories();
            case "click" -> click(Integer.parseInt(a[1]), a.length > 2 ? ClickType.valueOf(a[2].toUpperCase()) : ClickType.LEFT);
            case "drag" -> drag(a);
            case "close" -> player.closeInventory();
            case "cursor" -> player.setItemOnCursor(item(a));
            case "give" -> player.getInventory().addItem(item(a));
            case "hand" -> player.getInventory().setHeldItemSlot(Integer.parseInt(a[1]));
            case "enchant" -> {
                Enchantment e = Enchantment.getByName(a[1].toUpperCase());
                ItemStack hand = player.getInventory().getItemInMainHand();
                // A book stores its enchantment, as a book from the game does.
                if (hand.getItemMeta() instanceof EnchantmentStorageMeta book) {
                    book.addStoredEnchant(e, Integer.parseInt(a[2]), true);
                    hand.setItemMeta(book);
                } else {
                    hand.addUnsafeEnchantment(e, Integer.parseInt(a[2]));
                }
            }
            case "fish" -> fish(a[1]);
            case "biome" -> world.setBiome(Biome.valueOf(a[1].toUpperCase()));
            case "weather" -> {
                world.setStorm(!a[1].equals("clear"));
                world.setThundering(a[1].equals("thunder"));
            }
            case "time" -> world.setFullTime(Long.parseLong(a[1]));
            case "y" -> {
                Location l = player.getLocation();
                l.setY(Double.parseDouble(a[1]));
                player.teleport(l);
            }
            case "region" -> {
                Location l = player.getLocation();
                WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(world)).addRegion(new ProtectedCuboidRegion(a[1],
                        BlockVector3.at(l.getBlockX() - 10, l.getBlockY() - 10, l.getBlockZ() - 10), BlockVector3.at(l.getBlockX() + 10, l.getBlockY() + 10, l.getBlockZ() + 10)));
            }
            case "mob" -> MythicBukkit.inst().getMobManager().defineMob(a[1], EntityType.valueOf(a[2].toUpperCase()));
            case "frame" -> {
                ItemFrame frame = (ItemFrame) world.spawnEntity(player.getLocation().add(0, 1, 1), EntityType.ITEM_FRAME);
                ItemStack held = player.getInventory().getItemInMainHand().clone();
                held.setAmount(1);
                frame.setItem(held);
                server.getPluginManager().callEvent(new PlayerInteractEntityEvent(player, frame));
                ArmorStand label = newest(ArmorStand.class);
                if (label != null) server.print("world", "label", label.getCustomName() + (label.isCustomNameVisible() ? "" : " (hidden)"));
            }
            case "label" -> {
                ArmorStand label = newest(ArmorStand.class);
                if (label != null) server.getPluginManager().callEvent(new PlayerInteractAtEntityEvent(player, label, new Vector(0, 1, 0)));
            }
            case "place" -> place();
            case "land" -> land();
            case "block" -> {
                if (lastBlock == null) return;
                server.print(player.getName(), "block", lastBlock.toString());
                if (lastBlock.getState() instanceof Container c) printSlots("block", c.getInventory(), 0);
            }
            case "player" -> player = server.getPlayer(a[1]);
            case "op" -> player.setOp(true);
            case "perm" -> player.getPermissions().add(a[1]);
            case "balance" -> {
                Economy eco = server.getServicesManager().getRegistration(Economy.class).getProvider();
                server.print(player.getName(), "balance", eco.format(eco.getBalance(player)));
            }
            case "papi" -> server.print(player.getName(), "papi", PlaceholderAPI.setPlaceholders(player, rest));
            default -> {
                if (!a[0].startsWith("/")) throw new IllegalArgumentException("Unknown line: " + a[0]);
                server.dispatchCommand(player, String.join(" ", a).substring(1));
            }
        }
    }

    private void chat(String text) {
        Thread t = new Thread(() -> {
            AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(true, player, text, new HashSet<>(server.getOnlinePlayers()));
            server.getPluginManager().callEvent(event);
            if (!event.isCancelled()) {
                // Each line is built here as <name> message, and any chat format a listener sets
                // is not read, unlike on a server, which formats the message with it.
                for (Player p : event.getRecipients()) p.sendMessage("<" + player.getName() + "> " + event.getMessage());
            }
        }, "Async Chat Thread");
        t.setContextClassLoader(Thread.currentThread().getContextClassLoader());
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ItemStack item(String[] a) {
        ItemStack item = new ItemStack(Material.valueOf(a[1].toUpperCase()), a.length > 2 ? Integer.parseInt(a[2]) : 1);
        if (a.length > 3) {
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(String.join(" ", List.of(a).subList(3, a.length)));
            item.setItemMeta(meta);
        }
        return item;
    }

    private <T extends Entity> T newest(Class<T> type) {
        T found = null;
        for (Entity e : player.getWorld().getEntities()) if (type.isInstance(e)) found = type.cast(e);
        return found;
    }

    /** A fishing event with the player's hook in the water five blocks ahead; cast first if needed. */
    private void fish(String what) {
        if (hook == null || hook.isDead()) {
            hook = player.getWorld().addEntity(new FishHook(UUID.randomUUID(), player.getLocation().add(0, -2, 5), player));
        }
        PlayerFishEvent.State state = switch (what) {
            case "bite" -> PlayerFishEvent.State.BITE;
            case "reel" -> PlayerFishEvent.State.REEL_IN;
            case "caught" -> PlayerFishEvent.State.CAUGHT_FISH;
            default -> PlayerFishEvent.State.FAILED_ATTEMPT;
        };
        Item caught = null;
        if (state == PlayerFishEvent.State.CAUGHT_FISH) {
            ItemStack fish = server.getLootTable(org.bukkit.NamespacedKey.minecraft("gameplay/fishing"))
                    .populateLoot(new Random(), new LootContext.Builder(hook.getLocation()).killer(player).build()).iterator().next();
            caught = new Item(UUID.randomUUID(), hook.getLocation(), fish);
        }
        PlayerFishEvent event = new PlayerFishEvent(player, caught, hook, state);
        event.setExpToDrop(caught == null ? 0 : 1 + new Random().nextInt(6));
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        if (caught != null) {
            Item dropped = player.getWorld().dropItem(hook.getLocation(), caught.getItemStack());
            dropped.setVelocity(player.getLocation().subtract(hook.getLocation()).toVector().normalize());
            player.giveExp(event.getExpToDrop());
        }
        if (state == PlayerFishEvent.State.CAUGHT_FISH || state == PlayerFishEvent.State.REEL_IN) hook.remove();
    }

    private void place() {
        ItemStack hand = player.getInventory().getItemInMainHand();
        if (!hand.getType().isBlock() || hand.getType().isAir()) {
            server.print(player.getName(), "place", "not a block: " + hand.getType());
            return;
        }
        // The block two ahead on z is always used, whatever is there, rather than the block face
        // the player aims at as in game.
        Block block = player.getLocation().add(0, 0, 2).getBlock();
        BlockPlaceEvent event = new BlockPlaceEvent(block, hand, player);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            server.print(player.getName(), "place", "cancelled");
            return;
        }
        block.setType(hand.getType());
        hand.setAmount(hand.getAmount() - 1);
        lastBlock = block;
    }

    private void land() {
        FallingBlock falling = null;
        for (Entity e : player.getWorld().getEntities()) if (e instanceof FallingBlock f) falling = f;
        if (falling == null) return;
        Block block = falling.getLocation().getBlock();
        EntityChangeBlockEvent event = new EntityChangeBlockEvent(falling, block, falling.getBlockData());
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled()) block.setType(event.getTo());
        falling.remove();
        lastBlock = block;
    }

    private void printInventories() {
        InventoryView view = player.getOpenInventory();
        if (view.getType() != InventoryType.CRAFTING) printSlots("top \"" + view.getTitle() + "\"", view.getTopInventory(), 0);
        Inventory own = player.getInventory();
        Map<Integer, ItemStack> rows = new LinkedHashMap<>();
        for (int slot = 0; slot < own.getSize(); slot++) {
            if (own.getItem(slot) != null) rows.put(view.rawSlotOf(slot), own.getItem(slot));
        }
        server.print(player.getName(), "inv", "own (held " + view.rawSlotOf(player.getInventory().getHeldItemSlot()) + ")");
        rows.forEach((raw, item) -> server.print(player.getName(), "slot", raw + ": " + item));
        if (!view.getCursor().getType().isAir()) server.print(player.getName(), "cursor", view.getCursor().toString());
    }

    private void printSlots(String what, Inventory inv, int rawStart) {
        server.print(player.getName(), "inv", what + " (" + inv.getSize() + " slots)");
        for (int i = 0; i < inv.getSize(); i++) {
            if (inv.getItem(i) != null) server.print(player.getName(), "slot", (rawStart + i) + ": " + inv.getItem(i));
        }
    }

    /** A click as a client sends it; unless a listener cancels it, the click then does what it does in game. */
    private void click(int raw, ClickType type) {
        InventoryView view = player.getOpenInventory();
        InventoryClickEvent event = new InventoryClickEvent(view, raw, type);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled() || player.getOpenInventory() != view) return;
        ItemStack slot = view.getItem(raw), cursor = view.getCursor().getType().isAir() ? null : view.getCursor();
        // Click types other than shift, LEFT and RIGHT fire the event but move nothing here,
        // unlike in game, where for example a drop key throws the item.
        if (type.isShiftClick()) {
            if (slot == null) return;
            Inventory other = raw < view.getTopInventory().getSize() ? view.getBottomInventory() : view.getTopInventory();
            ItemStack left = other.addItem(slot).get(0);
            view.setItem(raw, left);
        } else if (type == ClickType.LEFT) {
            if (cursor != null && slot != null && cursor.isSimilar(slot)) {
                int move = Math.min(cursor.getAmount(), slot.getMaxStackSize() - slot.getAmount());
                slot.setAmount(slot.getAmount() + move);
                cursor.setAmount(cursor.getAmount() - move);
            } else {
                view.setItem(raw, cursor);
                view.setCursor(slot);
            }
        } else if (type == ClickType.RIGHT) {
            if (cursor == null && slot != null) {
                ItemStack half = slot.clone();
                half.setAmount((slot.getAmount() + 1) / 2);
                slot.setAmount(slot.getAmount() - half.getAmount());
                view.setCursor(half);
            } else if (cursor != null && (slot == null || cursor.isSimilar(slot))) {
                ItemStack one = cursor.clone();
                one.setAmount(slot == null ? 1 : slot.getAmount() + 1);
                view.setItem(raw, one);
                cursor.setAmount(cursor.getAmount() - 1);
            } else {
                view.setItem(raw, cursor);
                view.setCursor(slot);
            }
        }
    }

    private void drag(String[] a) {
        InventoryView view = player.getOpenInventory();
        ItemStack cursor = view.getCursor();
        if (cursor.getType().isAir()) return;
        // Every drag here splits the cursor evenly, as a left drag does in game. A right drag that
        // puts one item in each slot is not imitated, and a slot can end up past its maximum stack
        // size.
        int each = cursor.getAmount() / (a.length - 1);
        Map<Integer, ItemStack> items = new LinkedHashMap<>();
        int used = 0;
        for (int i = 1; i < a.length; i++) {
            int raw = Integer.parseInt(a[i]);
            ItemStack there = view.getItem(raw);
            if (there != null && !there.isSimilar(cursor)) continue;
            ItemStack put = cursor.clone();
            put.setAmount((there == null ? 0 : there.getAmount()) + each);
            items.put(raw, put);
            used += each;
        }
        ItemStack newCursor = cursor.clone();
        newCursor.setAmount(cursor.getAmount() - used);
        InventoryDragEvent event = new InventoryDragEvent(view, newCursor.getAmount() > 0 ? newCursor : null, cursor, items);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        items.forEach(view::setItem);
        view.setCursor(event.getCursor());
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
