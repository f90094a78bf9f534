/*
 * Drives the /lfish and /sellfish commands on a scripted test server: TestServer.run sends command
 * strings as the player Steve and returns the output lines they produce, and each test then checks
 * that text, the static LiteFish state and the JSON files under plugins/LiteFish. Tests change
 * static fields such as LiteFish.mainConfig and LiteFish.data directly, so setUp calls
 * TestServer.fresh() before each one. The caught helper sets up category 0 so that one catch
 * without the minigame yields a chosen item, and until polls for output that arrives after a
 * delay. The MySQL test also needs a MySQL server on localhost with the litefish account and both
 * test databases.
 */
package com.vellalin.LiteFish;

import static com.vellalin.LiteFish.TestServer.player;
import static com.vellalin.LiteFish.TestServer.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import net.milkbowl.vault.economy.Economy;
import org.bukkit.Material;
import org.bukkit.block.Biome;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CommandsTest {
    /**
     * Output a player without the needed permission gets from a /lfish subcommand: the version
     * banner and the wiki line, in place of the command's own result.
     */
    static final String INFO = "[Steve] msg: §2Running §bLiteFish §6v1.0\n[Steve] msg: §2Wiki: §b https://docs.example/wiki";

    @BeforeEach
    void setUp() {
        // Tests here write to static plugin fields, so each one starts from this reset.
        TestServer.fresh();
    }

    /** Catches one fish of a new drop of the item (minigame off, chance 1) with a rod in hand. */
    static void caught(ItemStack item, double price) {
        // With the minigame off, "fish caught" lands the loot at once, with no bar to play.
        LiteFish.mainConfig.miniGame = false;
        // A monster chance of "0" keeps a monster from taking the catch's place.
        LiteFish.data.biomesIds.get(0).chanceMonster = "0";
        // Every drop already in category 0 is given chance 0, so the drop added next is the only
        // one that can be picked.
        for (LiteFish.Drop d : LiteFish.data.biomesIds.get(0).dropsItem) d.chance = 0;
        // TestServer.drop(rarity, type, chance) appends a drop to category 0; rarity 0 and chance
        // 1 make it the sure Common pick.
        LiteFish.Drop d = TestServer.drop(0, item.getType(), 1);
        // Storing the whole stack keeps its meta, so a custom display name reaches the caught item
        // and the MySQL log.
        d.dataBase64 = Utils.itemStackToBase64(item);
        d.price = price;
        // A rod is given only when slot 0 is empty, so repeated calls in one test reuse the same
        // rod.
        if (player.getInventory().getItem(0) == null) run("give FISHING_ROD");
        // The item lands after a delay, so this waits for its "pickup:" line.
        until(run("fish caught"), "pickup:");
    }

    /** Waits (at most about 4 s) until a line holding the text is printed. */
    static String until(String out, String what) {
        // Each pass adds the output of one "wait 50" to out, so lines printed later are still
        // seen. The loop stops after 40 passes even with no match, so callers must check the
        // result for the text themselves.
        for (int i = 0; i < 40 && !out.contains(what); i++) out += run("wait 50");
        return out;
    }

    /**
     * Types of the open window's non-empty slots, in slot order. Empty slots are skipped, so the
     * list compares only the filled slots in order.
     */
    static List<Material> top() {
        List<Material> types = new ArrayList<>();
        for (ItemStack is : player.getOpenInventory().getTopInventory().getContents()) if (is != null) types.add(is.getType());
        return types;
    }

    @Test
    void infoReloadAndTabCompletionFollowPermissions() throws IOException {
        Path cfg = Path.of("plugins/LiteFish/config.json");
        // Only config.json on disk is changed here, from 10 to 7; mainConfig sees 7 only after a
        // reload that goes through.
        Files.writeString(cfg, Files.readString(cfg).replace("\"hookbarLength\": 10", "\"hookbarLength\": 7"));
        // Without permission, reload prints the banner and reloads nothing, and tab completion of
        // "drop" offers an empty list.
        assertEquals(INFO + "\n[Steve] tab: ", run("/lfish reload", "tab /lfish drop "));
        // Still 10, which shows the file was not read again.
        assertEquals(10, LiteFish.mainConfig.hookbarLength);
        // The drop permission alone lets tab completion offer drop, sell and catalog, then the
        // rarity names for the drop argument.
        assertEquals("[Steve] tab: drop, sell, catalog\n[Steve] tab: Common, Rare, Epic, Legendary, Immortal",
            run("perm vellalin.command.lfish.drop", "tab /lfish ", "tab /lfish drop "));
        // As op, completion lists every subcommand and reload succeeds.
        assertEquals("[Steve] tab: reload, drop, lang, mysql, price, sell, menu, catalog, tournament\n[Steve] msg: §aConfiguration reloaded",
            run("op", "tab /lfish ", "/lfish reload"));
        assertEquals(7, LiteFish.mainConfig.hookbarLength);
    }

    /**
     * All three drops go into category 0, since drop() always uses it; the first argument is the
     * rarity.
     */
    @Test
    void priceListsAndScalesPricedDropsOfACategory() throws IOException {
        LiteFish.Drop a = TestServer.drop(0, Material.COD, 1);
        a.price = 3.333;
        LiteFish.Drop b = TestServer.drop(0, Material.SALMON, 1);
        LiteFish.Drop c = TestServer.drop(1, Material.PUFFERFISH, 1);
        c.price = 1;
        c.weight = "2-6";
        // Category 1 is added with no drops, so its listed total is 0.00$.
        LiteFish.data.biomesIds.add(new LiteFish.BiomesId());
        String out = run("op", "/lfish price print");
        // Each category line carries click links that scale its prices by 0.9 and 1.1.
        assertTrue(out.contains("[Steve] msg: §f  §rCategory: §60: 22.37$  §f§c[-]§f  §a[+] <click: /lfish price 0 *0.9> <click: /lfish price 0 *1.1>"), out);
        assertTrue(out.contains("[Steve] msg: §f  §rCategory: §61: 0.00$  §f§c[-]§f  §a[+] <click: /lfish price 1 *0.9> <click: /lfish price 1 *1.1>"), out);

        // Without a second argument, or with the suggested "edit", the listing is printed too.
        for (String line : new String[] {"/lfish price", "/lfish price edit"}) {
            assertTrue(run(line).contains("<click: /lfish price 0 *0.9>"), line);
        }

        // Prices are rounded to two decimals after scaling: 3.333 × 1.1 = 3.6663 gives 3.67, 0
        // stays 0, and 1 × 1.1 gives 1.1.
        run("/lfish price 0 *1.1");
        assertEquals(List.of(3.67, 0.0, 1.1), List.of(a.price, b.price, c.price));
        // Division works the same way: 3.67 / 3 = 1.2233 gives 1.22, and 1.1 / 3 = 0.3667 gives
        // 0.37. The result is read back from dropData.json to show the command saves it.
        run("/lfish price 0 /3");
        LiteFish.DropData saved = new Gson().fromJson(Files.readString(Path.of("plugins/LiteFish/dropData.json")), LiteFish.DropData.class);
        List<Double> prices = new ArrayList<>();
        for (LiteFish.Drop d : saved.biomesIds.get(0).dropsItem) prices.add(d.price);
        assertEquals(List.of(1.22, 0.0, 0.37), prices);
    }

    /**
     * Plain JDBC to the local MySQL server with the fixed litefish account; the caller closes the
     * connection.
     */
    static Connection db(String database) throws SQLException {
        return DriverManager.getConnection("jdbc:mysql://localhost:3306/" + database, "litefish", "litefish");
    }

    /** Rows logged for items of this name (all rows for null), read with plain JDBC. */
    static int rows(String name) throws SQLException {
        try (Connection c = db("litefish_test");
             PreparedStatement st = c.prepareStatement("SELECT COUNT(*) FROM caught WHERE ? IS NULL OR item_custom_name = ?")) {
            // The name is bound to both placeholders: with null, "? IS NULL" is true and every row
            // counts; otherwise only rows with that custom name count.
            st.setString(1, name);
            st.setString(2, name);
            ResultSet r = st.executeQuery();
            // COUNT(*) always returns one row; next() moves onto it.
            r.next();
            return r.getInt(1);
        }
    }

    @Test
    void mysqlConnectsAndLogsEachCustomCatch() throws Exception {
        // With enable false, the command only points to mysql.json.
        assertTrue(run("op", "/lfish mysql").startsWith("[Steve] msg: You need to enable MySQL in mysql.json"));
        LiteFish.MySQLConfig m = LiteFish.mySQLConfig;
        m.enable = true;
        m.database = "litefish_test";
        m.user = "litefish";
        m.password = "wrong";
        // Clearing the connection makes the next /lfish mysql try to connect with the settings
        // above.
        LiteFish.MySQL = null;
        try {
            // A wrong password reports failure and leaves no connection behind.
            assertTrue(run("/lfish mysql").contains("[Steve] msg: MySQL Connected §cFailed"));
            assertNull(LiteFish.MySQL);
            m.password = "litefish";
            String out = run("/lfish mysql");
            // The second attempt first reports Offline, then connects.
            assertTrue(out.startsWith("[Steve] msg: MySQL §cOffline\n[Steve] msg: Try to connect...\n[Steve] msg: MySQL Connected §aSuccessfully"), out);
            // nanoTime makes the name unique, so rows left in the shared table by earlier runs do
            // not count.
            String name = "Logged cod " + System.nanoTime();
            ItemStack cod = new ItemStack(Material.COD);
            ItemMeta meta = cod.getItemMeta();
            meta.setDisplayName("§b" + name);
            cod.setItemMeta(meta);
            assertEquals(0, rows(name));
            caught(cod, 0);
            // The row may be written after caught returns, so this polls for up to 40 × 50 ms.
            for (int i = 0; i < 40 && rows(name) == 0; i++) Thread.sleep(50);
            assertEquals(1, rows(name));
            // Other rows can be added while this runs, so AllRows is checked to lie between counts
            // taken before and after the command.
            int low = rows(null);
            out = run("/lfish mysql");
            assertTrue(out.startsWith("[Steve] msg: MySQL §aOnline\n[Steve] msg: AllRows: "), out);
            int all = Integer.parseInt(out.split("AllRows: ")[1].split("\n")[0]);
            assertTrue(low <= all && all <= rows(null), out);
            // Another database of the server already holds the table: it is made in the configured one.
            try (Connection c = db("litefish_try")) {
                // Dropping the table first means the row found below can only be in a table the
                // plugin made in litefish_try.
                c.prepareStatement("DROP TABLE IF EXISTS caught").executeUpdate();
            }
            m.database = "litefish_try";
            // Cleared again so the next command connects to the new database.
            LiteFish.MySQL = null;
            run("/lfish mysql");
            caught(cod, 0);
            try (Connection c = db("litefish_try")) {
                assertTrue(c.prepareStatement("SELECT * FROM caught").executeQuery().next());
            }
        } finally {
            // Runs even if an assertion fails, so later tests do not write to MySQL.
            m.enable = false;
            LiteFish.MySQL = null;
        }
    }

    @Test
    void dropPreviewLanguageAndDebugKit() throws IOException {
        TestServer.drop(0, Material.COD, 1);
        TestServer.drop(0, Material.SALMON, 1);
        TestServer.drop(1, Material.PUFFERFISH, 0.1f);
        TestServer.drop(1, Material.TROPICAL_FISH, 0);
        // Without op, the "deb" subcommand prints the usage line and gives no items.
        assertEquals("[Steve] msg: /lfish [reload|menu|price|drop|lang|mysql|sell]", run("/lfish deb"));
        assertTrue(own().isEmpty());

        assertTrue(run("op", "/lfish drop").startsWith("[Steve] msg: /lfish drop §7Common§f/"));
        run("/lfish drop Common");
        assertEquals("Drop", player.getOpenInventory().getTitle());
        // The Common page shows COD and SALMON in the order they were added, with the PAPER info
        // icon after them.
        assertEquals(List.of(Material.COD, Material.SALMON, Material.PAPER), top());
        assertEquals("§fInfo", player.getOpenInventory().getTopInventory().getItem(53).getItemMeta().getDisplayName());
        run("/lfish drop Rare");
        assertEquals(List.of(Material.PUFFERFISH, Material.TROPICAL_FISH, Material.PAPER), top());
        // The other Rare drop has chance 0, so the pufferfish with chance 0.1 shows 100.0% and not
        // its raw chance.
        assertTrue(player.getOpenInventory().getTopInventory().getItem(0).getItemMeta().getLore().get(0).contains("§6100.0%"));

        // As op, "deb" gives a rod with Lure 10 in slot 0 and an enchanted book in slot 1.
        run("close", "/lfish deb");
        Inventory inv = player.getInventory();
        assertEquals(Material.FISHING_ROD, inv.getItem(0).getType());
        assertEquals(10, inv.getItem(0).getEnchantmentLevel(Enchantment.LURE));
        assertEquals(Material.ENCHANTED_BOOK, inv.getItem(1).getType());

        Path cfg = Path.of("plugins/LiteFish/config.json");
        // Switching language prints the new code, loads its texts and writes the code to
        // config.json.
        assertTrue(run("/lfish lang Deutsch").startsWith("[Steve] msg: Sprache eingestellt: DE_de"));
        assertEquals("§aKonfiguration neu geladen", LiteFish.langData.get("chat.cfgUpdate"));
        assertTrue(Files.readString(cfg).contains("\"lang\": \"DE_de\""));
        // Every offered language loads with every key the English file has.
        java.util.Set<String> keys = new java.util.HashSet<>(LiteFish.langData.keySet());
        // Drops the "[Steve] tab: " prefix and splits the offered names on ", ".
        String[] offered = run("tab /lfish lang ").substring("[Steve] tab: ".length()).split(", ");
        assertEquals(11, offered.length);
        for (String name : offered) {
            // Only the English entry reports EN_en.
            assertEquals(name.equals("English"), run("/lfish lang " + name).contains("EN_en"), name);
            // The key set taken at 194, after the switch to German, is compared against every
            // language.
            assertEquals(keys, LiteFish.langData.keySet(), name);
        }
        // English goes back last, so config.json ends on EN_en.
        run("/lfish lang English");
        assertEquals("§aConfiguration reloaded", LiteFish.langData.get("chat.cfgUpdate"));
        assertTrue(Files.readString(cfg).contains("\"lang\": \"EN_en\""));
    }

    @Test
    void sellWindowsPayPricedFishThroughTheEconomy() {
        // Vault's Economy provider registered on the test server; balances are read through it.
        Economy eco = TestServer.server.getServicesManager().getRegistration(Economy.class).getProvider();
        double start = eco.getBalance(player);
        caught(new ItemStack(Material.COD), 2.5);
        // Slots 54 and up are the player's own inventory below the 54-slot window: click 55 takes
        // the cod from slot 1 and puts it in slot 0, and the unpriced salmon goes in slot 1. The
        // title shows 2.50$, so only the cod counts.
        assertTrue(until(run("/lfish sell", "click 55", "click 0", "give SALMON", "click 55", "click 1"), "title: window: Sell: 2.50$").contains("title: window: Sell: 2.50$"));
        // Slot 22 sells, and closing hands the unsold salmon back to the player.
        String out = until(run("click 22", "close"), "pickup: SALMON");
        assertTrue(out.contains("[Steve] msg: §rSold: §62.50$"), out);
        // Compared with a delta of 1e-9 because balances are doubles.
        assertEquals(start + 2.5, eco.getBalance(player), 1e-9);
        assertEquals(Material.SALMON, player.getInventory().getItem(1).getType());

        caught(new ItemStack(Material.COD), 4);
        // /sellfish opens a second window whose title also shows the total; the new cod sits in
        // inventory slot 2, clicked as 56.
        assertTrue(until(run("/sellfish", "click 56", "click 3"), "title: window: §8Sell fish: 4.00$").contains("title: window: §8Sell fish: 4.00$"));
        assertTrue(run("click 22").contains("[Steve] msg: §aYou sold your catch for §64.00$"));
        assertEquals(start + 6.5, eco.getBalance(player), 1e-9);
        // The sold cod is removed from the window.
        assertNull(player.getOpenInventory().getTopInventory().getItem(3));
        run("close");

        caught(new ItemStack(Material.COD), 1.5);
        caught(new ItemStack(Material.TROPICAL_FISH), 0);
        // "all" sells only the priced cod at 1.50$: start + 2.5 + 4 + 1.5 = start + 8. The
        // tropical fish with price 0 stays.
        out = run("/sellfish all", "balance");
        assertTrue(out.endsWith("[Steve] msg: §rSold: §61.50$\n[Steve] balance: " + eco.format(start + 8)), out);
        assertEquals(List.of(Material.FISHING_ROD, Material.SALMON, Material.TROPICAL_FISH), own());

        // A fish whose drop has since lost its price is not taken by a sale, and what no longer
        // fits in the inventory when the shop closes is dropped at the player's feet.
        caught(new ItemStack(Material.COD), 2);
        List<LiteFish.Drop> drops = LiteFish.data.biomesIds.get(0).dropsItem;
        // caught appends its drop last, so this removes the price from the drop the new cod came
        // from.
        drops.get(drops.size() - 1).price = 0;
        // Slot 54 plus the cod's place in the non-empty list; this addresses its inventory slot
        // because no slots before it are empty.
        String cod = "click " + (54 + own().indexOf(Material.COD));
        run("/lfish sell", cod, "click 0", "click 22");
        // The sale leaves the now-unpriced cod in the window.
        assertEquals(Material.COD, player.getOpenInventory().getTopInventory().getItem(0).getType());
        until(run("close"), "pickup: COD");
        run("/sellfish", "click " + (54 + own().indexOf(Material.COD)), "click 0");
        // The inventory is filled on the server thread, leaving no room for the cod when the
        // window closes.
        TestServer.server.runSync(() -> {
            for (int i = 0; i < 36; i++) if (player.getInventory().getItem(i) == null) player.getInventory().setItem(i, new ItemStack(Material.STONE, 64));
            return null;
        });
        assertTrue(until(run("close"), "pickup: COD").contains("pickup: COD"));
    }

    /**
     * Types of the player's non-empty inventory slots, in slot order.
     */
    static List<Material> own() {
        List<Material> types = new ArrayList<>();
        for (ItemStack is : player.getInventory().getContents()) if (is != null) types.add(is.getType());
        return types;
    }

    @Test
    void menuAddOpensTheRarityPageOfThePlayersCategory() {
        LiteFish.BiomesId river = new LiteFish.BiomesId();
        river.biomesList.add(Biome.RIVER);
        LiteFish.data.biomesIds.add(river);
        // Without op, "menu add" prints only the banner.
        assertEquals(INFO, run("/lfish menu add 2"));
        run("op", "/lfish menu add 2");
        // The holder's page string holds the category index and the rarity from the command: the
        // player stands in a river, the biome of category 1.
        assertEquals("toRarity=1=2", ((Gui.CustomInventoryHolder) player.getOpenInventory().getTopInventory().getHolder()).page);
        run("close", "biome OCEAN", "/lfish menu add 3");
        // In an ocean, which no added category lists, category 0 is used.
        assertEquals("toRarity=0=3", ((Gui.CustomInventoryHolder) player.getOpenInventory().getTopInventory().getHolder()).page);
    }
}
