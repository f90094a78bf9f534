/*
 * Builds and runs a chest-menu editor for the plugin's fishing data: biome categories and their
 * drops by rarity, big-loot and group-loot pools, baits, enchant bonuses and three main settings.
 * Every clickable icon carries a string under the plugin's "gui" persistent-data key. action reads
 * that string from the clicked item, applies the matching edit to the static LiteFish data, saves
 * the config and reopens a page. CustomInventoryHolder.getInventory turns a page string into an
 * Inventory, and for a few page names it edits data first and then switches to another page. Both
 * sides split these strings on "=", as in "toDrop=category=rarity=index", so a tag built on one
 * side must keep the part order the other side reads.
 */
package com.vellalin.LiteFish;

import com.vellalin.LiteFish.data.Data;
import com.vellalin.LiteFish.economy.EconomyProvider;
import com.vellalin.LiteFish.gui.Icon;
import com.vellalin.LiteFish.gui.Page;
import com.vellalin.LiteFish.gui.PageInterface;
import com.vellalin.LiteFish.gui.init.InitIcons;
import com.vellalin.LiteFish.managers.BundleManager;
import com.vellalin.LiteFish.managers.ChatManager;
import com.vellalin.LiteFish.managers.ConfigManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.block.Biome;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Has no fields of its own. The nested holder is an inner class, so each holder can call genIcon,
 * addNbtString and readNbt on the Gui that made it.
 */
public class Gui {


    /**
     * Uses the empty constructor, so page, player and category stay null. getInventory reads
     * this.page straight away, which means a holder made this way can only be used where its type
     * matters, as in the instanceof checks in action.
     */
    public CustomInventoryHolder getHolder() {
        return new CustomInventoryHolder();
    }

    /**
     * Takes an Object so that click and drag events can share one entry point. A drag is handled
     * and returned before anything else. Any other object is cast to a click. From there the
     * clicked item's tag picks what runs. A registered Icon runs if there is one. If not, a long
     * chain of independent if-blocks runs, and a tag may set off more than one of them. Unless a
     * block returns early, the page held in ci is rebuilt and opened at the end.
     */
    public void action(Object objEvent) {
        InventoryClickEvent event = null;
        // Drags never run an edit. The only job here is to stop items being spread into the menu's
        // locked slots.
        if (objEvent instanceof InventoryDragEvent) {
            InventoryDragEvent dragEvent = (InventoryDragEvent) objEvent;
            InventoryHolder holder = dragEvent.getInventory().getHolder();
            if (!(holder instanceof CustomInventoryHolder)) {
                return;
            }
            // Raw slots number the top inventory first and then the player's 36 slots, so
            // countSlots() minus 36 is the top inventory's size. The bound sits six below it. For
            // a 54-slot page that gives 54 - 36 = 18 slots subtracted from 90, that is 54 - 6 =
            // 48, so raw slots 0 to 48 count as locked.
            int lockIndex = (dragEvent.getView().countSlots() -36) - 6;
            // Cancels the whole drag as soon as any one of the slots it touches is at or below the
            // bound.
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

        // Clicks in inventories owned by any other holder go straight back to the caller
        // untouched.
        InventoryHolder holder = event.getInventory().getHolder();
        if (!(holder instanceof CustomInventoryHolder)) {
            return;
        }

        // Same bound as the drag case. Clicks in the top inventory are cancelled. Clicks in the
        // player's own inventory go through, which lets the user pick an item up onto the cursor
        // before clicking an icon that reads getCursor(); shift and double clicks there are
        // cancelled too, as they would move an item into the editor or its icons onto the cursor.
        int lockIndex = (event.getView().countSlots() - 36) - 6;
        if (event.getRawSlot() <= lockIndex || event.isShiftClick() || event.getClick() == ClickType.DOUBLE_CLICK) {
            event.setCancelled(true);
        }

        // An empty slot has no item to read a tag from, so nothing more happens.
        if (event.getCurrentItem() == null) {
            return;
        }
        final Player player = (Player) event.getWhoClicked();
        ItemStack item = event.getCurrentItem();
        // Items with no "gui" tag stop here. Most ordinary items in the player's own inventory are
        // like this, so clicking them only picks them up.
        String nbt = readNbt(item);
        if (nbt == null) {
            return;
        }

        // Icons registered in InitIcons take the click first. They handle it in full and bypass
        // every string-matched block below.
        Icon icon = InitIcons.icons.get(nbt);
        if (icon != null) {
            icon.onClick(player);
            return;
        }

        // The default next page is the clicked tag itself. A tag that is already a page name, such
        // as "toRarity=2=1" or "addDropBigLoot=2=1", needs no block below and simply opens that
        // page. Blocks that edit data replace ci with the page to return to.
        CustomInventoryHolder ci = new CustomInventoryHolder(nbt, player);

///////////////////////////////////////////// Sound
        if (event.getCurrentItem().getType() == Material.BARRIER && nbt.toLowerCase().contains("del")) {
            // Takes a copy of the original type and meta so the runnable can put the barrier back
            // later.
            final ItemStack is = new ItemStack(event.getCurrentItem().getType());
            is.setItemMeta(event.getCurrentItem().getItemMeta());
            player.playSound(player.getLocation(), Sound.ENTITY_ENDER_DRAGON_HURT,0.5f,1.5f);
            player.playSound(player.getLocation(), Sound.BLOCK_BEEHIVE_EXIT,0.5f,1.3f);
            event.getCurrentItem().setType(Material.STRUCTURE_VOID);
            ItemMeta im = event.getCurrentItem().getItemMeta();
            im.setDisplayName("§r§4"+ Utils.lang("gui.acceptDelete") );
            event.getCurrentItem().setItemMeta(im);
            final InventoryClickEvent finalEvent = event;
            // After 40 ticks, which is two seconds at the normal 20 ticks per second, the item the
            // event pointed at gets its old type and meta back. A second click within that window
            // finds STRUCTURE_VOID and goes ahead.
            new BukkitRunnable() {
                @Override
                public void run() {
                    finalEvent.getCurrentItem().setType(is.getType());
                    finalEvent.getCurrentItem().setItemMeta(is.getItemMeta());
                }
            }.runTaskLater(LiteFish.getPlugin(LiteFish.class),40);
            // Returning here skips both the delete blocks and the page reopen, so the armed icon
            // stays visible in the open menu.
            return;
        }
        // This is the confirming click. It only plays sounds and then falls through, so the delete
        // block matching the tag, such as "delDrop=" or "deleteBait=", does the removal.
        if (event.getCurrentItem().getType() == Material.STRUCTURE_VOID && nbt.toLowerCase().contains("del")) {
            player.playSound(player.getLocation(), Sound.ITEM_BOTTLE_EMPTY,1f,1.3f);
            player.playSound(player.getLocation(), Sound.BLOCK_BEEHIVE_EXIT,1f,1.5f);
        }

//////////////////////////////////////////// Sound

        for (int i = 0; i < 1; i++) {
            if (item.getType() == BundleManager.getMaterial()) {
                player.playSound(player.getLocation(),
                        BundleManager.getSound(),
                        1.0f,1.0f);
                break;
            }
            if (item.getType() == Material.BARREL)  {
                player.playSound(player.getLocation(),
                        Sound.BLOCK_BARREL_OPEN,
                        1.0f,1.0f);
                break;
            }
            if (item.getType() == Material.WATER_BUCKET)  {
                player.playSound(player.getLocation(),
                        Sound.AMBIENT_UNDERWATER_ENTER,
                        1.0f,1.0f);
                break;
            }
            if (item.getType() == Material.ZOMBIE_HEAD)  {
                player.playSound(player.getLocation(),
                        Sound.ENTITY_EVOKER_FANGS_ATTACK,
                        0.5f,1.0f);
                break;
            }
            // Plays no sound here because the addBigLoot block further down plays its own elytra
            // sound.
            if (nbt.contains("addBigLoot")){
                break;
            }
            if (nbt.contains("toCategorioes"))  {
                player.playSound(player.getLocation(),
                        BundleManager.getSoundBarrel(),
                        1.0f,1.0f);
                break;
            }
            if (nbt.contains("toCatDrops")) {
                player.playSound(player.getLocation(),
                        Sound.BLOCK_WOOD_BREAK,
                        1.0f,1.0f);
                break;
            }
            if (nbt.contains("toBigLoot")) {
                player.playSound(player.getLocation(),
                        BundleManager.getSoundBarrel(),
                        1.0f,1.0f);
                break;
            }
        }

///////////////////////////////////////////// BAIT
        if (nbt.equals("addBait")){
            ItemStack is = new ItemStack(Material.FERMENTED_SPIDER_EYE);
            is = Utils.setDisplayName(is, "§r§3"+ Utils.lang("gui.bait"));
            // The new id is one more than the largest existing id, and 0 when there are no baits.
            // For ids 2 and 0 in that order, 2 >= 0 gives 3, and then 0 >= 3 fails, so the new
            // bait gets 3.
            int maxId = 0;
            for (Data.Bait bait : LiteFish.data.baits) {
                if (bait.id >= maxId){
                    maxId = bait.id + 1;
                }
            }
            Data.Bait bait =  new Data.Bait();
            bait.id = maxId;
            bait.type = "BAIT";
            is = Utils.addNbtString(is, String.valueOf(System.currentTimeMillis()), "id");
            bait.itemBase64 = Utils.itemStackToBase64(is);
            LiteFish.data.baits.add(bait);
            ConfigManager.saveDropDataConfig();
            ci = new CustomInventoryHolder("toBaits", player);
        }

        // The tag is "setBait=id". The bait is looked up by its id field, not by its list
        // position.
        if (nbt.contains("setBait"))  {
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            Data.Bait bait = Utils.getBaitById(id);
            ItemStack is = Utils.itemStackFromBase64(bait.itemBase64);
            // With nothing on the cursor, the player gets a decoded copy of the stored bait item.
            // The bait itself does not change.
            if (event.getCursor() == null || event.getCursor().getType().isAir()){
                event.getWhoClicked().getInventory().addItem(is);
            } else {
                // Otherwise the cursor stack is copied with its amount set to 1 and stored as the
                // bait's item. The player keeps the stack on the cursor.
                ItemStack newBait = new ItemStack(event.getCursor());
                newBait.setAmount(1);
                bait.itemBase64 = Utils.itemStackToBase64(newBait);
            }
            ConfigManager.saveDropDataConfig();
            ci = new CustomInventoryHolder("toBait="+id, player);
        }

        // The tag is "setIcon=id", where id is the category's position in biomesIds.
        if (nbt.contains("setIcon")){
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            LiteFish.BiomesId biomesId = LiteFish.data.biomesIds.get(id);

            // With an empty cursor, the player gets a copy of the stored icon and the method
            // returns. The open page is not rebuilt and nothing is saved.
            if (event.getCursor() == null || event.getCursor().getType().isAir()){
                ItemStack is = Utils.itemStackFromBase64(biomesId.iconBase64);
                player.getInventory().addItem(is);
                return;
            } else {
                // The cursor stack is encoded as it is, amount included, and becomes the
                // category's icon on the main page.
                ItemStack is = event.getCursor();
                biomesId.iconBase64 = Utils.itemStackToBase64(is);
            }
            ConfigManager.saveDropDataConfig();
            ci = new CustomInventoryHolder("toCatDrops="+id, player);
        }

        // Removes the bait object found by its id field. Its id is then taken off every drop's
        // bait map, so no drop keeps pointing at it.
        if (nbt.contains("deleteBait="))   {
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            Data.Bait bait = Utils.getBaitById(id);
            LiteFish.data.baits.remove(bait);
            // The drops that used the bait lose its bonus, so their pages still open.
            for (LiteFish.BiomesId biomesId : LiteFish.data.biomesIds) {
                for (LiteFish.Drop drop : biomesId.dropsItem) {
                    if (drop.baits != null) drop.baits.remove(bait.id);
                }
            }
            // Both config files are written here: the enchants config and, after the page is
            // chosen, the drop data that was actually changed.
            ConfigManager.saveEnchantsConfig();
            ci = new CustomInventoryHolder("toBaits", player);
            ConfigManager.saveDropDataConfig();
        }

        // Speed uses steps of 10, not 1. A left click adds 10, a right click takes 10, and holding
        // shift makes that 100. Speed is not clamped. Any other click, such as a middle click,
        // leaves the step at 0 but still saves.
        if (nbt.contains("addSpeedBait"))   {
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            // Shift clicks also count as left or right clicks in Bukkit, so the shift test only
            // scales the sign that has already been chosen.
            int adder = 0;
            if (event.isLeftClick()) adder = 10;
            if (event.isRightClick()) adder = -10;
            if (event.isShiftClick()) adder *= 10;
            Data.Bait bait = Utils.getBaitById(id);
            bait.speed += adder;

            ConfigManager.saveDropDataConfig();
            ci = new CustomInventoryHolder("toBait="+id, player);
        }


        // The step is added to the current value first and the result is clamped to -100 to 100.
        // For example, a fish health bonus of 95 with a shift-left click gives 95 + 10 = 105,
        // which is stored as 100.
        if (nbt.contains("addHealthFishBait"))   {
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            int adder = 0;
            if (event.isLeftClick()) adder = 1;
            if (event.isRightClick()) adder = -1;
            if (event.isShiftClick()) adder *= 10;
            Data.Bait bait = Utils.getBaitById(id);
            adder += bait.healthFish;
            if (adder > 100) adder = 100;
            if (adder < -100) adder = -100;
            bait.healthFish = adder;
            ConfigManager.saveDropDataConfig();
            ci = new CustomInventoryHolder("toBait="+id, player);
        }

        // Same stepping as fish health, applied to sizeBar. A value of -98 with a shift-right
        // click gives -108, which is clamped to -100.
        if (nbt.contains("addSizeBarBait")) {
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            int adder = 0;
            if (event.isLeftClick()) adder = 1;
            if (event.isRightClick()) adder = -1;
            if (event.isShiftClick()) adder *= 10;
            Data.Bait bait = Utils.getBaitById(id);
            adder += bait.sizeBar;
            if (adder > 100) adder = 100;
            if (adder < -100) adder = -100;
            bait.sizeBar = adder;
            ConfigManager.saveDropDataConfig();
            ci = new CustomInventoryHolder("toBait="+id, player);
        }

        // Monster chance on a bait uses the same plus-or-minus 1, shift 10 steps and the same
        // limits of -100 to 100.
        if (nbt.contains("addMonsterBait")){
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            int adder = 0;
            if (event.isLeftClick()) adder = 1;
            if (event.isRightClick()) adder = -1;
            if (event.isShiftClick()) adder *= 10;
            Data.Bait bait = Utils.getBaitById(id);
            adder += bait.monsterChance;
            if (adder > 100) adder = 100;
            if (adder < -100) adder = -100;
            bait.monsterChance = adder;
            ConfigManager.saveDropDataConfig();
            ci = new CustomInventoryHolder("toBait="+id, player);
        }

        // Drop luck on a bait. The clamp runs after the step is added, so a click from 100 in the
        // same direction stays at 100.
        if (nbt.contains("addLuckDropBait")){
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            int adder = 0;
            if (event.isLeftClick()) adder = 1;
            if (event.isRightClick()) adder = -1;
            if (event.isShiftClick()) adder *= 10;
            Data.Bait bait = Utils.getBaitById(id);
            adder += bait.luckDrop;
            if (adder > 100) adder = 100;
            if (adder < -100) adder = -100;
            bait.luckDrop = adder;
            ConfigManager.saveDropDataConfig();
            ci = new CustomInventoryHolder("toBait="+id, player);
        }

        // Rare luck on a bait uses the same stepping and clamp as the other bait bonuses.
        if (nbt.contains("addLuckRareBait")){
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            int adder = 0;
            if (event.isLeftClick()) adder = 1;
            if (event.isRightClick()) adder = -1;
            if (event.isShiftClick()) adder *= 10;
            Data.Bait bait = Utils.getBaitById(id);
            adder += bait.luckRare;
            if (adder > 100) adder = 100;
            if (adder < -100) adder = -100;
            bait.luckRare = adder;
            ConfigManager.saveDropDataConfig();
            ci = new CustomInventoryHolder("toBait="+id, player);
        }


        // Player health bonus on a bait. The value is an int, so one click moves it by a whole 1,
        // or by 10 with shift.
        if (nbt.contains("addHealthPlayerBait")) {
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            int adder = 0;
            if (event.isLeftClick()) adder = 1;
            if (event.isRightClick()) adder = -1;
            if (event.isShiftClick()) adder *= 10;
            Data.Bait bait = Utils.getBaitById(id);
            adder += bait.healthPlayer;
            if (adder > 100) adder = 100;
            if (adder < -100) adder = -100;
            bait.healthPlayer = adder;
            ConfigManager.saveDropDataConfig();
            ci = new CustomInventoryHolder("toBait="+id, player);
        }

        // Switches between the only two values written here, "BAIT" and "LURE". Any other stored
        // value becomes "BAIT" on the first click.
        if (nbt.contains("setTypeBait")) {
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            Data.Bait bait = Utils.getBaitById(id);
            if (bait.type.equals("BAIT")) bait.type = "LURE";
            else bait.type = "BAIT";
            ConfigManager.saveDropDataConfig();
            ci = new CustomInventoryHolder("toBait="+id, player);
        }

///////////////////////////////////////////// DROPS
        if (nbt.contains("addDrop="))   {
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            int idRarity = Integer.valueOf(args[2]);

            boolean isDuplicate = false;
            LiteFish.Drop newDrop = new LiteFish.Drop();

            // Only an item held on the cursor adds a drop. With an empty cursor the block only
            // plays a sound and goes back to the rarity list.
            if (event.getCursor().getType() != Material.AIR) {
                String base64Data = Utils.itemStackToBase64(event.getCursor());
                // Searches every category for a drop whose encoded item matches the cursor
                // exactly. The first match is cloned into this category and rarity, keeping its
                // name, health, chance, experience and item.
                for (LiteFish.BiomesId biomesId : LiteFish.data.biomesIds) {
                    for (LiteFish.Drop drop : biomesId.dropsItem) {
                        if (base64Data.equals(drop.dataBase64)){
                            // A second match in the same category breaks the inner loop, and the
                            // outer check after it stops the search. Only the first match found in
                            // list order is copied.
                            if (isDuplicate) break;
                            isDuplicate = true;
                            newDrop.displayName = drop.displayName;
                            // Drop ids are the current time in milliseconds, so two drops added
                            // within the same millisecond would share an id.
                            newDrop.id = System.currentTimeMillis();
                            newDrop.health = drop.health;
                            newDrop.rarityId = idRarity;
                            newDrop.chance = drop.chance;
                            newDrop.giveExp = drop.giveExp;
                            newDrop.dataBase64 = drop.dataBase64;
                            // Price and weight are copied only when they are actually set, so a
                            // clone of a drop that has neither keeps the new Drop's own values.
                            if (drop.price > 0D) {
                                newDrop.price = drop.price;
                            }
                            if (drop.weight != null) {
                                newDrop.weight = drop.weight;
                            }
                        }
                    }
                    if (isDuplicate) break;
                }

                // Defaults for a new item: health 3, chance 0 and 5 experience. The stored item is
                // the whole cursor stack.
                if (!isDuplicate) {
                    // Colour codes are stripped from the item's name. An unnamed item falls back
                    // to its material name, such as "COD".
                    String displayName = ChatColor.stripColor(event.getCursor().getItemMeta().getDisplayName());
                    if (displayName.length() == 0) displayName = event.getCursor().getType().name();
                    newDrop.displayName = displayName;
                    newDrop.id = System.currentTimeMillis();
                    newDrop.health = 3;
                    newDrop.rarityId = idRarity;
                    newDrop.chance = 0f;
                    newDrop.giveExp = 5;
                    newDrop.dataBase64 = base64Data;
                }
                // The drop is appended to the category at list position id, so it becomes the last
                // drop of its rarity there.
                LiteFish.data.biomesIds.get(id).dropsItem.add(newDrop);
                ConfigManager.saveDropDataConfig();
            }
            // Only the back icon on the toDrop page is FLINT with this tag, so this sound marks
            // leaving a drop's page.
            if (item.getType() == Material.FLINT) {
                player.playSound(player.getLocation(),
                        BundleManager.getSound(),
                        1.0f,1.0f);
            }
            ci = new CustomInventoryHolder("toRarity="+id+"="+idRarity, player);
        }

///////////////////////////////////////////// EnchantList
        if (nbt.contains("addLuckDrop=")) {
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);

            // Steps of plus or minus 1, or 10 with shift. The value is clamped to -100 to 100
            // after the step is added. Drop luck of -95 with a shift-right click is stored as
            // -100.
            int adder = 0;
            if (event.isLeftClick()) adder = 1;
            if (event.isRightClick()) adder = -1;
            if (event.isShiftClick()) adder *= 10;
            adder += LiteFish.enchants.enchantsList.get(id).luckDrop;
            if (adder > 100) adder = 100;
            if (adder < -100) adder = -100;
            LiteFish.enchants.enchantsList.get(id).luckDrop = adder;
            ConfigManager.saveEnchantsConfig();
            ci = new CustomInventoryHolder("toEnchant="+id, player);
        }

        // Rare luck on an enchant uses the same steps and limits as drop luck.
        if (nbt.contains("addLuckRare=")) {
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);

            int adder = 0;
            if (event.isLeftClick()) adder = 1;
            if (event.isRightClick()) adder = -1;
            if (event.isShiftClick()) adder *= 10;
            adder += LiteFish.enchants.enchantsList.get(id).luckRare;
            if (adder > 100) adder = 100;
            if (adder < -100) adder = -100;
            LiteFish.enchants.enchantsList.get(id).luckRare = adder;
            ConfigManager.saveEnchantsConfig();
            ci = new CustomInventoryHolder("toEnchant="+id, player);
        }

        // Durability bonus on an enchant. The clamp keeps it within -100 to 100 whatever the start
        // value was.
        if (nbt.contains("addDurability=")) {
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);

            int adder = 0;
            if (event.isLeftClick()) adder = 1;
            if (event.isRightClick()) adder = -1;
            if (event.isShiftClick()) adder *= 10;
            adder += LiteFish.enchants.enchantsList.get(id).durability;
            if (adder > 100) adder = 100;
            if (adder < -100) adder = -100;
            LiteFish.enchants.enchantsList.get(id).durability = adder;
            ConfigManager.saveEnchantsConfig();
            ci = new CustomInventoryHolder("toEnchant="+id, player);
        }
//////////////////////////////
        if (nbt.contains("addHealthPlayer="))
        {
            // Player health bonus on an enchant. id is read from the tag's second part as a list
            // position.
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);

            int adder = 0;
            if (event.isLeftClick()) adder = 1;
            if (event.isRightClick()) adder = -1;
            if (event.isShiftClick()) adder *= 10;
            adder += LiteFish.enchants.enchantsList.get(id).healthPlayer;
            if (adder > 100) adder = 100;
            if (adder < -100) adder = -100;
            LiteFish.enchants.enchantsList.get(id).healthPlayer = adder;
            ConfigManager.saveEnchantsConfig();
            ci = new CustomInventoryHolder("toEnchant="+id, player);
        }

        // Fish health bonus on an enchant, stepped and clamped in the same way as on baits.
        if (nbt.contains("addHealthFish=")) {
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);

            int adder = 0;
            if (event.isLeftClick()) adder = 1;
            if (event.isRightClick()) adder = -1;
            if (event.isShiftClick()) adder *= 10;
            adder += LiteFish.enchants.enchantsList.get(id).healthFish;
            if (adder > 100) adder = 100;
            if (adder < -100) adder = -100;
            LiteFish.enchants.enchantsList.get(id).healthFish = adder;
            ConfigManager.saveEnchantsConfig();
            ci = new CustomInventoryHolder("toEnchant="+id, player);
        }

        // Size bar bonus on an enchant. 99 with a left click gives 100, and a further left click
        // stays at 100.
        if (nbt.contains("addSizeBar=")) {
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);

            int adder = 0;
            if (event.isLeftClick()) adder = 1;
            if (event.isRightClick()) adder = -1;
            if (event.isShiftClick()) adder *= 10;
            adder += LiteFish.enchants.enchantsList.get(id).sizeBar;
            if (adder > 100) adder = 100;
            if (adder < -100) adder = -100;
            LiteFish.enchants.enchantsList.get(id).sizeBar = adder;
            ConfigManager.saveEnchantsConfig();
            ci = new CustomInventoryHolder("toEnchant="+id, player);
        }

        // The tag is "addMonsterEnchant=". This block's check needs the "Enchant" part to tell it
        // apart from the category-level "addMonster=" block.
        if (nbt.contains("addMonsterEnchant=")) {
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);

            int adder = 0;
            if (event.isLeftClick()) adder = 1;
            if (event.isRightClick()) adder = -1;
            if (event.isShiftClick()) adder *= 10;
            adder += LiteFish.enchants.enchantsList.get(id).monsterChance;
            if (adder > 100) adder = 100;
            if (adder < -100) adder = -100;
            LiteFish.enchants.enchantsList.get(id).monsterChance = adder;
            ConfigManager.saveEnchantsConfig();
            ci = new CustomInventoryHolder("toEnchant="+id, player);
        }

        // Enchant speed uses steps of 10 or 100 and no clamp, just like bait speed.
        if (nbt.contains("addSpeed=")) {
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);

            int adder = 0;
            if (event.isLeftClick()) adder = 10;
            if (event.isRightClick()) adder = -10;
            if (event.isShiftClick()) adder *= 10;
            LiteFish.enchants.enchantsList.get(id).speed = LiteFish.enchants.enchantsList.get(id).speed + adder;
            ConfigManager.saveEnchantsConfig();
            ci = new CustomInventoryHolder("toEnchant="+id, player);
        }

        // Only an enchanted book on the cursor is read, and only its first enchantment with that
        // level is used: a stored one, as a book from the game holds, else one of its own, as on
        // the /lfish deb book.
        if (nbt.equals("addEnchant")) {
            if (event.getCursor().getType() == Material.ENCHANTED_BOOK)
            {
                ItemStack book = event.getCursor();
                EnchantmentStorageMeta enchantments = (EnchantmentStorageMeta) book.getItemMeta();
                Map<Enchantment, Integer> bookEnchants = enchantments.hasStoredEnchants() ? enchantments.getStoredEnchants() : enchantments.getEnchants();
                Enchantment firstEnchantment = bookEnchants.keySet().iterator().next();
                int firstEnchantmentLevel = bookEnchants.get(firstEnchantment);

                Data.Enchant enchant = new Data.Enchant();

                NamespacedKey key = firstEnchantment.getKey();

                // Works out where to insert the new enchant so that its levels stay next to each
                // other. index counts positions from 1, so tempIndex ends up just after the last
                // entry with the same key and a lower level. With none, it stays at the end. For
                // [A 1, B 1, A 2], adding A 3 sets tempIndex to 1 and then to 3, so A 3 goes in
                // after A 2.
                int index = 0;
                int tempIndex = LiteFish.enchants.enchantsList.size();
                boolean isDuplicate = false;

                for (Data.Enchant ench : LiteFish.enchants.enchantsList)
                {
                    index++;
                    // Only the key part of the NamespacedKey is compared, not the namespace.
                    if (ench.key.getKey().equals(key.getKey()))
                    {
                        if (ench.lvl < firstEnchantmentLevel) {
                            tempIndex = index;
                        }
                        // The same key at the same level already exists, so nothing is added and a
                        // refusal sound plays.
                        if (ench.lvl == firstEnchantmentLevel) {
                            isDuplicate = true;
                        }

                    }
                }

                enchant.key = key;
                enchant.lvl = firstEnchantmentLevel;

                if (!isDuplicate) {
                    LiteFish.enchants.enchantsList.add(tempIndex, enchant);
                    ConfigManager.saveEnchantsConfig();
                } else {
                    player.playSound(player.getLocation(),
                            Sound.ENTITY_VILLAGER_NO,
                            1.0f,1.0f);
                }
            }
            // The enchants page reopens whether or not a book was on the cursor.
            ci = new CustomInventoryHolder("enchants", player);
        }

        // Toggles the clicked icon between two looks inside the open menu. It uses an added hidden
        // enchant as the on/off flag and swaps the lore text to match.
        if (nbt.contains("deleteMode=")) {
            ItemStack is = event.getCurrentItem();
            ItemMeta im = is.getItemMeta();
            if (im.hasEnchants()) {
                player.playSound(player.getLocation(),
                        Sound.ENTITY_VILLAGER_NO,
                        1.0f,1.0f);
                im.removeEnchant(Enchantment.DURABILITY);
                im.setLore(Arrays.asList(Utils.lang("gui.delModeNo")));
            } else {
                player.playSound(player.getLocation(),
                        Sound.BLOCK_RESPAWN_ANCHOR_CHARGE,
                        1.0f,1.0f);
                im.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                // Level 0 is allowed because the third argument ignores the level limit.
                // HIDE_ENCHANTS keeps the glow without showing the enchant.
                im.addEnchant(Enchantment.DURABILITY,0,true);
                im.setLore(Arrays.asList(Utils.lang("gui.delModeY1"),
                        Utils.lang("gui.delModeY2")));
            }
            is.setItemMeta(im);
            // Returns without saving or rebuilding, so the change lives only on this open copy of
            // the icon.
            return;
        }
/////////////////////////////////////////////

        if (nbt.contains("final_addDropBigLoot=")) {

            // The tag is "final_addDropBigLoot=category=rarity=poolId", built by the
            // addDropBigLoot page for each pool.
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            int idRarity = Integer.valueOf(args[2]);
            int idBigLootId =  Integer.valueOf(args[3]);

            // The drop carries no item data, only bigDropId. Other code tells such drops apart
            // from item drops by the null dataBase64. It starts with health 10, chance 0 and 5
            // experience.
            LiteFish.Drop newDrop = new LiteFish.Drop();
            newDrop.bigDropId = idBigLootId;
            newDrop.health = 10;
            newDrop.chance = 0f;
            newDrop.giveExp = 5;
            newDrop.rarityId = idRarity;
            LiteFish.data.biomesIds.get(id).dropsItem.add(newDrop);
            ConfigManager.saveDropDataConfig();
            ci = new CustomInventoryHolder("toRarity="+id+"="+idRarity, player);
        }

        if (nbt.contains("final_addDropGroupLoot=")) {

            // Same as the big-loot case but points at a group through groupDropId, and starts with
            // health 3.
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            int idRarity = Integer.valueOf(args[2]);
            int idGroupLoot =  Integer.valueOf(args[3]);

            LiteFish.Drop newDrop = new LiteFish.Drop();
            newDrop.groupDropId = idGroupLoot;
            newDrop.health = 3;
            newDrop.chance = 0f;
            newDrop.giveExp = 5;
            newDrop.rarityId = idRarity;
            LiteFish.data.biomesIds.get(id).dropsItem.add(newDrop);
            ConfigManager.saveDropDataConfig();
            ci = new CustomInventoryHolder("toRarity="+id+"="+idRarity, player);
        }

// BIG LOOT ////////////////////////////////////////////////////////////////////////////////////////////////////
        if (nbt.contains("addBigLoot")) {
            // The exact tag "addBigLoot=" comes from the pool list's add icon and makes a new
            // empty pool. Any tag with an id after the "=" adds the cursor item to that pool.
            if (nbt.equals("addBigLoot=")){
                LiteFish.BigLootId bl = new LiteFish.BigLootId();
                // The new pool id is one more than the highest existing id, so ids stay unique
                // even after pools are deleted.
                int index =  0;
                for (LiteFish.BigLootId b : LiteFish.data.bigLootId) {
                    if (index <= b.id){
                        index = b.id + 1;
                    }
                }
                bl.id =  index;
                bl.dropsItem = new ArrayList<>();
                LiteFish.data.bigLootId.add(bl);
                ci = new CustomInventoryHolder("toBigLoot", player);
            } else {
                String[] args = nbt.split("=");
                int id = Integer.valueOf(args[1]);
                // With an empty cursor nothing is added, and the pool's page just reopens.
                if (event.getCursor().getType() != Material.AIR) {
                    String base64Data = Utils.itemStackToBase64(event.getCursor());
                    LiteFish.BigLootDrop newDrop = new LiteFish.BigLootDrop();
                    String displayName = ChatColor.stripColor(event.getCursor().getItemMeta().getDisplayName());
                    if (displayName.length() == 0) displayName = event.getCursor().getType().name();
                    newDrop.displayName = displayName;

                    // New pool entries start at a chance of 0.2, which the pool page shows as
                    // 20.0%.
                    newDrop.chance = 0.2f;
                    newDrop.dataBase64 = base64Data;
                    // Matches pools by their id field, not by position. Every pool with that id
                    // gets the drop.
                    for (LiteFish.BigLootId bl : LiteFish.data.bigLootId) {
                        if (bl.id == id) {
                            bl.dropsItem.add(newDrop);
                        }
                    }
                }
                ci = new CustomInventoryHolder("toBigLoot="+id, player);
            }
            player.playSound(player.getLocation(), Sound.ITEM_ARMOR_EQUIP_ELYTRA,1.0f,1.0f);
            ConfigManager.saveDropDataConfig();
        }

// GROUP LOOT ////////////////////////////////////////////////////////////////////////////////////////////////////
        if (nbt.contains("addGroupLoot")) {
            // Must be tested before the else branch. In "addGroupLoot=add=2", the second part is
            // "add", which the number parse below could not read.
            if (nbt.contains("addGroupLoot=add")){
                LiteFish.GroupItems bl = new LiteFish.GroupItems();
                int index =  0;
                for (LiteFish.GroupItems b : LiteFish.data.groupItems) {
                    if (index <= b.id){
                        index = b.id + 1;
                    }
                }
                bl.id =  index;
                bl.dropsItem = new ArrayList<>();
                LiteFish.data.groupItems.add(bl);
                // The third part is the list page the add icon was on, so the list reopens on that
                // same page.
                int page = Integer.parseInt(nbt.split("=")[2]);

                ci = new CustomInventoryHolder("toGroupLoot=list="+page, player);
            } else {
                String[] args = nbt.split("=");
                int id = Integer.valueOf(args[1]);
                // An empty cursor adds nothing. Group entries store only a name and the encoded
                // item, with no chance.
                if (event.getCursor().getType() != Material.AIR) {
                    String base64Data = Utils.itemStackToBase64(event.getCursor());
                    LiteFish.GroupDrop newDrop = new LiteFish.GroupDrop();
                    String displayName = ChatColor.stripColor(event.getCursor().getItemMeta().getDisplayName());
                    if (displayName.length() == 0) displayName = event.getCursor().getType().name();
                    newDrop.displayName = displayName;

                    newDrop.dataBase64 = base64Data;
                    for (LiteFish.GroupItems bl : LiteFish.data.groupItems) {
                        if (bl.id == id) {
                            bl.dropsItem.add(newDrop);
                        }
                    }
                }
                ci = new CustomInventoryHolder("toGroupLoot="+id, player);
            }
            player.playSound(player.getLocation(), Sound.ITEM_ARMOR_EQUIP_ELYTRA,1.0f,1.0f);
            ConfigManager.saveDropDataConfig();
        }

        // The tag is "delGroupLoot=groupId=index". The index counts entries in the group's list in
        // the same order the group page built them.
        if (nbt.contains("delGroupLoot")) {
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            int index = Integer.valueOf(args[2]);
            LiteFish.GroupItems gi = null;
            for (LiteFish.GroupItems groupItems : LiteFish.data.groupItems) {
                if (groupItems.id == id) {
                    gi = groupItems;
                }
            }
            // remove is given an int, so the entry at that position is removed and later entries
            // move down by one.
            gi.dropsItem.remove(index);
            ConfigManager.saveDropDataConfig();
            ci = new CustomInventoryHolder("toGroupLoot="+id, player);
        }

        // The tag is "addBtD=category=rarity=dropIndex=baitId". The drop index counts only drops
        // of that rarity, the same scheme getDropById uses.
        if (nbt.contains("addBtD")) {
            int id = Integer.valueOf(nbt.split("=")[1]);
            int idRarity = Integer.valueOf(nbt.split("=")[2]);
            int idDrop = Integer.valueOf(nbt.split("=")[3]);
            int idBait = Integer.valueOf(nbt.split("=")[4]);
            Data.Bait bait = Utils.getBaitById(idBait);
            LiteFish.Drop drop = new LiteFish.Drop();
            // If no drop of that rarity sits at the index, drop stays a new, unattached Drop and
            // the change goes nowhere.
            int index = 0;
            for (LiteFish.Drop d : LiteFish.data.biomesIds.get(id).dropsItem) {
                if (d.rarityId != idRarity) continue;
                if (index == idDrop) {
                    drop = d;
                    break;
                }
                index++;
            }
            if (bait != null) {
                // Every bait added from this menu starts with a bonus of 0.5, shown as +50.0%.
                // drop.baits is used without a null check. This icon is only reached through the
                // toDropBait page, which creates the map when it is missing.
                drop.baits.put(bait.id, 0.5D);
            }
            ConfigManager.saveDropDataConfig();
            ci = new CustomInventoryHolder("addBaitToDrop="+id+"="+idRarity+"="+idDrop, player);
        }

        // A right click removes this bait from the drop. A left click passes a tag naming the drop
        // and bait to ChatManager.waitMsg and closes the menu, so the new value is not set here.
        if (nbt.contains("modItemBite")) {
            int id = Integer.valueOf(nbt.split("=")[1]);
            int idRarity = Integer.valueOf(nbt.split("=")[2]);
            int idDrop = Integer.valueOf(nbt.split("=")[3]);
            int idBait = Integer.valueOf(nbt.split("=")[4]);
            Data.Bait bait = Utils.getBaitById(idBait);
            LiteFish.Drop drop = new LiteFish.Drop();
            int index = 0;
            for (LiteFish.Drop d : LiteFish.data.biomesIds.get(id).dropsItem) {
                if (d.rarityId != idRarity) continue;
                if (index == idDrop) {
                    drop = d;
                    break;
                }
                index++;
            }
            // Bukkit's right-click test also covers shift-right, so that click removes the bait
            // too.
            if (event.isRightClick()) {
                drop.baits.remove(bait.id);
                ConfigManager.saveDropDataConfig();
                ci = new CustomInventoryHolder("toDropBait="+id+"="+idRarity+"="+idDrop, player);

            }
            if (event.isLeftClick()) {
                ChatManager cm =  new ChatManager();
                cm.waitMsg(player, "modItemBite="+id+"="+idRarity+"="+idDrop+"="+idBait);
                player.closeInventory();
                return;
            }
        }


        // The price is not changed in this menu. The drop's address goes to ChatManager.waitMsg,
        // and the inventory closes before any reopen.
        if (nbt.contains("setPrice")){
            int id = Integer.valueOf(nbt.split("=")[1]);
            int idRarity = Integer.valueOf(nbt.split("=")[2]);
            int idDrop = Integer.valueOf(nbt.split("=")[3]);
            ChatManager cm =  new ChatManager();
            cm.waitMsg(player, "setPrice="+id+"="+idRarity+"="+idDrop);
            player.closeInventory();
            return;
        }

        // Finds the pool by its id field and removes it. Every category drop that points at it
        // through bigDropId is then dropped as well.
        if (nbt.contains("toBigLootDelete")) {
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);

            LiteFish.BigLootId delBL = new LiteFish.BigLootId();
            for (LiteFish.BigLootId bl : LiteFish.data.bigLootId) {
                if (id == bl.id) {
                    delBL = bl;
                }
            }
            LiteFish.data.bigLootId.remove(delBL);

            for (LiteFish.BiomesId biome : LiteFish.data.biomesIds) {
                if (biome.dropsItem == null) { continue; }
                // Removing through the iterator lets entries be deleted while the list is being
                // walked, which a for-each loop would not allow.
                Iterator<LiteFish.Drop> iterator = biome.dropsItem.iterator();
                while (iterator.hasNext()) {
                    LiteFish.Drop d = iterator.next();
                    if (d.bigDropId == delBL.id) {
                        iterator.remove();
                    }
                }
            }

            ci = new CustomInventoryHolder("toBigLoot", player);
            ConfigManager.saveDropDataConfig();
        }

        // Group deletion works like pool deletion, matching on groupDropId. It returns to the
        // first page of the group list.
        if (nbt.contains("toGroupLootDelete")) {
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);

            LiteFish.GroupItems delBL = new LiteFish.GroupItems();
            for (LiteFish.GroupItems bl : LiteFish.data.groupItems) {
                if (id == bl.id) {
                    delBL = bl;
                }
            }
            LiteFish.data.groupItems.remove(delBL);

            for (LiteFish.BiomesId biome : LiteFish.data.biomesIds) {
                Iterator<LiteFish.Drop> iterator = biome.dropsItem.iterator();
                while (iterator.hasNext()) {
                    LiteFish.Drop d = iterator.next();
                    if (d.groupDropId == delBL.id) {
                        iterator.remove();
                    }
                }
            }
            ci = new CustomInventoryHolder("toGroupLoot=list=0", player);
            ConfigManager.saveDropDataConfig();
        }
///////////////////////////////////////////////SET 1

        if (nbt.contains("addChance=")) {
            // The tag is "addChance=category=rarity=dropIndex" for category drops. Big-loot pool
            // entries use "addChance=poolId=entryIndex=BL", where the third part is an entry
            // index, not a rarity.
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            int idRarity = Integer.valueOf(args[2]);

            int idDrop = 0;
            LiteFish.Drop drop = new LiteFish.Drop();
            // Chances are stored as fractions. 0.01 shows as 1% and 0.1 as 10%. A right click
            // makes the step negative.
            float adder = 0f;
            if (event.getClick().isShiftClick()) {
                player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP,1.0f,1.0f);
                if (event.getClick().isRightClick())
                    adder = -0.1f;
                else
                    adder = 0.1f;
            } else {
                player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP,1.0f,1.0f);
                if (event.getClick().isRightClick())
                    adder = -0.01f;
                else
                    adder = 0.01f;
            }
            // A creative action, such as a middle click, replaces the step with +0.001, which is
            // 0.1%.
            if (event.getClick().isCreativeAction()){
                adder = 0.001f;
            }

            if (!nbt.contains("=BL")) {

                // Adds up the chances of every drop in this rarity, this one included. If the step
                // would push that total over 1, the step is cut so the total lands on 1 exactly.
                // With a total of 0.95 and a step of 0.1, the step becomes 0.05.
                float tempChance = 0f;
                for (LiteFish.Drop d : (LiteFish.data.biomesIds.get(id)).dropsItem) {
                    if (d.rarityId != idRarity) continue;
                    tempChance += d.chance;
                }
                tempChance += adder;
                if (tempChance > 1) {
                    adder -= tempChance - 1;
                    player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO,1.0f,1.0f);
                }

                idDrop = Integer.valueOf(args[3]);
                drop = getDropById(id, idRarity, idDrop);

                drop.chance = drop.chance + adder;

                // Rounds to at most four decimals. The pattern formats with the default locale,
                // which may use a comma, hence the replace before parsing. For example, 0.123456
                // becomes "0.1235".
                DecimalFormat decimalFormat = new DecimalFormat("#.####");
                String roundedNumber = decimalFormat.format(drop.chance);
                drop.chance = Float.parseFloat(roundedNumber.replace(",", "."));

                // Only the lower end is clamped here. The upper end is held by the rarity total
                // above.
                if (drop.chance < 0) drop.chance = 0;

                ConfigManager.saveDropDataConfig();
                ci = new CustomInventoryHolder("toDrop="+id+"="+idRarity+"="+idDrop, player);
            } else {
                // For a pool entry, a left click hands the address to ChatManager.waitMsg and
                // closes the menu. A right click deletes the entry at that position.
                if (event.isLeftClick()) {
                    ChatManager cm =  new ChatManager();
                    cm.waitMsg(player, "addChanceBigLoot="+id+"="+idRarity);
                    player.closeInventory();
                    return;
                } else if (event.isRightClick()) {
                    LiteFish.BigLootId bigLoot = Utils.getBigById(id);
                    // idRarity holds the entry's index here, and passing it as an int removes by
                    // position.
                    bigLoot.dropsItem.remove(idRarity);
                    ConfigManager.saveDropDataConfig();

                    ci = new CustomInventoryHolder("toBigLoot="+id+"="+idRarity, player);
                }
            }
        }

        // Health steps by 1, or by 10 with shift. Right clicks go down. The tag must have a drop
        // index, so the "=BL" form changes nothing.
        if (nbt.contains("addHealth=")) {
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            int idRarity = Integer.valueOf(args[2]);

            int idDrop = 0;
            LiteFish.Drop drop = new LiteFish.Drop();
            int adder = 0;
            if (event.getClick().isShiftClick()) {
                player.playSound(player.getLocation(), Sound.BLOCK_ANCIENT_DEBRIS_HIT,1.0f,1.0f);
                if (event.getClick().isRightClick())
                    adder = -10;
                else
                    adder = 10;
            } else {
                player.playSound(player.getLocation(), Sound.BLOCK_ANCIENT_DEBRIS_HIT,1.0f,2.0f);
                if (event.getClick().isRightClick())
                    adder = -1;
                else
                    adder = 1;
            }
            if (!nbt.contains("=BL")) {
                idDrop = Integer.valueOf(args[3]);
                drop = getDropById(id, idRarity, idDrop);
                drop.health = drop.health + adder;

                // Health never drops below 1. Taking 10 from 4 leaves 1.
                if (drop.health < 1) drop.health = 1;

                ConfigManager.saveDropDataConfig();
                ci = new CustomInventoryHolder("toDrop="+id+"="+idRarity+"="+idDrop, player);
            }
        }

        // Experience uses the same steps as health. The sound differs between shift and plain
        // clicks.
        if (nbt.contains("addEXP=")) {
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            int idRarity = Integer.valueOf(args[2]);

            int idDrop = 0;
            LiteFish.Drop drop = new LiteFish.Drop();
            int adder = 0;
            if (event.getClick().isShiftClick()) {
                player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP,1.0f,1.0f);
                if (event.getClick().isRightClick())
                    adder = -10;
                else
                    adder = 10;
            } else {
                player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP,1.0f,1.0f);
                if (event.getClick().isRightClick())
                    adder = -1;
                else
                    adder = 1;
            }
            if (!nbt.contains("=BL")) {
                idDrop = Integer.valueOf(args[3]);
                drop = getDropById(id, idRarity, idDrop);
                drop.giveExp = drop.giveExp + adder;

                // Experience may reach 0 but not go below it.
                if (drop.giveExp < 0) drop.giveExp = 0;

                ConfigManager.saveDropDataConfig();
                ci = new CustomInventoryHolder("toDrop="+id+"="+idRarity+"="+idDrop, player);
            }
        }

        // Second click on the delete barrier. The drop is found by its rarity-filtered index and
        // then removed from the category list by identity.
        if (nbt.contains("delDrop=")) {
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            int idRarity = Integer.valueOf(args[2]);
            int idDrop = Integer.valueOf(args[3]);

            LiteFish.Drop drop = getDropById(id, idRarity, idDrop);
            LiteFish.data.biomesIds.get(id).dropsItem.remove(drop);

            ConfigManager.saveDropDataConfig();
            ci = new CustomInventoryHolder("toRarity="+id+"="+idRarity, player);
            ConfigManager.saveDropDataConfig();
        }

        // Removes by list position, so every later enchant moves down one and their
        // "toEnchant=index" tags change when the page is rebuilt.
        if (nbt.contains("deleteEnchant=")) {
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            LiteFish.enchants.enchantsList.remove(id);

            ConfigManager.saveEnchantsConfig();
            ci = new CustomInventoryHolder("enchants", player);
            ConfigManager.saveDropDataConfig();
        }

        // The tag is "delDropBigLoot=poolPosition=entryIndex". Here both numbers are list
        // positions, and the pool is taken with get(id).
        if (nbt.contains("delDropBigLoot=")) {
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            int index = Integer.valueOf(args[2]);
            LiteFish.data.bigLootId.get(id).dropsItem.remove(index);

            ConfigManager.saveDropDataConfig();
            player.playSound(player.getLocation(), Sound.BLOCK_RESPAWN_ANCHOR_DEPLETE,1.0f,1.0f);
            ci = new CustomInventoryHolder("toBigLoot="+id, player);
        }

        // Monster chance for the whole category: plus or minus 1, or 10 with shift, clamped to 0
        // to 100.
        if (nbt.contains("addMonster=")) {
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);

            int adder = 0;
            if (event.getClick().isShiftClick()) {
                if (event.getClick().isRightClick())
                    adder = -10;
                else
                    adder = 10;
            } else {
                if (event.getClick().isRightClick())
                    adder = -1;
                else
                    adder = 1;
            }
            // chanceMonster is a space-separated string, and only its first token, a whole number,
            // is changed. Blanking that token and joining keeps the rest, with a leading space.
            // "30 a b" becomes "" "a" "b", joins to " a b", and gives "31 a b". "30" alone becomes
            // "31".
            String[] argsMonster = (LiteFish.data.biomesIds.get(id)).chanceMonster.split(" ");
            int nowCh = Integer.valueOf(argsMonster[0]);
            argsMonster[0] = "";
            nowCh += adder;
            if (nowCh < 0) nowCh = 0;
            if (nowCh > 100) nowCh = 100;
            LiteFish.data.biomesIds.get(id).chanceMonster = nowCh + String.join(" ", argsMonster);
            ConfigManager.saveDropDataConfig();
            ci = new CustomInventoryHolder("toCatDrops="+id, player);
        }

        // A right click asks for a weight through ChatManager.waitMsg. A left click switches
        // weight between null, meaning off, and the main config's default weight.
        if (nbt.contains("switchWeight")) {
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            int idRarity = Integer.valueOf(args[2]);
            int idDrop = Integer.valueOf(args[3]);

            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP,1.0f,1.0f);

            if (event.isRightClick()) {
                ChatManager cm =  new ChatManager();
                cm.waitMsg(player, "setWeight="+id+"="+idRarity+"="+idDrop);
                player.closeInventory();
                return;
            } else {

                LiteFish.Drop drop = new LiteFish.Drop();
                int index = 0;
                for (LiteFish.Drop d : LiteFish.data.biomesIds.get(id).dropsItem) {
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
                    drop.weight = LiteFish.mainConfig.defaultWeight;
                }

                ci = new CustomInventoryHolder("toDrop="+id+"="+idRarity+"="+idDrop, player);
                ConfigManager.saveDropDataConfig();
            }
        }

        // A left click asks for the height range and a right click for its chance, both through
        // ChatManager.waitMsg. Any other click just rebuilds the natural-conditions page.
        if (nbt.contains("setHigh")) {
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            int idRarity = Integer.valueOf(args[2]);
            int idDrop = Integer.valueOf(args[3]);

            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP,1.0f,1.0f);

            if (event.isLeftClick()) {
                ChatManager cm =  new ChatManager();
                cm.waitMsg(player, "setHigh="+id+"="+idRarity+"="+idDrop);
                player.closeInventory();
                return;
            }
            else if (event.isRightClick()) {
                ChatManager cm =  new ChatManager();
                cm.waitMsg(player, "setHighChance="+id+"="+idRarity+"="+idDrop);
                player.closeInventory();
                return;
            }
            else {

                LiteFish.Drop drop = new LiteFish.Drop();
                int index = 0;
                for (LiteFish.Drop d : LiteFish.data.biomesIds.get(id).dropsItem) {
                    if (d.rarityId != idRarity) continue;
                    if (index == idDrop) {
                        drop = d;
                        break;
                    }
                    index++;
                }

                ci = new CustomInventoryHolder("toNaturalModification="+id+"="+idRarity+"="+idDrop, player);

                ConfigManager.saveDropDataConfig();
            }
        }

        // Matches the time-of-day icon, whose tag is "setTimeOfDay=...", because that tag contains
        // "setTime".
        if (nbt.contains("setTime")) {
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            int idRarity = Integer.valueOf(args[2]);
            int idDrop = Integer.valueOf(args[3]);

            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP,1.0f,1.0f);

            // IF LMB SAVE
            if (event.isLeftClick()) {
                LiteFish.Drop drop = new LiteFish.Drop();
                int index = 0;
                for (LiteFish.Drop d : LiteFish.data.biomesIds.get(id).dropsItem) {
                    if (d.rarityId != idRarity) continue;
                    if (index == idDrop) {
                        drop = d;
                        break;
                    }
                    index++;
                }
                int step = 0;
                // sunTime goes round 0, 1, 2 and back to 0. The page shows 1 as day, 2 as night
                // and anything else as off. A null value counts as 0, so the first click gives
                // "1".
                if (drop.sunTime != null)  step = Integer.valueOf(drop.sunTime);
                if (++step == 3) step = 0;
                drop.sunTime = String.valueOf(step);
            }
            // A right click asks for the chance that goes with this condition, instead of cycling
            // it.
            if (event.isRightClick()) {
                ChatManager cm =  new ChatManager();
                cm.waitMsg(player, "setTimeChance="+id+"="+idRarity+"="+idDrop);
                player.closeInventory();
                return;
            }

            ci = new CustomInventoryHolder("toNaturalModification="+id+"="+idRarity+"="+idDrop, player);
            ConfigManager.saveDropDataConfig();
        }

        // rain goes round 0 to 3. The page shows 1 as rain, 2 as thunder, 3 as both, and 0 as off.
        // From "3", a click gives "0".
        if (nbt.contains("setWeather")) {
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            int idRarity = Integer.valueOf(args[2]);
            int idDrop = Integer.valueOf(args[3]);

            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP,1.0f,1.0f);

            // IF LMB SAVE
            if (event.isLeftClick()) {
                LiteFish.Drop drop = new LiteFish.Drop();
                int index = 0;
                for (LiteFish.Drop d : LiteFish.data.biomesIds.get(id).dropsItem) {
                    if (d.rarityId != idRarity) continue;
                    if (index == idDrop) {
                        drop = d;
                        break;
                    }
                    index++;
                }
                int step = 0;
                if (drop.rain != null) {
                    step = Integer.valueOf(drop.rain);
                }

                if (++step == 4) step = 0;
                drop.rain = String.valueOf(step);
            }
            if (event.isRightClick()) {
                ChatManager cm =  new ChatManager();
                cm.waitMsg(player, "setWeatherChance="+id+"="+idRarity+"="+idDrop);
                player.closeInventory();
                return;
            }
            ci = new CustomInventoryHolder("toNaturalModification="+id+"="+idRarity+"="+idDrop, player);

            ConfigManager.saveDropDataConfig();
        }

        // fullMoon switches between "0" and "1", and only "1" is shown as on. A right click asks
        // for the chance through ChatManager.waitMsg.
        if (nbt.contains("setFullMoon")) {
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            int idRarity = Integer.valueOf(args[2]);
            int idDrop = Integer.valueOf(args[3]);

            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP,1.0f,1.0f);

            if (event.isLeftClick()) {
                LiteFish.Drop drop = new LiteFish.Drop();
                int index = 0;
                for (LiteFish.Drop d : LiteFish.data.biomesIds.get(id).dropsItem) {
                    if (d.rarityId != idRarity) continue;
                    if (index == idDrop) {
                        drop = d;
                        break;
                    }
                    index++;
                }
                int step = 0;
                if (drop.fullMoon != null) {
                    step = Integer.valueOf(drop.fullMoon);
                }

                if (++step == 2) step = 0;
                drop.fullMoon = String.valueOf(step);
            }
            if (event.isRightClick()) {
                ChatManager cm =  new ChatManager();
                cm.waitMsg(player, "setFullMoonChance="+id+"="+idRarity+"="+idDrop);
                player.closeInventory();
                return;
            }

            ci = new CustomInventoryHolder("toNaturalModification="+id+"="+idRarity+"="+idDrop, player);
            ConfigManager.saveDropDataConfig();
        }

        // Flips randomDuration. A null value becomes false rather than true, so the first click on
        // a new drop only sets the flag.
        if (nbt.contains("switchDurability")) {
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            int idRarity = Integer.valueOf(args[2]);
            int idDrop = Integer.valueOf(args[3]);

            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP,1.0f,1.0f);

            LiteFish.Drop drop = new LiteFish.Drop();
            int index = 0;
            for (LiteFish.Drop d : LiteFish.data.biomesIds.get(id).dropsItem) {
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

            ci = new CustomInventoryHolder("toDrop="+id+"="+idRarity+"="+idDrop, player);
            ConfigManager.saveDropDataConfig();
        }
///////////////////////////////////////////////SET 2

        if (nbt.contains("setDrop=")) {
            // The tag is "setDrop=category=rarity=dropIndex" and sits on the drop's own item on
            // its page.
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            int idRarity = Integer.valueOf(args[2]);
            int idDrop = Integer.valueOf(args[3]);

            LiteFish.Drop drop = new LiteFish.Drop();
            int index = 0;
            for (LiteFish.Drop d : LiteFish.data.biomesIds.get(id).dropsItem) {
                if (d.rarityId != idRarity) continue;
                if (index == idDrop) {
                    drop = d;
                    break;
                }
                index++;
            }

            // With an empty cursor, the player gets a copy of the stored item.
            if (event.getCursor() == null || event.getCursor().getType().isAir()){
                ItemStack is = Utils.itemStackFromBase64(drop.dataBase64);

                // Priced drops hand out a copy with drop.id written under "id" by
                // Utils.addNbtLong, so that copy carries the drop's id.
                if (drop.price > 0D) {
                    Utils.addNbtLong(is, drop.id, "id");
                }

                event.getWhoClicked().getInventory().addItem(is);

            } else {
                player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP,1.0f,1.0f);
                // Otherwise the cursor stack, amount included, replaces the drop's stored item.
                // Name, chance and other fields stay as they were.
                drop.dataBase64 =  Utils.itemStackToBase64(event.getCursor());
            }

            ci = new CustomInventoryHolder("toDrop="+id+"="+idRarity+"="+idDrop, player);
            ConfigManager.saveDropDataConfig();
        }

        // Changes the stack size of the stored item. Plus or minus 1 per click, or 10 with shift.
        if (nbt.contains("addCount")) {
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            int idRarity = Integer.valueOf(args[2]);
            int idDrop = Integer.valueOf(args[3]);

            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP,1.0f,1.0f);
            LiteFish.Drop drop = new LiteFish.Drop();
            int index = 0;
            for (LiteFish.Drop d : LiteFish.data.biomesIds.get(id).dropsItem) {
                if (d.rarityId != idRarity) continue;
                if (index == idDrop) {
                    drop = d;
                    break;
                }
                index++;
            }

            // The shift and plain cases never both apply, so a shift-left click adds exactly 10.
            int adder = 0;
            if (event.isLeftClick() && !event.isShiftClick())  adder++;
            if (event.isRightClick() && !event.isShiftClick())  adder--;
            if (event.isLeftClick() && event.isShiftClick())  adder += 10;
            if (event.isRightClick() && event.isShiftClick())  adder -= 10;

            // The new amount is clamped to 1 to 64. At 60, a shift-left click gives 70, which
            // becomes 64. If the stored data does not decode, nothing changes and nothing is
            // saved.
            ItemStack is = Utils.itemStackFromBase64(drop.dataBase64);
            if (is != null) {
                adder = adder + is.getAmount();
                if (adder > 64) adder = 64;
                if (adder < 1) adder = 1;
                is.setAmount( adder);
                drop.dataBase64 = Utils.itemStackToBase64(is);
                ConfigManager.saveDropDataConfig();
            }

            ci = new CustomInventoryHolder("toDrop="+id+"="+idRarity+"="+idDrop, player);
        }

////////////////////////////Settings

        if (nbt.equals("setMiniGame")){
            // The three settings icons each flip one boolean in the main config, save it, and
            // reopen the settings page to show the new state.
            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP,1.0f,1.0f);
            LiteFish.mainConfig.miniGame = !LiteFish.mainConfig.miniGame;
            ci = new CustomInventoryHolder("settings", player);
            ConfigManager.saveMainConfig();
        }

        if (nbt.equals("setCustomDrop")){
            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP,1.0f,1.0f);
            LiteFish.mainConfig.customDrop = !LiteFish.mainConfig.customDrop;
            ci = new CustomInventoryHolder("settings", player);
            ConfigManager.saveMainConfig();
        }

        if (nbt.equals("setDropEntityFromEgg")) {
            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.0f);
            LiteFish.mainConfig.dropEntityFromEgg = !LiteFish.mainConfig.dropEntityFromEgg;
            ci = new CustomInventoryHolder("settings", player);
            ConfigManager.saveMainConfig();
        }

////////////////////////////Region
        if (nbt.contains("addRegion")) {
            // Closes the menu and passes "addRegion=id" to ChatManager.waitMsg. The region name is
            // not entered here.
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            ChatManager cm =  new ChatManager();
            cm.waitMsg(player, "addRegion="+id);
            player.closeInventory();
            return;
        }

        // Reached by every block that does not return. A fresh inventory is built from the current
        // data each time, so the page shows the edit just made.
        player.openInventory(ci.getInventory());
    }

    /**
     * A null page opens the main category list.
     */
    public void openGui(Player player, @Nullable String page) {
        if (page == null) {
            page = "toCategorioes";
        }
        CustomInventoryHolder ci = new CustomInventoryHolder(page, player);
        player.openInventory(ci.getInventory());
    }

    /**
     * Holds the page string and the player whose view is being built. It is also the owner of
     * every menu inventory, which is how action recognises its own menus.
     */
    public class CustomInventoryHolder implements InventoryHolder {

        /**
         * Taken once, when the holder is built, from the block the player stands on. Pages compare
         * it with category biomes to mark where the player is.
         */
        Biome playerBiome;
        Player player;
        /**
         * The last category in list order whose biome list holds the player's biome. It stays null
         * if none does.
         */
        LiteFish.BiomesId category;
        /**
         * Decides what getInventory builds. A few page values make getInventory change data and
         * rewrite this field.
         */
        String page;
        /**
         * setHexColor is given "LiteFish", which has no braces, so the logo is that plain text.
         */
        String logo;

        /**
         * Leaves every field null. getInventory cannot be called on a holder made this way.
         */
        public CustomInventoryHolder() {
        }

        public CustomInventoryHolder(String page, Player player) {
            this.logo = setHexColor("LiteFish");

            Biome biome = player.getLocation().getBlock().getBiome();
            playerBiome = biome;
            this.player = player;
            this.page = page;

            // The loop does not stop at the first match, so a biome listed in two categories is
            // credited to the later one.
            for (LiteFish.BiomesId category : LiteFish.data.biomesIds) {
                if (category.biomesList != null && category.biomesList.contains(biome)) {
                    this.category = category;
                }
            }
        }

        /**
         * Checks the page string with a run of separate if statements, and the last one that
         * matches sets inv. The first ones change data and rewrite this.page, so they must stay
         * ahead of the page builders. Page names are kept from overlapping: "toGroupLoot="
         * excludes the list form, and "addBaitToDrop=" does not contain "toDrop=" because of the
         * capital T.
         */
        public Inventory getInventory() {

            // A page string that matches nothing gives an empty 54-slot inventory titled "null".
            String title = "null";

            Inventory inv = Bukkit.createInventory(this,54,title);

            // Adds a new category with no drops and no biomes, monster chance "0", and two preset
            // colours. It then shows the main list.
            if (this.page.equals("addCategory")){
                LiteFish.BiomesId addBiome = new LiteFish.BiomesId();
                addBiome.dropsItem = new ArrayList<>();
                addBiome.biomesList = new ArrayList<>();
                addBiome.chanceMonster = "0";
                addBiome.colorDark = "#999999";
                addBiome.colorLight= "#FFFFFF";
                LiteFish.data.biomesIds.add(addBiome);

                ConfigManager.saveDropDataConfig();
                this.page = "toCategorioes";
                player.playSound(player.getLocation(), Sound.ENTITY_HOSTILE_SPLASH,1.0f,1.0f);
            }

            // Reached by the confirmed second click on a category's delete barrier. It removes by
            // position, so later categories shift down one id.
            if (this.page.contains("deleteCategory")){
                int id = Integer.valueOf(this.page.split("=")[1]);
                LiteFish.data.biomesIds.remove(id);

                ConfigManager.saveDropDataConfig();
                this.page = "toCategorioes";

            }
// SET NATURAL DROP
            if (this.page.contains("toNaturalModification")) {
                // Page "toNaturalModification=category=rarity=dropIndex", an 18-slot page showing
                // the four extra catch conditions of one drop.
                player.playSound(player.getLocation(), Sound.ENTITY_BOAT_PADDLE_WATER,1.0f,1.0f);
                int id = Integer.valueOf(this.page.split("=")[1]);
                int idRarity = Integer.valueOf(this.page.split("=")[2]);
                int idDrop = Integer.valueOf(this.page.split("=")[3]);
                title = Utils.lang("gui.category")+" ID:"+id+" "+this.logo;

                // Page gets this interface, the title and the holder, and its gen() returns the
                // inventory that create builds from prepareIcons.
                PageInterface pageInterface = new PageInterface() {
                    @Override
                    public Inventory create(String title, CustomInventoryHolder holder) {
                        ArrayList<ItemStack> categories = prepareIcons();
                        Inventory inv = Bukkit.createInventory(holder,18,title);
                        // The untagged drop item goes in slot 3 and back in slot 9. The rest run
                        // from slot 5: height 5, weather 6, time 7, full moon 8. Reaching 9 jumps
                        // ahead to 14, away from the back slot.
                        int startpos = 5;
                        for (ItemStack item : categories) {
                            String nbt = readNbt(item);
                            if (nbt == null) { inv.setItem(3, item);continue;}
                            if (nbt.contains("toDrop")) { inv.setItem(9, item);continue;}
                            inv.setItem(startpos, item);
                            startpos += 1;
                            if (startpos == 9) {
                                startpos += 5;
                            }
                        }
                        return inv;
                    }
                    @Override
                    public ArrayList<ItemStack> prepareIcons() {
                        ArrayList<ItemStack> icons = new ArrayList<>();
                        LiteFish.Drop drop = new LiteFish.Drop();
                        int index = 0;
                        for (LiteFish.Drop d : LiteFish.data.biomesIds.get(id).dropsItem) {
                            if (d.rarityId != idRarity) continue;
                            if (index == idDrop) {
                                drop = d;
                                break;
                            }
                            index++;
                        }

                        // A drop with no item data, such as a pool or group link, is shown as a
                        // bundle.
                        ItemStack is = Utils.itemStackFromBase64(drop.dataBase64);
                        if (is == null) is = new ItemStack(Material.BUNDLE);
                        ItemMeta im = is.getItemMeta();
                        List<String> lore = new ArrayList<>();
                        // Shown as a percentage with up to four decimals. A chance of 0.0123456
                        // gives 1.23456, times 10000 and rounded gives 12346, and divided by 10000
                        // gives 1.2346.
                        float showChance = drop.chance * 100;
                        showChance =  (float) Math.round(showChance * 10000) / 10000;
                        lore.add(Utils.lang("gui.chance")+": " + "§6" + showChance + "%");
                        lore.add(Utils.lang("gui.health")+": " + "§6" + drop.health);
                        lore.add(Utils.lang("gui.exp")+": " + "§6" + drop.giveExp);
                        im.setLore(lore);
                        is.setItemMeta(im);
                        icons.add(is);

                        // Goes back to the drop's main page.
                        icons.add(genIcon(Material.FLINT, "§r§r"+Utils.lang("gui.back"),null, "toDrop="+id+"="+idRarity+"="+idDrop));

                        // A "+" is added only for positive chances. Negative values already carry
                        // their own minus sign.
                        String symb = "";
                        if (drop.addHighChance != null) {
                            if (Float.parseFloat(drop.addHighChance) > 0f) {
                                symb = "+";
                            }
                        }
                        // The height range is stored with "_" between its ends and shown with ";".
                        // With no range set, the page shows "Y: [0]".
                        icons.add(genIcon(Material.FIREWORK_ROCKET, "§r§f"+Utils.lang("gui.high"), List.of(
                                "§r§bY: ["+ (drop.high != null ? drop.high.replace("_",";")+"]": "0]"),
                                "§r§6" + symb + (drop.addHighChance != null ? drop.addHighChance : "0") +"%"
                        ),
                                "setHigh="+id+"="+idRarity+"="+idDrop));

                        // Labels for the rain values that setWeather cycles. Any other value,
                        // including "0", shows as off.
                        String weather = Utils.lang("gui.off");
                        if (drop.rain != null) {
                            if (drop.rain.equals("1")) {
                                weather = "§r§3"+Utils.lang("gui.rain");
                            }
                            if (drop.rain.equals("2")) {
                               weather = "§r§3"+Utils.lang("gui.thunder");
                            }
                            if (drop.rain.equals("3")) {
                                weather = "§r§3"+Utils.lang("gui.rain")+" + "+Utils.lang("gui.thunder");
                            }
                        }
                        symb = "";
                        if (drop.addRainChance != null) {
                            if (Float.parseFloat(drop.addRainChance) > 0f) {
                                symb = "+";
                            }
                        }
                        icons.add(genIcon(Material.HEART_OF_THE_SEA, "§r§f"+Utils.lang("gui.weather"), List.of(
                                weather,
                                "§r§6" + symb + (drop.addRainChance != null ? drop.addRainChance : "0") +"%"
                                ),
                                "setWeather="+id+"="+idRarity+"="+idDrop));

                        symb = "";
                        if (drop.addSunChance != null) {
                            if (Float.parseFloat(drop.addSunChance) > 0f) {
                                symb = "+";
                            }
                        }
                        // Day for "1", night for "2", otherwise off, to match the three-step cycle
                        // in action.
                        String timeOfDay = Utils.lang("gui.off");
                        if (drop.sunTime != null) {
                            if (drop.sunTime.equals("1")) {
                                timeOfDay = "§r§e" + Utils.lang("gui.day");
                            }
                            if (drop.sunTime.equals("2")) {
                                timeOfDay = "§r§9"+Utils.lang("gui.night");
                            }
                        }

                        // This tag starts "setTimeOfDay". action picks it up through its "setTime"
                        // check.
                        icons.add(genIcon(Material.SUNFLOWER, "§r§f"+Utils.lang("gui.timeOfDay"), List.of(
                                        timeOfDay,
                                        "§r§6" + symb + (drop.addSunChance != null ? drop.addSunChance : "0") +"%"
                                ),
                                "setTimeOfDay="+id+"="+idRarity+"="+idDrop));

                        // Full moon shows as on only for "1".
                        String fullMoon = Utils.lang("gui.off");
                        if (drop.fullMoon != null) {
                            if (drop.fullMoon.equals("1")) {
                                fullMoon = "§r§a" + Utils.lang("gui.on");
                            }
                        }
                        symb = "";
                        if (drop.addFullMoonChance != null) {
                            if (Float.parseFloat(drop.addFullMoonChance) > 0f) {
                                symb = "+";
                            }
                        }
                        icons.add(genIcon(Material.BEACON, "§r§f"+Utils.lang("gui.fullMoon"), List.of(
                                        fullMoon,
                                        "§r§6" + symb + (drop.addFullMoonChance != null ? drop.addFullMoonChance : "0") +"%"
                                ),
                                "setFullMoon="+id+"="+idRarity+"="+idDrop));

                        return icons;
                    }
                };
                Page page = new Page(pageInterface, title, this);
                inv = page.gen();
            }

            // A 27-slot page with the three toggles in the middle row and back in the bottom-left
            // corner.
            if (this.page.equals("settings")){
                title = Utils.lang("gui.settings")+" "+this.logo;

                PageInterface pageInterface = new PageInterface() {
                    @Override
                    public Inventory create(String title, CustomInventoryHolder holder) {
                        // Each toggle shows lime concrete when on and red when off, and the whole
                        // layout is set right here. That is why prepareIcons returns null for this
                        // page.
                        Inventory inv = Bukkit.createInventory(holder,27,title);
                        {
                            ItemStack is; // setMiniGame
                            if (LiteFish.mainConfig.miniGame){
                                is = genIcon(Material.LIME_CONCRETE, "§r§6"+Utils.lang("gui.setMiniGame"), List.of(
                                        Utils.lang("gui.on")), "setMiniGame");
                            } else {
                                is = genIcon(Material.RED_CONCRETE, "§r§6"+Utils.lang("gui.setMiniGame"), List.of(
                                        Utils.lang("gui.off")), "setMiniGame");
                            }
                            inv.setItem(11, is);
                        }
                        {
                            ItemStack is; // setDropEntityFromEgg
                            if (LiteFish.mainConfig.dropEntityFromEgg){
                                is = genIcon(Material.LIME_CONCRETE, "§r§6"+Utils.lang("gui.setDropEntityFromEgg"), List.of(
                                        Utils.lang("gui.on")), "setDropEntityFromEgg");
                            } else {
                                is = genIcon(Material.RED_CONCRETE, "§r§6"+Utils.lang("gui.setDropEntityFromEgg"), List.of(
                                        Utils.lang("gui.off")), "setDropEntityFromEgg");
                            }
                            inv.setItem(13, is);
                        }
                        {
                            ItemStack is; // setCustomDrop
                            if (LiteFish.mainConfig.customDrop){
                                is = genIcon(Material.LIME_CONCRETE, "§r§6"+Utils.lang("gui.customDrop"), List.of(
                                        Utils.lang("gui.on")), "setCustomDrop");
                            } else {
                                is = genIcon(Material.RED_CONCRETE, "§r§6"+Utils.lang("gui.customDrop"), List.of(
                                        Utils.lang("gui.off")), "setCustomDrop");
                            }
                            inv.setItem(15, is);
                        }

                        {
                            ItemStack back = genIcon(Material.FLINT, "§r" + Utils.lang("gui.back"), null, "toCategorioes");
                            // inv.getSize() - 9 is the first slot of the last row, 18 on a 27-slot
                            // page.
                            inv.setItem(inv.getSize() - 9, back);
                        }
                        return inv;
                    }
                    @Override
                    public ArrayList<ItemStack> prepareIcons() {
                        return null;
                    }
                };
                Page page = new Page(pageInterface, title, this);
                inv = page.gen();
            }

///////////////////////////////////// ALL ENCHANTS

            if (this.page.equals("enchants"))
            {
                // Lists every enchant entry with its bonuses, plus an add icon and back.
                player.playSound(player.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE,1.0f,1.0f);
                title = Utils.lang("gui.enchants")+" "+this.logo;

                PageInterface pageInterface = new PageInterface() {
                    @Override
                    public Inventory create(String title, CustomInventoryHolder holder) {
                        ArrayList<ItemStack> categories = prepareIcons();
                        // Rows come from the icon count: enchants + 2 - 3, over 7, plus 3, capped
                        // at 6. Integer division rounds toward zero, so no enchants still gives
                        // (-1/7) + 3 = 3 rows.
                        int allSize = ((categories.size()-3) / 7) + 3;
                        if (allSize > 6) allSize = 6;
                        Inventory inv = Bukkit.createInventory(holder,allSize * 9,title);
                        // Icons fill columns 1 to 7 from slot 10. Stepping into column 8 jumps 2
                        // slots to column 1 of the next row. Seven enchants fill 10 to 16, the add
                        // icon lands on 19, and back sits at 18.
                        int startPos = 10;
                        for (ItemStack item : categories) {
                            String nbt = readNbt(item);
                            if (nbt.equals("toCategorioes")) {
                                inv.setItem(inv.getSize()-9, item);
                                continue;
                            }
                            // With six rows, icons that would pass slot 53 are not shown.
                            if (startPos > 53) continue;
                            inv.setItem(startPos, item);
                            startPos++;
                            if (startPos % 9 == 0) startPos++;
                            if (startPos % 9 == 8) startPos += 2;
                        }
                        return inv;
                    }
                    @Override
                    public ArrayList<ItemStack> prepareIcons() {
                        ArrayList<ItemStack> icons = new ArrayList<>();

                        // index is the enchant's list position, and the icon's "toEnchant=index"
                        // tag is built from it.
                        int index = 0;
                        for (Data.Enchant enchant : LiteFish.enchants.enchantsList){
                            ItemStack is = new ItemStack(Material.ENCHANTED_BOOK);
                            ItemMeta im = is.getItemMeta();
                            // Named as namespace:key and level, such as "minecraft:luck_of_the_sea
                            // 3", with colour codes between.
                            im.setDisplayName("§r§7"+enchant.key.getNamespace()+":§6"+enchant.key.getKey()+" §b"+enchant.lvl);

                            List<String> lore = new ArrayList<>();
                            // Only bonuses that are not zero are listed, and positive ones get a
                            // "+".
                            if (enchant.speed != 0) {
                                lore.add("§f"+Utils.lang("gui.speed")+": §6"+ (enchant.speed > 0 ? "+": "") + enchant.speed);
                            }
                            if (enchant.luckDrop != 0f) {
                                lore.add("§f" + Utils.lang("gui.luckDrop") + ": §6" + (enchant.luckDrop > 0f ? "+" : "") + enchant.luckDrop + "%");
                            }
                            if (enchant.luckRare != 0f) {
                                lore.add("§f" + Utils.lang("gui.luckRare") + ": §6" + (enchant.luckRare > 0f ? "+" : "") + enchant.luckRare + "%");
                            }
                            if (enchant.durability != 0f) {
                                lore.add("§f" + Utils.lang("gui.durability") + ": §6" + (enchant.durability > 0f ? "+" : "") + enchant.durability + "%");
                            }

                            if (enchant.healthPlayer != 0) {
                                lore.add("§f"+Utils.lang("gui.healthPlayer")+": §6"+ (enchant.healthPlayer > 0 ? "+": "") + enchant.healthPlayer);
                            }

                            if (enchant.healthFish != 0) {
                                lore.add("§f"+Utils.lang("gui.healthFish")+": §6"+ (enchant.healthFish > 0 ? "+": "") + enchant.healthFish);
                            }
                            if (enchant.sizeBar != 0) {
                                lore.add("§f"+Utils.lang("gui.sizeBar")+": §6"+ (enchant.sizeBar > 0 ? "+": "") + enchant.sizeBar);
                            }
                            if (enchant.monsterChance != 0f) {
                                lore.add("§f" + Utils.lang("gui.monster") + ": §6" + (enchant.monsterChance > 0f ? "+" : "") + enchant.monsterChance +"%");
                            }

                            // A key the server does not know gives null, and the icon then has no
                            // glow.
                            Enchantment enchantment = Enchantment.getByKey(enchant.key);
                            if (enchantment != null) {
                                im.addEnchant(enchantment, enchant.lvl,true);
                            }
                            im.setLore(lore);
                            is.setItemMeta(im);
                            is = addNbtString(is, "toEnchant="+index);
                            index++;
                            icons.add(is);
                        }

                        // Add icon. A click with an enchanted book on the cursor records that
                        // book's first enchantment.
                        icons.add(genIcon(BundleManager.getMaterial(), "§r§f"+ Utils.lang("gui.addEnchant"), List.of(
                                "§r§7"+Utils.lang("gui.addEnchantDesc1")),"addEnchant"));
                        icons.add(genIcon(Material.FLINT, "§r"+Utils.lang("gui.back"), null,"toCategorioes"));
                        return icons;
                    }
                };
                Page page = new Page(pageInterface, title, this);
                inv = page.gen();
            }

// TO ENCHANT --------------------------------------------------------------------------------------------
            if (this.page.contains("toEnchant")) {
                player.playSound(player.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE,1.0f,1.0f);
                // Page "toEnchant=index", an 18-slot editor for one enchant entry found by list
                // position.
                int id = Integer.valueOf(this.page.split("=")[1]);
                final Data.Enchant enchant = LiteFish.enchants.enchantsList.get(id);
                title = enchant.key.getKey() + " " + enchant.lvl+" "+this.logo;

                PageInterface pageInterface = new PageInterface() {
                    @Override
                    public Inventory create(String title, CustomInventoryHolder holder) {
                        ArrayList<ItemStack> categories = prepareIcons();
                        Inventory inv = Bukkit.createInventory(holder,18,title);
                        // The book goes in slot 3, back in 0, delete in 9. Stats run from 5: speed
                        // 5, drop luck 6, rare luck 7, durability 8, then jump to 14: player
                        // health 14, fish health 15, size bar 16, monster 17.
                        int startpos = 5;
                        for (ItemStack item : categories) {
                            String nbt = readNbt(item);
                            if (nbt == null) { inv.setItem(3, item);continue;}
                            if (nbt.equals("enchants")) { inv.setItem(0, item);continue;}
                            if (nbt.contains("deleteEnchant")) { inv.setItem(9, item);continue;}
                            inv.setItem(startpos, item);
                            startpos += 1;
                            if (startpos == 9) {
                                startpos += 5;
                            }
                        }
                        return inv;
                    }
                    @Override
                    public ArrayList<ItemStack> prepareIcons() {
                        ArrayList<ItemStack> icons = new ArrayList<>();

                        // The entry is read again inside the interface and shadows the one read
                        // for the title.
                        final Data.Enchant enchant = LiteFish.enchants.enchantsList.get(id);

                        ItemStack book = new ItemStack(Material.ENCHANTED_BOOK);
                        Enchantment enchantment = Enchantment.getByKey(enchant.key);
                        ItemMeta bookMeta = book.getItemMeta();

                        // The last argument allows levels above the normal limit, so any stored
                        // level can be shown.
                        bookMeta.addEnchant(enchantment,enchant.lvl,true);
                        book.setItemMeta(bookMeta);
                        icons.add(book);
                        List<String> loreDisc = List.of(
                                Utils.lang("gui.addCountDesc1"),
                                Utils.lang("gui.addCountDesc2")
                        );
                        icons.add(genIcon(Material.FLINT, "§r§r"+Utils.lang("gui.back"), null, "enchants"));
                        // Each stat icon shows its current value, with a "+" when positive and
                        // "ms" after speed, above the two step-help lines.
                        icons.add(genIcon(Material.SUGAR, "§r"+Utils.lang("gui.speed"), List.of(
                                        "§r§6"+(enchant.speed > 0 ? "+": "")+ String.valueOf(enchant.speed) + "ms",
                                        loreDisc.get(0),
                                        loreDisc.get(1)),
                                "addSpeed="+id));

                        icons.add(genIcon(Material.DIAMOND, "§r"+Utils.lang("gui.luckDrop"), List.of(
                                        "§r§6"+(enchant.luckDrop > 0f ? "+": "")+ String.valueOf(enchant.luckDrop) + "%",
                                        loreDisc.get(0),
                                        loreDisc.get(1)),
                                "addLuckDrop="+id));

                        icons.add(genIcon(Material.CHEST, "§r"+Utils.lang("gui.luckRare"), List.of(
                                        "§r§6"+(enchant.luckRare > 0f ? "+": "")+ String.valueOf(enchant.luckRare) + "%",
                                        loreDisc.get(0),
                                        loreDisc.get(1)),
                                "addLuckRare="+id));

                        icons.add(genIcon(Material.ANVIL, "§r"+Utils.lang("gui.durability"), List.of(
                                        "§r§6"+(enchant.durability > 0f ? "+": "")+ String.valueOf(enchant.durability) + "%",
                                        loreDisc.get(0),
                                        loreDisc.get(1)),
                                "addDurability="+id));

                        icons.add(genIcon(Material.FISHING_ROD, "§r"+Utils.lang("gui.healthPlayer"), List.of(
                                        "§r§6"+(enchant.healthPlayer > 0 ? "+": "")+ String.valueOf(enchant.healthPlayer),
                                        loreDisc.get(0),
                                        loreDisc.get(1)),
                                "addHealthPlayer="+id));

                        icons.add(genIcon(Material.PUFFERFISH, "§r"+Utils.lang("gui.healthFish"), List.of(
                                        "§r§6"+(enchant.healthFish > 0 ? "+": "")+ String.valueOf(enchant.healthFish),
                                        loreDisc.get(0),
                                        loreDisc.get(1)),
                                "addHealthFish="+id));

                        icons.add(genIcon(Material.STRING, "§r"+Utils.lang("gui.sizeBar"), List.of(
                                        "§r§6"+(enchant.sizeBar > 0 ? "+": "")+ String.valueOf(enchant.sizeBar),
                                        loreDisc.get(0),
                                        loreDisc.get(1)),
                                "addSizeBar="+id));

                        icons.add(genIcon(Material.ZOMBIE_HEAD, "§r§f"+Utils.lang("gui.monster"), List.of(
                                        "§r§6"+(enchant.monsterChance > 0f ? "+": "")+ String.valueOf(enchant.monsterChance) + "%",
                                        loreDisc.get(0),
                                        loreDisc.get(1)),
                                "addMonsterEnchant="+id));

                        // Its tag contains "delete", and the deleteEnchant removal is what action
                        // runs for it.
                        icons.add(genIcon(Material.BARRIER, "§r§c"+Utils.lang("gui.delete"), null,
                                "deleteEnchant="+id));

                        return icons;
                    }
                };
                Page page = new Page(pageInterface, title, this); inv = page.gen();
            }

//// TO CATEGORIOES-------------------------------------------------------------------------------
            if (this.page.equals("toCategorioes")) {
                // The main page. Its title is just the logo.
                title = this.logo;

                PageInterface pageInterface = new PageInterface() {
                    @Override
                    public Inventory create(String title, CustomInventoryHolder holder) {
                        ArrayList<ItemStack> categories = prepareIcons();
                        int allSize = ((categories.size()-3) / 7) + 3;
                        if (allSize > 6) allSize = 6;
                        Inventory inv = Bukkit.createInventory(holder,allSize * 9,title);
                        // The top row has fixed slots: baits 0, settings 2, category 0 at 4,
                        // enchants 6, big loot 7, group loot 8. The other categories and the add
                        // icon flow from slot 10 as on the enchants page.
                        int startPos = 10;

                        for (ItemStack item : categories) {
                            String nbt = readNbt(item);
                            // Category 0 gets its own slot 4 instead of joining the flow.
                            if (nbt.equals("toCatDrops=0")) {
                                inv.setItem(4, item);
                                continue;
                            }
                            if (nbt.equals("toGroupLoot=list=0")) {
                                inv.setItem(8, item);
                                continue;
                            }
                            if (nbt.equals("toBigLoot")) {
                                inv.setItem(7, item);
                                continue;
                            }
                            if (nbt.equals("settings")) {
                                inv.setItem(2, item);
                                continue;
                            }
                            if (nbt.equals("toBaits")) {
                                inv.setItem(0, item);
                                continue;
                            }
                            if (nbt.equals("enchants")) {
                                inv.setItem(6, item);
                                continue;
                            }
                            if (startPos > 53) continue;
                            inv.setItem(startPos, item);
                            startPos++;
                            if (startPos % 9 == 0) startPos++;
                            if (startPos % 9 == 8) startPos += 2;
                        }
                        return inv;
                    }
                    @Override
                    public ArrayList<ItemStack> prepareIcons() {
                        ArrayList<ItemStack> icons = new ArrayList<>();
                        LiteFish.DropData data = LiteFish.data;
                        int index = 0;
                        // Each category's icon is its stored icon, or else a water bucket named
                        // with its index. The index is written into a "toCatDrops=index" tag.
                        for (LiteFish.BiomesId category : data.biomesIds){
                            ItemStack is = new ItemStack(Material.WATER_BUCKET);
                            if (category.iconBase64 != null) {
                                is = Utils.itemStackFromBase64(category.iconBase64);
                            } else {
                                Utils.setDisplayName(is, "§r§f"+Utils.lang("gui.category")+" §6"+index);
                            }
                            // Stored icon data that fails to decode falls back to a water bucket.
                            if (is == null) {
                                is = new ItemStack(Material.WATER_BUCKET);
                            }
                            ItemMeta im = is.getItemMeta();
                            List<String> biomes = new ArrayList<>();

                            // Lists the category's biomes. The one the player stands in is marked
                            // and makes the icon glow, unless the icon already has enchants.
                            for (Biome biome : category.biomesList) {
                                if (biome.equals(playerBiome)) {
                                    biomes.add("§r§b" + biome.name() + " §6" + Utils.lang("gui.youHere"));
                                    if (!im.hasEnchants()) {
                                        im.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                                        im.addEnchant(Enchantment.DURABILITY,0,true);
                                    }
                                } else {
                                    biomes.add("§r§f"+biome.name());
                                }
                            }
                            im.setLore(biomes);
                            // Category 0's biome list is replaced by two fixed lines of
                            // default-category text.
                            if (index == 0){
                                List<String> lore = new ArrayList<>();
                                lore.add("§r§7"+Utils.lang("gui.defCategory1"));
                                lore.add("§r§7"+Utils.lang("gui.defCategory2"));
                                im.setLore(lore);
                            }

                            is.setItemMeta(im);
                            is = addNbtString(is, "toCatDrops="+index);

                            index++;
                            icons.add(is);
                        }
                        // These extras are added after the categories. Their tags are what the
                        // layout loop above uses to place each one in its fixed slot.
                        icons.add(genIcon(Material.WRITABLE_BOOK, "§r"+ Utils.lang("gui.add"), null,"addCategory"));
                        icons.add(genIcon(BundleManager.getMaterialBarrel(), "§r§e"+ Utils.lang("gui.bigLoot"), null,"toBigLoot"));
                        icons.add(genIcon(BundleManager.getMaterial(), "§r§f"+ Utils.lang("gui.groupLoot"), null,"toGroupLoot=list=0"));
                        icons.add(genIcon(Material.CHAIN_COMMAND_BLOCK, "§r§9"+ Utils.lang("gui.settings"), null,"settings"));
                        icons.add(genIcon(Material.ENCHANTED_BOOK, "§d"+ Utils.lang("gui.enchants"), null,"enchants"));
                        icons.add(genIcon(Material.FERMENTED_SPIDER_EYE, "§3"+ Utils.lang("gui.bait"), null,"toBaits"));
                        return icons;
                    }
                };
                Page page = new Page(pageInterface, this.logo, this); inv = page.gen();
            }

// TO BAITS _________________________________________________________

            if (this.page.equals("toBaits")) {
                // Lists every bait item with its non-zero bonuses as lore, laid out the same way
                // as the enchants page.
                player.playSound(player.getLocation(), Sound.ITEM_CROP_PLANT,1.0f,1.0f);
                title = Utils.lang("gui.bait")+" "+this.logo;

                PageInterface pageInterface = new PageInterface() {
                    @Override
                    public Inventory create(String title, CustomInventoryHolder holder) {
                        ArrayList<ItemStack> categories = prepareIcons();
                        int allSize = ((categories.size()-3) / 7) + 3;
                        if (allSize > 6) allSize = 6;
                        Inventory inv = Bukkit.createInventory(holder,allSize * 9,title);
                        int startPos = 10;
                        for (ItemStack item : categories) {
                            String nbt = readNbt(item);
                            if (nbt.equals("toCategorioes")) {
                                inv.setItem(inv.getSize()-9, item);
                                continue;
                            }
                            if (startPos > 53) continue;
                            inv.setItem(startPos, item);
                            startPos++;
                            if (startPos % 9 == 0) startPos++;
                            if (startPos % 9 == 8) startPos += 2;
                        }
                        return inv;
                    }
                    @Override
                    public ArrayList<ItemStack> prepareIcons() {
                        ArrayList<ItemStack> icons = new ArrayList<>();

                        // Each bait is shown as its own stored item, tagged "toBait=id" with its
                        // id field.
                        for (Data.Bait bait : LiteFish.data.baits) {
                            ItemStack is = Utils.itemStackFromBase64(bait.itemBase64);
                            is = addNbtString(is, "toBait="+bait.id);
                            List<String> lore = new ArrayList<>();
                            if (bait.speed != 0) {
                                lore.add("§f" + Utils.lang("gui.speed") + ": §6" + (bait.speed > 0 ? "+" : "") + bait.speed);
                            }
                            if (bait.luckDrop != 0f) {
                                lore.add("§f" + Utils.lang("gui.luckDrop") + ": §6" + (bait.luckDrop > 0f ? "+" : "") + bait.luckDrop + "%");
                            }
                            if (bait.luckRare != 0f) {
                                lore.add("§f" + Utils.lang("gui.luckRare") + ": §6" + (bait.luckRare > 0f ? "+" : "") + bait.luckRare + "%");
                            }

                            if (bait.healthPlayer != 0) {
                                lore.add("§f" + Utils.lang("gui.healthPlayer") + ": §6" + (bait.healthPlayer > 0 ? "+" : "") + bait.healthPlayer);
                            }

                            if (bait.healthFish != 0) {
                                lore.add("§f" + Utils.lang("gui.healthFish") + ": §6" + (bait.healthFish > 0 ? "+" : "") + bait.healthFish);
                            }
                            if (bait.sizeBar != 0) {
                                lore.add("§f" + Utils.lang("gui.sizeBar") + ": §6" + (bait.sizeBar > 0 ? "+" : "") + bait.sizeBar);
                            }
                            if (bait.monsterChance != 0f) {
                                lore.add("§f" + Utils.lang("gui.monster") + ": §6" + (bait.monsterChance > 0f ? "+" : "") + bait.monsterChance + "%");
                            }

                            ItemMeta im = is.getItemMeta();
                            im.setLore(lore);
                            is.setItemMeta(im);

                            icons.add(is);
                        }

                        // The composter's "addBait" tag runs action's bait creation.
                        icons.add(genIcon(Material.COMPOSTER, "§r§f"+ Utils.lang("gui.add"), null,"addBait"));
                        icons.add(genIcon(Material.FLINT, "§r"+Utils.lang("gui.back"), null,"toCategorioes"));
                        return icons;
                    }
                };
                Page page = new Page(pageInterface, title, this); inv = page.gen();
            }
/////////////////////////////////////// TO BAIT =

            if (this.page.contains("toBait=")) {
                // Page "toBait=id", an 18-slot editor for one bait found by its id field.
                player.playSound(player.getLocation(), Sound.ITEM_CROP_PLANT,1.0f,1.0f);
                int id = Integer.valueOf(this.page.split("=")[1]);

                title = Utils.lang("gui.bait")+" ID:"+id+" "+this.logo;

                PageInterface pageInterface = new PageInterface() {

                    @Override
                    public Inventory create(String title, CustomInventoryHolder holder) {
                        ArrayList<ItemStack> categories = prepareIcons();
                        Inventory inv = Bukkit.createInventory(holder,18,title);
                        // The item to swap goes in slot 3, back in 9, delete in 0. Stats run from
                        // 5: speed 5, drop luck 6, rare luck 7, player health 8, then fish health
                        // 14, size bar 15, monster 16.
                        int startpos = 5;
                        for (ItemStack item : categories) {
                            String nbt = readNbt(item);
                            if (nbt.contains("setBait")) { inv.setItem(3, item);continue;}
                            if (nbt.contains("toBaits")) { inv.setItem(9, item);continue;}
                            if (nbt.contains("deleteBait")) { inv.setItem(0, item);continue;}
                            // The type icon built in prepareIcons is skipped here, so it is never
                            // placed on this page.
                            if (nbt.contains("setTypeBait")) {continue;}
                            inv.setItem(startpos, item);
                            startpos += 1;
                            if (startpos == 9) {
                                startpos += 5;
                            }
                        }
                        return inv;
                    }
                    @Override
                    public ArrayList<ItemStack> prepareIcons() {
                        ArrayList<ItemStack> icons = new ArrayList<>();

                        Data.Bait bait = Utils.getBaitById(id);

                        // The bait item is tagged "setBait=id" through Utils.addNbtString with the
                        // "gui" key name. The layout loop finds it by that tag.
                        ItemStack is  = Utils.itemStackFromBase64(bait.itemBase64);
                        is = Utils.addNbtString(is,"setBait="+id,"gui");
                        is = Utils.addLore(is, Utils.lang("gui.lmb") +"§7 - "+ Utils.lang("gui.get"));
                        is = Utils.addLore(is, Utils.lang("gui.putToSet1"));
                        is = Utils.addLore(is, Utils.lang("gui.putToSet2"));
                        icons.add(is);
                        List<String> loreDisc = List.of(
                                Utils.lang("gui.addCountDesc1"),
                                Utils.lang("gui.addCountDesc2")
                        );
                        icons.add(genIcon(Material.FLINT, "§r§r"+Utils.lang("gui.back"), null, "toBaits"));
                        icons.add(genIcon(Material.SUGAR, "§r"+Utils.lang("gui.speed"), List.of(
                                        "§r§6"+(bait.speed > 0 ? "+": "")+ String.valueOf(bait.speed) + "ms",
                                        loreDisc.get(0),
                                        loreDisc.get(1)),
                                "addSpeedBait="+id));

                        icons.add(genIcon(Material.DIAMOND, "§r"+Utils.lang("gui.luckDrop"), List.of(
                                        "§r§6"+(bait.luckDrop > 0f ? "+": "")+ String.valueOf(bait.luckDrop) + "%",
                                        loreDisc.get(0),
                                        loreDisc.get(1)),
                                "addLuckDropBait="+id));

                        icons.add(genIcon(Material.CHEST, "§r"+Utils.lang("gui.luckRare"), List.of(
                                        "§r§6"+(bait.luckRare > 0f ? "+": "")+ String.valueOf(bait.luckRare) + "%",
                                        loreDisc.get(0),
                                        loreDisc.get(1)),
                                "addLuckRareBait="+id));

                        icons.add(genIcon(Material.FISHING_ROD, "§r"+Utils.lang("gui.healthPlayer"), List.of(
                                        "§r§6"+(bait.healthPlayer > 0 ? "+": "")+ String.valueOf(bait.healthPlayer),
                                        loreDisc.get(0),
                                        loreDisc.get(1)),
                                "addHealthPlayerBait="+id));

                        icons.add(genIcon(Material.PUFFERFISH, "§r"+Utils.lang("gui.healthFish"), List.of(
                                        "§r§6"+(bait.healthFish > 0 ? "+": "")+ String.valueOf(bait.healthFish),
                                        loreDisc.get(0),
                                        loreDisc.get(1)),
                                "addHealthFishBait="+id));

                        icons.add(genIcon(Material.STRING, "§r"+Utils.lang("gui.sizeBar"), List.of(
                                        "§r§6"+(bait.sizeBar > 0 ? "+": "")+ String.valueOf(bait.sizeBar),
                                        loreDisc.get(0),
                                        loreDisc.get(1)),
                                "addSizeBarBait="+id));

                        icons.add(genIcon(Material.ZOMBIE_HEAD, "§r§f"+Utils.lang("gui.monster"), List.of(
                                        "§r§6"+(bait.monsterChance > 0f ? "+": "")+ String.valueOf(bait.monsterChance) + "%",
                                        loreDisc.get(0),
                                        loreDisc.get(1)),
                                "addMonsterBait="+id));

                        // Named with the bait's type string, "BAIT" or "LURE". Its tag runs
                        // setTypeBait in action.
                        icons.add(genIcon(Material.PAPER, bait.type, null, "setTypeBait="+id));

                        icons.add(genIcon(Material.BARRIER, "§r§c"+Utils.lang("gui.delete"), null,
                                "deleteBait="+id));

                        return icons;
                    }
                };
                Page page = new Page(pageInterface, title, this); inv = page.gen();
            }


// Biomes

            if (this.page.contains("finalAddBiome")) {
                // Page "finalAddBiome=category=BIOME_NAME" from a picker icon. The biome name is
                // parsed back with Biome.valueOf, added, and the picker page reopens.
                player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP,1.0f,1.0f);
                int id = Integer.valueOf(this.page.split("=")[1]);
                Biome newBiome = Biome.valueOf(this.page.split("=")[2]);

                LiteFish.data.biomesIds.get(id).biomesList.add(newBiome);
                ConfigManager.saveDropDataConfig();
                // Rewriting the page lets the "addBiome=" check further down build the picker in
                // the same call.
                this.page = "addBiome="+id;
            }

            // The index counts the category's biomes first and then its regions, in the order the
            // biomes page showed them. With 3 biomes and 2 regions, index 4 is over 2, so 4 - 3 =
            // 1 removes the second region.
            if (this.page.contains("deleteBiome")) {
                String[] args = this.page.split("=");
                int id = Integer.valueOf(args[1]);
                int biomeId = Integer.valueOf(args[2]);
                if (biomeId > LiteFish.data.biomesIds.get(id).biomesList.size()-1) {
                    biomeId = biomeId -LiteFish.data.biomesIds.get(id).biomesList.size();
                    LiteFish.data.biomesIds.get(id).regionsList.remove(biomeId);
                } else {
                    LiteFish.data.biomesIds.get(id).biomesList.remove(biomeId);
                }
                ConfigManager.saveDropDataConfig();
                this.page = "toCatBiomes="+id;

            }
 ////////////////////////////// BIOMES
            if (this.page.contains("toCatBiomes=")) {
                // Page "toCatBiomes=id" lists the category's biomes and regions. Each one is a
                // delete button.
                int id = Integer.valueOf(this.page.split("=")[1]);
                title = Utils.lang("gui.category")+" ID:"+id+" "+this.logo;
                ArrayList<ItemStack> categories = prepareIcons("biomes", id);
                // Rows = (icons - 3) / 9 + 2, capped at 6. The last row holds back, add region and
                // delete. Five entries plus four controls give 9 icons, so 6 / 9 + 2 = 2 rows.
                int allSize = ((categories.size()-3) / 9) + 2;
                if (allSize > 6) allSize = 6;
                inv = Bukkit.createInventory(this,allSize * 9,title);
                int startPos = 0;
                int index = 0;
                for (ItemStack item : categories) {
                    String nbt = readNbt(item);
                    if (nbt != null) {
                        // Tagged controls go in the last row: back at its left end, add region in
                        // the middle and delete category at its right end.
                        if (nbt.contains("deleteCategory=")) {
                            inv.setItem((allSize-1) * 9 + 8, item);
                        }
                        if (nbt.contains("addRegion=")) {
                            inv.setItem((allSize-1) * 9 + 4, item);
                        }
                        if (nbt.contains("toCatDrops")) {
                            inv.setItem((allSize-1) * 9, item);
                        }
                        // The add-biome icon takes the next free slot after the entries, because
                        // tagged icons do not move startPos.
                        if (nbt.contains("addBiome=")) {
                            item.setType( Material.WRITABLE_BOOK);
                            inv.setItem(startPos, item);
                        }
                        continue;
                    } else {
                        if (playerBiome.name().equals(item.getItemMeta().getDisplayName())) {
                            ItemMeta im = item.getItemMeta();
                            im.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                            im.addEnchant(Enchantment.DURABILITY,0,true);
                            im.setLore(Arrays.asList("§r§6"+Utils.lang("gui.youHere")));
                            item.setItemMeta(im);
                        }
                    }

                    // The index follows the untagged entries in order, biomes and then regions,
                    // which is the order deleteBiome expects.
                    item = addNbtString(item, "deleteBiome="+id+"="+index);

                    Utils.addLore(item, Utils.lang("gui.lmb") +"§7 - "+ Utils.lang("gui.delete").toLowerCase());

                    index++;
                    inv.setItem(startPos, item);
                    startPos += 1;
                }
                player.playSound(player.getLocation(), Sound.BLOCK_WOOD_BREAK,1.0f,1.0f);
            }

            // Page "addBiome=id" shows the first part of the picker. "addBiome=id=PAGE2", with
            // three parts, shows the second.
            if (this.page.contains("addBiome=")) {
                int id = Integer.valueOf(this.page.split("=")[1]);
                title = Utils.lang("gui.category")+" ID:"+id+" "+this.logo;

                inv = Bukkit.createInventory(this,54,title);
                int firstIcon = 0;
                ArrayList<ItemStack> icons = new ArrayList<>();
                // The second page starts at icon 45, so the first 45 icons from the sorted list
                // are left out.
                if (this.page.split("=").length == 3) {
                    firstIcon = 45;
                    icons = prepareIcons("addBiomeP2", id);
                } else {
                    icons = prepareIcons("addBiomeP1", id);
                }

                int startPos = 0;
                int biomeIndex = 0;
                // Collects the biomes of every category, so a biome already used anywhere is not
                // offered again.
                ArrayList<Biome> usedBiomes = new ArrayList<>();
                for (LiteFish.BiomesId cat : LiteFish.data.biomesIds) {
                    for (Biome b : cat.biomesList) {
                        usedBiomes.add(b);
                    }
                }

                // Only icons placed while startPos is under 45 appear. The back icon and the
                // page-switch icon go to fixed slots 45 and 53 and are shown as flint.
                for (int i = firstIcon; i < icons.size(); i++) {
                    ItemStack item = icons.get(i);
                    String nbt = readNbt(item);
                    if (nbt != null) {
                        if (nbt.contains("toCatBiomes=")) {
                            item.setType( Material.FLINT);
                            inv.setItem(45, item);
                            continue;
                        } else

                        if (nbt.contains("addBiome=")) {
                            // On the first page this icon leads to the second page. On the second
                            // page, its tag leads back to the first.
                            item.setType( Material.FLINT);
                            inv.setItem(53, item);
                            continue;
                        }
                    }
                    // A biome that is already used is skipped with continue, before startPos
                    // moves, so it takes no slot.
                    if (startPos < 45) {
                        if (usedBiomes.contains(Biome.valueOf(item.getItemMeta().getDisplayName()))) {
                            continue;
                        }
                        if (playerBiome.name().equals(item.getItemMeta().getDisplayName())) {
                            ItemMeta im = item.getItemMeta();
                            im.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                            im.addEnchant(Enchantment.DURABILITY,0,true);
                            im.setLore(Arrays.asList("§6"+Utils.lang("gui.youHere")));
                            item.setItemMeta(im);
                        }
                        inv.setItem(startPos, item);
                        biomeIndex++;
                    }
                    startPos += 1;
                }
            }
 ////////////////////////////// TO CATEGORY DROPS
            if (this.page.contains("toCatDrops=")) {
                // Page "toCatDrops=id", the 27-slot hub of one category.
                player.playSound(player.getLocation(), Sound.AMBIENT_UNDERWATER_ENTER,1.0f,1.0f);
                int id = Integer.valueOf(this.page.split("=")[1]);
                title = Utils.lang("gui.category")+" ID:"+id+" "+this.logo;

                inv = Bukkit.createInventory(this,27,title);
                ArrayList<ItemStack> categories = prepareIcons("toCatDrops", id);
                int startPos = 11;
                // Fixed slots: back 18, biomes 0, monster 8, delete 26, icon 4. The five rarity
                // icons have no fixed slot and fill 11 to 15.
                for (ItemStack item : categories) {
                    String nbt = readNbt(item);
                    if (nbt != null) {
                        if (nbt.contains("toCategorioes")) {
                            inv.setItem(18, item);
                            continue;
                        }
                        if (nbt.contains("toCatBiomes=")) {
                            // Category 0 gets no biome, delete or icon buttons. Those three icons
                            // are skipped for it.
                            if (id != 0) inv.setItem(0, item);
                            continue;
                        }
                        if (nbt.contains("addMonster")) {
                            inv.setItem(8, item);
                            continue;
                        }
                        // Matches the "deleteCategory=" tag.
                        if (nbt.contains("delete")) {
                            if (id != 0) inv.setItem(26, item);
                            continue;
                        }
                        if (nbt.contains("setIcon")) {
                            if (id != 0) inv.setItem(4, item);
                            continue;
                        }
                    }
                    inv.setItem(startPos, item);
                    startPos += 1;
                }
            }
/// RARITY  ==========================================================================================================
            if (this.page.contains("toRarity=")) {
                // Page "toRarity=category=rarity", which lists that rarity's drops in category
                // order.
                int id = Integer.valueOf(this.page.split("=")[1]);
                int idRarity = Integer.valueOf(this.page.split("=")[2]);
                String rarity = "gui.rarity.";
                switch (idRarity){
                    case 0: rarity += "common"; break;
                    case 1: rarity += "rare"; break;
                    case 2: rarity += "epic"; break;
                    case 3: rarity += "legendary"; break;
                    case 4: rarity += "immortal"; break;
                }
                title = Utils.lang("gui.category")+" ID:"+id+" "+this.logo;
                ArrayList<ItemStack> categories = prepareIcons("toRarity", id, idRarity);
                // Rows = (icons - 3) / 9 + 2, capped at 6. Ten drops plus four controls give 14
                // icons, so 11 / 9 + 2 = 3 rows.
                int allSize = ((categories.size()-3) / 9) + 2;
                if (allSize > 6) allSize = 6;
                inv = Bukkit.createInventory(this,allSize * 9,title);
                int startPos = 0;
                for (ItemStack item : categories) {
                    String nbt = readNbt(item);
                    if (nbt != null) {
                        if (nbt.contains("toCatDrops=")) {
                            item.setType( Material.FLINT);
                            inv.setItem((allSize-1) * 9, item);
                            continue;
                        }
                        if (nbt.contains("addDropBigLoot=")) {
                            inv.setItem((allSize-1) * 9 + 8, item);
                            continue;
                        }
                        if (nbt.contains("addDropGroupLoot=")) {
                            inv.setItem((allSize-1) * 9 + 7, item);
                            continue;
                        }
                    } if (startPos < 45) {
                        // Drops and the add-drop icon flow from slot 0, and only until slot 44.
                        // The other controls sit in the last row: back on the left, group loot at
                        // +7 and big loot at +8.
                        inv.setItem(startPos, item);
                        startPos += 1;
                    }
                }
            }

 ////////////////////////////// TO DROP
            if (this.page.contains("toDrop=")) {
                // Page "toDrop=category=rarity=dropIndex". The index counts only drops of that
                // rarity.
                player.playSound(player.getLocation(), BundleManager.getSound(),1.0f,1.0f);
                int id = Integer.valueOf(this.page.split("=")[1]);
                int idRarity = Integer.valueOf(this.page.split("=")[2]);
                int idDrop = Integer.valueOf(this.page.split("=")[3]);

                ArrayList<ItemStack> categories = prepareIcons("toDrop", id, idRarity, idDrop);
                title = Utils.lang("gui.category")+" ID:"+id+" "+this.logo;
                inv = Bukkit.createInventory(this,27,title);
                // The stat icons run from slot 5: chance 5, health 6, experience 7, then 8, after
                // which they jump to 14. For a drop that can lose durability, weight takes 8, the
                // durability toggle 14, count 15, baits 16 and price 17.
                int startPos = 5;
                for (ItemStack item : categories) {
                    String nbt = readNbt(item);
                    if (nbt != null) {
                        if (nbt.contains("addDrop=")) {
                            inv.setItem(18, item);
                            continue;
                        }
                        if (nbt.contains("delDrop=")) {
                            inv.setItem(0, item);
                            continue;
                        }
                        if (nbt.contains("setDrop=")) {
                            inv.setItem(12, item);
                            continue;
                        }
                        if (nbt.contains("toNatural")) {
                            inv.setItem(26, item);
                            continue;
                        }
                    }
                    inv.setItem(startPos, item);
                    if (startPos == 3) {
                        startPos += 2; continue;
                    }
                    if (startPos == 8) {
                        startPos += 6; continue;
                    }
                    startPos += 1;
                }
            }
 ////////////////////////////// TO ALL BIG LOOT =======================-----------------------------------------

            if (this.page.equals("toBigLoot")) {
                // Lists every big-loot pool in columns 1 to 7 from slot 10, with back in the
                // bottom-left corner.
                title = Utils.lang("gui.bigLoot")+" "+this.logo;
                ArrayList<ItemStack> categories = prepareIcons("toBigLoot");
                // There are pools + 2 icons, so rows = pools / 7 + 3. Seven pools give 4 rows.
                int allSize = ((categories.size()-2) / 7) + 3;
                if (allSize > 6) allSize = 6;
                inv = Bukkit.createInventory(this,allSize * 9,title);
                int startPos = 10;
                for (ItemStack item : categories) {
                    String nbt = readNbt(item);
                    if (nbt != null) {
                        if (nbt.equals("toCategorioes")) {
                            inv.setItem(allSize*9 - 9, item);
                            continue;
                        }
                    }
                    if (startPos > 53) continue;
                    inv.setItem(startPos, item);
                    startPos++;
                    if (startPos % 9 == 0) startPos++;
                    if (startPos % 9 == 8) startPos += 2;
                }
            }

//         TO GROUP LOOT =======================-----------------------------------------

            if (this.page.contains("toGroupLoot=list")) {
                // Page "toGroupLoot=list=n" shows the groups 28 at a time, which is four rows of
                // seven.
                player.playSound(player.getLocation(), Sound.ITEM_BUNDLE_INSERT,1.0f,1.0f);
                title = Utils.lang("gui.groupLoot")+" "+this.logo;
                ArrayList<ItemStack> categories = prepareIcons(this.page);

                int allSize = ((categories.size()-2) / 7) + 3;
                if (allSize > 6) allSize = 6;
                inv = Bukkit.createInventory(this,allSize * 9,title);
                int startPos = 10;

                // The first 28 × n flowing icons are passed over. Page 1 with 30 groups shows
                // groups 28 and 29 in slots 10 and 11, then the add icon in 12.
                int nowPage = Integer.valueOf(this.page.split("=")[2]);
                int skip = 28 * nowPage;

                for (ItemStack item : categories) {
                    String nbt = readNbt(item);
                    if (nbt != null) {
                        if (nbt.equals("toCategorioes")) {
                            inv.setItem(allSize*9 - 9, item);
                            continue;
                        }
                        // A list-link icon for an earlier page goes in the bottom-left corner, and
                        // one for a later page in the bottom-right. On page 0 the bottom-left
                        // holds back to the main page.
                        if (nbt.contains("=list=")) {
                            String[] args = nbt.split("=");
                            int page = Integer.parseInt(args[2]);
                            if (page < nowPage) {
                                inv.setItem(allSize*9 - 9, item);
                                continue;
                            } else {
                                inv.setItem(allSize*9 - 1, item);
                                continue;
                            }
                        }
                    }
                    if (skip > 0) {
                        skip--;
                        continue;
                    }

                    // Icons whose slot would pass 45 are not shown on this page.
                    if (startPos > 45) continue;
                    inv.setItem(startPos, item);
                    startPos++;
                    if (startPos % 9 == 0) startPos++;
                    if (startPos % 9 == 8) startPos += 2;
                }
            }
 ////////////////////////////// TO BIG LOOT =======================-----------------------------------------

            if (this.page.contains("toBigLoot=")) {
                // Page "toBigLoot=id" lists a pool's entries from slot 0, with back at the
                // bottom-left and delete-pool at the bottom-right.
                int id =  Integer.valueOf(this.page.split("=")[1]);
                title = Utils.lang("gui.bigLoot")+" ID:"+id+" "+this.logo;
                ArrayList<ItemStack> categories = prepareIcons("toBigLoot", id);
                int allSize = ((categories.size()-3) / 9) + 2;
                if (allSize > 6) allSize = 6;
                inv = Bukkit.createInventory(this,allSize * 9,title);
                int startPos = 0;

                for (ItemStack item : categories) {
                    String nbt = readNbt(item);
                    if (nbt != null) {
                        if (nbt.equals("toBigLoot")) {
                            inv.setItem((allSize-1) * 9, item);
                            continue;
                        }
                        if (nbt.contains("toBigLootDelete")) {
                            inv.setItem((allSize-1) * 9 + 8, item);
                            continue;
                        }
                    } if (startPos < 45) {
                        inv.setItem(startPos, item);
                        startPos += 1;
                    }
                }
            }

            //         TO GROUP LOOT =======================-----------------------------------------
            if (this.page.contains("toGroupLoot=") && !this.page.contains("toGroupLoot=list")) {
                // Must not match "toGroupLoot=list=n", which the list page above already builds.
                int id =  Integer.valueOf(this.page.split("=")[1]);
                title = Utils.lang("gui.groupLoot")+" ID:"+id+" "+this.logo;
                ArrayList<ItemStack> categories = prepareIcons("toGroupLoot", id);
                int allSize = ((categories.size()-3) / 9) + 2;
                if (allSize > 6) allSize = 6;
                inv = Bukkit.createInventory(this,allSize * 9,title);
                int startPos = 0;

                for (ItemStack item : categories) {
                    String nbt = readNbt(item);
                    if (nbt != null) {
                        if (nbt.equals("toGroupLoot=list=0")) {
                            inv.setItem((allSize-1) * 9, item);
                            continue;
                        }
                        if (nbt.contains("toGroupLootDelete")) {
                            inv.setItem((allSize-1) * 9 + 8, item);
                            continue;
                        }
                    } if (startPos < 45) {
                        inv.setItem(startPos, item);
                        startPos += 1;
                    }
                }
            }

            if (this.page.contains("toBigLootDrop=")){
                // Page "toBigLootDrop=poolPosition=entryIndex", a 9-slot view of one pool entry.
                int id = Integer.valueOf(this.page.split("=")[1]);
                int idRarity = Integer.valueOf(this.page.split("=")[2]);

                ArrayList<ItemStack> categories = prepareIcons("toDrop", id, idRarity);
                // The title is the entry item's first lore line, its chance text, with the logo
                // after it.
                title = setHexColor(categories.get(1).getItemMeta().getLore().get(0)+" "+this.logo);

                inv = Bukkit.createInventory(this,9,title);
                // The three icons go back 0, entry item 3, chance 5.
                int startPos = 0;
                for (ItemStack item : categories) {
                    inv.setItem(startPos, item);
                    if (startPos == 0) {
                        startPos += 3; continue;
                    }
                    if (startPos == 3) {
                        startPos += 2; continue;
                    }
                    startPos += 1;
                }
            }


            ////////////////// BAITS OF DROP

            if (this.page.contains("toDropBait=")) {
                // Page "toDropBait=category=rarity=dropIndex", which lists the baits attached to
                // one drop.
                int id = Integer.valueOf(this.page.split("=")[1]);
                int idRarity = Integer.valueOf(this.page.split("=")[2]);
                int idDrop = Integer.valueOf(this.page.split("=")[3]);

                title = Utils.lang("gui.category") + " ID:" + id + " " + this.logo;
                ArrayList<ItemStack> icons = new ArrayList<>();
                LiteFish.Drop drop = new LiteFish.Drop();
                int index = 0;
                for (LiteFish.Drop d : LiteFish.data.biomesIds.get(id).dropsItem) {
                    if (d.rarityId != idRarity) continue;
                    if (index == idDrop) {
                        drop = d;
                        break;
                    }
                    index++;
                }
                // Creates the bait map if it is missing. The pages and actions reached from here
                // use it without a null check.
                if (drop.baits == null) {
                    drop.baits = new HashMap<>();
                }
                for (Integer idBait : drop.baits.keySet()) {
                    Data.Bait bait = Utils.getBaitById(idBait);
                    ItemStack is = Utils.itemStackFromBase64(bait.itemBase64);

                    // addNbtString changes the item in place, so the returned reference is not
                    // needed.
                    addNbtString(is, "modItemBite=" + id + "=" + idRarity + "=" + idDrop + "=" + bait.id);
                    // Bonuses are stored as fractions, so 0.5 shows as +50.0%.
                    Utils.addLore(is, "§r" + Utils.lang("gui.chance") + ": §6+" + drop.baits.get(idBait) * 100.0D + "%");
                    Utils.addLore(is, "§r" + Utils.lang("gui.lmb") + "§7 - " + Utils.lang("gui.edit").toLowerCase());
                    Utils.addLore(is, "§r" + Utils.lang("gui.rmb") + "§7 - " + Utils.lang("gui.delete").toLowerCase());

                    icons.add(is);
                }
                icons.add(genIcon(Material.COMPOSTER, "§r" + Utils.lang("gui.add"), null, "addBaitToDrop=" + id + "=" + idRarity + "=" + idDrop));

                icons.add(genIcon(Material.FLINT, "§r" + Utils.lang("gui.back"), null, "toDrop=" + id + "=" + idRarity + "=" + idDrop));

                // Baits and the add icon fill from slot 0, and back takes slot 45.
                inv = Bukkit.createInventory(this, 54, title);
                int startPos = 0;
                for (ItemStack item : icons) {
                    String nbt = readNbt(item);
                    if (nbt != null && nbt.contains("toDrop")) {
                        inv.setItem(45, item);
                    } else {
                        inv.setItem(startPos, item);
                        startPos++;
                    }
                }
            }

            if (this.page.contains("addBaitToDrop=")) {
                // Page "addBaitToDrop=category=rarity=dropIndex", offering each bait that the drop
                // does not have yet.
                int id = Integer.valueOf(this.page.split("=")[1]);
                int idRarity = Integer.valueOf(this.page.split("=")[2]);
                int idDrop = Integer.valueOf(this.page.split("=")[3]);

                title = Utils.lang("gui.category") + " ID:" + id + " " + this.logo;
                ArrayList<ItemStack> icons = new ArrayList<>();
                LiteFish.Drop drop = new LiteFish.Drop();
                int index = 0;
                for (LiteFish.Drop d : LiteFish.data.biomesIds.get(id).dropsItem) {
                    if (d.rarityId != idRarity) continue;
                    if (index == idDrop) {
                        drop = d;
                        break;
                    }
                    index++;
                }

                for (Data.Bait bait : LiteFish.data.baits) {

                    // Baits already on the drop are left out, so one click cannot add the same
                    // bait twice.
                    if (!drop.baits.containsKey(bait.id)) {

                        ItemStack is = Utils.itemStackFromBase64(bait.itemBase64);
                        addNbtString(is, "addBtD=" + id + "=" + idRarity + "=" + idDrop + "=" + bait.id);
                        Utils.addLore(is, Utils.lang("gui.lmb") + "§7 - " + Utils.lang("gui.add").toLowerCase());
                        icons.add(is);
                    }
                }

                icons.add(genIcon(Material.FLINT, "§r" + Utils.lang("gui.back"), null, "toDropBait=" + id + "=" + idRarity + "=" + idDrop));

                inv = Bukkit.createInventory(this, 54, title);
                int startPos = 0;
                for (ItemStack item : icons) {
                    String nbt = readNbt(item);
                    if (nbt != null && nbt.contains("toDropBait")) {
                        inv.setItem(45, item);
                    } else {
                        inv.setItem(startPos, item);
                        startPos++;
                    }
                }
            }

            ///////////// BIG LOOT
            if (this.page.contains("addDropBigLoot=")){

                // Page "addDropBigLoot=category=rarity", offering every pool as a new drop link
                // for that rarity.
                int id = Integer.valueOf(this.page.split("=")[1]);
                int idRarity = Integer.valueOf(this.page.split("=")[2]);
                ArrayList<ItemStack> categories = prepareIcons("addDropBigLoot", id, idRarity);
                title = Utils.lang("gui.category")+" ID:"+id+" "+this.logo;

                // Rows = (icons - 2) / 9 + 2, capped at 6. The back icon goes to the start of the
                // last row.
                int allSize = ((categories.size()-2) / 9) + 2;
                if (allSize > 6) allSize = 6;
                inv = Bukkit.createInventory(this,allSize * 9,title);
                int startPos = 0;
                for (ItemStack item : categories) {
                    String nbt = readNbt(item);
                    if (nbt != null) {
                        if (nbt.contains("toRarity")) {
                            inv.setItem((allSize-1) * 9, item);
                            continue;
                        }
                    }
                    inv.setItem(startPos, item);
                    startPos++;
                }
            }

            /////////// GROUP LOOT
            if (this.page.contains("addDropGroupLoot=")) {

                // Same layout as the pool picker, offering every group instead.
                int id = Integer.valueOf(this.page.split("=")[1]);
                int idRarity = Integer.valueOf(this.page.split("=")[2]);
                ArrayList<ItemStack> categories = prepareIcons("addDropGroupLoot", id, idRarity);
                title = Utils.lang("gui.category")+" ID:"+id+" "+this.logo;

                int allSize = ((categories.size()-2) / 9) + 2;
                if (allSize > 6) allSize = 6;
                inv = Bukkit.createInventory(this,allSize * 9,title);
                int startPos = 0;
                for (ItemStack item : categories) {
                    String nbt = readNbt(item);
                    if (nbt != null) {
                        if (nbt.contains("toRarity")) {
                            inv.setItem((allSize-1) * 9, item);
                            continue;
                        }
                    }
                    inv.setItem(startPos, item);
                    startPos++;
                }
            }
            // Whatever the last matching block built, or the "null" fallback.
            return inv;
        }

        /**
         * The modes here need no id: the pool list and the group list.
         */
        private ArrayList<ItemStack> prepareIcons(String mod) {
            ArrayList<ItemStack> icons = new ArrayList<>();

            if (mod.equals("categories")){
                LiteFish.DropData data = LiteFish.data;
                int index = 0;
                for (LiteFish.BiomesId category : data.biomesIds){
                    ItemStack is = new ItemStack(Material.WATER_BUCKET);
                    ItemMeta im = is.getItemMeta();
                    List<String> biomes = new ArrayList<>();

                    for (Biome biome : category.biomesList) {
                        if (biome.equals(playerBiome)) {
                            biomes.add("§r§f" + biome.name() + Utils.lang("gui.youHere"));
                            if (!im.hasEnchants()) {
                                im.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                                im.addEnchant(Enchantment.DURABILITY,0,true);
                            }
                        } else {
                            biomes.add("§r§f"+biome.name());
                        }
                    }
                    im.setLore(biomes);
                    im.setDisplayName(Utils.lang("gui.title.category") + index);
                    is.setItemMeta(im);
                    is = addNbtString(is, "toCatDrops="+index);

                    index++;
                    icons.add(is);
                }
                icons.add(genIcon(Material.WRITABLE_BOOK, Utils.lang("gui.addCategory"), null,"addCategory"));
                icons.add(genIcon(BundleManager.getMaterialBarrel(), Utils.lang("gui.bigLoot"), null,"toBigLoot"));
                icons.add(genIcon(BundleManager.getMaterial(), Utils.lang("gui.groupLoot"), null,"toGroupLoot"));
                icons.add(genIcon(Material.CHAIN_COMMAND_BLOCK, Utils.lang("gui.settings"), null,"settings"));
            }

            // Each pool's icon comes from BundleManager and is tagged "toBigLoot=poolId". Back and
            // add come after the pools.
            if (mod.equals("toBigLoot")) {
                for (LiteFish.BigLootId bigLoot : LiteFish.data.bigLootId){
                    ItemStack is = BundleManager.getItemStack(bigLoot, "toBigLoot="+bigLoot.id,
                            "§r§e"+Utils.lang("gui.bigLoot")+": §6"+bigLoot.id);
                    icons.add(is);
                }
                icons.add(genIcon(Material.FLINT, "§r"+ Utils.lang("gui.back"), null,"toCategorioes"));
                icons.add(genIcon(Material.WRITABLE_BOOK, "§r"+ Utils.lang("gui.add"), null,"addBigLoot="));
            }

            // mode is the whole page string "toGroupLoot=list=n". Its third part is the page
            // number used for the nav icons.
            if (mod.contains("toGroupLoot")) {
                for (LiteFish.GroupItems groupItems : LiteFish.data.groupItems){
                    ItemStack is = BundleManager.getItemStackGroup(groupItems, "toGroupLoot="+groupItems.id,
                            "§r"+Utils.lang("gui.groupLoot")+": §6"+groupItems.id);
                    icons.add(is);
                }

                String[] args = mod.split("=");
                if (args[1].equals("list")) {
                    int page = Integer.parseInt(args[2]);
                    if (page == 0) {
                        icons.add(genIcon(Material.FLINT, "§r" + Utils.lang("gui.back"), null, "toCategorioes"));
                        // Labels show page numbers counted from 1. On page 2, back points to
                        // list=1 and is labelled 2, and next points to list=3 and is labelled 4.
                        icons.add(genIcon(Material.FLINT, "§r" + Utils.lang("gui.next") + " " + (page + 1 + 1), null, "toGroupLoot=list=" + (page + 1)));
                        icons.add(genIcon(Material.WRITABLE_BOOK, "§r" + Utils.lang("gui.add"), null, "addGroupLoot=add=" + page));
                    } else {
                        icons.add(genIcon(Material.FLINT, "§r" + Utils.lang("gui.back") + " " + (page - 1 + 1), null, "toGroupLoot=list=" + (page - 1)));
                        icons.add(genIcon(Material.FLINT, "§r" + Utils.lang("gui.next") + " " + (page + 1 + 1), null, "toGroupLoot=list=" + (page + 1)));
                        icons.add(genIcon(Material.WRITABLE_BOOK, "§r" + Utils.lang("gui.add"), null, "addGroupLoot=add=" + page));
                    }
                }
            }

            return icons;
        }
        /**
         * Picks a block material to stand for each biome on the biome pages. Each case group
         * returns one material, and any ordinal not listed falls back to dirt.
         */
        private Material biomeBlock(Biome biome) {
            Material material = Material.DIRT;
            // cases are Biome ordinals
            switch (biome.ordinal())  {
                case 0:
                case 18:
                case 34:
                case 35:
                case 36:
                case 37:
                case 38:
                    return Material.WATER_BUCKET;
                case 1:
                case 3:
                case 4:
                case 5:
                case 6:
                case 8:
                case 19:
                case 21:
                case 22:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 41:
                case 42:
                case 43:
                case 45:
                case 46:
                case 47:
                case 48:
                case 57:
                case 58:
                    return Material.GRASS_BLOCK;
                case 2:
                case 7:
                case 15:
                case 16:
                case 17:
                case 49:
                case 63:
                    return Material.SAND;
                case 9:
                case 50:
                case 51:
                case 52:
                case 53:
                    return Material.NETHERRACK;
                case 10:
                case 30:
                case 31:
                case 32:
                case 33:
                    return Material.END_STONE;
                case 11:
                case 39:
                    return Material.ICE;
                case 12:
                case 13:
                case 20:
                case 23:
                case 59:
                case 60:
                case 61:
                case 62:
                    return Material.SNOW_BLOCK;
                case 54:
                case 56:
                    return Material.ANDESITE;
                case 55:
                    return Material.GRAVEL;
                default:
                    return material;
            }
        }

        /**
         * The modes here take one id: a category's biome page, the biome picker, the category hub,
         * one pool, and one group.
         */
        private ArrayList<ItemStack> prepareIcons(String mod, int id) {
            ArrayList<ItemStack> icons = new ArrayList<>();

            // Biomes come first, then regions as netherite axes, then the four controls.
            // deleteBiome's index depends on this order.
            if (mod.equals("biomes")) {
                LiteFish.DropData data = LiteFish.data;

                LiteFish.BiomesId category = data.biomesIds.get(id);
                for (Biome biome : category.biomesList){
                    ItemStack is  = new ItemStack(biomeBlock(biome));
                    ItemMeta im = is.getItemMeta();
                    im.setDisplayName("§r"  +biome.name());
                    is.setItemMeta(im);
                    icons.add(is);
                }

                for (String region : category.regionsList){
                    ItemStack is  = new ItemStack(Material.NETHERITE_AXE);
                    ItemMeta im = is.getItemMeta();
                    im.setDisplayName("§r"  +region);
                    is.setItemMeta(im);
                    icons.add(is);
                }
                ItemStack is = new ItemStack(Material.FLINT);


                ItemMeta im = is.getItemMeta();

                // Back, add biome, delete category and add region, in that order, all tagged with
                // the category id.
                ItemStack region = genIcon(Material.FLINT, "§r"+ Utils.lang("gui.back"), null,"toCatDrops="+id );
                icons.add(region);

                region = genIcon(Material.WRITTEN_BOOK,"§r"+ Utils.lang("gui.add"), null,"addBiome="+id );
                icons.add(region);

                region = genIcon(Material.BARRIER,"§r§c"+ Utils.lang("gui.delete"), null,"deleteCategory="+id );
                icons.add(region);

                region = genIcon(Material.WOODEN_AXE,"§r"+ Utils.lang("gui.region"), null,"addRegion="+id );
                icons.add(region);
            }

            // Builds both picker pages. The mode ends in P1 or P2 to say which page-switch icon to
            // add.
            if (mod.contains("addBiome")) {

                ArrayList<Biome> biomes = LiteFish.data.biomesIds.get(id).biomesList;

                // Sorts a copy of Biome.values() by name, so the picker is in alphabetical order.
                List<Biome> abcBiomes = Arrays.asList(Biome.values());
                Collections.sort(abcBiomes, new Comparator<Biome>() {
                    @Override
                    public int compare(Biome biome1, Biome biome2) {
                        return biome1.name().compareTo(biome2.name());
                    }
                });

                // Leaves out biomes this category already has. The page builder also leaves out
                // biomes used by other categories.
                for (Biome biome : abcBiomes)  {
                    if (biomes.contains(biome)) {
                        continue;
                    }
                    ItemStack is  = new ItemStack(biomeBlock(biome));
                    ItemMeta im = is.getItemMeta();
                    im.setDisplayName("§r"  +biome.name());
                    is.setItemMeta(im);
                    is = addNbtString(is, "finalAddBiome="+id+"="+biome.name());
                    icons.add(is);
                }

                ItemStack is = new ItemStack(Material.DIRT);
                ItemMeta im = is.getItemMeta();

                ItemStack region = genIcon(Material.FLINT, "§r"+ Utils.lang("gui.back"), null,"toCatBiomes="+id );
                icons.add(region);

                is = new ItemStack(Material.DIRT);
                im = is.getItemMeta();
                im.setDisplayName("§r"+ Utils.lang("gui.nextPage"));
                is.setItemMeta(im);
                // The first page adds a next-page icon only when there are more than 46 icons. The
                // second page always adds a link back to the first.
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

            // Builds the hub icons in this order: back, five rarities, biomes, monster chance,
            // delete, icon.
            if (mod.equals("toCatDrops")) {
                LiteFish.DropData data = LiteFish.data;
                ItemStack is = new ItemStack(Material.FLINT);
                ItemMeta im = is.getItemMeta();

                ItemStack region = genIcon(Material.FLINT, "§r"+ Utils.lang("gui.back"), null,"toCategorioes" );
                icons.add(region);

                String[] strRarity = {
                        Utils.lang("gui.rarity.common"),
                        Utils.lang("gui.rarity.rare"),
                        Utils.lang("gui.rarity.epic"),
                        Utils.lang("gui.rarity.legendary"),
                        Utils.lang("gui.rarity.immortal")
                };

                // There is one icon per rarity, 0 to 4, each tagged "toRarity=id=rarity".
                for (int i = 0; i < strRarity.length; i++) {
                    is = BundleManager.getItemStackRarity("toRarity="+id+"="+i,id, i);

                    // The name is the rarity's colour from the main config followed by its text,
                    // and goes through setHexColor so a brace-wrapped hex colour turns into a
                    // colour.
                    String name = LiteFish.mainConfig.colors.common+Utils.lang("gui.rarity.common");
                    switch (i) {
                        case 1:
                            name = LiteFish.mainConfig.colors.rare+Utils.lang("gui.rarity.rare");
                            break;
                        case 2: name = LiteFish.mainConfig.colors.epic+Utils.lang("gui.rarity.epic");
                            break;
                        case 3: name = LiteFish.mainConfig.colors.legendary+Utils.lang("gui.rarity.legendary");
                            break;
                        case 4: name = LiteFish.mainConfig.colors.immortal+Utils.lang("gui.rarity.immortal");
                            break;
                    }
                    Utils.setDisplayName(is, Gui.setHexColor(name));

                    icons.add(is);
                }

                region = genIcon(Material.OAK_SAPLING,"§r"+ Utils.lang("gui.biomes"), null,"toCatBiomes="+id );
                icons.add(region);

                // Shows the whole chanceMonster string followed by "%".
                region = genIcon(Material.ZOMBIE_HEAD,"§r"+ Utils.lang("gui.monster")+": "+data.biomesIds.get(id).chanceMonster+"%",
                        List.of(
                                Utils.lang("gui.addCountDesc1"),
                                Utils.lang("gui.addCountDesc2")
                        ),"addMonster="+id );
                icons.add(region);

                region = genIcon(Material.BARRIER,"§r§c"+ Utils.lang("gui.delete"), null,"deleteCategory="+id );
                icons.add(region);

                // The category's stored icon, or a water bucket, renamed and tagged "setIcon=id"
                // so an item placed on it becomes the new icon.
                ItemStack ic = new ItemStack(Material.WATER_BUCKET);
                Utils.setDisplayName(ic, Utils.lang("gui.icon"));
                LiteFish.BiomesId bi = LiteFish.data.biomesIds.get(id);
                if (bi.iconBase64 != null) {
                    ic = Utils.itemStackFromBase64(bi.iconBase64);
                }
                Utils.setDisplayName(ic, "§r"+Utils.lang("gui.icon"));
                Utils.addLore(ic, List.of(
                        Utils.lang("gui.putToSet1"),
                        Utils.lang("gui.putToSet2")
                ));
                Gui.this.addNbtString(ic,"setIcon="+id);
                icons.add(ic);
            }

            // Finds the pool by its id field. Each entry is shown with its chance and tagged
            // "addChance=poolId=index=BL".
            if (mod.equals("toBigLoot")) {

                LiteFish.BigLootId bigLoot = new LiteFish.BigLootId();

                for (LiteFish.BigLootId bl : LiteFish.data.bigLootId) {
                    if (bl.id == id) {
                        bigLoot = bl;
                    }
                }

                int index = 0;

                for (LiteFish.BigLootDrop drop : bigLoot.dropsItem) {
                    ItemStack is = Utils.itemStackFromBase64(drop.dataBase64);
                    ItemMeta im = is.getItemMeta();
                    List<String> lore = new ArrayList<>();
                    float showChance = drop.chance * 100;
                    showChance =  (float) Math.round(showChance * 10000) / 10000;
                    im.setLore(Arrays.asList(Utils.lang("gui.chance")+": " + "§6" + showChance + "%"));
                    is.setItemMeta(im);
                    is = addNbtString(is, "addChance="+id+"="+index+"=BL");

                    Utils.addLore(is, "§r" + Utils.lang("gui.lmb") + "§7 - " + Utils.lang("gui.edit"));
                    Utils.addLore(is, "§r" + Utils.lang("gui.rmb") + "§7 - " + Utils.lang("gui.delete").toLowerCase());
                    icons.add(is);
                    index++;
                }

                ItemStack region = genIcon(Material.FLINT, "§r"+ Utils.lang("gui.back"), null,"toBigLoot" );
                icons.add(region);

                region = genIcon(BundleManager.getMaterial(), "§r"+ Utils.lang("gui.add"), Arrays.asList(
                        Utils.lang("gui.putToSet1"),
                        Utils.lang("gui.putToSet2")
                ),"addBigLoot="+id );
                icons.add(region);

                region = genIcon(Material.BARRIER, "§r§c"+ Utils.lang("gui.delete"), null,"toBigLootDelete="+id );
                icons.add(region);

            }

            // Each group entry is a delete button tagged "delGroupLoot=groupId=index". Back, add
            // and delete-group follow.
            if (mod.equals("toGroupLoot")) {

                LiteFish.GroupItems group = new LiteFish.GroupItems();

                for (LiteFish.GroupItems bl : LiteFish.data.groupItems) {
                    if (bl.id == id) {
                        group = bl;
                    }
                }

                int index = 0;

                for (LiteFish.GroupDrop drop : group.dropsItem) {
                    ItemStack is = Utils.itemStackFromBase64(drop.dataBase64);
                    ItemMeta im = is.getItemMeta();
                    List<String> lore = new ArrayList<>();
                    is = addNbtString(is, "delGroupLoot="+id+"="+index);
                    Utils.addLore(is, "§r" + Utils.lang("gui.lmb") + "§7 - " + Utils.lang("gui.delete").toLowerCase());
                    icons.add(is);
                    index++;
                }

                ItemStack region = genIcon(Material.FLINT, "§r"+ Utils.lang("gui.back"), null,"toGroupLoot=list=0" );
                icons.add(region);

                region = genIcon(BundleManager.getMaterial(), "§r"+ Utils.lang("gui.add"), Arrays.asList(
                        Utils.lang("gui.putToSet1"),
                        Utils.lang("gui.putToSet2")
                ),"addGroupLoot="+id );
                icons.add(region);

                region = genIcon(Material.BARRIER, "§r§c"+ Utils.lang("gui.delete"), null,"toGroupLootDelete="+id );
                icons.add(region);
            }



            return icons;
        }

        /**
         * The modes here take a category and a rarity. For "toDrop" the same two numbers mean pool
         * position and entry index.
         */
        private ArrayList<ItemStack> prepareIcons(String mod, int id, int idRarity) {
            ArrayList<ItemStack> icons = new ArrayList<>();

            // Each drop of the rarity is tagged with its index among that rarity's drops. Pool and
            // group links are drawn through BundleManager.printBigLoot.
            if (mod.equals("toRarity")) {
                ArrayList<LiteFish.Drop> dropsIds = LiteFish.data.biomesIds.get(id).dropsItem;
                int index = 0;

                for (LiteFish.Drop drop : dropsIds){
                    if (drop.rarityId != idRarity) continue;

                    ItemStack is = new ItemStack(Material.BARRIER);
                    if (drop.dataBase64 == null) {
                        is = BundleManager.printBigLoot(drop);
                    } else {
                        is = Utils.itemStackFromBase64(drop.dataBase64);
                    }
                    is = addNbtString(is, "toDrop="+id+"="+idRarity+"="+index);
                    ItemMeta im = is.getItemMeta();
                    float showChance = drop.chance * 100;
                    showChance =  (float) Math.round(showChance * 10000) / 10000;
                    List<String> lore = new ArrayList<>();
                    lore.add(Utils.lang("gui.chance")+": " + "§6" + showChance + "%");
                    lore.add(Utils.lang("gui.health")+": " + "§6" + drop.health);
                    lore.add(Utils.lang("gui.exp")+": " + "§6" + drop.giveExp);
                    // Weight and price lines appear only when those fields are set.
                    if (drop.weight != null) {
                        lore.add(Utils.lang("gui.weight")+": " + "§6[" + drop.weight + "] " + LiteFish.mainConfig.measurement);
                    }
                    if (drop.price > 0D) {
                        lore.add("§a"+Utils.lang("gui.price")+": " + "§6" + EconomyProvider.getFormat(drop.price));
                    }
                    // A condition line appears only when the condition and its chance are both
                    // set, neither is "0", and, for the height, the chance is not "0".
                    if (drop.high != null) {
                        if (drop.addHighChance != null) {
                            if (!drop.addHighChance.equals("0")){
                                lore.add("§r§3"+Utils.lang("gui.high")+": "+"["+drop.high+"]"+" §6"+
                                        ((Float.valueOf(drop.addHighChance) > 0) ? "+" : "")+drop.addHighChance+"%");
                            }
                        }
                    }

                    if (drop.rain != null) {
                        if (drop.addRainChance != null) {

                            if (!drop.addRainChance.equals("0") && !drop.rain.equals("0")) {
                                String rainStr = "§r§3"+ Utils.lang("gui.rain");
                                if (drop.rain.equals("2")) {
                                    rainStr = "§r§3"+ Utils.lang("gui.thunder");
                                }
                                if (drop.rain.equals("3")) {
                                    rainStr = "§r§3"+ Utils.lang("gui.rain") + " + "+ Utils.lang("gui.thunder");
                                }

                                lore.add(rainStr+" §6"+
                                        ((Float.valueOf(drop.addRainChance) > 0) ? "+" : "")+drop.addRainChance+"%");
                            }
                        }
                    }

                    if (drop.sunTime != null) {
                        if (drop.addSunChance != null) {

                            if (!drop.addSunChance.equals("0") && !drop.sunTime.equals("0")) {
                                String rainStr = "§r§3" + Utils.lang("gui.day");
                                if (drop.sunTime.equals("2")) {
                                    rainStr = "§r§3" + Utils.lang("gui.night");
                                }

                                lore.add(rainStr + " §6" +
                                        ((Float.valueOf(drop.addSunChance) > 0) ? "+" : "") + drop.addSunChance + "%");
                            }
                        }
                    }

                    if (drop.fullMoon != null) {
                        if (drop.addFullMoonChance != null) {
                            if (!drop.addFullMoonChance.equals("0") && !drop.fullMoon.equals("0")) {
                                String rainStr = "§r§3"+ Utils.lang("gui.fullMoon");
                                lore.add(rainStr+" §6"+
                                        ((Float.valueOf(drop.addFullMoonChance) > 0) ? "+" : "")+drop.addFullMoonChance+"%");
                            }
                        }
                    }


                    im.setLore(lore);
                    is.setItemMeta(im);
                    icons.add(is);
                    index++;
                }

                // The controls come after the drops, and their tags let the page builder place
                // them.
                ItemStack region = genIcon(BundleManager.getMaterial(), "§r"+ Utils.lang("gui.add"), null,"addDrop="+id+"="+idRarity );
                icons.add(region);

                region = genIcon(BundleManager.getMaterialBarrel(), "§r"+ Utils.lang("gui.bigLoot"), null,"addDropBigLoot="+id+"="+idRarity );
                icons.add(region);

                region = genIcon(BundleManager.getMaterial(), "§r"+ Utils.lang("gui.groupLoot"), null,"addDropGroupLoot="+id+"="+idRarity );
                icons.add(region);

                region = genIcon(Material.FLINT, "§r"+ Utils.lang("gui.back"), null,"toCatDrops="+id );
                icons.add(region);
            }

            if (mod.equals("toDrop")) {
                // Reads the pool by list position and the entry by index.
                LiteFish.BigLootDrop drop =  LiteFish.data.bigLootId.get(id).dropsItem.get(idRarity);

                ItemStack is = new ItemStack(Material.FLINT);
                ItemMeta im = is.getItemMeta();

                ItemStack region = genIcon(Material.FLINT, "§r"+ Utils.lang("gui.back"), null,"toBigLoot="+id );
                icons.add(region);

                is = Utils.itemStackFromBase64(drop.dataBase64);
                im = is.getItemMeta();
                float showChance = drop.chance * 100;
                showChance =  (float) Math.round(showChance * 10000) / 10000;

                im.setLore(Arrays.asList(Utils.lang("gui.chance")+" " + showChance + "%"));

                is.setItemMeta(im);
                is = addNbtString(is, "delDropBigLoot="+id+"="+idRarity);

                icons.add(is);

                region = genIcon(Material.GOLD_INGOT, Utils.lang("gui.chance"), null,"addChance="+id+"="+idRarity+"=BL" );
                icons.add(region);
            }


            // One pick per pool, tagged "final_addDropBigLoot=category=rarity=poolId", followed by
            // back.
            if (mod.equals("addDropBigLoot")) {
                int index = 0;
                for (LiteFish.BigLootId bl : LiteFish.data.bigLootId) {
                    ItemStack is = BundleManager.addDropBigLoot(bl, "§r"+Utils.lang("gui.bigLoot")+": §6"+bl.id,
                            "final_addDropBigLoot="+id+"="+idRarity+"="+bl.id);
                    Utils.addLore(is, Utils.lang("gui.lmb") + "§7 - " + Utils.lang("gui.add").toLowerCase());

                    icons.add(is);
                    index++;
                }

                ItemStack region = genIcon(Material.FLINT, "§r"+ Utils.lang("gui.back"), null,"toRarity="+id+"="+idRarity );
                icons.add(region);
            }

            // Same as the pool pick, for groups.
            if (mod.equals("addDropGroupLoot")) {
                int index = 0;
                for (LiteFish.GroupItems bl : LiteFish.data.groupItems) {
                    ItemStack is = BundleManager.addDropGroupLoot(bl, "§r"+Utils.lang("gui.groupLoot")+": §6"+bl.id,
                            "final_addDropGroupLoot="+id+"="+idRarity+"="+bl.id);
                    Utils.addLore(is, Utils.lang("gui.lmb") + "§7 - " + Utils.lang("gui.add").toLowerCase());

                    icons.add(is);
                    index++;
                }

                ItemStack region = genIcon(Material.FLINT, "§r"+ Utils.lang("gui.back"), null,"toRarity="+id+"="+idRarity );
                icons.add(region);
            }

            return icons;
        }

        /**
         * Only the "toDrop" mode is handled. Any other mode returns an empty list.
         */
        private ArrayList<ItemStack> prepareIcons(String mod, int id, int idRarity, int idDrop) {
            ArrayList<ItemStack> icons = new ArrayList<>();

            if (mod.equals("toDrop")) {
                LiteFish.Drop drop = new LiteFish.Drop();
                int index = 0;

                for (LiteFish.Drop d : LiteFish.data.biomesIds.get(id).dropsItem)  {
                    if (d.rarityId != idRarity) continue;
                    if (index == idDrop) {
                        drop = d;
                        break;
                    }
                    index++;
                }
                ItemStack is = new ItemStack(Material.FLINT);
                ItemMeta im = is.getItemMeta();

                // This back icon carries "addDrop=", so from this page, leaving with an item on
                // the cursor also adds that item as a drop.
                ItemStack region = genIcon(Material.FLINT, "§r"+ Utils.lang("gui.back"), null,"addDrop="+id+"="+idRarity );
                icons.add(region);

                // Pool and group links have no item and are drawn through BundleManager.toDrop.
                if (drop.dataBase64 == null) {
                    is = BundleManager.toDrop(drop);
                } else {
                    is = Utils.itemStackFromBase64(drop.dataBase64);
                }

                is = Utils.addLore(is, "");
                is = Utils.addLore(is, Utils.lang("gui.putToSet1"));
                is = Utils.addLore(is, Utils.lang("gui.putToSet2"));
                is = addNbtString(is, "setDrop="+id+"="+idRarity+"="+idDrop);

                icons.add(is);

                // Same four-decimal percentage rounding as the rarity list.
                float showChance = drop.chance * 100;
                showChance =  (float) Math.round(showChance * 10000) / 10000;

                List<String> loreDisc = List.of(
                        Utils.lang("gui.addCountDesc1"),
                        Utils.lang("gui.addCountDesc2")
                );

                region = genIcon(Material.GOLD_INGOT,Utils.lang("gui.chance")+": §6"+showChance + "%", loreDisc,"addChance="+id+"="+idRarity+"="+idDrop );
                icons.add(region);

                region = genIcon(Material.HEART_OF_THE_SEA,Utils.lang("gui.health")+": §6"+drop.health, loreDisc,"addHealth="+id+"="+idRarity+"="+idDrop );
                icons.add(region);

                region = genIcon(Material.EXPERIENCE_BOTTLE,Utils.lang("gui.exp")+": §6"+drop.giveExp,  loreDisc,"addEXP="+id+"="+idRarity+"="+idDrop );
                icons.add(region);

                region = genIcon(Material.BARRIER,"§r§c"+ Utils.lang("gui.delete"), null,"delDrop="+id+"="+idRarity+"="+idDrop );
                icons.add(region);

                // Two lore lines: the off/on state with the weight and unit when set, then a hint
                // that a right click edits.
                List<String> lore = List.of(
                        Utils.lang("gui.off"),
                        Utils.lang("gui.rmb") + "§7 - " + Utils.lang("gui.edit")
                );

                if (drop.weight != null) {
                    lore = List.of(
                            Utils.lang("gui.on") + " §r§6[" + drop.weight + "] " + LiteFish.mainConfig.measurement,
                            Utils.lang("gui.rmb") + "§7 - " + Utils.lang("gui.edit")
                    );
                }

                // Only item drops get the weight and stack-count icons.
                if (drop.dataBase64 != null) {
                    region = genIcon(Material.NAME_TAG, Utils.lang("gui.weight"), lore, "switchWeight=" + id + "=" + idRarity + "=" + idDrop);

                    icons.add(region);
                }

                // The durability toggle is offered only for items whose meta is Damageable, and
                // shows a damaged anvil when it is on.
                if (is.getItemMeta() instanceof Damageable) {
                    List<String> loreDur = List.of(
                            Utils.lang("gui.off")
                    );
                    if (drop.randomDuration) {
                        loreDur = List.of(
                                Utils.lang("gui.on")
                        );
                    }

                    Material material = Material.ANVIL;
                    if (drop.randomDuration) {
                        material = Material.DAMAGED_ANVIL;
                    }

                    icons.add(genIcon(material, "§r" + Utils.lang("gui.randomDurability"), loreDur,
                            "switchDurability=" + id + "=" + idRarity + "=" + idDrop));
                }

                if (drop.dataBase64 != null) {
                    icons.add(genIcon(Material.PAPER, Utils.lang("gui.addCount"), List.of(
                            Utils.lang("gui.addCountDesc1"),
                            Utils.lang("gui.addCountDesc2")
                    ), "addCount=" + id + "=" + idRarity + "=" + idDrop));
                }

                icons.add(genIcon(Material.DARK_OAK_SAPLING,"§r§3"+Utils.lang("gui.naturalModification"), null,"toNaturalModification="+id+"="+idRarity+"="+idDrop ));

                // Each bait attached to the drop adds a lore line with its name, or its material
                // when it has no name, and its bonus as a percentage.
                ItemStack baitIcon = genIcon(Material.FERMENTED_SPIDER_EYE,"§r§3"+ Utils.lang("gui.bait"), null,"toDropBait="+id+"="+idRarity+"="+idDrop );
                if (drop.baits != null) {
                    for (Integer idBait : drop.baits.keySet()) {
                        double val = drop.baits.get(idBait);
                        Data.Bait bait = Utils.getBaitById(idBait);
                        ItemStack itemStack = Utils.itemStackFromBase64(bait.itemBase64);
                        String displayName = itemStack.getItemMeta().getDisplayName();
                        if (displayName.equals("")) {
                            displayName = itemStack.getType().name();
                        }
                        Utils.addLore(baitIcon, "§r"+displayName+": §6+"+(val*100D)+"%");
                    }
                }
                icons.add(baitIcon);

                // The price icon is shown only when the economy provider is set up and the drop
                // has an item.
                if (LiteFish.economyProvider.isInit() && drop.dataBase64 != null) {
                    icons.add(genIcon(Material.GOLD_NUGGET, "§r"+Utils.lang("gui.price"), List.of(
                                    "§r§6"+EconomyProvider.getFormat(drop.price)),
                            "setPrice="+id+"="+idRarity+"="+idDrop));
                }

                return icons;
            }
            return icons;
        }
    }
    /**
     * Name and lore are optional. A null leaves the material's default. The tag is always written.
     */
    private ItemStack genIcon(Material material, String displayName,  @Nullable List<String> lore, String nbt) {
        ItemStack is = new ItemStack(material);
        ItemMeta im = is.getItemMeta();
        if (displayName != null) {
            im.setDisplayName(displayName);
        }
        if (lore != null) {
            im.setLore(lore);
        }
        is.setItemMeta(im);
        is = addNbtString(is,nbt);

        return is;
    }

    /**
     * Writes the string under the plugin's "gui" key on the item's own meta and puts the meta
     * back. Items without meta, such as air, get null back.
     */
    private ItemStack addNbtString(ItemStack item, String str) {
        ItemMeta im = item.getItemMeta();
        if (im == null) return null;
        NamespacedKey key = new NamespacedKey(LiteFish.getPlugin(LiteFish.class),"gui");
        PersistentDataContainer dataContainer = im.getPersistentDataContainer();
        dataContainer.set(key, PersistentDataType.STRING,str);
        item.setItemMeta(im);
        return item;
    }

    /**
     * Counts only drops of the given rarity and returns the one at position idDrop. Rarities [0,
     * 1, 0, 1] with rarity 1 and idDrop 1 give the fourth drop. If there are fewer matches, it
     * returns null.
     */
    private LiteFish.Drop getDropById(int id, int idRarity, int idDrop)  {
        int index = 0;
        for (LiteFish.Drop d : LiteFish.data.biomesIds.get(id).dropsItem)  {
            if (d.rarityId != idRarity) continue;
            if (index != idDrop) {
                index++;
                continue;
            } else {
                return d;
            }
        }
        return null;
    }


    /**
     * Returns the string under the plugin's "gui" key, or null when the item has no such tag.
     */
    @Nullable
    private String readNbt(ItemStack item) {
        PersistentDataContainer container = item.getItemMeta().getPersistentDataContainer();
        NamespacedKey key = new NamespacedKey(LiteFish.getPlugin(LiteFish.class),"gui");
        if (container.get(key,PersistentDataType.STRING) == null) {
            return null;
        }
        return container.get(key, PersistentDataType.STRING);
    }
    /**
     * Reads a "{#RRGGBB}text" form. Split on braces, "{#FFAA00}Gold" gives "", "#FFAA00", "Gold",
     * and returns that colour followed by "Gold". Text with no braces comes back unchanged. Only
     * the first colour and the part after it are kept.
     */
    public static String setHexColor(String str) {
        String[] parts = str.split("[{}]");
        if (parts.length < 2) { return str; }
        return ChatColor.of(parts[1]) + parts[2].trim();
    }
}
