/*
 * Drives scripted sessions on TestServer to check the fishing catalog. The tests cover catches
 * recorded on the player and server profiles and saved to profile files, the catalog window and
 * its paging, the vanilla-fishing switch, counters for monsters, big loot and lost fish, and
 * placeholder values. Each test starts from a fresh server with the minigame off, no monster
 * chance in the first category and a cod weighing 1 to 5. Assertions match the text that
 * TestServer.run prints for messages, inventories, spawns and pickups.
 */
package com.vellalin.LiteFish;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vellalin.LiteFish.catalog.DataCatalog;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.FallingBlock;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CatalogTest {
    /**
     * This is the same UUID that ConfigManager.load uses for the server-wide records profile.
     */
    static final UUID SERVER = new UUID(1, 1);
    LiteFish.Drop cod;

    @BeforeEach
    void setUp() {
        TestServer.fresh();
        LiteFish.mainConfig.miniGame = false;
        // A monster chance of "0" makes every catch a fish, so the counts below are predictable.
        LiteFish.data.biomesIds.get(0).chanceMonster = "0";
        cod = TestServer.drop(0, Material.COD, 1);
        cod.weight = "1-5";
    }

    static DataCatalog.Profile steve() {
        return DataCatalog.profileMap.get(TestServer.player.getUniqueId());
    }

    static String saved(UUID id) throws Exception {
        // Reads the file that ConfigManager.savePlayerProfile wrote, relative to the test's
        // working directory.
        return Files.readString(Path.of("plugins/LiteFish/profiles/" + id + ".json"));
    }

    @Test
    void catalogShowsCatchesWithRecordsOnPages() throws Exception {
        // "wait 700" lets the catch finish. Only the first cod is announced as a new catch; the
        // second is not.
        String out = TestServer.run("give FISHING_ROD", "fish caught", "wait 700");
        assertTrue(out.contains("msg: §aNew catch: §fCOD") && out.contains("<click: /lfish catalog>"), out);
        assertFalse(TestServer.run("fish caught", "wait 700").contains("New catch"));
        UUID me = TestServer.player.getUniqueId();
        DataCatalog.Drop mine = steve().dropsMap.get(cod.id);
        DataCatalog.Drop top = DataCatalog.profileMap.get(SERVER).dropsMap.get(cod.id);
        // Two cod give goodFish and allCatch of 2, and the server profile names Steve for both the
        // size record and the most caught.
        assertEquals(2, steve().goodFish);
        assertEquals(2, mine.allCatch);
        assertTrue(1 <= mine.minSize && mine.minSize <= mine.maxSize && mine.maxSize <= 5);
        assertEquals(me, top.uuidMaxSize);
        assertEquals(me, top.uuidAllCatch);
        assertEquals(mine.maxSize, top.maxSize);
        assertEquals(2, top.allCatch);
        assertTrue(saved(me).contains("\"goodFish\": 2"));
        assertTrue(saved(SERVER).contains(me.toString()));

        // 45 salmon plus the cod make 46 drops. Page one fills slots 0 to 44, so page two holds
        // only the last, uncaught salmon; slot 45 goes back one page, and back again to the main
        // view.
        for (int i = 0; i < 45; i++) TestServer.drop(0, Material.SALMON, 0);
        out = TestServer.run("/lfish catalog", "inv");
        assertTrue(out.contains("4: PLAYER_HEAD x1 name=§eSteve lore=[§7Fish caught: §f2,"), out);
        assertTrue(out.contains("10: WATER_BUCKET x1 lore=[§eClick to see its fish]"), out);
        out = TestServer.run("click 10", "inv");
        assertTrue(out.contains("0: COD x1 lore=[§7Rarity: §7Common, §7Caught: §f2, §7Chance: §f1.0"), out);
        assertTrue(out.contains("§7Size record: §6" + mine.maxSize + " §7(Steve), §7Most caught: §62 §7(Steve)"), out);
        assertTrue(out.contains("1: STRUCTURE_VOID x1 name=§f??? lore=[§7Rarity: §7Common, §7Chance: §f???"), out);
        assertTrue(out.contains("53: ARROW x1 name=§eNext page"), out);
        out = TestServer.run("click 53", "inv");
        assertTrue(out.contains("slot: 0: STRUCTURE_VOID"), out);
        assertFalse(out.contains("slot: 1: ") || out.contains("53: ARROW"), out);
        out = TestServer.run("click 45", "inv");
        assertTrue(out.contains("0: COD x1"), out);
        assertTrue(TestServer.run("click 45", "inv").contains("4: PLAYER_HEAD"));
    }

    @Test
    void switchGivesThePlayerVanillaFishing() throws Exception {
        LiteFish.mainConfig.switchModePermission = "lfish.switch";
        // Without the permission, slot 49 stays empty and clicking it changes nothing.
        assertFalse(TestServer.run("/lfish catalog", "click 49", "inv").contains("slot: 49: "));
        assertFalse(steve().disableCustomDrop);
        String out = TestServer.run("perm lfish.switch", "/lfish catalog", "click 49", "inv");
        assertTrue(out.contains("49: FISHING_ROD x1 name=§bVanilla fishing: §aOn"), out);
        assertTrue(steve().disableCustomDrop);
        assertTrue(saved(TestServer.player.getUniqueId()).contains("\"disableCustomDrop\": true"));
        // With custom drops off, the catch is a plain pickup, with no weight, no new-catch message
        // and no goodFish count.
        out = TestServer.run("close", "give FISHING_ROD", "fish caught", "wait 700");
        assertTrue(out.contains("pickup: ") && !out.contains("kg") && !out.contains("New catch"), out);
        assertEquals(0, steve().goodFish);
    }

    @Test
    void monstersBigLootAndFailuresAreCounted() throws Exception {
        LiteFish.data.biomesIds.get(0).chanceMonster = "100";
        assertTrue(TestServer.run("give FISHING_ROD", "fish caught").contains("spawn: EVOKER_FANGS"));
        LiteFish.data.biomesIds.get(0).chanceMonster = "0";
        LiteFish.BigLootId big = new LiteFish.BigLootId();
        big.id = 7;
        LiteFish.data.bigLootId.add(big);
        cod.dataBase64 = null;
        cod.bigDropId = 7;
        // A cod with no item data and bigDropId 7 is caught as the big loot with id 7.
        assertTrue(TestServer.run("fish caught").contains("msg: §aNew catch: §fBig loot"));
        // The barrel's payout task ends once the barrel is gone, while its big loot still exists.
        TestServer.server.runSync(() -> {
            for (Entity e : TestServer.player.getWorld().getEntities()) if (e instanceof FallingBlock) e.remove();
            return null;
        });
        TestServer.run("wait 300");
        LiteFish.mainConfig.miniGame = true;
        // With the minigame on, one bite and two reels end in a lost fish, which adds to
        // failedFish.
        TestServer.run("fish bite", "fish reel", "fish reel");
        String out = TestServer.run("/lfish catalog", "inv");
        assertTrue(out.contains("lore=[§7Fish caught: §f1, §7Fish lost: §f1, §7Monsters caught: §f1, §7Big loot caught: §f1]"), out);
        String file = saved(TestServer.player.getUniqueId());
        for (String key : new String[] {"goodFish", "monsterCatch", "bigLootCatch", "failedFish"}) {
            assertTrue(file.contains("\"" + key + "\": 1"), file);
        }
    }

    @Test
    void placeholdersAnswerFromTheProfiles() {
        cod.weight = "3-3";
        TestServer.drop(0, Material.SALMON, 0);
        // Alex catches two 3 kg cod and Steve catches one, so Alex leads most caught and Steve is
        // second. Steve has 1 of the 2 drops, which gives a progress of 50.0.
        TestServer.run("join Alex", "give FISHING_ROD", "fish caught", "fish caught", "wait 700", "quit",
                "player Steve", "give FISHING_ROD", "fish caught", "wait 700");
        DataCatalog.Profile p = steve();
        // These counters are set directly, so the placeholders must read the in-memory profile.
        p.failedFish = 4;
        p.monsterCatch = 5;
        p.bigLootCatch = 6;
        assertEquals("[Steve] papi: 1 4 5 6 3.0 1 50.0 Alex Steve", TestServer.run("papi %lfish_caught% %lfish_failed% %lfish_monsters% "
                + "%lfish_treasures% %lfish_max_weight% %lfish_caught_all% %lfish_caught_all_progress% %lfish_max_catch_1_name% %lfish_max_catch_2_name%"));
    }
}
