/*
 * Checks catching with the fishing minigame and without it: bites, the title-bar game, loot
 * landing, monsters, group loot, the big-loot barrel, baits and enchants on rods, drop-chance
 * conditions and LiteFishAPI. setUp shrinks the bar to three cells, gives each bar symbol a single
 * letter and gives a rod in slot 0, so bar() can read the last title back as a short string such
 * as "hHoFh". "fish bite", "fish reel" and "fish caught" are scripted fishing actions; hit() waits
 * until the hook is over the fish before reeling. Loot that lands appears as MOB spawn lines, and
 * colour repeats the weight-colour rule so assertWeight can check the lore of caught items.
 */
package com.vellalin.LiteFish;

import static org.junit.jupiter.api.Assertions.*;

import com.vellalin.LiteFish.API.LiteFishAPI;
import com.vellalin.LiteFish.API.events.CatchEvent;
import com.vellalin.LiteFish.catalog.DataCatalog;
import com.vellalin.LiteFish.data.Data;
import com.vellalin.LiteFish.managers.BaitManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.md_5.bungee.api.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Biome;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EvokerFangs;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The fishing minigame, its loot, the big-loot barrel, baits, rod enchants and the API. */
public class FishingTest {
    /**
     * Output prefix for an item entity spawned in the world, as thrown loot appears.
     */
    private static final String MOB = "spawn: DROPPED_ITEM ";
    /**
     * Static, and filled only by the listener one test registers.
     */
    private static final List<CatchEvent> events = new ArrayList<>();

    @BeforeEach
    void setUp() {
        TestServer.fresh();
        // Three cells: hook, gap and fish fit in one short bar.
        LiteFish.mainConfig.hookbarLength = 3;
        LiteFish.mainConfig.baseSpeed = 1000;
        LiteFish.minigameGUI.hook = "H";
        LiteFish.minigameGUI.fish = "F";
        LiteFish.minigameGUI.hookOnFish = "X";
        LiteFish.minigameGUI.TitleSymbol = "o";
        LiteFish.minigameGUI.health = "h";
        LiteFish.data.biomesIds.get(0).chanceMonster = "0";
        // The rod lands in slot 0, so loot goes to slot 1 onwards.
        TestServer.run("give FISHING_ROD");
    }

    /** The last title bar shown, without colours: health 'h', cells 'o', hook 'H', fish 'F', both 'X'. */
    private static String bar() {
        // Locks on the output list while reading it, since lines may be added while it is scanned.
        synchronized (TestServer.out) {
            // Newest first, so the current bar wins over older titles.
            for (int i = TestServer.out.size() - 1; i >= 0; i--) {
                String l = TestServer.out.get(i);
                if (l.startsWith("[Steve] title: ") && l.contains(" | ")) {
                    // 15 is the length of "[Steve] title: "; the text before " | " is kept with
                    // colours removed and only the symbol letters left.
                    String t = ChatColor.stripColor(l.substring(15, l.indexOf(" | "))).replaceAll("[^hoHFX]", "");
                    // Only titles showing the hook, alone or on the fish, count as a bar.
                    if (t.matches(".*[HX].*")) return t;
                }
            }
        }
        return "";
    }

    /** Waits until the hook is on the fish, then reels in. */
    private static String hit() throws InterruptedException {
        // Polls up to 300 × 20 ms, 6 s, for the hook to be over the fish.
        for (int i = 0; i < 300 && !bar().contains("X"); i++) Thread.sleep(20);
        assertTrue(bar().contains("X"), bar());
        return TestServer.run("fish reel");
    }

    private static ItemStack slot(int i) {
        return TestServer.player.getInventory().getItem(i);
    }

    private static int damage() {
        // Damage taken by the rod in slot 0.
        return ((Damageable) slot(0).getItemMeta()).getDamage();
    }

    private static DataCatalog.Profile profile() {
        return DataCatalog.profileMap.get(TestServer.player.getUniqueId());
    }

    private static String base64(Material type, String name) {
        ItemStack is = new ItemStack(type);
        if (name != null) is = Utils.setDisplayName(is, name);
        return Utils.itemStackToBase64(is);
    }

    /** The lore colour LiteFish's rule picks for a weight w in min-max. */
    private static String colour(double w, double min, double max) {
        LiteFish.Colors c = LiteFish.mainConfig.colors;
        String[] cs = {c.garbage, c.common, c.uncommon, c.rare, c.epic, c.legendary, c.immortal, c.omg + "§k0§r "};
        double[] at = {0, 0.25, 0.5, 0.7, 0.8, 0.9, 0.95, 0.99};
        double p = (w - min) / (max - min);
        int i = 7;
        while (i > 0 && p < at[i]) i--;
        return "§r" + LiteFish.setHexColor(cs[i]);
    }

    private static void assertWeight(ItemStack is, double min, double max) {
        String tag = Utils.readNbt(is, "weight");
        assertNotNull(tag, is.toString());
        // The tag has the form "<number> kg".
        double w = Double.parseDouble(tag.replace(" kg", ""));
        assertTrue(w >= min && w <= max, tag);
        String lore = is.getItemMeta().getLore().get(0);
        // The lore must start with the colour for that weight and hold the same number as
        // Double.toString prints it.
        assertTrue(lore.startsWith(colour(w, min, max)) && lore.contains(w + " kg"), lore);
    }

    @Test
    void biteShowsTheBarAndMissesCostHealthAndRodUntilTheFishGetsAway() {
        LiteFish.Drop d = TestServer.drop(0, Material.SAND, 1);
        // Script lines prefixed "before:", "miss:", "hit:" and "after:" run at those points of the
        // catch.
        d.script = new String[] {"before:msg=Bite!", "miss:msg=Missed", "miss:playsound ENTITY_SALMON_FLOP 1 1"};
        String s = TestServer.run("fish bite");
        assertTrue(s.contains("msg: Bite!"), s);
        // Three cells, hook then gap then fish, plus two health marks.
        assertEquals("hHoFh", bar());

        s = TestServer.run("fish reel");
        assertTrue(s.contains("sound: ENTITY_DOLPHIN_SPLASH") && s.contains("sound: ENTITY_SALMON_FLOP"), s);
        assertTrue(s.contains("msg: Missed"), s);
        // A miss costs one health mark and one point of rod damage.
        assertEquals("hHoF", bar());
        assertEquals(1, damage());

        s = TestServer.run("fish reel");
        // With no health left, the second miss ends the catch as failed, counted in the profile
        // and with no loot.
        assertTrue(s.contains("title: " + Utils.lang("game.title.failCaught")), s);
        assertEquals(1, profile().failedFish);
        assertFalse(s.contains(MOB), s);
    }

    @Test
    void hitsUpgradeTheTierThenLandTheLoot() throws InterruptedException {
        // A rare chance of 100 makes each hit raise the tier.
        LiteFish.expressions.chanceRare = "100";
        TestServer.drop(0, Material.STONE, 1);
        LiteFish.Drop d = TestServer.drop(1, Material.SAND, 1);
        d.weight = "1-3";
        d.price = 2;
        d.giveExp = 3;
        d.command = "lfish";
        d.customTitle = "{#00FF00}Nice";
        d.script = new String[] {"hit:msg=Hit", "after:msg=Done", "after:effect SPEED 5 1"};
        TestServer.run("fish bite");

        String s = hit();
        assertTrue(s.contains("sound: ENTITY_EXPERIENCE_ORB_PICKUP"), s);
        assertTrue(s.contains("actionbar: §f" + Utils.lang("game.title.lvlUp") + Utils.lang("gui.rarity.rare")), s);
        // The first hit only raises the tier to Rare; nothing is landed yet.
        assertNull(slot(1));

        // The second hit lands the Rare SAND; waiting lets the delayed landing print.
        s = hit() + TestServer.run("wait 600");
        // "effect SPEED 5 1" becomes 5 s × 20 = 100 ticks, and the drop's command runs from the
        // console.
        for (String line : List.of("msg: Hit", "msg: Done", "effect: SPEED 100t level 1", "exp: +3", "[CONSOLE] msg: /lfish",
                "title: " + LiteFish.setHexColor("{#00FF00}Nice"), "pickup: SAND")) {
            assertTrue(s.contains(line), line + " in " + s);
        }
        ItemStack is = slot(1);
        assertEquals(Material.SAND, is.getType());
        assertWeight(is, 1, 3);
        assertEquals(d.id, Utils.readId(is));
        // Caught items carry a "noPlace" tag.
        assertEquals("noPlace", Utils.readNbt(is, "place"));
        // The Common STONE never comes up.
        assertFalse(s.contains("STONE"), s);
    }

    @Test
    void withCustomDropOffTheMinigameThrowsVanillaLoot() throws InterruptedException {
        // With customDrop off, a vanilla fish is thrown in place of the configured drop.
        LiteFish.mainConfig.customDrop = false;
        TestServer.drop(0, Material.SAND, 1);
        TestServer.run("fish bite");
        String s = hit();
        assertTrue(s.matches("(?s).*" + MOB + "(COD|SALMON|PUFFERFISH|TROPICAL_FISH) x1 at.*"), s);
        assertFalse(s.contains("SAND"), s);
    }

    @Test
    void withoutTheMinigameOneCatchLandsTheLootAndFiresCatchEvent() {
        // Catches are recorded through a listener tied to the plugin.
        TestServer.server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void on(CatchEvent e) {
                events.add(e);
            }
        }, LiteFish.plugin);
        LiteFish.mainConfig.miniGame = false;
        LiteFish.Drop d = TestServer.drop(0, Material.SAND, 1);
        d.weight = "2-4";
        String s = TestServer.run("fish caught", "wait 600");
        // Splitting with limit -1 counts the spawn lines: exactly one item is thrown.
        assertEquals(1, s.split(MOB, -1).length - 1, s);
        assertTrue(s.contains(MOB + "SAND"), s);
        assertWeight(slot(1), 2, 4);
        assertEquals(1, damage());
        assertEquals(1, events.size());
        CatchEvent e = events.get(0);
        // The event's weight matches the item's tag without " kg".
        assertEquals(Utils.readNbt(slot(1), "weight"), e.getWeight() + " kg");
        assertEquals(1, e.getAmount());
        assertEquals(Material.SAND, e.getItem().getType());

        // With its only drop at chance 0, a catch shows the no-drop title, throws nothing, logs no
        // SEVERE error and fires no event.
        d.chance = 0;
        s = TestServer.run("fish caught", "wait 600");
        assertTrue(s.contains("title: " + Utils.lang("game.noDrop")), s);
        assertFalse(s.contains(MOB) || s.contains("SEVERE"), s);
        assertEquals(1, events.size());
    }

    @Test
    void aMonsterReplacesTheLootAndGroupLootGivesOneOfItsItems() {
        LiteFish.mainConfig.miniGame = false;
        LiteFish.Drop d = TestServer.drop(0, Material.SAND, 1);
        // A monster chance of 100 spawns evoker fangs in place of any loot.
        LiteFish.data.biomesIds.get(0).chanceMonster = "100";
        String s = TestServer.run("fish caught");
        assertTrue(s.contains("spawn: EVOKER_FANGS") && !s.contains(MOB), s);
        Entity fangs = TestServer.player.getWorld().getEntities().stream().filter(e -> e instanceof EvokerFangs).findFirst().orElseThrow();
        // The fangs show one of the three monster texts as their name.
        assertTrue(List.of(1, 2, 3).stream().anyMatch(i -> Utils.lang("game.title.monsterText" + i).equals(fangs.getCustomName())));
        assertTrue(fangs.isCustomNameVisible());
        assertEquals(1, profile().monsterCatch);

        LiteFish.data.biomesIds.get(0).chanceMonster = "0";
        LiteFish.GroupItems g = new LiteFish.GroupItems();
        g.id = 3;
        for (Material m : List.of(Material.PAPER, Material.BONE)) {
            LiteFish.GroupDrop gd = new LiteFish.GroupDrop();
            gd.dataBase64 = base64(m, null);
            g.dropsItem.add(gd);
        }
        LiteFish.data.groupItems.add(g);
        d.groupDropId = 3;
        s = TestServer.run("fish caught");
        // Exactly one of the two group items is thrown, and never the drop's own SAND.
        assertTrue(s.contains(MOB + "PAPER") ^ s.contains(MOB + "BONE"), s);
        assertFalse(s.contains(MOB + "SAND"), s);
    }

    @Test
    void bigLootBarrelLandsFilledAndGoesAwayAndCaughtBlocksKeepTheirWeight() {
        LiteFish.mainConfig.miniGame = false;
        LiteFish.mainConfig.barrelDispawnTime = 1;
        LiteFish.Drop d = TestServer.drop(0, Material.SAND, 1);
        // With no item and bigDropId 7, the catch becomes big loot group 7.
        d.dataBase64 = null;
        d.bigDropId = 7;
        LiteFish.BigLootId big = new LiteFish.BigLootId();
        big.id = 7;
        big.name = "Treasure";
        for (Material m : List.of(Material.DIAMOND, Material.EMERALD)) {
            LiteFish.BigLootDrop b = new LiteFish.BigLootDrop();
            b.chance = 1;
            b.dataBase64 = base64(m, "Gem " + m);
            big.dropsItem.add(b);
        }
        LiteFish.data.bigLootId.add(big);
        String s = TestServer.run("fish caught");
        // A falling block carries the barrel.
        assertTrue(s.contains("title: " + Utils.lang("game.title.chestCaught")) && s.contains("spawn: FALLING_BLOCK"), s);
        assertEquals(1, profile().bigLootCatch);

        s = TestServer.run("land", "block");
        // Landing places a barrel named after the group and holding both gems, each at chance 1.
        assertTrue(s.contains("block: BARREL \"Treasure\""), s);
        assertTrue(s.contains("DIAMOND x1 name=Gem DIAMOND") && s.contains("EMERALD x1 name=Gem EMERALD"), s);
        // After the despawn time of 1 has passed, the barrel is gone.
        s = TestServer.run("wait 1100", "block");
        assertTrue(s.contains("block: AIR") && !s.contains("BARREL"), s);

        d.dataBase64 = base64(Material.SAND, null);
        d.bigDropId = -1;
        d.weight = "1-2";
        // A normal catch; slot 1 then goes to the main hand.
        TestServer.run("fish caught", "wait 600", "hand 1");
        String w = Utils.readNbt(slot(1), "weight");
        s = TestServer.run("frame");
        // Placing the caught block in a frame labels it with its weight.
        assertTrue(s.contains("[world] label: " + w), s);
        assertTrue(TestServer.run("label").contains("remove: ARMOR_STAND \"" + w + "\""));
        // The "noPlace" tag stops the block being placed.
        assertTrue(TestServer.run("place").contains("place: cancelled"));
    }

    @Test
    void baitsGoOnRodsComeOffAndAreUsedPerCast() {
        // At most three baits on one rod.
        LiteFish.mainConfig.maxBaitToRod = 3;
        for (int id : new int[] {4, 5}) {
            Data.Bait b = new Data.Bait();
            b.id = id;
            b.itemBase64 = base64(id == 4 ? Material.STRING : Material.SUGAR, null);
            LiteFish.data.baits.add(b);
        }
        // Raw slot 36 is hotbar slot 0, the rod, in the player's own window; the STRING, bait 4,
        // attaches, stored as "id=count".
        TestServer.run("cursor STRING 2", "click 36");
        assertEquals("4=2", BaitManager.readNbt(slot(0)));
        assertEquals(List.of("§r§7" + Utils.lang("gui.bait") + ": STRING §62"), slot(0).getItemMeta().getLore());
        assertTrue(TestServer.player.getItemOnCursor().getType().isAir());

        // SUGAR is a different bait from the one on the rod, so the rod comes back on the cursor
        // unchanged.
        TestServer.run("cursor SUGAR 1", "click 36");
        assertEquals("4=2", BaitManager.readNbt(TestServer.player.getItemOnCursor()));
        // Two more STRING go over the limit of 3, so one stays on the cursor.
        TestServer.run("click 36", "cursor STRING 2", "click 36");
        assertEquals("4=3", BaitManager.readNbt(slot(0)));
        assertEquals(1, TestServer.player.getItemOnCursor().getAmount());
        TestServer.run("click 36");
        assertEquals("4=3", BaitManager.readNbt(TestServer.player.getItemOnCursor()));

        // A right click with an empty cursor takes all three baits off, and "-1=-1" means no bait.
        TestServer.run("click 36", "cursor AIR", "click 36 right");
        assertEquals("-1=-1", BaitManager.readNbt(slot(0)));
        assertTrue(slot(0).getItemMeta().getLore().isEmpty());
        assertEquals(Material.STRING, TestServer.player.getItemOnCursor().getType());
        assertEquals(3, TestServer.player.getItemOnCursor().getAmount());

        LiteFish.mainConfig.miniGame = false;
        TestServer.drop(0, Material.SAND, 1);
        TestServer.run("cursor STRING 2", "click 36");
        String s = TestServer.run("fish caught");
        assertTrue(s.contains("particle: VILLAGER_HAPPY"), s);
        // Each cast uses one bait and shows a particle.
        assertEquals("4=1", BaitManager.readNbt(slot(0)));
        assertEquals(List.of("§r§7" + Utils.lang("gui.bait") + ": STRING §61"), slot(0).getItemMeta().getLore());
        TestServer.run("fish caught");
        // The last bait goes with the next cast.
        assertEquals("-1=-1", BaitManager.readNbt(slot(0)));
    }

    @Test
    void rodEnchantsChangeTheBarHealthAndTierChance() throws InterruptedException {
        Data.Enchant e = new Data.Enchant();
        e.key = Enchantment.LURE.getKey();
        e.lvl = 1;
        e.sizeBar = 2;
        e.healthPlayer = 1;
        e.speed = -500;
        e.luckRare = 100;
        LiteFish.enchants.enchantsList.add(e);
        TestServer.drop(0, Material.SAND, 1);
        TestServer.run("enchant LURE 1", "fish bite");
        String bar = bar();
        // The size bonus of 2 gives 3 + 2 = 5 cells.
        assertEquals(5, bar.replace("h", "").length(), bar);
        // The health bonus of 1 gives three health marks where two were shown without the enchant.
        assertEquals(3, bar.length() - bar.replace("h", "").length(), bar);
        String s = hit();
        // luckRare 100 raises the tier on the first hit.
        assertTrue(s.contains("actionbar: §f" + Utils.lang("game.title.lvlUp") + Utils.lang("gui.rarity.rare")), s);
    }

    @Test
    void weightColourFollowsThePositionInTheRange() {
        LiteFish.mainConfig.miniGame = false;
        TestServer.drop(0, Material.SAND, 1).weight = "0-1";
        // Thirty catches over the range 0-1, so the weights spread over many colour tiers.
        for (int i = 0; i < 30; i++) TestServer.run("fish caught");
        TestServer.run("wait 600");
        int n = 0;
        for (ItemStack is : TestServer.player.getInventory().getContents()) {
            if (is == null || is.getType() != Material.SAND) continue;
            assertWeight(is, 0, 1);
            n += is.getAmount();
        }
        // Every catch reached the inventory.
        assertEquals(30, n);
    }

    @Test
    void conditionsBaitsAndLuckRaiseADropsShare() {
        LiteFish.mainConfig.miniGame = false;
        // PAPER starts at chance 0 and wins only when a condition adds 100; BONE at chance 1 wins
        // otherwise.
        LiteFish.Drop a = TestServer.drop(0, Material.PAPER, 0);
        TestServer.drop(0, Material.BONE, 1);
        a.rain = "1";
        a.addRainChance = "100";
        // Each pair sets the world so the condition holds, then so it fails. sunTime "2" matches
        // the night time 18000; time 6000 is day 0, a full moon, and 30000 is day 1; y 64 lies in
        // 60;70 and 80 does not.
        String[][] cases = {{"weather rain", "weather clear"}, {"time 18000", "time 6000"}, {"time 6000", "time 30000"}, {"y 64", "y 80"}};
        for (int i = 0; i < cases.length; i++) {
            if (i == 1) {
                a.rain = null;
                a.sunTime = "2";
                a.addSunChance = "100";
            } else if (i == 2) {
                a.sunTime = null;
                a.fullMoon = "1";
                a.addFullMoonChance = "100";
            } else if (i == 3) {
                a.fullMoon = null;
                a.high = "60;70";
                a.addHighChance = "100";
            }
            String s = TestServer.run(cases[i][0], "fish caught");
            assertTrue(s.contains(MOB + "PAPER"), cases[i][0] + ": " + s);
            s = TestServer.run(cases[i][1], "fish caught");
            assertTrue(s.contains(MOB + "BONE"), cases[i][1] + ": " + s);
        }
        a.high = null;
        Data.Bait b = new Data.Bait();
        b.id = 4;
        b.itemBase64 = base64(Material.STRING, null);
        LiteFish.data.baits.add(b);
        a.baits = Map.of(4, 1.0);
        // One bait gives the bonus to one cast; once used, BONE wins again.
        assertTrue(TestServer.run("cursor STRING 1", "click 36", "fish caught").contains(MOB + "PAPER"));
        assertTrue(TestServer.run("fish caught").contains(MOB + "BONE"));

        Data.Enchant e = new Data.Enchant();
        e.key = Enchantment.LURE.getKey();
        e.lvl = 1;
        // The enchant's drop luck of 100 on the rod makes PAPER win.
        e.luckDrop = 100;
        LiteFish.enchants.enchantsList.add(e);
        assertTrue(TestServer.run("enchant LURE 1", "fish caught").contains(MOB + "PAPER"));
    }

    @Test
    void aBaitBonusOnARareDropLeavesTheCommonChances() {
        LiteFish.mainConfig.miniGame = false;
        TestServer.drop(0, Material.BONE, 1);
        // The bonus is on a Rare drop while the catch stays Common, so BONE still wins.
        TestServer.drop(1, Material.PAPER, 1).baits = Map.of(4, 1.0);
        Data.Bait b = new Data.Bait();
        b.id = 4;
        b.itemBase64 = base64(Material.STRING, null);
        LiteFish.data.baits.add(b);
        String s = TestServer.run("cursor STRING 3", "click 36", "fish caught");
        assertTrue(s.contains(MOB + "BONE"), s);
    }

    @Test
    void apiGenDropGivesTheDropsItemOrNullForAMonster() {
        TestServer.drop(0, Material.SAND, 1);
        // With a rod, a biome and 0 as the last argument, the configured SAND comes back.
        assertEquals(Material.SAND, LiteFishAPI.genDrop(new ItemStack(Material.FISHING_ROD), Biome.RIVER, 0).getType());
        // With 100 as the last argument, the result is null even with no rod or biome.
        assertNull(LiteFishAPI.genDrop(null, null, 100));
    }
}
