/*
 * Builds and drives a chest-menu editor for the plugin's loot data: biome categories with
 * per-rarity drops, big-loot and group-loot pools, and a few global settings. Each menu icon
 * carries a string tag in its persistent data under the key gui. action reads the tag of a clicked
 * icon, applies any edit to the shared static data or mainConfig, saves through ConfigManager, and
 * reopens a page through a new CustomInventoryHolder. The holder's getInventory treats its page
 * string as a command: it first performs page-level edits such as adding a category or biome, then
 * lays out icons built by the prepareIcons overloads. Tags hold list positions, so pages are
 * rebuilt from current data rather than kept.
 */
package com.vellalin.LiteFish;

import com.vellalin.LiteFish.LiteFish.BigLootDrop;
import com.vellalin.LiteFish.LiteFish.BigLootId;
import com.vellalin.LiteFish.LiteFish.BiomesId;
import com.vellalin.LiteFish.LiteFish.Drop;
import com.vellalin.LiteFish.LiteFish.GroupDrop;
import com.vellalin.LiteFish.LiteFish.GroupItems;
import com.vellalin.LiteFish.gui.Page;
import com.vellalin.LiteFish.gui.PageInterface;
import com.vellalin.LiteFish.managers.ConfigManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.block.Biome;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BundleMeta;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

import static com.vellalin.LiteFish.LiteFish.data;
import static com.vellalin.LiteFish.LiteFish.mainConfig;
import static com.vellalin.LiteFish.Utils.itemStackFromBase64;
import static com.vellalin.LiteFish.Utils.lang;

/**
 * CustomInventoryHolder is an inner, non-static class, so each holder belongs to a Gui instance
 * and reaches genIcon, addNbtString and readNbt through it.
 */
public class Gui {
    /**
     * Entry point for inventory drag and click events; only these two types are expected, since
     * any other object leaves event null before its first use. Views whose title lacks LiteFish
     * are ignored; every page title built here ends with logo, which is that plain word, so the
     * text marks this plugin's menus.
     */
    public void action(Object objEvent) {

        InventoryClickEvent event = null;
        if (objEvent instanceof InventoryDragEvent) {
            InventoryDragEvent dragEvent = (InventoryDragEvent) objEvent;

            if (!dragEvent.getView().getTitle().contains("LiteFish")) return;

            // Raw slot numbers count the top inventory first, so cancelling raw slots up to this
            // bound keeps items from being dragged into the menu. The bound is the view's slot
            // count less 42; for a view counting 90 slots it is 48, so raw slots 0 to 48 are
            // locked and higher ones are not.
            int lockIndex = dragEvent.getView().countSlots()-36-6;
            // A single locked slot among the dragged slots cancels the whole drag.
            for (int slot : dragEvent.getRawSlots()) {
                if (slot <= lockIndex) {
                    dragEvent.setCancelled(true);
                }
            }
            return;
        }

        if (objEvent instanceof InventoryClickEvent) {
            event = (InventoryClickEvent) objEvent;
        }

        if (!event.getView().getTitle().contains("LiteFish")) return;
        int lockIndex = event.getView().countSlots()-36-6;
        // Same bound as for drags. Cancelling only stops the item from moving; the tag handling
        // below still runs for the clicked icon.
        if (event.getRawSlot() <= lockIndex) {
            event.setCancelled(true); // lock gui to change
        }

        if (event.getCurrentItem() == null) return;

        Player player = (Player) event.getWhoClicked();
        ItemStack item = event.getCurrentItem();
        String nbt = readNbt(item);
        // Items without a gui tag, such as the player's own items, end handling here after the
        // lock has been applied.
        if (nbt == null) return;
        // By default the clicked tag itself names the page to reopen; the handlers below replace
        // ci when an edit should land on a different page.
        CustomInventoryHolder ci = new CustomInventoryHolder(nbt, player);
        int i = 0;
        // The loop runs once. A break ends it after at most one sound, and the else branch ends it
        // silently by raising i. Item type is tested before the tag, so a bundle icon always plays
        // the bundle sound whatever its tag.
        while (i<1) {
            if (item.getType() == Material.BARREL) {
                player.playSound(player.getLocation(), Sound.BLOCK_BARREL_OPEN, 1, 1);
                break;
            }
            if (item.getType() == Material.BUNDLE) {
                player.playSound(player.getLocation(), Sound.ITEM_BUNDLE_DROP_CONTENTS, 1, 1);
                break;
            }
            if (item.getType() == Material.WATER_BUCKET) {
                player.playSound(player.getLocation(), Sound.AMBIENT_UNDERWATER_ENTER, 1, 1);
                break;
            }
            if (item.getType() == Material.ZOMBIE_HEAD) {
                player.playSound(player.getLocation(), Sound.ENTITY_EVOKER_FANGS_ATTACK, 0.5f, 1);
                break;
            }
            if (nbt.contains("addBigLoot")) {
                break;
            }
            if (nbt.contains("toCategorioes")) {
                player.playSound(player.getLocation(), Sound.BLOCK_BARREL_CLOSE, 1, 1);
                break;
            }
            if (nbt.contains("toCategorioes")) {
                player.playSound(player.getLocation(), Sound.AMBIENT_UNDERWATER_EXIT, 1, 1);
            } else if (nbt.contains("toCategory")) {
                player.playSound(player.getLocation(), Sound.BLOCK_BIG_DRIPLEAF_HIT, 1, 1);
            } else if (nbt.contains("toBigLoot")) {
                player.playSound(player.getLocation(), Sound.BLOCK_BARREL_CLOSE, 1, 1);
            }
            else {
                i++;
                continue;
            }
            break;
        }

        // REQUIRED NEED PREMIAL
        if (nbt.contains("addCategory") || nbt.contains("addGroupLoot") || nbt.contains("addBigLoot") || nbt.contains("addDrop") || nbt.contains("elete") || nbt.contains("delDrop")) {
            // Any tag containing one of these texts stops here, before the handlers below and
            // without reopening a page. For example addDropBigLoot=1=2 and
            // final_addDropBigLoot=1=2=0 both match addDrop, while deleteMode=3, deleteBiome=1=0
            // and toBigLootDelete=3 match elete. Three sounds play, and the clicked icon is
            // changed in place into a structure-void notice item with a new name and lore, so the
            // open menu shows the change directly. An addBigLoot tag breaks out of the sound loop
            // above silently and gets these sounds instead.
            ItemStack is = new ItemStack(event.getCurrentItem().getType());
            is.setItemMeta(event.getCurrentItem().getItemMeta());
            player.playSound(player.getLocation(), Sound.ENTITY_ENDER_DRAGON_HURT, 0.5f, 1.5f);
            player.playSound(player.getLocation(), Sound.ENTITY_WARDEN_HEARTBEAT, 0.8f, 1);
            player.playSound(player.getLocation(), Sound.BLOCK_BEEHIVE_EXIT, 0.5f, 1.3f);
            event.getCurrentItem().setType(Material.STRUCTURE_VOID);
            ItemMeta im = event.getCurrentItem().getItemMeta();
            im.setDisplayName("§r§fAvailable in §apremial §fversion");
            im.setLore(List.of("§r§fSee on §9PolyMart"));
            event.getCurrentItem().setItemMeta(im);
            return;
        }


        // Two tag forms: addChance=<category>=<rarity>=<drop>, where drop counts only drops of
        // that rarity, and addChance=<big loot>=<index>=BL, where the second number is the drop's
        // list position inside that big loot. Example: addChance=2=1=3 gives id 2, idRarity 1 and,
        // further on, idDrop 3.
        if (nbt.contains("addChance=")) {
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            int idRarity = Integer.valueOf(args[2]);

            // DELETE DROP IF CLICK ON ICON WITH PICKAXE
            ItemStack delMode = event.getView().getTopInventory().getItem(event.getView().getTopInventory().getSize()-5);
            // On a big-loot page the delete-mode pickaxe sits in the middle of the bottom row,
            // which is the top inventory's size less 5 (for 18 slots, slot 13). When that pickaxe
            // is enchanted, the click is rewritten into a delDropBigLoot tag, and the
            // delDropBigLoot handler further down in this same call removes the drop, so that
            // handler must stay below this block. Example: addChance=2=4=BL becomes
            // delDropBigLoot=2=4.
            if (delMode != null && delMode.getType() == Material.NETHERITE_PICKAXE && delMode.getItemMeta().hasEnchants()) {
                nbt = "delDropBigLoot="+id+"="+idRarity;
            }
            else {
                int idDrop = 0;
                Drop drop = new Drop();
                float adder = 0;
                // Step size: shift-click moves the chance by 0.1 and a plain click by 0.01, where
                // 1 is shown as 100%; right-click makes the step negative, and a creative-mode
                // click overrides both with +0.001.
                if (event.getClick().isShiftClick()) {
                    player.playSound(player.getLocation(), Sound.BLOCK_AMETHYST_BLOCK_BREAK, 1, 1);
                    if (event.getClick().isRightClick()) {
                        adder = -0.1f;
                    } else {
                        adder = 0.1f;
                    }
                } else {
                    player.playSound(player.getLocation(), Sound.BLOCK_AMETHYST_BLOCK_HIT, 1, 1);
                    if (event.getClick().isRightClick()) {
                        adder = -0.01f;
                    } else {
                        adder = 0.01f;
                    }
                }
                if (event.getClick().isCreativeAction()) {
                    adder = 0.001f;
                }
                // For a category drop, the total chance of all drops sharing its rarity may not
                // pass 1: the step is shrunk so the total lands exactly on 1. Example: drops of
                // that rarity at 0.5 and 0.45 total 0.95; a shift-left-click step of 0.1 gives
                // 1.05, so adder becomes 0.1 - 0.05 = 0.05. Lowering has no such check; a negative
                // result is clamped to 0 after rounding.
                if (!nbt.contains("=BL")) {
                    float tempChance = 0;
                    for (Drop d : data.biomesIds.get(id).dropsItem) {
                        if (d.rarityId != idRarity) continue;
                        tempChance += d.chance;
                    }
                    tempChance += adder;
                    if (tempChance > 1) {
                        adder -= tempChance - 1;
                        player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1, 1);
                    }
                    // The drop number is parsed only in this branch because big-loot tags carry BL
                    // in that position, which would not parse as an integer.
                    idDrop = Integer.valueOf(args[3]);
                    drop = getDropById(id, idRarity, idDrop);
                    drop.chance += adder;
                    // The chance is rounded to at most four decimals through text. DecimalFormat
                    // uses the default locale, which may print a comma as the decimal separator,
                    // so commas become dots before Float.parseFloat. Example: 0.123456 is
                    // formatted as 0.1235 and read back as 0.1235.
                    DecimalFormat decimalFormat = new DecimalFormat("#.####");
                    String roundedNumber = decimalFormat.format(drop.chance);
                    drop.chance = Float.parseFloat(roundedNumber.replace(",","."));
                    if (drop.chance < 0) drop.chance = 0;
                    ConfigManager.saveDropDataConfig();
                    // Reopening the drop's own page rebuilds its chance icon from the changed
                    // data, so the label shows the new value.
                    ci = new CustomInventoryHolder("toDrop=" + id + "=" + idRarity + "=" + idDrop, player);
                }
                else {
                    BigLootDrop bigDrop = new BigLootDrop();
                    int allSize = event.getInventory().getSize();
                    ItemStack deletemod = event.getInventory().getItem(allSize - 5);
                    if (deletemod != null && deletemod.getType() == Material.NETHERITE_PICKAXE && deletemod.getItemMeta().hasEnchants()) {
                        // DELETE DROP BIG LOOT WITH ENCHANT
                        data.bigLootId.get(id).dropsItem.remove(idRarity);
                    } else {
                        // Here idRarity is the drop's position in the big loot's list, not a
                        // rarity. The chance is clamped to the range 0.001 to 1 without rounding,
                        // and a result below zero becomes 0.001 rather than 0. Example: 0.005
                        // lowered by 0.01 gives -0.005 and is set to 0.001.
                        bigDrop = data.bigLootId.get(id).dropsItem.get(idRarity);
                        bigDrop.chance += adder;
                        if (bigDrop.chance < 0) bigDrop.chance = 0.001f;
                        if (bigDrop.chance > 1) bigDrop.chance = 1f;
                    }
                    ConfigManager.saveDropDataConfig();
                    // The big loot's list page is reopened, not a drop page, because the chance is
                    // shown in the lore of each item icon there.
                    ci = new CustomInventoryHolder("toBigLoot=" + id, player);


                }
            }
        }

        // ADD HP
        if (nbt.contains("addHealth=")) {
            // Health and experience are whole numbers with no shared total. A shift-click steps by
            // 10 and a plain click by 1, right-click lowers, and the two sound pitches tell the
            // step sizes apart.
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            int idRarity = Integer.valueOf(args[2]);

            int idDrop = 0;
            Drop drop = new Drop();

            int adder = 0;
            if (event.getClick().isShiftClick()) {
                player.playSound(player.getLocation(), Sound.BLOCK_ANCIENT_DEBRIS_HIT, 1, 1);
                if (event.getClick().isRightClick()) {
                    adder = -10;
                } else {
                    adder = 10;
                }
            } else {
                player.playSound(player.getLocation(), Sound.BLOCK_ANCIENT_DEBRIS_HIT, 1, 2);
                if (event.getClick().isRightClick()) {
                    adder = -1;
                } else {
                    adder = 1;
                }
            }
            // Only category drops are edited here; health is kept at 1 or more, then the drop's
            // page is rebuilt to show the new value.
            if (!nbt.contains("=BL")) {
                idDrop = Integer.valueOf(args[3]);
                drop = getDropById(id, idRarity, idDrop);
                drop.health = drop.health + adder;
                if (drop.health < 1) drop.health = 1;
                ConfigManager.saveDropDataConfig();
                ci = new CustomInventoryHolder("toDrop=" + id + "=" + idRarity + "=" + idDrop, player);
            }
        }

        // ADD EXP
        if (nbt.contains("addEXP=")) {
            // Same step rules as health, with a level-up sound for steps of 10 and an orb sound
            // for steps of 1.
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            int idRarity = Integer.valueOf(args[2]);

            int idDrop = 0;
            Drop drop = new Drop();

            int adder = 0;
            if (event.getClick().isShiftClick()) {
                player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 1);
                if (event.getClick().isRightClick()) {
                    adder = -10;
                } else {
                    adder = 10;
                }
            } else {
                player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1);
                if (event.getClick().isRightClick()) {
                    adder = -1;
                } else {
                    adder = 1;
                }
            }
            if (!nbt.contains("=BL")) {
                idDrop = Integer.valueOf(args[3]);
                drop = getDropById(id, idRarity, idDrop);
                drop.giveExp = drop.giveExp + adder;
                // Experience may reach 0 but not below, unlike health, whose lowest value is 1.
                if (drop.giveExp < 0) drop.giveExp = 0;
                ConfigManager.saveDropDataConfig();
                ci = new CustomInventoryHolder("toDrop="+id + "=" + idRarity + "=" + idDrop, player);
            }
        }

        // Finds the drop by its position within the rarity, removes the first equal element from
        // the category's list, and reopens the rarity page, since the drop's own page no longer
        // has a drop behind it.
        if (nbt.contains("delDrop=")){
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            int idRarity = Integer.valueOf(args[2]);
            int idDrop = Integer.valueOf(args[3]);

            Drop drop = getDropById(id, idRarity, idDrop);

            data.biomesIds.get(id).dropsItem.remove(drop);

            ConfigManager.saveDropDataConfig();

            ci = new CustomInventoryHolder("toRarity="+id + "=" + idRarity, player);

            ConfigManager.saveDropDataConfig();
        }

        // index is an int, so remove takes out the element at that position and later drops shift
        // down one place; the page is rebuilt so every item gets a fresh addChance tag with its
        // new index.
        if (nbt.contains("delDropBigLoot=")){
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            int index = Integer.valueOf(args[2]);

            data.bigLootId.get(id).dropsItem.remove(index);

            ConfigManager.saveDropDataConfig();

            player.playSound(player.getLocation(), Sound.BLOCK_RESPAWN_ANCHOR_DEPLETE, 1, 1);

            ci = new CustomInventoryHolder("toBigLoot="+id,player);
        }

        // Monster chance steps by 10 on shift-click and by 1 otherwise, lowered with right-click;
        // the zombie-head icon already got its sound in the loop above, so none plays here.
        if (nbt.contains("addMonster=")) {
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);

            int adder = 0;
            if (event.getClick().isShiftClick()) {
                if (event.getClick().isRightClick()) {
                    adder = -10;
                } else {
                    adder = 10;
                }
            } else {
                if (event.getClick().isRightClick()) {
                    adder = -1;
                } else {
                    adder = 1;
                }
            }
            // chanceMonster holds the chance as its first space-separated word, optionally
            // followed by more words. The first word is blanked and the rest joined back, which
            // keeps the space before the rest. Example: 5 a b plus 1 becomes 6 a b; a new
            // category's 0 becomes 1, since joining a single blank word gives an empty string. The
            // first word must parse as an integer.
            String[] argsMonster = data.biomesIds.get(id).chanceMonster.split(" ");
            int nowCh = Integer.valueOf(argsMonster[0]);
            argsMonster[0] = "";
            nowCh += adder;
            if (nowCh < 0) nowCh = 0;
            data.biomesIds.get(id).chanceMonster = nowCh + String.join(" ", argsMonster);
            ConfigManager.saveDropDataConfig();
            ci = new CustomInventoryHolder("toCategory=" + id, player);
        }


        // Finds the drop with the same rarity-position walk as getDropById, then toggles weight
        // between off (null) and mainConfig.defaultWeight, so turning it back on always restarts
        // from the default.
        if (nbt.contains("switchWeight")){
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            int idRarity = Integer.valueOf(args[2]);
            int idDrop = Integer.valueOf(args[3]);

            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1);

            Drop drop = new Drop();
            int index = 0;
            for (Drop d : data.biomesIds.get(id).dropsItem) {
                if (d.rarityId != idRarity) continue;
                if (index == idDrop) {
                    drop = d;
                    break;
                }
                index++;
            }
            if (drop.weight != null) {
                drop.weight = null;
            } else {
                drop.weight = mainConfig.defaultWeight;
            }
            ci = new CustomInventoryHolder("toDrop=" + id + "=" + idRarity + "=" + idDrop, player);
            ConfigManager.saveDropDataConfig();
        }

        // randomDuration cycles from null to false, then false and true alternate; a value that
        // was never set is turned off by the first click. Example: null, false, true, false.
        if (nbt.contains("switchDurability")){
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            int idRarity = Integer.valueOf(args[2]);
            int idDrop = Integer.valueOf(args[3]);

            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1);

            Drop drop = new Drop();
            int index = 0;
            for (Drop d : data.biomesIds.get(id).dropsItem) {
                if (d.rarityId != idRarity) continue;
                if (index == idDrop) {
                    drop = d;
                    break;
                }
                index++;
            }
            if (drop.randomDuration != null) {
                drop.randomDuration = !drop.randomDuration;
            } else {
                drop.randomDuration = false;
            }
            ci = new CustomInventoryHolder("toDrop=" + id + "=" + idRarity + "=" + idDrop, player);
            ConfigManager.saveDropDataConfig();
        }

        // The three settings buttons match their tags exactly, flip one flag in mainConfig, save
        // the main config rather than the drop data, and reopen the settings page.
        if(nbt.equals("setMiniGame")){
            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1);
            mainConfig.miniGame = !mainConfig.miniGame;
            ci = new CustomInventoryHolder("settings",player);
            ConfigManager.saveMainConfig();
        }

        if(nbt.equals("setCustomDrop")){
            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1);
            mainConfig.customDrop = !mainConfig.customDrop;
            ci = new CustomInventoryHolder("settings",player);
            ConfigManager.saveMainConfig();
        }

        if(nbt.equals("setDropEntityFromEgg")){
            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1);
            mainConfig.dropEntityFromEgg = !mainConfig.dropEntityFromEgg;
            ci = new CustomInventoryHolder("settings",player);
            ConfigManager.saveMainConfig();
        }

        // Region names are typed in chat: the menu closes and the player gets a message whose
        // click puts /lfish addRegion <id> with a trailing space into the chat box, ready for the
        // name. Example: category 2 suggests /lfish addRegion 2 followed by a space. The early
        // return keeps the menu from reopening.
        if(nbt.contains("addRegion")){
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            player.closeInventory();
            TextComponent textComponent = new TextComponent(lang("gui.chat.addRegion"));
            textComponent.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/lfish addRegion "+id+" "));
            player.spigot().sendMessage(textComponent);
            return;
        }

        // Building the inventory for ci may itself change and save data, for example for a
        // finalAddBiome tag, so this call carries out that edit as well as showing the page.
        player.openInventory(ci.getInventory());
        return;
    }

    /**
     * Opens the menu at a given page tag, or at the category list when page is null; the text goes
     * through the same getInventory dispatch as clicked tags, edits included.
     */
    public void openGui(Player player, @Nullable String page) {
        if (page == null) page = "toCategorioes";
        CustomInventoryHolder ci = new CustomInventoryHolder(page,player);
        player.openInventory(ci.getInventory());
        return;
    }



    /**
     * Holder for one menu page, set as the holder of each inventory it creates. Its page string
     * both names the page and, for some values, tells getInventory to edit data before building
     * the page.
     */
    public class CustomInventoryHolder implements InventoryHolder {

        /**
         * Biome of the block the player stood in when the holder was built; icons for that biome
         * get a glow and a you-are-here note.
         */
        Biome playerBiome;
        Player player;
        /**
         * The category whose biome list holds playerBiome, or null when none does.
         */
        BiomesId category;
        String page;
        /**
         * setHexColor returns text without braces unchanged, so logo is the plain word LiteFish,
         * the text action looks for in titles.
         */
        String logo = setHexColor("LiteFish");

        /**
         * Category lists that are null are skipped; when several categories hold the biome, each
         * later match overwrites the earlier one, so the last in data.biomesIds wins.
         */
        public CustomInventoryHolder(String page, Player player) {
            playerBiome = player.getLocation().getBlock().getBiome();
            this.player = player;
            this.page = page;
            for (BiomesId category : data.biomesIds) {
                if (category.biomesList != null && category.biomesList.contains(playerBiome)) {
                    this.category = category;
                }
            }
        }

        /**
         * The page string is tested against every block in turn, not as one chain: blocks that
         * edit data come first and rewrite page to a display page, which a later block then
         * builds. Example: addCategory appends a category, saves, sets page to toCategorioes, and
         * that block below builds the list. When no block matches, the 54-slot inventory titled
         * null is returned. Tags with numbers are matched with contains, so each such prefix must
         * not occur inside another tag that reaches here.
         */
        @Override
        public Inventory getInventory() {
            String title = "null";
            Inventory inv = Bukkit.createInventory(this, 9*6, title);

            if (page.equals("addCategory")) {
                // A new category starts with no drops and no biomes, a monster chance of 0 and two
                // default colours; it is appended, so its index equals the old list size.
                BiomesId addBiome = new BiomesId();
                addBiome.dropsItem = new ArrayList<>();
                addBiome.biomesList = new ArrayList<>();
                addBiome.chanceMonster = "0";
                addBiome.colorDark = "#999999";
                addBiome.colorLight = "#FFFFFF";
                data.biomesIds.add(addBiome);
                ConfigManager.saveDropDataConfig();
                page = "toCategorioes";
                player.playSound(player.getLocation(), Sound.ENTITY_HOSTILE_SPLASH, 1, 1);
            }

            if (page.contains("deleteCategory")) {
                 // remove with an int removes by position; every later category shifts down one
                 // index, which is why the category list is rebuilt straight after.
                 int id = Integer.valueOf(page.split("=")[1]);
                 data.biomesIds.remove(id);
                 ConfigManager.saveDropDataConfig();
                 page = "toCategorioes";
            }

            // The settings page is built by Page from this interface; create lays out a 27-slot
            // inventory with its own icons and does not call prepareIcons, which returns null.
            if (page.equals("settings")) {
                title = lang("gui.settings") + " " + logo;

                PageInterface pageInterface = new PageInterface() {
                    @Override
                    public Inventory create(String title, CustomInventoryHolder holder) {
                        Inventory inv = Bukkit.createInventory(holder, 9 * 3, title);
                        ItemStack is;
                        // Each flag shows as lime concrete when on and red when off, in slots 11,
                        // 13 and 15 of the middle row; the icon tags are the exact texts the
                        // settings checks in action compare against.
                        if (mainConfig.miniGame) {
                            is = genIcon(Material.LIME_CONCRETE, lang("gui.setMiniGame"), List.of(lang("gui.on")), "setMiniGame");
                        } else {
                            is = genIcon(Material.RED_CONCRETE, lang("gui.setMiniGame"), List.of(lang("gui.off")), "setMiniGame");
                        }
                        inv.setItem(11, is);

                        if (mainConfig.dropEntityFromEgg) {
                            is = genIcon(Material.LIME_CONCRETE, lang("gui.setDropEntityFromEgg"), List.of(lang("gui.on")), "setDropEntityFromEgg");
                        } else {
                            is = genIcon(Material.RED_CONCRETE, lang("gui.setDropEntityFromEgg"), List.of(lang("gui.off")), "setDropEntityFromEgg");
                        }
                        inv.setItem(13, is);

                        if (mainConfig.customDrop) {
                            is = genIcon(Material.LIME_CONCRETE, lang("gui.customDrop"), List.of(lang("gui.on")), "setCustomDrop");
                        } else {
                            is = genIcon(Material.RED_CONCRETE, lang("gui.customDrop"), List.of(lang("gui.off")), "setCustomDrop");
                        }
                        inv.setItem(15, is);

                        ItemStack back = genIcon(Material.FLINT, lang("gui.back"), null, "toCategorioes");
                        // Back goes to the first slot of the last row, slot 18 of 27.
                        inv.setItem(inv.getSize() - 9, back);
                        return inv;
                    }

                    @Override
                    public ArrayList<ItemStack> prepareIcons() {
                        return null;
                    }
                };

                Page page = new Page(pageInterface,title,this);
                inv = page.gen();
            }

            if (page.equals("toCategorioes")) {

                title = logo;

                PageInterface pageInterface = new PageInterface() {
                    @Override
                    public Inventory create(String title, CustomInventoryHolder holder) {
                        ArrayList<ItemStack> categories = prepareIcons();
                        // Four fixed icons are always in the list, and (icons - 3) / 7 + 3 rows
                        // are used, capped at 6. Example: 2 categories give 6 icons, (6 - 3) / 7 =
                        // 0, so 3 rows; 10 categories give 14 icons, 11 / 7 = 1, so 4 rows.
                        int allSize = (categories.size() - 3) / 7 + 3;
                        if (allSize > 6) allSize = 6;
                        Inventory inv = Bukkit.createInventory(holder, allSize * 9, title);
                        // Category 0, group loot, big loot and settings take fixed top-row slots
                        // 4, 8, 0 and 2; every other icon walks the inner slots from 10, up to
                        // slot 53 at most.
                        int startPos = 10;
                        for (ItemStack item : categories) {
                            String nbt = readNbt(item);
                            if (nbt.equals("toCategory=0")) {
                                inv.setItem(4, item);
                            } else if (nbt.equals("toGroupLoot")) {
                                inv.setItem(8, item);
                            } else if (nbt.equals("toBigLoot")) {
                                inv.setItem(0, item);
                            } else if (nbt.equals("settings")) {
                                inv.setItem(2, item);
                            } else {
                                if (startPos > 53) continue;
                                inv.setItem(startPos, item);
                                startPos++;
                                // After each placement the position skips the outer columns:
                                // reaching column 0 moves one on, reaching column 8 moves two on
                                // to column 1 of the next row. Example: after slot 16 the position
                                // is 17, which is column 8, so the next icon goes to 19.
                                if (startPos % 9 == 0) startPos++;
                                if (startPos % 9 == 8) startPos += 2;
                            }
                        }
                        return inv;
                    }

                    @Override
                    public ArrayList<ItemStack> prepareIcons() {
                        // One water-bucket icon per category in list order, tagged
                        // toCategory=<index>, followed by the add-category, big-loot, group-loot
                        // and settings icons that create places by tag.
                        ArrayList<ItemStack> icons = new ArrayList<>();
                        int index = 0;
                        for (BiomesId category : data.biomesIds) {
                            ItemStack is = new ItemStack(Material.WATER_BUCKET);
                            ItemMeta im = is.getItemMeta();
                            List<String> biomes = new ArrayList<>();
                            for (Biome biome : category.biomesList) {
                                if (biome.equals(playerBiome)) {
                                    biomes.add("§r§f" + biome.name() + lang("gui.youHere")); //it's you
                                    // Only the first matching biome adds the enchant: a level-0
                                    // enchant with enchants hidden makes the icon glow without
                                    // showing an enchant line.
                                    if (!im.hasEnchants()) {
                                        im.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                                        im.addEnchant(Enchantment.DURABILITY, 0, true);
                                    }
                                } else {
                                    biomes.add("§r§f" + biome.name());
                                }
                            }
                            im.setLore(biomes);
                            im.setDisplayName(lang("gui.title.category") + index);
                            is.setItemMeta(im);
                            is = addNbtString(is, "toCategory=" + index);
                            index++;
                            icons.add(is);
                        }
                        icons.add(genIcon(Material.WRITABLE_BOOK, lang("gui.addCategory"), null, "addCategory"));
                        icons.add(genIcon(Material.BARREL, lang("gui.bigLoot"), null, "toBigLoot"));

                        icons.add(genIcon(Material.BUNDLE, lang("gui.groupLoot"), null,"toGroupLoot"));
                        icons.add(genIcon(Material.CHAIN_COMMAND_BLOCK, lang("gui.settings"), null,"settings"));

                        return icons;
                    }
                };

                Page page = new Page(pageInterface,title,this);
                inv = page.gen();
            }

            // Tag form finalAddBiome=<category>=<biome name>; Biome.valueOf needs the exact enum
            // name, which is what the chooser's icon tags store. After saving, page becomes
            // addBiome=<category>, so page 1 of the chooser is built next.
            if (page.contains("finalAddBiome")) {
                int id = Integer.valueOf(page.split("=")[1]);
                Biome newBiome = Biome.valueOf(page.split("=")[2]);
                data.biomesIds.get(id).biomesList.add(newBiome);
                ConfigManager.saveDropDataConfig();
                page = "addBiome=" + id;
            }

            // The index counts biomes first and then regions, the order prepareIcons lays them out
            // in; an index past the last biome selects a region. Example: with 3 biomes, index 4
            // gives 4 - 3 = 1, the second region.
            if (page.contains("deleteBiome")) {
                String[] args = page.split("=");
                int id = Integer.valueOf(args[1]);
                int biomeId = Integer.valueOf(args[2]);
                if (biomeId > data.biomesIds.get(id).biomesList.size()-1) { // is region
                    biomeId = biomeId - data.biomesIds.get(id).biomesList.size();
                    data.biomesIds.get(id).regionsList.remove(biomeId);
                } else { // is biome
                    data.biomesIds.get(id).biomesList.remove(biomeId);
                }
                ConfigManager.saveDropDataConfig();
                page = "toCatBiomes="+id;
            }

            if (page.contains("toCategory=")) {
                int id = Integer.valueOf(page.split("=")[1]);
                title = lang("gui.title.category") + id + " " + logo;
                inv = Bukkit.createInventory(this, 9*1, title);
                ArrayList<ItemStack> categories = prepareIcons("categoryInfo",id);
                // Icons go on even slots 0, 2, 4, 6 and 8. For category 0 the biomes and delete
                // icons are skipped while their slots still advance, leaving back, drops and
                // monster at 0, 4 and 6; Biomes matches toCatBiomes and delete matches
                // deleteCategory.
                int startPos = 0;
                for (ItemStack item : categories) {
                    if (id == 0) {
                        String nbt = readNbt(item);
                        if (nbt.contains("Biomes") || nbt.contains("delete")) {
                            startPos += 2;
                            continue;
                        }
                    }
                    inv.setItem(startPos, item);
                    startPos += 2;
                }
            }

            if (page.contains("toCatBiomes=")) {
                int id = Integer.valueOf(page.split("=")[1]);
                title = lang("gui.title.category") + id + lang("gui.title.biome") + logo;
                ArrayList<ItemStack> categories = prepareIcons("biomes",id);
                // The list holds every biome and region plus four tagged icons, giving (n - 3) / 9
                // + 2 rows, capped at 6. Example: 5 biomes and no regions give 9 icons, 6 / 9 = 0,
                // so 2 rows.
                int allSize = (categories.size() - 3) / 9 + 2;
                if (allSize > 6) allSize = 6;
                inv = Bukkit.createInventory(this, allSize*9, title);
                int startPos = 0;
                int index = 0;
                for (ItemStack item : categories) {
                    String nbt = readNbt(item);
                    // Back, add-region and delete-category go to the first, middle and last slots
                    // of the bottom row. The add-biome icon is set at startPos without advancing
                    // it; untagged biome and region icons come first in the list, so it lands just
                    // after the last of them.
                    if (nbt != null) {
                        if (nbt.contains("deleteCategory=")) {
                            inv.setItem((allSize-1)*9+8, item);
                        }
                        if (nbt.contains("addRegion=")) {
                            inv.setItem((allSize-1)*9+4, item);
                        }
                        if (nbt.contains("toCategory")) {
                            inv.setItem((allSize-1)*9, item);
                        }
                        if (nbt.contains("addBiome=")) {
                            item.setType(Material.WRITABLE_BOOK);
                            inv.setItem(startPos, item);
                        }
                    } else {
                        // Untagged icons are biomes and regions; stripping colour from the display
                        // name leaves the bare name to compare with the player's biome.
                        if (playerBiome.name().equals(ChatColor.stripColor(item.getItemMeta().getDisplayName()))) {
                            ItemMeta im = item.getItemMeta();
                            im.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                            im.addEnchant(Enchantment.DURABILITY, 0, true);
                            im.setLore(Arrays.asList(lang("gui.youHere")));
                            item.setItemMeta(im);
                        }
                        // One running index over biomes then regions gives tags
                        // deleteBiome=<category>=<index>, the numbering the deleteBiome block
                        // above decodes.
                        item = addNbtString(item, "deleteBiome=" + id + "=" + index);
                        index++;
                        inv.setItem(startPos, item);
                        startPos++;
                    }
                }
                player.playSound(player.getLocation(), Sound.BLOCK_BIG_DRIPLEAF_BREAK, 1, 1);
            }

            if (page.contains("addBiome=")) {
                int id = Integer.valueOf(page.split("=")[1]);
                title = lang("gui.choose.biome") + logo;
                inv = Bukkit.createInventory(this, 9*6, title);
                int firstIcon = 0;
                ArrayList<ItemStack> icons = new ArrayList<>();
                // A third part, as in addBiome=<id>=PAGE2, selects page 2, which reads the icon
                // list from index 45; page 1 reads from 0.
                if (page.split("=").length == 3) {
                    firstIcon = 45;
                    icons = prepareIcons("addBiomeP2",id);
                } else {
                    icons = prepareIcons("addBiomeP1",id);
                }
                int startPos = 0;
                int biomeIndex = 0;
                // blocks gathers the biomes already assigned to any category; those are skipped
                // without taking a slot, so the chooser offers only biomes no category holds yet.
                ArrayList<Biome> blocks = new ArrayList<>();
                for (BiomesId cat : data.biomesIds) {
                    for (Biome b : cat.biomesList) {
                        blocks.add(b);
                    }
                }
                for (int i = firstIcon; i < icons.size(); i++) {
                    ItemStack item = icons.get(i);
                    String nbt = readNbt(item);
                    // Biome icons carry finalAddBiome tags; contains is case-sensitive, so
                    // finalAddBiome does not match addBiome= and they fall through to the biome
                    // slots. Back goes to slot 45 and the page-switch icon to 53, both as flint.
                    if (nbt != null) {
                        if (nbt.contains("toCatBiomes=")) {
                            item.setType(Material.FLINT);
                            inv.setItem(45, item);
                            continue;
                        }
                        if (nbt.contains("addBiome=")) {
                            item.setType(Material.FLINT);
                            inv.setItem(53, item);
                            continue;
                        }
                    }
                    // Biome icons fill slots 0 to 44; once startPos reaches 45 further biomes are
                    // passed over, while the loop still runs on to the tagged icons at the end of
                    // the list.
                    if (startPos < 45) {
                        if (blocks.contains(Biome.valueOf(ChatColor.stripColor(item.getItemMeta().getDisplayName())))) continue;
                        if (playerBiome.name().equals(ChatColor.stripColor(item.getItemMeta().getDisplayName()))) {
                            ItemMeta im = item.getItemMeta();
                            im.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                            im.addEnchant(Enchantment.DURABILITY, 0, true);
                            im.setLore(Arrays.asList(lang("gui.youHere")));
                            item.setItemMeta(im);
                        }
                        inv.setItem(startPos, item);
                        biomeIndex++;
                    }
                    startPos++;
                }
            }

            if (page.contains("toCatDrops=")) {
                int id = Integer.valueOf(page.split("=")[1]);
                title = lang("gui.title.category") + id + " " + logo;
                inv = Bukkit.createInventory(this, 9, title);
                ArrayList<ItemStack> categories = prepareIcons("toCatDrops",id);
                // Back goes to slot 0, one slot stays empty, then the five rarity bundles take
                // slots 2 to 6.
                int startPos = 0;
                for (ItemStack item : categories) {
                    inv.setItem(startPos, item);
                    if (startPos == 0) {
                        startPos += 2;
                    } else {
                        startPos++;
                    }
                }
                player.playSound(player.getLocation(), Sound.BLOCK_AMETHYST_BLOCK_STEP, 1, 1);
            }

            if (page.contains("toRarity=")) {
                int id = Integer.valueOf(page.split("=")[1]);
                int idRarity = Integer.valueOf(page.split("=")[2]);
                String rarity = "gui.rarity.";
                // Rarity numbers 0 to 4 pick the title key; any other number leaves the key as the
                // bare prefix.
                switch (idRarity) {
                    case 0 -> rarity += "common";
                    case 1 -> rarity += "rare";
                    case 2 -> rarity += "epic";
                    case 3 -> rarity += "legendary";
                    case 4 -> rarity += "immortal";
                }
                title = lang(rarity) + "§r " + logo;
                ArrayList<ItemStack> categories = prepareIcons("toRarity",id,idRarity);
                // Matching drops plus four icons give (n - 3) / 9 + 2 rows, capped at 6. Example:
                // 7 drops give 11 icons and 2 rows: drops in slots 0 to 6, the add-item icon at 7,
                // back at 9, group loot at 16 and big loot at 17.
                int allSize = (categories.size() - 3) / 9 + 2;
                if (allSize > 6) allSize = 6;
                inv = Bukkit.createInventory(this, allSize*9, title);
                int startPos = 0;
                for (ItemStack item : categories) {
                    String nbt = readNbt(item);
                    if (nbt != null) {
                        if (nbt.contains("toCatDrops=")) {
                            item.setType(Material.FLINT);
                            inv.setItem((allSize-1)*9, item);
                            continue;
                        }
                        if (nbt.contains("addDropBigLoot=")) {
                            inv.setItem((allSize-1)*9+8, item);
                            continue;
                        }
                        if (nbt.contains("addDropGroupLoot=")) {
                            inv.setItem((allSize-1)*9+7, item);
                            continue;
                        }
                    }
                    // Drop icons and the add-item icon, whose addDrop tag matches none of the
                    // checks above, fill slots upward from 0; anything past slot 44 is not shown.
                    if (startPos < 45) {
                        inv.setItem(startPos, item);
                        startPos++;
                    }
                }
            }

            if (page.contains("toDrop=")) {
                player.playSound(player.getLocation(), Sound.ITEM_BUNDLE_REMOVE_ONE, 1, 1);
                int id = Integer.valueOf(page.split("=")[1]);
                int idRarity = Integer.valueOf(page.split("=")[2]);
                int idDrop = Integer.valueOf(page.split("=")[3]);
                ArrayList<ItemStack> categories = prepareIcons("toDrop",id,idRarity,idDrop);
                title = lang("gui.loot") + id + " " + logo;
                inv = Bukkit.createInventory(this, 9*2, title);
                // Slot walk: 0, then 3, 5, 6, 7, 8, then 14 and 15. With the order prepareIcons
                // returns, this puts back at 0, the item at 3, chance, health, experience and
                // delete at 5 to 8, weight at 14 and durability, when present, at 15.
                int startPos = 0;
                for (ItemStack item : categories) {
                    inv.setItem(startPos, item);
                    if (startPos == 0) {
                        startPos += 3;
                    } else if (startPos == 3) {
                        startPos += 2;
                    } else if (startPos == 8) {
                        startPos += 6;
                    } else {
                        startPos++;
                    }
                }
            }

            if (page.equals("toBigLoot")) {
                title = lang("gui.bigLoot") + logo;
                ArrayList<ItemStack> categories = prepareIcons("toBigLoot");
                // (n - 2) / 7 + 3 rows, capped at 6, where n counts the pool icons plus back and
                // add. Example: 5 big loots give 7 icons, 5 / 7 = 0, so 3 rows. Back goes to slot
                // 0 and the rest use the inner-slot walk of the category list.
                int allSize = (categories.size() - 2) / 7 + 3;
                if (allSize > 6) allSize = 6;
                inv = Bukkit.createInventory(this, allSize * 9, title);
                int startPos = 10;
                for (ItemStack item : categories) {
                    String nbt = readNbt(item);
                    if (nbt != null && nbt.equals("toCategorioes")) {
                        inv.setItem(0, item);
                    } else {
                        if (startPos > 53) continue;
                        inv.setItem(startPos, item);
                        startPos++;
                        if (startPos % 9 == 0) startPos++;
                        if (startPos % 9 == 8) startPos += 2;
                    }
                }
            }

            if (page.equals("toGroupLoot")) {
                title = lang("gui.groupLoot") + logo;
                ArrayList<ItemStack> categories = prepareIcons("toGroupLoot");
                // Same layout as the big-loot list, fed with group-loot icons.
                int allSize = (categories.size() - 2) / 7 + 3;
                if (allSize > 6) allSize = 6;
                inv = Bukkit.createInventory(this, allSize * 9, title);
                int startPos = 10;
                for (ItemStack item : categories) {
                    String nbt = readNbt(item);
                    if (nbt != null && nbt.equals("toCategorioes")) {
                        inv.setItem(0, item);
                    } else {
                        if (startPos > 53) continue;
                        inv.setItem(startPos, item);
                        startPos++;
                        if (startPos % 9 == 0) startPos++;
                        if (startPos % 9 == 8) startPos += 2;
                    }
                }
            }

            if (page.contains("toBigLoot=")) {
                int id = Integer.valueOf(page.split("=")[1]);
                title = lang("gui.bigLootID") + id + " " + logo;
                ArrayList<ItemStack> categories = prepareIcons("toBigLoot",id);
                // Drops, then the add-item icon, fill slots from 0; back, delete mode and delete
                // take the first, middle and last slots of the bottom row. The middle slot is the
                // inventory size less 5, the slot action reads to decide delete mode.
                int allSize = (categories.size() - 3) / 9 + 2;
                if (allSize > 6) allSize = 6;
                inv = Bukkit.createInventory(this, allSize*9, title);
                int startPos = 0;
                for (ItemStack item : categories) {
                    String nbt = readNbt(item);
                    if (nbt != null) {
                        // Exact match keeps toBigLootDelete=<id>, which also starts with
                        // toBigLoot, out of the back slot.
                        if (nbt.equals("toBigLoot")) {
                            inv.setItem((allSize-1)*9, item);
                            continue;
                        }
                        if (nbt.contains("toBigLootDelete")) {
                            inv.setItem((allSize-1)*9+8, item);
                            continue;
                        }
                        if (nbt.contains("deleteMode=")) {
                            inv.setItem((allSize-1)*9+4, item);
                            continue;
                        }
                    }
                    if (startPos < 45) {
                        inv.setItem(startPos, item);
                        startPos++;
                    }
                }
            }

            if (page.contains("toGroupLoot=")) {
                int id = Integer.valueOf(page.split("=")[1]);
                title = lang("gui.groupLootID") + id + " " + logo;
                ArrayList<ItemStack> categories = prepareIcons("toGroupLoot",id);
                // Same layout as the big-loot page without a delete-mode icon; the equals check
                // below keeps toGroupLootDelete out of the back slot.
                int allSize = (categories.size() - 3) / 9 + 2;
                if (allSize > 6) allSize = 6;
                inv = Bukkit.createInventory(this, allSize*9, title);
                int startPos = 0;
                for (ItemStack item : categories) {
                    String nbt = readNbt(item);
                    if (nbt != null) {
                        if (nbt.equals("toGroupLoot")) {
                            inv.setItem((allSize-1)*9, item);
                            continue;
                        }
                        if (nbt.contains("toGroupLootDelete")) {
                            inv.setItem((allSize-1)*9+8, item);
                            continue;
                        }
                    }
                    if (startPos < 45) {
                        inv.setItem(startPos, item);
                        startPos++;
                    }
                }
            }

            if (page.contains("toBigLootDrop=")) {
                int id = Integer.valueOf(page.split("=")[1]);
                int idRarity = Integer.valueOf(page.split("=")[2]);
                ArrayList<ItemStack> categories = prepareIcons("toDrop",id,idRarity);
                // In toDrop mode the three-argument prepareIcons returns back, the drop's item and
                // the chance icon; the title is the item's first lore line, its chance text,
                // followed by the logo. Slots used are 0, 3 and 5.
                title = setHexColor(categories.get(1).getItemMeta().getLore().get(0) + " " + logo);
                inv = Bukkit.createInventory(this, 9*1, title);
                int startPos = 0;
                for (ItemStack item : categories) {
                    inv.setItem(startPos, item);
                    if (startPos == 0) {
                        startPos += 3;
                    } else if (startPos == 3) {
                        startPos += 2;
                    } else {
                        startPos++;
                    }
                }
            }

            if (page.contains("addDropBigLoot=")) {
                int id = Integer.valueOf(page.split("=")[1]);
                int idRarity = Integer.valueOf(page.split("=")[2]);
                ArrayList<ItemStack> categories = prepareIcons("addDropBigLoot",id,idRarity);
                title = lang("gui.addBigLoot") + logo;

                // (n - 2) / 9 + 2 rows, capped at 6; the back icon, tagged toRarity, sits in the
                // bottom-left slot and the pool bundles fill from slot 0.
                int allSize = (categories.size() - 2) / 9 + 2;
                if (allSize > 6) allSize = 6;
                inv = Bukkit.createInventory(this, allSize*9, title);
                int startPos = 0;
                for (ItemStack item : categories) {
                    String nbt = readNbt(item);
                    if (nbt != null && nbt.contains("toRarity")) {
                        inv.setItem((allSize-1)*9, item);
                    } else {
                        inv.setItem(startPos, item);
                        startPos++;
                    }
                }
            }

            if (page.contains("addDropGroupLoot=")) {
                int id = Integer.valueOf(page.split("=")[1]);
                int idRarity = Integer.valueOf(page.split("=")[2]);
                ArrayList<ItemStack> categories = prepareIcons("addDropGroupLoot",id,idRarity);
                title = lang("gui.addGroupLoot") + logo;

                // Same layout as the big-loot picker, with one bundle per group loot.
                int allSize = (categories.size() - 2) / 9 + 2;
                if (allSize > 6) allSize = 6;
                inv = Bukkit.createInventory(this, allSize*9, title);
                int startPos = 0;
                for (ItemStack item : categories) {
                    String nbt = readNbt(item);
                    if (nbt != null && nbt.contains("toRarity")) {
                        inv.setItem((allSize-1)*9, item);
                    } else {
                        inv.setItem(startPos, item);
                        startPos++;
                    }
                }
            }

            return inv;
        }

        /**
         * Icons for pages without an id; the modes are categories, toBigLoot and toGroupLoot, and
         * any other mode yields an empty list.
         */
        private ArrayList<ItemStack> prepareIcons(String mod) {
            ArrayList<ItemStack> icons = new ArrayList<>();
            if (mod.equals("categories")) {
                int index = 0;
                for (BiomesId category : data.biomesIds) {
                    ItemStack is = new ItemStack(Material.WATER_BUCKET);
                    ItemMeta im = is.getItemMeta();
                    List<String> biomes = new ArrayList<>();
                    for (Biome biome : category.biomesList) {
                        if (biome.equals(playerBiome)) {
                            biomes.add("§r§f" + biome.name() + lang("gui.youHere")); //it's you
                            if (!im.hasEnchants()) {
                                im.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                                im.addEnchant(Enchantment.DURABILITY, 0, true);
                            }
                        } else {
                            biomes.add("§r§f" + biome.name());
                        }
                    }
                    im.setLore(biomes);
                    im.setDisplayName(lang("gui.title.category") + index);
                    is.setItemMeta(im);
                    is = addNbtString(is, "toCategory=" + index);
                    index++;
                    icons.add(is);
                }
                icons.add(genIcon(Material.WRITABLE_BOOK, lang("gui.addCategory"), null,"addCategory"));

                icons.add(genIcon(Material.BARREL, lang("gui.bigLoot"), null,"toBigLoot"));

                icons.add(genIcon(Material.BUNDLE, lang("gui.groupLoot"), null,"toGroupLoot"));
                icons.add(genIcon(Material.CHAIN_COMMAND_BLOCK, lang("gui.settings"), null,"settings"));
            }
            if (mod.equals("toBigLoot")) {
                // One bundle per big loot holding each stored item decoded from base64, tagged
                // with the big loot's id field. A big loot with no items becomes a barrel, the
                // item type the click sounds in action tell apart.
                for (BigLootId bigLoot : data.bigLootId) {
                    ItemStack is = new ItemStack(Material.BUNDLE);
                    BundleMeta bundleMeta = (BundleMeta) is.getItemMeta();
                    bundleMeta.setDisplayName(lang("gui.bigLootID") + bigLoot.id);
                    for (BigLootDrop drop : bigLoot.dropsItem) {
                        ItemStack dItem = itemStackFromBase64(drop.dataBase64);
                        bundleMeta.addItem(dItem);
                    }
                    is.setItemMeta(bundleMeta);
                    is = addNbtString(is, "toBigLoot=" + bigLoot.id);
                    if (!bundleMeta.hasItems()) is.setType(Material.BARREL);
                    icons.add(is);
                }
                icons.add(genIcon(Material.FLINT, lang("gui.back"), null, "toCategorioes"));
                icons.add(genIcon(Material.WRITABLE_BOOK, lang("gui.addBigLoot"), null, "addBigLoot="));
            }

            if (mod.equals("toGroupLoot")) {
                // One bundle per group loot, built like the big-loot bundles and tagged
                // toGroupLoot=<id field>; an empty group becomes a barrel.
                for (GroupItems groupItems : data.groupItems) {
                    ItemStack is = new ItemStack(Material.BUNDLE);
                    BundleMeta bundleMeta = (BundleMeta) is.getItemMeta();
                    bundleMeta.setDisplayName(lang("gui.groupLootID") + groupItems.id);
                    for (GroupDrop drop : groupItems.dropsItem) {
                        ItemStack dItem = itemStackFromBase64(drop.dataBase64);
                        bundleMeta.addItem(dItem);
                    }
                    is.setItemMeta(bundleMeta);
                    is = addNbtString(is, "toGroupLoot=" + groupItems.id);
                    if (!bundleMeta.hasItems()) is.setType(Material.BARREL);
                    icons.add(is);
                }
                icons.add(genIcon(Material.FLINT, lang("gui.back"), null, "toCategorioes"));
                icons.add(genIcon(Material.WRITABLE_BOOK, lang("gui.addGroupLoot"), null, "addGroupLoot="));
            }


            return icons;
        }

        /**
         * ordinal() is the biome's position in the Biome enum of the running server, so this
         * mapping follows that declaration order; any ordinal not listed keeps DIRT.
         */
        private Material biomeBlock(Biome biome) {
            Material material = Material.DIRT;
            Biome biome1 = Biome.WARM_OCEAN;

            // Icon block picked by the biome's ordinal
            switch (biome.ordinal()) {
                case 0,18,34,35,36,37,38 -> material = Material.WATER_BUCKET;

                case 1,3,4,5,6,8,19,21,22,25,26,27,28,29,41,42,43,45,46,47,48,57,58 -> material = Material.GRASS_BLOCK;

                case 2,7,15,16,17,49,63 -> material = Material.SAND;

                case 9,50,51,52,53 -> material = Material.NETHERRACK;

                case 10,30,31,32,33 -> material = Material.END_STONE;

                case 11,39 -> material = Material.ICE;

                case 12,13,20,23,59,60,61,62 -> material = Material.SNOW_BLOCK;

                case 54,56 -> material = Material.ANDESITE;

                case 55 -> material = Material.MOSS_BLOCK;

            }

            return material;
        }

        /**
         * Icons for pages about one category or pool: id is a category index for biomes,
         * categoryInfo, addBiome and toCatDrops, and is compared with each pool's id field for
         * toBigLoot and toGroupLoot.
         */
        private ArrayList<ItemStack> prepareIcons(String mod, int id) {
            ArrayList<ItemStack> icons = new ArrayList<>();
            if (mod.equals("biomes")) {
                BiomesId category = data.biomesIds.get(id);
                // Biome icons come first and region icons after, both untagged; toCatBiomes relies
                // on this order to tag them with one running index.
                for (Biome biome : category.biomesList) {
                    ItemStack is = new ItemStack(biomeBlock(biome));
                    ItemMeta im = is.getItemMeta();
                    im.setDisplayName("§r" + biome.name());
                    im.setLore(Arrays.asList("", lang("gui.delete")));
                    is.setItemMeta(im);
                    icons.add(is);
                }
                for (String region : category.regionsList) {
                    ItemStack is = new ItemStack(Material.NETHERITE_AXE);
                    ItemMeta im = is.getItemMeta();
                    im.setDisplayName("§r"+region);
                    im.setLore(Arrays.asList("", lang("gui.delete")));
                    is.setItemMeta(im);
                    icons.add(is);
                }
                ItemStack is = new ItemStack(Material.FLINT);
                ItemMeta im = is.getItemMeta();
                // The four tagged icons go last; toCatBiomes places them by tag, not by position.
                icons.add(genIcon(Material.FLINT, lang("gui.back"), null,"toCategory=" + id)); // Back
                icons.add(genIcon(Material.WRITTEN_BOOK, lang("gui.addBiome"), null,"addBiome=" + id)); // Add biome
                icons.add(genIcon(Material.BARRIER, lang("gui.deleteCategory"), null,"deleteCategory=" + id)); // Delete category
                icons.add(genIcon(Material.WOODEN_AXE, lang("gui.region"), null,"addRegion="+id));
            }

            if (mod.equals("categoryInfo")) {
                ItemStack is = new ItemStack(Material.FLINT);
                ItemMeta im = is.getItemMeta();
                icons.add(genIcon(Material.FLINT, lang("gui.back"), null, "toCategorioes")); // Back
                icons.add(genIcon(Material.OAK_SAPLING, lang("gui.biomes"), null, "toCatBiomes=" + id)); // Biomes list
                icons.add(genIcon(Material.DIAMOND, lang("gui.loot"), null, "toCatDrops=" + id)); // Drops list
                // The monster button shows chanceMonster as stored, so any words after the number
                // appear in its label too.
                icons.add(genIcon(Material.ZOMBIE_HEAD, lang("gui.monster") + data.biomesIds.get(id).chanceMonster + "%", null, "addMonster=" + id)); // Set mob spawn chance
                icons.add(genIcon(Material.BARRIER, lang("gui.deleteCategory"), null, "deleteCategory=" + id)); // Delete category
            }

            if (mod.contains("addBiome")) {
                ArrayList<Biome> biomes = data.biomesIds.get(id).biomesList;
                // Arrays.asList wraps a fresh copy of Biome.values(), so sorting it reorders only
                // that copy; biomes are listed by enum name alphabetically, minus those already in
                // this category.
                List<Biome> abcBiomes = Arrays.asList(Biome.values());
                Collections.sort(abcBiomes, new Comparator<Biome>() {
                    @Override
                    public int compare(Biome biome1, Biome biome2) {
                        return biome1.name().compareTo(biome2.name());
                    }
                });
                for (Biome biome : abcBiomes) {
                    if (biomes.contains(biome)) continue;
                    ItemStack is = new ItemStack(biomeBlock(biome));
                    ItemMeta im = is.getItemMeta();
                    im.setDisplayName("§r" + biome.name());
                    is.setItemMeta(im);
                    is = addNbtString(is, "finalAddBiome=" + id + "=" + biome.name());
                    icons.add(is);
                }
                ItemStack is = new ItemStack(Material.DIRT);
                ItemMeta im = is.getItemMeta();

                icons.add(genIcon(Material.FLINT, lang("gui.back"), null, "toCatBiomes=" + id)); // Back

                is = new ItemStack(Material.DIRT);
                im = is.getItemMeta();
                im.setDisplayName(lang("gui.nextPage"));
                is.setItemMeta(im);
                // Page 1 adds a switch icon to page 2 only when the biome icons plus back number
                // more than 46; page 2 always adds one that leads back to page 1. Both carry the
                // next-page name.
                if (mod.contains("P1")) {
                    if (icons.size() > 46) {
                        is = addNbtString(is, "addBiome=" + id + "=PAGE2");
                        icons.add(is);
                    }
                } else {
                    is = addNbtString(is, "addBiome=" + id);
                    icons.add(is);
                }
            }
            if (mod.equals("toCatDrops")) {
                ItemStack is = new ItemStack(Material.FLINT);
                ItemMeta im = is.getItemMeta();
                icons.add(genIcon(Material.FLINT, lang("gui.back"), null, "toCategory=" + id)); // Back

                // Five rarity bundles, rarity i at index i; each holds the category's drops of
                // that rarity, with a barrel standing in for drops that have no stored item.
                String[] strRarity = {
                        lang("gui.rarity.common"),
                        lang("gui.rarity.rare"),
                        lang("gui.rarity.epic"),
                        lang("gui.rarity.legendary"),
                        lang("gui.rarity.immortal")
                };
                for (int i = 0; i < strRarity.length; i++) {
                    is = new ItemStack(Material.BUNDLE);
                    BundleMeta meta = (BundleMeta) is.getItemMeta();
                    meta.setDisplayName(setHexColor(strRarity[i]));
                    for (Drop drop : data.biomesIds.get(id).dropsItem) {
                        if (drop.rarityId == i) {
                            if (drop.dataBase64 != null) {
                                ItemStack addItem = itemStackFromBase64(drop.dataBase64);
                                meta.addItem(addItem);
                            } else {
                                meta.addItem(new ItemStack(Material.BARREL));
                            }
                        }
                    }
                    is.setItemMeta(meta);
                    is = addNbtString(is, "toRarity=" + id + "=" + i);
                    icons.add(is);
                }
            }
            if (mod.equals("toBigLoot")) {
                // Looks the big loot up by its id field; the last match wins, and with none the
                // empty new BigLootId is used.
                BigLootId bigLoot = new BigLootId();
                for (BigLootId bl : data.bigLootId) {
                    if (bl.id == id) bigLoot = bl;
                }
                int index = 0;
                for (BigLootDrop drop : bigLoot.dropsItem) {
                    ItemStack is = itemStackFromBase64(drop.dataBase64);
                    ItemMeta im = is.getItemMeta();
                    List<String> lore = new ArrayList<>();

                    // Shown chance is a percentage rounded to four decimals. Example: 0.0012345
                    // becomes 0.12345, times 10000 is 1234.5, Math.round gives 1235, divided back
                    // gives 0.1235%.
                    float showChance = drop.chance * 100;
                    showChance = Math.round(showChance * 10000) / 10000f;
                    im.setLore(Arrays.asList("", lang("gui.chance") + ": §6" + showChance + "%"
                            ));
                    is.setItemMeta(im);

                    is = addNbtString(is, "addChance=" + id + "=" + index + "=BL");

                    // Each item is tagged addChance=<id>=<index>=BL, so clicking it steps its
                    // chance directly in action.
                    icons.add(is);
                    index++;
                }
                icons.add(genIcon(Material.FLINT, lang("gui.back"), null, "toBigLoot")); // Back
                icons.add(genIcon(Material.BUNDLE, lang("gui.addItem"), Arrays.asList(lang("gui.addItemDesc1"), lang("gui.addItemDesc2")), "addBigLoot=" + id)); // Add items to big loot

                // The delete-mode pickaxe starts without an enchant; action treats delete mode as
                // on only when that icon has one.
                icons.add(genIcon(Material.NETHERITE_PICKAXE, lang("gui.deleteItem"), Arrays.asList(lang("gui.delModeNo")), "deleteMode=" + id)); // Toggle delete mode

                icons.add(genIcon(Material.BARRIER, lang("gui.deleteBigLoot"), null, "toBigLootDelete=" + id)); // Delete
            }

            if (mod.equals("toGroupLoot")) {
                // Looks the group up by its id field, like the big-loot lookup; each item tag
                // reopens this same page.
                GroupItems group = new GroupItems();
                for (GroupItems g : data.groupItems) {
                    if (g.id == id) group = g;
                }
                int index = 0;
                for (GroupDrop drop : group.dropsItem) {
                    ItemStack is = itemStackFromBase64(drop.dataBase64);
                    ItemMeta im = is.getItemMeta();
                    List<String> lore = new ArrayList<>();

                    // A click on an item reopens this group's page.
                    is = addNbtString(is, "toGroupLoot=" + id);

                    icons.add(is);
                    index++;
                }
                icons.add(genIcon(Material.FLINT, lang("gui.back"), null, "toGroupLoot")); // Back
                icons.add(genIcon(Material.BUNDLE, lang("gui.addItem"), Arrays.asList(lang("gui.addItemDesc1"), lang("gui.addItemDesc2")), "addGroupLoot=" + id)); // Add items to grouploot
                icons.add(genIcon(Material.BARRIER, lang("gui.deleteGroupLoot"), null, "toGroupLootDelete=" + id)); // Delete
            }

            return icons;
        }

        private ArrayList<ItemStack> prepareIcons(String mod, int id, int idRarity) {
            ArrayList<ItemStack> icons = new ArrayList<>();

            if (mod.equals("toRarity")) {
                // index counts only drops of the requested rarity, like getDropById, so toDrop
                // tags hold a position within that rarity, not within the whole list.
                ArrayList<Drop> dropsIds = data.biomesIds.get(id).dropsItem;
                int index = 0;
                for (Drop drop : dropsIds) {
                    if (drop.rarityId != idRarity) continue;
                    // A drop with no stored item is shown as its big-loot or group-loot bundle,
                    // and as a barrier when neither id is set; when both are set, the group-loot
                    // bundle is built last and is the one shown.
                    ItemStack is = new ItemStack(Material.BARRIER);
                    if (drop.dataBase64 == null) {
                        if (drop.bigDropId != -1) {
                            is = new ItemStack(Material.BUNDLE);
                            BundleMeta im = (BundleMeta) is.getItemMeta();
                            im.setDisplayName(lang("gui.bigLootID") + drop.bigDropId);
                            for (BigLootDrop barrelDrop : data.bigLootId.get(drop.bigDropId).dropsItem) {
                                im.addItem(itemStackFromBase64(barrelDrop.dataBase64));
                            }
                            // An empty big loot is shown as a barrel.
                            if (im.getItems().size() == 0) {
                                is.setType(Material.BARREL);
                                ItemMeta nm = is.getItemMeta();
                                nm.setDisplayName(lang("gui.bigLootID") + drop.bigDropId);
                                is.setItemMeta(nm);
                            }
                            is.setItemMeta(im);
                        }
                        if (drop.groupDropId != -1) {
                            is = new ItemStack(Material.BUNDLE);
                            BundleMeta im = (BundleMeta) is.getItemMeta();
                            im.setDisplayName(lang("gui.groupLootID") + drop.groupDropId);
                            for (GroupDrop groupDrop : data.groupItems.get(drop.groupDropId).dropsItem) {
                                im.addItem(itemStackFromBase64(groupDrop.dataBase64));
                            }
                            is.setItemMeta(im);
                        }
                    } else {
                        is = itemStackFromBase64(drop.dataBase64);
                    }
                    is = addNbtString(is, "toDrop=" + id + "=" + idRarity + "=" + index);
                    ItemMeta im = is.getItemMeta();

                    float showChance = drop.chance * 100;
                    showChance = Math.round(showChance * 10000) / 10000f;

                    // The lore replaces any lore the stored item had; the weight line appears only
                    // when weight is set.
                    List<String> lore = new ArrayList<>();
                    lore.add(lang("gui.chance") + ": §6" + showChance + "%");
                    lore.add(lang("gui.health") + ": §6" + drop.health);
                    lore.add(lang("gui.exp") + ": §6" + drop.giveExp);
                    if (drop.weight != null) {
                        lore.add(lang("gui.weight") + ": §6[" + drop.weight + "] " + mainConfig.measurement);
                    }
                    im.setLore(lore);
                    is.setItemMeta(im);
                    icons.add(is);
                    index++;
                }
                icons.add(genIcon(Material.BUNDLE, lang("gui.addItem"), null, "addDrop=" + id + "=" + idRarity)); // Add item to loot
                icons.add(genIcon(Material.BARREL, lang("gui.bigLoot"), null, "addDropBigLoot=" + id + "=" + idRarity)); // Add BigLoot to loot
                icons.add(genIcon(Material.BUNDLE, lang("gui.groupLoot"), null, "addDropGroupLoot=" + id + "=" + idRarity)); // Add GroupLoot to loot
                icons.add(genIcon(Material.FLINT, lang("gui.back"), null, "toCatDrops=" + id)); // Back
            }

            if (mod.equals("toDrop")) {
                // In this mode idRarity is the drop's position inside big loot id, and the big
                // loot is taken by list position.
                BigLootDrop drop = data.bigLootId.get(id).dropsItem.get(idRarity);
                ItemStack is = new ItemStack(Material.FLINT);
                ItemMeta im = is.getItemMeta();
                icons.add(genIcon(Material.FLINT, lang("gui.back"), null, "toBigLoot=" + id)); // Back
                is = itemStackFromBase64(drop.dataBase64);
                im = is.getItemMeta();
                float showChance = drop.chance * 100;
                showChance = Math.round(showChance * 10000) / 10000f;
                im.setLore(Arrays.asList(lang("gui.chance") + " " + showChance + "%"));
                is.setItemMeta(im);
                is = addNbtString(is, "delDropBigLoot=" + id + "=" + idRarity);
                icons.add(is); // Item
                // The chance icon's tag ends in BL, which sends clicks to the big-loot branch of
                // the chance handler.
                icons.add(genIcon(Material.GOLD_INGOT, lang("gui.chance"), null, "addChance=" + id + "=" + idRarity+"=BL")); // Add/remove chance

            }

            if (mod.equals("addDropBigLoot")) {
                int index = 0;
                for (BigLootId bl : data.bigLootId) {
                    ItemStack is = new ItemStack(Material.BUNDLE);
                    BundleMeta im = (BundleMeta) is.getItemMeta();
                    List<String> lore = new ArrayList<>();

                    im.setDisplayName(lang("gui.bigLootID") + bl.id);
                    for (BigLootDrop drop : bl.dropsItem) {
                        ItemStack s = itemStackFromBase64(drop.dataBase64);
                        im.addItem(s);
                    }
                    is.setItemMeta(im);

                    is = addNbtString(is, "final_addDropBigLoot=" + id + "=" + idRarity + "=" + bl.id);
                    // Tag final_addDropBigLoot=<category>=<rarity>=<big loot id> names both the
                    // target rarity list and the pool to link.
                    icons.add(is);
                    index++;
                }
                icons.add(genIcon(Material.FLINT, lang("gui.back"), null, "toRarity=" + id + "=" + idRarity)); // Back
            }

            if (mod.equals("addDropGroupLoot")) {
                int index = 0;
                for (GroupItems bl : data.groupItems) {
                    ItemStack is = new ItemStack(Material.BUNDLE);
                    BundleMeta im = (BundleMeta) is.getItemMeta();
                    List<String> lore = new ArrayList<>();

                    im.setDisplayName(lang("gui.groupLootID") + bl.id);
                    for (GroupDrop drop : bl.dropsItem) {
                        ItemStack s = itemStackFromBase64(drop.dataBase64);
                        im.addItem(s);
                    }
                    is.setItemMeta(im);

                    is = addNbtString(is, "final_addDropGroupLoot=" + id + "=" + idRarity + "=" + bl.id);
                    // Tag final_addDropGroupLoot=<category>=<rarity>=<group id> names both the
                    // target rarity list and the group to link.
                    icons.add(is);
                    index++;
                }
                icons.add(genIcon(Material.FLINT, lang("gui.back"), null, "toRarity=" + id + "=" + idRarity)); // Back
            }

            return icons;
        }

        /**
         * Builds the drop editor icons in the order the toDrop page's slot walk expects: back,
         * item, chance, health, experience, delete, weight and, for damageable items, durability.
         */
        private ArrayList<ItemStack> prepareIcons(String mod, int id, int idRarity, int idDrop) {
            ArrayList<ItemStack> icons = new ArrayList<>();

            if (mod.equals("toDrop")) {
                Drop drop = new Drop();
                int index = 0;
                // Same rarity-position walk as getDropById; with no match the new Drop is used for
                // the icons.
                for (Drop d : data.biomesIds.get(id).dropsItem) {
                    if (d.rarityId != idRarity) continue;
                    if (index == idDrop) {
                        drop = d;
                        break;
                    }
                    index++;
                }
                ItemStack is = new ItemStack(Material.FLINT);
                ItemMeta im = is.getItemMeta();
                icons.add(genIcon(Material.FLINT, lang("gui.back"), null,"toRarity=" + id + "=" + idRarity)); // Back
                if (drop.dataBase64 == null) {
                    if (drop.bigDropId != -1) {
                        is = new ItemStack(Material.BUNDLE);
                        BundleMeta bm = (BundleMeta) is.getItemMeta();
                        bm.setDisplayName(lang("gui.bigLootID") + drop.bigDropId);
                        for (BigLootDrop barrelDrop : data.bigLootId.get(drop.bigDropId).dropsItem) {
                            bm.addItem(itemStackFromBase64(barrelDrop.dataBase64));
                        }
                        is.setItemMeta(bm);
                    }
                    if (drop.groupDropId != -1) {
                        is = new ItemStack(Material.BUNDLE);
                        BundleMeta bm = (BundleMeta) is.getItemMeta();
                        bm.setDisplayName(lang("gui.groupLootID") + drop.groupDropId);
                        for (GroupDrop groupDrop : data.groupItems.get(drop.groupDropId).dropsItem) {
                            bm.addItem(itemStackFromBase64(groupDrop.dataBase64));
                        }
                        is.setItemMeta(bm);
                    }
                } else {
                    is = itemStackFromBase64(drop.dataBase64);
                }
                icons.add(is); // Item
                float showChance = drop.chance * 100;
                showChance = Math.round(showChance * 10000) / 10000f;
                icons.add(genIcon(Material.GOLD_INGOT, lang("gui.chance") + ": §6" + showChance + "%", null, "addChance="+id+"="+idRarity+"="+idDrop)); // Add/remove %
                icons.add(genIcon(Material.HEART_OF_THE_SEA, lang("gui.health") + ": §6" + drop.health, null,"addHealth=" + id + "=" + idRarity + "=" + idDrop)); // Add/remove health
                icons.add(genIcon(Material.EXPERIENCE_BOTTLE, lang("gui.exp") + ": §6" + drop.giveExp, null, "addEXP=" + id + "=" + idRarity + "=" + idDrop)); // Add/remove Exp
                icons.add(genIcon(Material.BARRIER, lang("gui.deleteItem"), null, "delDrop="+id+"="+ idRarity+"="+idDrop)); // Delete loot drop

                List<String> lore = List.of(lang("gui.off"),lang("gui.weightDesc"));
                if (drop.weight != null) {
                    lore = List.of(lang("gui.on") + " §r§6[" + drop.weight + "] " + mainConfig.measurement,lang("gui.weightDesc"));
                }
                icons.add(genIcon(Material.NAME_TAG, lang("gui.weight"), lore, "switchWeight="+id+"="+idRarity+"="+idDrop)); // Toggle weight

                // The durability toggle is added only when the item's meta is Damageable;
                // otherwise the list has seven icons and slot 15 stays empty.
                if (is.getItemMeta() instanceof Damageable) {
                    List<String> loreDur = List.of(lang("gui.off"));
                    if (drop.randomDuration) {
                        loreDur = List.of(lang("gui.on"));
                    }
                    Material material = Material.ANVIL;
                    if (drop.randomDuration) {
                        material = Material.DAMAGED_ANVIL;
                    }
                    icons.add(genIcon(material, lang("gui.randomDurability"), loreDur, "switchDurability="+id+"="+idRarity+"="+idDrop)); // Toggle random durability
                }
            }
            return icons;
        }
    }

    /**
     * Builds a tagged menu icon; a null name or lore leaves that part unset, and the tag is what
     * action uses to route clicks on it.
     */
    private ItemStack genIcon(Material material, String displayName, @Nullable List<String> lore,String nbt) {
        ItemStack is = new ItemStack(material);
        ItemMeta im = is.getItemMeta();
        if (displayName != null) im.setDisplayName(displayName);
        if (lore != null) im.setLore(lore);
        is.setItemMeta(im);
        is = addNbtString(is,nbt);
        return is;
    }

    /**
     * Writes the tag as a string into the item's persistent data under the plugin's gui key,
     * replacing any earlier tag, and returns the same item; an item without meta, such as air,
     * gives null.
     */
    private ItemStack addNbtString(ItemStack item, String nbtValue) {
        ItemMeta im = item.getItemMeta();
        if (im == null) return null;
        NamespacedKey key = new NamespacedKey(LiteFish.getPlugin(LiteFish.class),"gui");
        PersistentDataContainer dataContainer = im.getPersistentDataContainer();
        dataContainer.set(key, PersistentDataType.STRING, nbtValue);
        item.setItemMeta(im);
        return item;
    }

    /**
     * Returns the idDrop-th drop, counted from 0, among the category's drops of the given rarity,
     * or null when there are fewer. Example: rarities 0, 1, 0, 1, 1 with idRarity 1 and idDrop 2
     * give the fifth element.
     */
    private Drop getDropById(int id, int idRarity, int idDrop) {
        int index = 0;
        for (Drop d : data.biomesIds.get(id).dropsItem) {
            if (d.rarityId != idRarity) continue;
            if (index != idDrop) {
                index++;
                continue;
            }
            return d;
        }
        return null;
    }

    /**
     * Reads the tag written by addNbtString, or null when the item has none.
     */
    @Nullable
    private String readNbt(ItemStack item) {
        PersistentDataContainer container = item.getItemMeta().getPersistentDataContainer();
        NamespacedKey key = new NamespacedKey(LiteFish.getPlugin(LiteFish.class),"gui");

        if (container.get(key, PersistentDataType.STRING) == null) return null;
        return container.get(key, PersistentDataType.STRING);
    }

    /**
     * Expects text of the form {color}text: the part inside the braces becomes a colour and the
     * trimmed rest follows it, while anything before the first brace is dropped. Example:
     * {#FF8800} Epic splits into an empty part, #FF8800 and Epic. Text without braces is returned
     * unchanged.
     */
    public static String setHexColor(String text) {
        String[] parts = text.split("[{}]");
        if (parts.length < 2) return text;
        return ChatColor.of(parts[1]) +  parts[2].trim();
    }
}
