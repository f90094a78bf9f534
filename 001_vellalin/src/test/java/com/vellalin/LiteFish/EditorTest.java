/*
 * Drives the /lfish menu editor screens with scripted clicks, cursor items and chat answers, then
 * checks both the live LiteFish data and what was written to the JSON files under
 * plugins/LiteFish. setUp resets the server before each test. The saved helpers read a file back
 * through a Gson set up for NamespacedKey, and cat, item and base64 shorten access to categories
 * and to serialized stacks. Where a chat prompt is answered, "wait 700" runs before the output or
 * data is checked, so the answer has been handled by then.
 */
package com.vellalin.LiteFish;

import static com.vellalin.LiteFish.TestServer.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.vellalin.LiteFish.catalog.DataCatalog;
import com.vellalin.LiteFish.data.Data;
import com.vellalin.LiteFish.managers.ConfigManager;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Biome;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The editor (/lfish menu): each screen driven by clicks and chat, checked in memory and in the saved files. */
class EditorTest {
    /**
     * Reads a NamespacedKey back from its string form, as the enchant keys in enchants.json need.
     */
    static final Gson GSON = new GsonBuilder().registerTypeAdapter(NamespacedKey.class,
            (JsonDeserializer<NamespacedKey>) (j, t, c) -> NamespacedKey.fromString(j.getAsString())).create();

    @BeforeEach
    void setUp() {
        TestServer.fresh();
    }

    /**
     * Parses the file on disk, not the live objects, so assertions prove a change was saved.
     */
    static <T> T saved(String file, Class<T> type) throws IOException {
        return GSON.fromJson(Files.readString(Path.of("plugins/LiteFish", file)), type);
    }

    static LiteFish.DropData saved() throws IOException {
        return saved("dropData.json", LiteFish.DropData.class);
    }

    /**
     * Category by index in the live data.
     */
    static LiteFish.BiomesId cat(int i) {
        return LiteFish.data.biomesIds.get(i);
    }

    static ItemStack item(String base64) {
        return Utils.itemStackFromBase64(base64);
    }

    static String base64(Material type) {
        return Utils.itemStackToBase64(new ItemStack(type));
    }

    @Test
    void categoriesNeedThePermissionAndAreAddedGivenIconAndMonsterChanceAndDeletedOnConfirm() throws IOException {
        // Without the menu permission, no window opens.
        assertFalse(run("/lfish menu").contains("open:"));
        assertTrue(run("perm vellalin.command.lfish.menu", "/lfish menu").contains("open: LiteFish"));
        // Adds category 1, sets its icon from the COD on the cursor, and moves its monster chance
        // with four clicks of different kinds to a net "10".
        run("click 10", "click 10", "cursor COD", "click 4", "click 8 right", "click 8", "click 8 shift_left", "click 8 right");
        assertEquals(Material.COD, item(cat(1).iconBase64).getType());
        assertEquals("10", cat(1).chanceMonster);
        LiteFish.BiomesId s = saved().biomesIds.get(1);
        assertEquals("10", s.chanceMonster);
        assertEquals(Material.COD, item(s.iconBase64).getType());
        // The first click on delete only shows a STRUCTURE_VOID confirmation icon.
        assertTrue(run("click 26", "inv").contains("26: STRUCTURE_VOID"));
        // A click 2.5 s later only shows the confirmation again; the category still exists.
        assertTrue(run("wait 2500", "click 26", "inv").contains("26: STRUCTURE_VOID"));
        assertEquals(2, LiteFish.data.biomesIds.size());
        // A second click right after confirms, removes the category in memory and on disk, and
        // returns to the main screen.
        assertTrue(run("click 26").contains("open: LiteFish"));
        assertEquals(1, LiteFish.data.biomesIds.size());
        assertEquals(1, saved().biomesIds.size());
    }

    @Test
    void biomesAreAddedFromTheListAndRemovedAndRegionsAddedByChatWhenDefinedAndFree() throws IOException {
        // Defines region "pond" first, then opens category 1's biome list and picks the first
        // entry, COLD_OCEAN.
        run("op", "region pond", "/lfish menu", "click 10", "click 10", "click 0", "click 0", "click 1");
        assertEquals(List.of(Biome.COLD_OCEAN), cat(1).biomesList);
        assertEquals(List.of(Biome.COLD_OCEAN), saved().biomesIds.get(1).biomesList);
        run("click 45", "click 0");
        assertTrue(cat(1).biomesList.isEmpty());
        assertTrue(saved().biomesIds.get(1).biomesList.isEmpty());
        // A region name that is not defined is refused with a message.
        assertTrue(run("click 13", "chat lake", "wait 700").contains("msg: Region not found: §clake"));
        assertTrue(cat(1).regionsList.isEmpty());
        // "Pond" is accepted and stored lowercase as "pond".
        assertTrue(run("click 13", "chat Pond", "wait 700").contains("title: §aValue accepted"));
        assertEquals(List.of("pond"), saved().biomesIds.get(1).regionsList);
        // A region already used by a category, here category 1 itself, is refused.
        assertTrue(run("click 13", "chat pond", "wait 700").contains("msg: Region is already used by category: §c1"));
        assertEquals(List.of("pond"), cat(1).regionsList);
    }

    @Test
    void dropsAreAddedPerRarityFromTheCursorAsBigLootAndAsGroupLoot() throws IOException {
        LiteFish.BiomesId river = new LiteFish.BiomesId();
        river.biomesList.add(Biome.RIVER);
        LiteFish.data.biomesIds.add(river);
        LiteFish.data.bigLootId.add(new LiteFish.BigLootId());
        LiteFish.data.groupItems.add(new LiteFish.GroupItems());
        // The holder shows the add-drop page for category 1 (river) and rarity 2.
        assertTrue(run("op", "/lfish menu add 2", "inv").contains("gui=addDrop=1=2}"));
        // The COD ×3 named "Fishy" is added three times: as a plain drop, through slot 17 as big
        // loot group 0, and through slot 16 as group loot 0.
        run("cursor COD 3 Fishy", "click 0", "click 17", "click 0", "click 16", "click 0");
        List<LiteFish.Drop> drops = saved().biomesIds.get(1).dropsItem;
        assertEquals(3, drops.size());
        LiteFish.Drop d = drops.get(0);
        assertEquals("Fishy", d.displayName);
        assertEquals(2, d.rarityId);
        assertEquals(3, d.health);
        // The plain drop starts with 5 exp, chance 0 and the stack's amount of 3.
        assertEquals(5, d.giveExp);
        assertEquals(0f, d.chance);
        assertEquals(3, item(d.dataBase64).getAmount());
        assertEquals(0, drops.get(1).bigDropId);
        // The big-loot drop starts with health 10.
        assertEquals(10, drops.get(1).health);
        assertEquals(0, drops.get(2).groupDropId);
        // The group-loot drop is not tied to big loot, shown by -1.
        assertEquals(-1, drops.get(2).bigDropId);
        river.dropsItem.get(0).health = 7;
        river.dropsItem.get(0).price = 2;
        // Adding an item equal to an existing drop copies that drop's health and price; the rarity
        // comes from the page.
        run("/lfish menu add 3", "cursor COD 3 Fishy", "click 0");
        LiteFish.Drop copy = river.dropsItem.get(3);
        assertEquals(3, copy.rarityId);
        assertEquals(7, copy.health);
        assertEquals(2.0, copy.price);
    }

    @Test
    void aDropsChanceHealthExpWeightDurabilityItemAndCountAreSetAndItIsDeletedOnConfirm() throws IOException {
        LiteFish.Drop d = TestServer.drop(0, Material.COD, 0.95f);
        // Shift-left on the chance icon takes 0.95 to 1.
        run("op", "/lfish menu add 0", "click 0", "click 5 shift_left");
        assertEquals(1f, d.chance);
        run("click 5 right", "click 6 right", "click 6 shift_left", "click 7 shift_left", "click 7 right", "click 8", "click 14",
                "cursor SALMON 2", "click 12", "click 15 shift_left", "click 15 right");
        LiteFish.Drop s = saved().biomesIds.get(0).dropsItem.get(0);
        // A right click then lowers it by 0.01, giving 0.99.
        assertEquals(0.99f, s.chance, 1e-6);
        assertEquals(11, s.health);
        assertEquals(9, s.giveExp);
        assertEquals("0-5", s.weight);
        assertTrue(s.randomDuration);
        assertEquals(Material.SALMON, item(s.dataBase64).getType());
        assertEquals(11, item(s.dataBase64).getAmount());
        // The first click on the drop's delete icon only asks for confirmation; the second removes
        // it.
        run("click 0");
        assertEquals(1, cat(0).dropsItem.size());
        run("click 0");
        assertTrue(cat(0).dropsItem.isEmpty());
        assertTrue(saved().biomesIds.get(0).dropsItem.isEmpty());
    }

    @Test
    void chatPromptsAcceptValidValuesRefuseInvalidOnesAndAreDroppedByAnyLfishCommand() throws IOException {
        LiteFish.Drop d = TestServer.drop(0, Material.COD, 0.5f);
        // "5-1" is refused because the minimum is above the maximum.
        String out = run("op", "/lfish menu add 0", "click 0", "click 8 right", "chat 5-1", "wait 700");
        assertTrue(out.contains("msg: §cInvalid value  5-1"));
        // The answer is taken by the prompt and never appears in public chat.
        assertFalse(out.contains("<Steve>"));
        assertNull(d.weight);
        run("click 8 right", "chat 100-500", "wait 700");
        assertEquals("100-500", d.weight);
        // A negative price is refused.
        assertTrue(run("click 17", "chat -1", "wait 700").contains("msg: §cInvalid value  -1"));
        assertEquals(0, d.price);
        // 4.55 is accepted and slot 26 leaves the page.
        run("click 17", "chat 4.55", "wait 700", "click 26");
        assertEquals(4.55, d.price);
        // A height range written high;low is refused.
        assertTrue(run("click 5", "chat 150;-50", "wait 700").contains("msg: §cInvalid value  150;-50"));
        assertNull(d.high);
        run("click 5", "chat -50;150", "wait 700");
        assertEquals("-50;150", d.high);
        // 101 is refused as a chance over 100.
        assertTrue(run("click 6 right", "chat 101", "wait 700").contains("msg: §cInvalid value  101"));
        assertNull(d.addRainChance);
        run("click 6 right", "chat 1.5", "wait 700");
        LiteFish.Drop s = saved().biomesIds.get(0).dropsItem.get(0);
        assertEquals("100-500", s.weight);
        assertEquals(4.55, s.price);
        assertEquals("-50;150", s.high);
        assertEquals("1.5", s.addRainChance);
        // Any /lfish command drops the open prompt, so "7" goes to public chat and the stored
        // value stays "1.5".
        assertTrue(run("click 6 right", "/lfish menu", "chat 7").contains("msg: <Steve> 7"));
        assertEquals("1.5", d.addRainChance);
    }

    @Test
    void naturalConditionsCycleWeatherTimeAndFullMoonAndTakeTheirChanceByChat() throws IOException {
        LiteFish.Drop d = TestServer.drop(0, Material.COD, 0.5f);
        // Slot 26 opens the conditions page; three clicks on 6 take rain to "3", two on 7 take
        // sunTime to "2", and one on 8 takes fullMoon to "1".
        run("op", "/lfish menu add 0", "click 0", "click 26", "click 6", "click 6", "click 6", "click 7", "click 7", "click 8");
        assertEquals("3", d.rain);
        assertEquals("2", d.sunTime);
        assertEquals("1", d.fullMoon);
        // One more click each wraps rain, sunTime and fullMoon to "0", so they cycle through four,
        // three and two values. The chance answers are stored as typed, including a negative one.
        run("click 6", "click 7", "click 8", "click 7 right", "chat -5", "wait 700", "click 8 right", "chat 3.25", "wait 700");
        LiteFish.Drop s = saved().biomesIds.get(0).dropsItem.get(0);
        assertEquals("0", s.rain);
        assertEquals("0", s.sunTime);
        assertEquals("0", s.fullMoon);
        assertEquals("-5", s.addSunChance);
        assertEquals("3.25", s.addFullMoonChance);
    }

    @Test
    void baitBonusesAreAttachedToADropEditedByChatAndDetached() throws IOException {
        Data.Bait b = new Data.Bait();
        b.id = 3;
        b.type = "BAIT";
        b.itemBase64 = base64(Material.STRING);
        LiteFish.data.baits.add(b);
        LiteFish.Drop d = TestServer.drop(0, Material.COD, 0.5f);
        // Slot 16 opens the bait list; the bait is attached with a default bonus of 0.5.
        run("op", "/lfish menu add 0", "click 0", "click 16", "click 0", "click 0", "click 45");
        assertEquals(Map.of(3, 0.5), d.baits);
        // A chat answer of 12.5 is stored as 0.125, a percentage divided by 100.
        run("click 0", "chat 12.5", "wait 700");
        assertEquals(Map.of(3, 0.125), saved().biomesIds.get(0).dropsItem.get(0).baits);
        // A right click detaches the bait, in memory and on disk.
        run("click 0 right");
        assertTrue(d.baits.isEmpty());
        assertTrue(saved().biomesIds.get(0).dropsItem.get(0).baits.isEmpty());
    }

    @Test
    void baitsAreAddedGivenAnItemAndModifiersAndDeletedOnConfirm() throws IOException {
        // Creates a bait from a stack of five STRING and changes each of its modifiers with one
        // click.
        run("op", "/lfish menu", "click 0", "click 10", "click 10", "cursor STRING 5", "click 3", "click 5", "click 5 shift_right",
                "click 6", "click 7 right", "click 8 shift_left", "click 14 shift_right", "click 15", "click 16 right");
        // After eleven more shift-left clicks on slot 6, luckDrop is saved as 100f.
        for (int i = 0; i < 11; i++) run("click 6 shift_left");
        Data.Bait b = saved().baits.get(0);
        assertEquals(Material.STRING, item(b.itemBase64).getType());
        // Only one item of the cursor stack is stored.
        assertEquals(1, item(b.itemBase64).getAmount());
        assertEquals(-90, b.speed);
        assertEquals(100f, b.luckDrop);
        assertEquals(-1f, b.luckRare);
        assertEquals(10, b.healthPlayer);
        assertEquals(-10, b.healthFish);
        assertEquals(1, b.sizeBar);
        assertEquals(-1f, b.monsterChance);
        // A drop referring to the bait shows that deleting the bait also clears it from drops'
        // bait maps.
        TestServer.drop(0, Material.COD, 0).baits = new HashMap<>(Map.of(b.id, 0.5));
        run("click 0", "click 0");
        assertTrue(LiteFish.data.baits.isEmpty());
        assertTrue(saved().baits.isEmpty());
        assertTrue(saved().biomesIds.get(0).dropsItem.get(0).baits.isEmpty());
    }

    @Test
    void enchantModifiersAreAddedFromABookOnceChangedAndDeletedOnConfirm() throws IOException {
        // A shift-click on the book at slot 54 of the player's inventory does not move it.
        run("op", "give ENCHANTED_BOOK", "enchant LURE 2", "/lfish menu", "click 6", "click 54 shift_left");
        // A shift-click in the player's own inventory leaves the book there, out of the editor.
        assertEquals(Material.ENCHANTED_BOOK, TestServer.player.getInventory().getItem(0).getType());
        // The book clicked on the cursor and dropped in slot 10 adds Lure at level 2.
        run("click 54", "click 10");
        // Adding the same enchant a second time is refused with a sound and adds no entry.
        assertTrue(run("click 54", "click 11").contains("sound: ENTITY_VILLAGER_NO"));
        List<Data.Enchant> list = saved("enchants.json", Data.Enchants.class).enchantsList;
        assertEquals(1, list.size());
        assertEquals("lure", list.get(0).key.getKey());
        assertEquals(2, list.get(0).lvl);
        // Opens the new entry and changes each modifier with one click.
        run("click 10", "click 5", "click 6", "click 7 right", "click 8 shift_left", "click 14", "click 15 right", "click 16 shift_right", "click 17");
        Data.Enchant e = saved("enchants.json", Data.Enchants.class).enchantsList.get(0);
        assertEquals(10, e.speed);
        assertEquals(1f, e.luckDrop);
        assertEquals(-1f, e.luckRare);
        assertEquals(10f, e.durability);
        assertEquals(1, e.healthPlayer);
        assertEquals(-1, e.healthFish);
        assertEquals(-10, e.sizeBar);
        assertEquals(1f, e.monsterChance);
        // Slot 9 deletes the enchant after a confirming second click.
        run("click 9", "click 9");
        assertTrue(LiteFish.enchants.enchantsList.isEmpty());
        assertTrue(saved("enchants.json", Data.Enchants.class).enchantsList.isEmpty());
    }

    @Test
    void bigLootGroupsTakeItemsWithAChanceByChatAndTheirDeletionRemovesTheirDrops() throws IOException {
        // A bare drop pointing at big loot group 0 stands for the drops that deleting the group
        // must remove.
        LiteFish.Drop ref = new LiteFish.Drop();
        ref.bigDropId = 0;
        cat(0).dropsItem.add(ref);
        LiteFish.Drop fish = TestServer.drop(0, Material.COD, 0.5f);
        // Adds big loot group 0, puts a SALMON into it and answers its chance prompt with 55.
        run("op", "/lfish menu", "click 7", "click 10", "click 10", "cursor SALMON", "click 0", "click 0", "chat 55", "wait 700");
        LiteFish.BigLootId bl = saved().bigLootId.get(0);
        assertEquals(0, bl.id);
        assertEquals(1, bl.dropsItem.size());
        assertEquals(Material.SALMON, item(bl.dropsItem.get(0).dataBase64).getType());
        // 55 is stored as 0.55, within 1e-6 because the chance is a float.
        assertEquals(0.55f, bl.dropsItem.get(0).chance, 1e-6);
        run("click 17", "click 17");
        assertTrue(LiteFish.data.bigLootId.isEmpty());
        // Deleting the group with a confirmed click removes the drop that pointed at it and keeps
        // the plain fish.
        assertEquals(List.of(fish), cat(0).dropsItem);
        assertTrue(saved().bigLootId.isEmpty());
        assertEquals(1, saved().biomesIds.get(0).dropsItem.size());
    }

    @Test
    void groupLootGroupsTakeAndLoseItemsAndTheirDeletionRemovesTheirDrops() throws IOException {
        LiteFish.Drop ref = new LiteFish.Drop();
        ref.groupDropId = 0;
        cat(0).dropsItem.add(ref);
        LiteFish.Drop fish = TestServer.drop(0, Material.COD, 0.5f);
        // SALMON goes into slot 0 and COD into slot 1, and a click on slot 0 removes the SALMON
        // again.
        run("op", "/lfish menu", "click 8", "click 10", "click 10", "cursor SALMON", "click 0", "cursor COD", "click 1", "click 0");
        List<LiteFish.GroupDrop> items = saved().groupItems.get(0).dropsItem;
        assertEquals(1, items.size());
        assertEquals(Material.COD, item(items.get(0).dataBase64).getType());
        run("click 17", "click 17");
        assertTrue(LiteFish.data.groupItems.isEmpty());
        assertEquals(List.of(fish), cat(0).dropsItem);
        assertTrue(saved().groupItems.isEmpty());
        assertEquals(1, saved().biomesIds.get(0).dropsItem.size());
    }

    @Test
    void settingsToggleMiniGameDropEntityFromEggAndCustomDropAndSaveTheConfig() throws IOException {
        // Each of the three toggles flips a setting, and config.json is rewritten.
        run("op", "/lfish menu", "click 2", "click 11", "click 13", "click 15");
        assertFalse(LiteFish.mainConfig.miniGame);
        LiteFish.ConfigData s = saved("config.json", LiteFish.ConfigData.class);
        assertFalse(s.miniGame);
        assertFalse(s.dropEntityFromEgg);
        assertFalse(s.customDrop);
    }

    @Test
    void aDecimalConditionChanceTypedInChatKeepsRarityPagePreviewAndCatalogWorking() {
        LiteFish.Drop d = TestServer.drop(0, Material.COD, 0.5f);
        d.high = "-50;150";
        // A catalog entry for the drop's id lets the catalog page list it.
        DataCatalog.profileMap.get(TestServer.player.getUniqueId()).dropsMap.put(d.id, new DataCatalog.Drop());
        run("op", "/lfish menu add 0", "click 0", "click 26", "click 5 right", "chat 2.5", "wait 700");
        assertEquals("2.5", d.addHighChance);
        d.rain = "1";
        d.addRainChance = "1.5";
        d.sunTime = "1";
        d.addSunChance = "0.5";
        d.fullMoon = "1";
        d.addFullMoonChance = "3.25";
        // The same lore lines are read from the editor preview, the /lfish drop page and the
        // catalog.
        String out = run("/lfish menu add 0", "inv", "/lfish drop Common", "inv", "/lfish catalog", "click 10", "inv");
        for (String lore : List.of("[-50;150] §6+2.5%", "Rain §6+1.5%", "Day §6+0.5%", "Full moon §6+3.25%")) {
            // Splitting with limit -1 gives one more part than there are matches, so 3 means one
            // line in each of the three views.
            assertEquals(3, out.split(java.util.regex.Pattern.quote(lore), -1).length - 1, lore);
        }
    }

    @Test
    void removingABigLootItemIsSaved() throws IOException {
        LiteFish.BigLootId bl = new LiteFish.BigLootId();
        LiteFish.BigLootDrop it = new LiteFish.BigLootDrop();
        it.dataBase64 = base64(Material.SALMON);
        bl.dropsItem.add(it);
        LiteFish.data.bigLootId.add(bl);
        // Saved first, so the file holds the item before it is removed.
        ConfigManager.saveDropDataConfig();
        run("op", "/lfish menu", "click 7", "click 10", "click 0 right");
        assertTrue(bl.dropsItem.isEmpty());
        assertTrue(saved().bigLootId.get(0).dropsItem.isEmpty());
    }

    @Test
    void aMiddleClickOnTheHeightIconKeepsTheWeight() throws IOException {
        LiteFish.Drop d = TestServer.drop(0, Material.COD, 0.5f);
        d.weight = "1-2";
        // A middle click on the height icon, slot 5 of the conditions page, changes nothing.
        run("op", "/lfish menu add 0", "click 0", "click 26", "click 5 middle");
        assertEquals("1-2", d.weight);
        assertEquals("1-2", saved().biomesIds.get(0).dropsItem.get(0).weight);
    }
}
