/*
 * Checks the plug-in's first start and its licence gate on the shared test server. It covers the
 * files written at enable and first join, and the version, tab and join messages. Without the
 * licence flag, the subcommands answer with the licence notice and fishing keeps its normal drops.
 */
package com.vellalin.LiteFish;

import static com.vellalin.LiteFish.TestServer.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.vellalin.LiteFish.managers.ConfigManager;
import java.io.File;
import java.util.UUID;
import org.bukkit.Material;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class StartTest {
    @BeforeEach
    void setUp() {
        TestServer.fresh();
    }

    @Test
    void enablesWithItsFilesCommandsAndJoinNotice() {
        // Every default file and both profiles, the fixed UUID(1,1) one and the player's, must be
        // in the snapshot taken after the first enable and join.
        File dir = new File("plugins/LiteFish");
        for (String f : new String[] {"config.json", "enchants.json", "expressions.json", "minigameGUI.json", "mysql.json",
            "profiles/" + new UUID(1, 1) + ".json", "profiles/" + TestServer.player.getUniqueId() + ".json"}) {
            assertTrue(TestServer.firstRun.containsKey(new File(dir, f).toString()), f);
        }
        // The default drop data has a single biome category, the one that drop() adds to.
        LiteFish.DropData data = new Gson().fromJson(TestServer.firstRun.get(new File(dir, "dropData.json").toString()), LiteFish.DropData.class);
        assertEquals(1, data.biomesIds.size());
        File profiles = new File(dir, "profiles");

        // Joining a second player writes its profile, which is the third file counted below.
        String out = run("/lfish", "tab /lfish ", "join Alex", "quit", "player Steve");
        assertTrue(out.startsWith("[Steve] msg: §2Running §bLiteFish §6v1.0\n[Steve] msg: §2Wiki: §b https://docs.example/wiki\n[Steve] tab: sell, catalog\n"), out);
        assertTrue(out.contains("[Alex] msg: §7[§6LiteFish§7] This is a §ctrial§7 version of the plugin."), out);
        assertEquals(3, profiles.list().length);
    }

    @Test
    void licenceGatesEverySubcommandButReloadAndKeepsFishingVanilla() {
        assertTrue(run("op", "/lfish reload").contains("§aConfiguration reloaded"));
        // Reloading clears the licence flag that fresh() set to true, so the gate below applies.
        assertFalse(ConfigManager.isFileExist);
        // With the minigame off and no monster chance, the added chance-1 nautilus shell is the
        // plug-in drop the catch is checked for.
        LiteFish.mainConfig.miniGame = false;
        LiteFish.data.biomesIds.get(0).chanceMonster = "0";
        TestServer.drop(0, Material.NAUTILUS_SHELL, 1);
        String licence = "[Steve] msg: §3To use §aLiteFish§3, you need to get a license key in the discord channel §chttps://chat.example/invite";
        for (String c : new String[] {"/lfish menu", "/sellfish"}) {
            assertEquals(licence, run(c), c);
        }
        // Unlicensed, the catch gives the normal pickup, with no nautilus shell and no title.
        String out = CommandsTest.until(run("give FISHING_ROD", "fish caught"), "pickup:");
        assertTrue(out.contains("[Steve] pickup: ") && !out.contains("NAUTILUS_SHELL") && !out.contains("title:"), out);

        // Setting the flag back turns on the plug-in's drops, so the same catch now yields the
        // shell.
        ConfigManager.isFileExist = true;
        out = CommandsTest.until(run("fish caught"), "pickup:");
        assertTrue(out.contains("[Steve] pickup: NAUTILUS_SHELL x1"), out);
    }
}
