/*
 * Drives fishing tournaments end to end through console lines. Each test writes tournament JSON
 * into the tournaments folder, loads it, starts it from the admin window, joins, and catches fish
 * whose item is swapped on one registered drop. setUp gives a fresh server with the minigame off
 * and no monster chance, adds a chance-1 drop to the first category, and stops any running
 * tournament. tearDown stops them again and removes the test files and their loaded entries, so
 * tests do not affect each other. Assertions read printed lines, the boss bar, the profile map and
 * activeTournaments.json, which holds running tournaments.
 */
package com.vellalin.LiteFish;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vellalin.LiteFish.catalog.DataCatalog;
import com.vellalin.LiteFish.tournament.LoadTournamentData;
import com.vellalin.LiteFish.tournament.TournamentLogic;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import org.bukkit.Material;
import org.bukkit.boss.BossBar;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TournamentTest {
    /**
     * Tournament definitions live in this folder, and ACTIVE stores running tournaments so that a
     * load can resume them.
     */
    static final Path DIR = Path.of("plugins/LiteFish/tournaments");
    static final Path ACTIVE = DIR.resolve("activeTournaments.json");
    LiteFish.Drop drop;

    @BeforeEach
    void setUp() {
        TestServer.fresh();
        stopAll();
        LiteFish.mainConfig.miniGame = false;
        LiteFish.data.biomesIds.get(0).chanceMonster = "0";
        // catchOne changes this drop's item so each catch yields the wanted fish.
        drop = TestServer.drop(0, Material.COD, 1);
    }

    @AfterEach
    void tearDown() throws Exception {
        stopAll();
        for (String name : new String[] {"T.json", "R.json", "S.json"}) {
            Files.deleteIfExists(DIR.resolve(name));
            LoadTournamentData.tournaments.remove(name);
        }
    }

    /** A second start of a running tournament stops it. */
    static void stopAll() {
        TestServer.server.runSync(() -> {
            // The keys are copied first because stopping removes entries from the map while it is
            // walked; the wait lets the stop's tasks run.
            for (String name : new ArrayList<>(TournamentLogic.tournamentLogicMap.keySet())) new TournamentLogic(name);
            return null;
        });
        TestServer.run("wait 100");
    }

    /** Writes a tournament file and loads the folder as the enable does. */
    static void write(String name, long time, String conditions) throws Exception {
        // The single first-place reward runs lfish as a console command and sends Prize with the
        // position; the announcement and button texts are what the tests look for.
        Files.writeString(DIR.resolve(name), "{\"displayName\":\"Cup\",\"time\":" + time + ",\"conditions\":[" + conditions + "],"
                + "\"rewards\":[{\"place\":\"1\",\"command\":[\"lfish\"],\"rewardMessage\":\"Prize %position%\"}],"
                + "\"winnersAnnouncement\":[\"Top:\",\"%pos_1%. %player_name% %result%\"],"
                + "\"announcementStart\":[\"Go!\"],\"announcementEnd\":[\"Done!\"],\"joinToTournamentButton\":\"[Join]\"}");
        LoadTournamentData.load();
    }

    static String cond(String material, int count) {
        return "{\"materials\":[\"" + material + "\"],\"count\":" + count + ",\"displayText\":\"" + material + " %now_catch%\"}";
    }

    /** Starts a tournament by clicking its paper in the admin window (the start page opens a tick later). */
    static String start(String name) {
        // The admin window needs this permission, and the loop scans slots for the item named §f
        // plus the file name without .json.
        TestServer.run("perm vellalin.command.lfish.tournament", "/lfish tournament");
        Inventory top = TestServer.player.getOpenInventory().getTopInventory();
        int slot = 0;
        while (!("§f" + name.replace(".json", "")).equals(top.getItem(slot).getItemMeta().getDisplayName())) slot++;
        return TestServer.run("click " + slot, "wait 100");
    }

    String catchOne(Material type) {
        drop.dataBase64 = Utils.itemStackToBase64(new ItemStack(type));
        return TestServer.run("give FISHING_ROD", "fish caught");
    }

    @Test
    void tournamentIsStartedJoinedPlayedAndEnded() throws Exception {
        // The first condition matches by the drop's id instead of by material: two catches of it,
        // then one salmon.
        write("T.json", 4, cond("COD", 2).replace("\"materials\":[\"COD\"]", "\"ids\":[" + drop.id + "]") + "," + cond("SALMON", 1));
        assertTrue(Files.exists(DIR.resolve("Example_Tournaments.json")));
        assertTrue(LoadTournamentData.tournaments.containsKey("Example_Tournaments.json"));
        assertFalse(TestServer.run("/lfish tournament").contains("open: "));
        String out = start("T.json");
        assertTrue(out.contains("msg: Go!") && out.contains("msg: §f[Join] <click: /lfish tournament join T.json>"), out);
        assertTrue(Files.readString(ACTIVE).contains("\"T.json\""));
        out = TestServer.run("/lfish tournament join T.json");
        assertTrue(out.contains("bossbar: COD 0 ") && out.contains("SALMON 0§f §7[Set as target] <click: /lfish tournament target T.json 1>"), out);
        TournamentLogic t = TournamentLogic.tournamentLogicMap.get("T.json");
        BossBar bar = t.bossBarHashMap.get(TestServer.player.getUniqueId().toString());
        catchOne(Material.COD);
        // One of two counted catches fills half the bar.
        assertEquals(0.5, bar.getProgress());
        catchOne(Material.COD);
        // After the first condition is done, the second one, at index 1, becomes the bar's target.
        assertTrue(TestServer.run("/lfish tournament target T.json 1").contains("bossbar: SALMON 0 "));
        out = catchOne(Material.SALMON);
        // Finishing every condition pays first place at once: the console runs /lfish and the
        // player gets Prize 1.
        assertTrue(out.contains("[CONSOLE] msg: /lfish") && out.contains("[Steve] msg: Prize 1"), out);

        StringBuilder end = new StringBuilder();
        // Waits in steps of wait 100, at most 60, until the tournament leaves the map.
        for (int i = 0; i < 60 && TournamentLogic.tournamentLogicMap.containsKey("T.json"); i++) end.append(TestServer.run("wait 100"));
        // The result 3 is the sum of two cod and one salmon.
        assertTrue(end.indexOf("msg: Top:") >= 0 && end.indexOf("msg: 1. Steve 3") >= 0 && end.indexOf("msg: Done!") >= 0, end.toString());
        assertTrue(bar.getPlayers().isEmpty());
        assertEquals(1, DataCatalog.profileMap.get(TestServer.player.getUniqueId()).tournamentsWin);
        assertFalse(Files.readString(ACTIVE).contains("T.json"));
    }

    @Test
    void savedRunningTournamentResumesAtLoad() throws Exception {
        String me = TestServer.player.getUniqueId().toString();
        // A saved state with 3 left, in which this player has already caught one of two cod.
        Files.writeString(ACTIVE, "{\"map\":{\"R.json\":{\"tournamentName\":\"R.json\",\"time\":3,\"conditionMap\":{\""
                + me + "\":[" + cond("COD", 2).replace("}", ",\"countCatch\":1}") + "]}}}}");
        write("R.json", 600, cond("COD", 2));
        // Loading resumes the saved run with its remaining 3, not the file's 600.
        assertTrue(TournamentLogic.tournamentLogicMap.containsKey("R.json"));
        String out = TestServer.run("/lfish tournament join R.json");
        assertTrue(out.contains("bossbar: COD 1 0:0") && out.contains("[50%]"), out);
        out = TestServer.run("wait 3500");
        // When it ends, the player wins with result 1 although the condition is unfinished, and
        // still gets the first-place reward.
        assertTrue(out.contains("msg: 1. Steve 1") && out.contains("[Steve] msg: Prize 1"), out);
    }

    @Test
    void aMalformedStateFileLeavesTheScheduledStartsLoading() throws Exception {
        // A cut-off state file must not stop scheduled starts from loading; the one scheduled time
        // gives one entry.
        Files.writeString(ACTIVE, "{\"map\":");
        Files.writeString(DIR.resolve("T.json"), "{\"time\":60,\"scheduled\":[\"12:00\"]}");
        LoadTournamentData.load();
        assertEquals(1, LoadTournamentData.shouldList.size());
        // Both files are removed and the folder is reloaded, so the entry does not carry into
        // later tests.
        Files.delete(DIR.resolve("T.json"));
        Files.delete(ACTIVE);
        LoadTournamentData.load();
    }

    @Test
    void catchOnTargetAfterADoneConditionRefreshesTheBarAndAStackPastTheCountCompletesIt() throws Exception {
        write("S.json", 60, cond("SALMON", 1) + "," + cond("COD", 2));
        start("S.json");
        TestServer.run("/lfish tournament join S.json");
        // The salmon completes the first condition before the target moves to cod.
        catchOne(Material.SALMON);
        TestServer.run("/lfish tournament target S.json 1");
        // The tick refreshes only the bars in this map, so only the catch can show the bar again.
        TournamentLogic.tournamentLogicMap.get("S.json").bossBarHashMap.clear();
        String out = catchOne(Material.COD);
        // The catch alone brings the bar back, showing one of two cod at 50%.
        assertTrue(out.contains("bossbar: COD 1 ") && out.contains("[50%]"), out);
        // A stack of two counts past the single cod still needed, which completes the tournament.
        drop.dataBase64 = Utils.itemStackToBase64(new ItemStack(Material.COD, 2));
        out = TestServer.run("fish caught");
        assertTrue(out.contains("[Steve] msg: Prize 1"), out);
    }
}
