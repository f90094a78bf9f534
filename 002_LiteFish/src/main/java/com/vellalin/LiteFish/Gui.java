/*
 * Runs an in-game chest editor for the fishing loot setup: categories of biomes and regions, drops
 * per category and rarity, shared big-loot and item-group pools, enchantment modifiers and three
 * global switches. Clickable icons carry a string under the plugin's "gui" persistent-data key.
 * action reads that string, changes the static LiteFish.data, LiteFish.enchants or
 * LiteFish.mainConfig, saves through ConfigManager, and reopens a page by creating a
 * CustomInventoryHolder for a page string. The holder's getInventory parses the page string,
 * performs a few page-level edits such as adding a category, and lays out icons from its
 * prepareIcons overloads or from anonymous PageInterface builders. Page and action strings are
 * fields joined by '=', usually name, category index, rarity index and drop position counted
 * within that rarity, and some clicks instead register a pending chat entry with ChatManager and
 * close the inventory.
 */
package com.vellalin.LiteFish;

import com.vellalin.LiteFish.LiteFish.BigLootDrop;
import com.vellalin.LiteFish.LiteFish.BigLootId;
import com.vellalin.LiteFish.LiteFish.BiomesId;
import com.vellalin.LiteFish.LiteFish.Drop;
import com.vellalin.LiteFish.LiteFish.DropData;
import com.vellalin.LiteFish.LiteFish.GroupDrop;
import com.vellalin.LiteFish.LiteFish.GroupItems;
import com.vellalin.LiteFish.data.Data;
import com.vellalin.LiteFish.data.Data.Enchant;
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
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nullable;

import net.md_5.bungee.api.ChatColor;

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
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Holds no fields of its own. Every click handler and page builder reads and writes the static
 * LiteFish.data, LiteFish.enchants and LiteFish.mainConfig, so an edit made through one player's
 * menu appears in any page built afterwards.
 */
public class Gui {

    /**
     * Returns a holder made by the no-argument constructor, whose page, player and category all
     * stay unset; it builds no inventory by itself.
     */
    public CustomInventoryHolder getHolder() {
        return new CustomInventoryHolder();
    }

    /**
     * Entry point for both click and drag events in any view whose title contains "LiteFish". It
     * first blocks item movement in the locked slots, then resolves the clicked icon's tag and
     * runs every handler whose test matches. The handlers are separate ifs, not else-ifs, so they
     * are tested in this order and each may replace ci. Unless a handler returns early, the method
     * ends by opening ci's inventory.
     */
    public void action(Object objEvent) {

        InventoryClickEvent event = null;

        // Drags never trigger an action. The whole drag is cancelled if any touched raw slot lies
        // at or below the lock threshold, and the method returns either way.
        if(objEvent instanceof InventoryDragEvent dragEvent){
            if(!dragEvent.getView().getTitle().contains("LiteFish")){
                return;
            }

            // The threshold is the view's slot count minus 42. For a view that counts 90 slots it
            // is 48, so raw slots 0 to 48 are locked while higher raw slots are left alone.
            int lockIndex = dragEvent.getView().countSlots()-36-6;
            for(int slot : dragEvent.getRawSlots()){
                if(slot <= lockIndex) {
                    dragEvent.setCancelled(true);
                }
            }

            return;
        }else{
            if(objEvent instanceof InventoryClickEvent) event = (InventoryClickEvent) objEvent;
            if(!event.getView().getTitle().contains("LiteFish")) return;

            int lockIndex = event.getView().countSlots()-36-6;

            // A click is cancelled when its raw slot is at or below the same threshold used for
            // drags; clicks above it are not cancelled but still go on to the tag handling below.
            if(event.getRawSlot() <= lockIndex) {
                event.setCancelled(true);
            }
        }

        // Clicking an empty slot ends here, so the cursor-based add actions only fire when the
        // click lands on an icon.
        if(event.getCurrentItem() == null) return;

        Player player = (Player) event.getWhoClicked();
        ItemStack item = event.getCurrentItem();
        // Items without the plugin's "gui" tag, such as the player's own items, stop here. A click
        // in the locked slots has already been cancelled by this point.
        String nbt = readNbt(item);
        if(nbt == null) return;

        // Icons registered in InitIcons take priority. Their own onClick runs, and neither the
        // handlers below nor the reopening at the end happens.
        Icon icon = InitIcons.icons.get(nbt);
        if(icon != null){
            icon.onClick(player);
            return;
        }

        // The default target page is the tag itself, so navigation icons such as "toCategory=2"
        // need no handler. Handlers that edit data set ci to the page they return to.
        CustomInventoryHolder ci = new CustomInventoryHolder(nbt, player);

        // First click of a two-step delete. A barrier icon whose tag contains "del", ignoring
        // case, is turned into a structure void with the confirmation name, and the method returns
        // without reopening. A second click on that structure void falls through to the matching
        // delete handler below. After 40 ticks the task puts the barrier back.
        if(event.getCurrentItem().getType() == Material.BARRIER && nbt.toLowerCase().contains("del")){
            // Copies the barrier's type and meta before the slot item is changed, so the delayed
            // task can restore exactly the old name and tag.
            ItemStack is = new ItemStack(event.getCurrentItem().getType());
            is.setItemMeta(event.getCurrentItem().getItemMeta());
            player.playSound(player.getLocation(), Sound.ENTITY_ENDER_DRAGON_HURT, 0.5F, 1.5F);
            player.playSound(player.getLocation(), Sound.BLOCK_BEEHIVE_EXIT, 0.5F, 1.3F);
            event.getCurrentItem().setType(Material.STRUCTURE_VOID);
            ItemMeta im = event.getCurrentItem().getItemMeta();
            im.setDisplayName(Utils.lang("gui.acceptDelete"));
            event.getCurrentItem().setItemMeta(im);
            // event was assigned more than once, so it is not effectively final. The anonymous
            // task needs this final copy to reach it.
            InventoryClickEvent finalEvent = event;
            // Runs 40 server ticks later, which is two seconds at the normal 20 ticks per second,
            // and writes the saved type and meta back onto the event's current item.
            new BukkitRunnable() {
                public void run() {
                    finalEvent.getCurrentItem().setType(is.getType());
                    finalEvent.getCurrentItem().setItemMeta(is.getItemMeta());
                }
            }.runTaskLater(LiteFish.getPlugin(LiteFish.class), 40);

            return;

        }

        // Confirming click: only sounds play here. Execution continues so the delete handler
        // further down sees the same tag.
        if(event.getCurrentItem().getType() == Material.STRUCTURE_VOID && nbt.toLowerCase().contains("del")){
            player.playSound(player.getLocation(), Sound.ITEM_BOTTLE_EMPTY, 1.0F, 1.3F);
            player.playSound(player.getLocation(), Sound.BLOCK_BEEHIVE_EXIT, 1.0F, 1.5F);
        }

        // This loop runs at most once and serves as a block that break can leave. The first
        // matching test plays its sound and skips the rest, and i++ ends the loop when nothing
        // matched. Material tests come before tag tests, so a water-bucket category icon plays the
        // underwater sound even though its tag also contains "toCategory".
        int i = 0; // Звуки
        while (i < 1) {
            if(item.getType() == BundleManager.getMaterial()) {
                player.playSound(player.getLocation(), BundleManager.getSound(), 1.0f, 1.0f);
                break;
            }
            if(item.getType() == Material.BARREL) {
                player.playSound(player.getLocation(), Sound.BLOCK_BARREL_OPEN, 1.0f, 1.0f);
                break;
            }
            if(item.getType() == Material.WATER_BUCKET) {
                player.playSound(player.getLocation(), Sound.AMBIENT_UNDERWATER_ENTER, 1.0f, 1.0f);
                break;
            }
            if(item.getType() == Material.ZOMBIE_HEAD) {
                player.playSound(player.getLocation(), Sound.ENTITY_EVOKER_FANGS_ATTACK, 0.5f, 1.0f);
                break;
            }
            // Add-to-big-loot clicks leave the loop without a sound here, because their handler
            // below plays its own.
            if(nbt.contains("addBigLoot")) {
                break;
            }
            if(nbt.contains("toCategorioes")) {
                player.playSound(player.getLocation(), BundleManager.getSoundBarrel(), 1.0f, 1.0f);
                break;
            }
            if(nbt.contains("toCategorioes")) {
                player.playSound(player.getLocation(), Sound.AMBIENT_UNDERWATER_EXIT, 1.0f, 1.0f);
                break;
            }
            if(nbt.contains("toCategory")) {
                player.playSound(player.getLocation(), Sound.BLOCK_WOOD_BREAK, 1.0f, 1.0f);
                break;
            }

            if(nbt.contains("toBigLoot")) {
                player.playSound(player.getLocation(), BundleManager.getSoundBarrel(), 1.0f, 1.0f);
                break;
            }
            i++;
        }

        // Tag "addDrop=<category>=<rarity>". With an item on the cursor, a new drop holding the
        // whole serialised stack is appended to that category with health 3, chance 0 and 5
        // experience. The drop page's back icon carries this same tag. Clicking it with an empty
        // cursor only returns to the rarity list, while clicking it with an item held also adds
        // that item.
        if(nbt.contains("addDrop=")){ // добавить дроп
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            int idRarity = Integer.valueOf(args[2]);
            if(event.getCursor().getType() != Material.AIR){
                String base64Data = Utils.itemStackToBase64(event.getCursor());
                LiteFish.Drop newDrop = new LiteFish.Drop();
                // Colour codes are stripped from the stored name. An unnamed item yields an empty
                // string, and the name falls back to its material name, for example DIAMOND_SWORD.
                String displayName = ChatColor.stripColor(event.getCursor().getItemMeta().getDisplayName());
                if(displayName.length() == 0) displayName = event.getCursor().getType().name();
                newDrop.displayName = displayName;
                newDrop.health = 3;
                newDrop.rarityId = idRarity;
                newDrop.chance = 0f;
                newDrop.giveExp = 5;
                newDrop.dataBase64 = base64Data;
                // The drop is appended at the end of the category's list. Its position within the
                // rarity, which later toDrop tags use, is therefore the count of earlier drops of
                // that rarity.
                LiteFish.data.biomesIds.get(id).dropsItem.add(newDrop);
                ConfigManager.saveDropDataConfig();
            }
            if(item.getType() == Material.FLINT){
                player.playSound(player.getLocation(), BundleManager.getSound(), 1.0f, 1.0f);
            }

            ci = new CustomInventoryHolder("toRarity="+id+"="+idRarity, player);
        }
        // Tag "addLuckDrop=<enchant index>". A left click gives +1, a right click -1, and shift
        // multiplies the step by ten; any other click type gives 0 and only re-saves. The step is
        // added to the current value and the sum is held within -100..100. For example, 95 with a
        // shift-left click becomes 105, which is clamped to 100.
        if(nbt.contains("addLuckDrop")){
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);

            int adder = 0;
            if(event.isLeftClick()) adder = 1;
            if(event.isRightClick()) adder = -1;
            if(event.isShiftClick()) adder *= 10;

            adder += LiteFish.enchants.enchantsList.get(id).luckDrop;
            if(adder > 100) adder = 100;
            if(adder < -100) adder = -100;

            LiteFish.enchants.enchantsList.get(id).luckDrop = adder;

            ConfigManager.saveEnchantsConfig();
            ci = new CustomInventoryHolder("toEnchant="+id, player);
        }
        // Uses the same step and clamp rule as the luck-drop handler, applied to luckRare, and
        // reopens the enchant page so the new value shows.
        if(nbt.contains("addLuckRare")){
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);

            int adder = 0;
            if(event.isLeftClick()) adder = 1;
            if(event.isRightClick()) adder = -1;
            if(event.isShiftClick()) adder *= 10;

            adder += LiteFish.enchants.enchantsList.get(id).luckRare;
            if(adder > 100) adder = 100;
            if(adder < -100) adder = -100;

            LiteFish.enchants.enchantsList.get(id).luckRare = adder;

            ConfigManager.saveEnchantsConfig();
            ci = new CustomInventoryHolder("toEnchant="+id, player);
        }
        // Same rule again for the durability modifier, kept within -100..100.
        if(nbt.contains("addDurability")){
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);

            int adder = 0;
            if(event.isLeftClick()) adder = 1;
            if(event.isRightClick()) adder = -1;
            if(event.isShiftClick()) adder *= 10;

            adder += LiteFish.enchants.enchantsList.get(id).durability;
            if(adder > 100) adder = 100;
            if(adder < -100) adder = -100;

            LiteFish.enchants.enchantsList.get(id).durability = adder;

            ConfigManager.saveEnchantsConfig();
            ci = new CustomInventoryHolder("toEnchant="+id, player);
        }
        // Same rule for the player health modifier. The tag "addHealthPlayer=…" does not contain
        // "addHealth=", so the drop health handler further down does not also fire.
        if(nbt.contains("addHealthPlayer")){
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);

            int adder = 0;
            if(event.isLeftClick()) adder = 1;
            if(event.isRightClick()) adder = -1;
            if(event.isShiftClick()) adder *= 10;

            adder += LiteFish.enchants.enchantsList.get(id).healthPlayer;
            if(adder > 100) adder = 100;
            if(adder < -100) adder = -100;

            LiteFish.enchants.enchantsList.get(id).healthPlayer = adder;

            ConfigManager.saveEnchantsConfig();
            ci = new CustomInventoryHolder("toEnchant="+id, player);
        }
        // Same rule for the fish health modifier. Like the player variant, its tag does not match
        // the "addHealth=" test.
        if(nbt.contains("addHealthFish")){
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);

            int adder = 0;
            if(event.isLeftClick()) adder = 1;
            if(event.isRightClick()) adder = -1;
            if(event.isShiftClick()) adder *= 10;

            adder += LiteFish.enchants.enchantsList.get(id).healthFish;
            if(adder > 100) adder = 100;
            if(adder < -100) adder = -100;

            LiteFish.enchants.enchantsList.get(id).healthFish = adder;

            ConfigManager.saveEnchantsConfig();
            ci = new CustomInventoryHolder("toEnchant="+id, player);
        }
        // Same rule for the bar size modifier, clamped to -100..100.
        if(nbt.contains("addSizeBar")){
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);

            int adder = 0;
            if(event.isLeftClick()) adder = 1;
            if(event.isRightClick()) adder = -1;
            if(event.isShiftClick()) adder *= 10;

            adder += LiteFish.enchants.enchantsList.get(id).sizeBar;
            if(adder > 100) adder = 100;
            if(adder < -100) adder = -100;

            LiteFish.enchants.enchantsList.get(id).sizeBar = adder;

            ConfigManager.saveEnchantsConfig();
            ci = new CustomInventoryHolder("toEnchant="+id, player);
        }
        // Same rule for the monster chance modifier. Its tag "addMonsterEnchant=…" does not
        // contain "addMonster=", so the category monster handler does not fire.
        if(nbt.contains("addMonsterEnchant")){
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);

            int adder = 0;
            if(event.isLeftClick()) adder = 1;
            if(event.isRightClick()) adder = -1;
            if(event.isShiftClick()) adder *= 10;

            adder += LiteFish.enchants.enchantsList.get(id).monsterChance;
            if(adder > 100) adder = 100;
            if(adder < -100) adder = -100;

            LiteFish.enchants.enchantsList.get(id).monsterChance = adder;

            ConfigManager.saveEnchantsConfig();
            ci = new CustomInventoryHolder("toEnchant="+id, player);
        }
        // Speed uses larger steps and no clamp: ±10 per click and ±100 with shift. From 0, a
        // shift-right click gives -100, and the value has no limit here.
        if(nbt.contains("addSpeed")){
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);

            int adder = 0;
            if(event.isLeftClick()) adder = 10;
            if(event.isRightClick()) adder = -10;
            if(event.isShiftClick()) adder *= 10;

            LiteFish.enchants.enchantsList.get(id).speed += adder;

            ConfigManager.saveEnchantsConfig();
            ci = new CustomInventoryHolder("toEnchant="+id, player);
        }
        // Exact tag "addEnchant". With an enchanted book on the cursor, a new modifier entry is
        // inserted for the book's enchantment and level, keyed by its NamespacedKey. Other cursor
        // items do nothing, and the enchant list is reopened either way.
        if(nbt.equals("addEnchant")){
            if(event.getCursor().getType() == Material.ENCHANTED_BOOK){
                ItemStack book = event.getCursor();
                EnchantmentStorageMeta enchantments =  (EnchantmentStorageMeta) book.getItemMeta();
                // Only the first entry of the book's stored enchantments is used, so a book
                // carrying several adds just that one.
                Enchantment firstEnchantment = enchantments.getStoredEnchants().keySet().iterator().next();
                int firstEnchantmentLevel = enchantments.getStoredEnchants().get(firstEnchantment);
                Data.Enchant enchant = new Data.Enchant();
                NamespacedKey key = firstEnchantment.getKey();
                String name = key.getKey().replace("minecraft:", "");
                // Entries for one key stay in rising level order. index is raised before the
                // check, so tempIndex ends one past the last same-key entry with a lower level;
                // with no such entry the new one goes to the end. Example: for [a:1, b:1, a:2],
                // adding a:3 gives tempIndex 3, which places it right after a:2. Adding a:2 again
                // sets isDuplicate, and only the refusal sound plays.
                int index = 0;
                int tempIndex = LiteFish.enchants.enchantsList.size();
                boolean isDuplicate = false;
                for(Data.Enchant ench : LiteFish.enchants.enchantsList){
                    index++;
                    if(ench.key.getKey().equals(key.getKey())) {
                        if(ench.lvl < firstEnchantmentLevel) tempIndex = index;
                        if(ench.lvl == firstEnchantmentLevel) isDuplicate = true;
                    }
                }
                // Only key and level are set. All modifier fields keep the defaults of a new
                // Data.Enchant until they are edited on its page.
                enchant.key = key;
                enchant.lvl = firstEnchantmentLevel;

                if(!isDuplicate){
                    LiteFish.enchants.enchantsList.add(tempIndex, enchant);
                    ConfigManager.saveEnchantsConfig();
                }else{
                    player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
                }
            }
            ci = new CustomInventoryHolder("enchants", player);
        }

        // Toggles the delete-mode pickaxe on a big-loot page. The mode exists only as a hidden
        // enchantment glint on this icon in the open inventory. The chance handler reads it from
        // the slot, and rebuilding the page produces a fresh icon with the mode off.
        if(nbt.contains("deleteMode=")){
            ItemStack is = event.getCurrentItem();
            ItemMeta im = is.getItemMeta();
            // An icon with an enchantment means delete mode is on, so this click turns it off and
            // restores the "no" lore.
            if(im.hasEnchants()){
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
                im.removeEnchant(Enchantment.DURABILITY);
                im.setLore(Arrays.asList(Utils.lang("gui.delModeNo")));
            }else{
                player.playSound(player.getLocation(), Sound.BLOCK_RESPAWN_ANCHOR_CHARGE, 1.0f, 1.0f);
                // Adds the glint with its enchantment line hidden, plus lore telling the player
                // that clicks now delete entries.
                im.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                im.addEnchant(Enchantment.DURABILITY, 0, true);
                im.setLore(Arrays.asList(Utils.lang("gui.delModeY1"), Utils.lang("gui.delModeY2")));
            }
            is.setItemMeta(im);
            // Returns without reopening. Reopening would build a new pickaxe without the glint and
            // lose the mode just set.
            return;
        }

        // Tag "final_addDropBigLoot=<category>=<rarity>=<big loot id>" from the big-loot picker.
        // The new drop stores no item data, only the linked group id, and starts with health 10,
        // chance 0 and 5 experience.
        if(nbt.contains("final_addDropBigLoot=")){ // добавить новый дроп в БигЛут
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            int idRarity = Integer.valueOf(args[2]);
            int idBigLootId = Integer.valueOf(args[3]);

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
        // Same as the big-loot link above but for an item group. It is linked through groupDropId
        // and starts with health 3.
        if(nbt.contains("final_addDropGroupLoot=")){ // добавить новый дроп в пачку
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            int idRarity = Integer.valueOf(args[2]);
            int idGroupLoot = Integer.valueOf(args[3]);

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
        // Two forms share this prefix. The exact tag "addBigLoot=" creates an empty big-loot
        // group, while "addBigLoot=<id>" adds the cursor item to group <id> with a starting chance
        // of 0.2. Both play the same sound and save.
        if(nbt.contains("addBigLoot")) { // добавление нового БигЛута или предмета в выбранный БигЛут
            if(nbt.equals("addBigLoot=")) { // добавление нового БигЛута

                BigLootId bl = new BigLootId();
                // Picks one more than the highest id seen, or 0 when no group exists. For ids [0,
                // 3, 1]: after 0 the index is 1, after 3 it is 4, and 1 is below 4 so it is
                // skipped. The new id is 4.
                int index = 0;
                for(BigLootId b : LiteFish.data.bigLootId){
                    if(index <= b.id){
                        index = b.id;
                        index++;
                    }
                }
                bl.id = index;
                bl.dropsItem = new ArrayList<BigLootDrop>();

                LiteFish.data.bigLootId.add(bl);
                ci = new CustomInventoryHolder("toBigLoot", player);

            }else{
                String[] args = nbt.split("=");
                int id = Integer.valueOf(args[1]);

                if (event.getCursor().getType() != Material.AIR) { // если по клику есть что-то на курсоре
                    String base64Data = Utils.itemStackToBase64(event.getCursor());
                    LiteFish.BigLootDrop newDrop = new LiteFish.BigLootDrop();
                    String displayName = ChatColor.stripColor(event.getCursor().getItemMeta().getDisplayName());
                    if (displayName.length() == 0) displayName = event.getCursor().getType().name();
                    newDrop.displayName = displayName;
                    newDrop.chance = 0.2f;
                    newDrop.dataBase64 = base64Data;

                    // Every group whose id matches receives the item.
                    for (BigLootId bl : LiteFish.data.bigLootId) {
                        if (bl.id == id) {
                            bl.dropsItem.add(newDrop);
                        }
                    }
                }
                ci = new CustomInventoryHolder("toBigLoot=" + id, player);

            }
            player.playSound(player.getLocation(), Sound.ITEM_ARMOR_EQUIP_ELYTRA, 1.0f, 1.0f);
            ConfigManager.saveDropDataConfig();

        }
        // Item groups follow the same two forms and id rule as big loot. "addGroupLoot=" makes a
        // new empty group, and "addGroupLoot=<id>" adds the cursor item, which for groups has a
        // name and data but no chance.
        if(nbt.contains("addGroupLoot")) { // добавление новой группы предметов или предмета в выбранную группу
            if(nbt.equals("addGroupLoot=")) { // добавление новой группы предметов

                GroupItems bl = new GroupItems();
                int index = 0;
                for(GroupItems b : LiteFish.data.groupItems){
                    if(index <= b.id){
                        index = b.id;
                        index++;
                    }
                }
                bl.id = index;
                bl.dropsItem = new ArrayList<>();

                LiteFish.data.groupItems.add(bl);
                ci = new CustomInventoryHolder("toGroupLoot", player);

            }else{
                String[] args = nbt.split("=");
                int id = Integer.valueOf(args[1]);

                if (event.getCursor().getType() != Material.AIR) { // если по клику есть что-то на курсоре
                    String base64Data = Utils.itemStackToBase64(event.getCursor());
                    GroupDrop newDrop = new GroupDrop();
                    String displayName = ChatColor.stripColor(event.getCursor().getItemMeta().getDisplayName());
                    if (displayName.length() == 0) displayName = event.getCursor().getType().name();
                    newDrop.displayName = displayName;
                    newDrop.dataBase64 = base64Data;

                    for (GroupItems bl : LiteFish.data.groupItems) {
                        if (bl.id == id) {
                            bl.dropsItem.add(newDrop);
                        }
                    }
                }
                ci = new CustomInventoryHolder("toGroupLoot=" + id, player);

            }
            player.playSound(player.getLocation(), Sound.ITEM_ARMOR_EQUIP_ELYTRA, 1.0f, 1.0f);
            ConfigManager.saveDropDataConfig();

        }
        // Tag "delGroupLoot=<group id>=<position>", carried by each item shown in a group. The
        // position is an int, so the list's positional remove is used. Group entries show as their
        // stored item rather than a barrier, so the two-click confirmation applies only when that
        // item is itself a barrier.
        if(nbt.contains("delGroupLoot")) {
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            int index = Integer.valueOf(args[2]);
            GroupItems gi = null;
            for(GroupItems groupItems : LiteFish.data.groupItems){
                if(groupItems.id == id) gi = groupItems;
            }
            gi.dropsItem.remove(index);
            ConfigManager.saveDropDataConfig();
            ci = new CustomInventoryHolder("toGroupLoot="+id, player);
        }
        // Removes a big-loot group, then removes every category drop linked to it through
        // bigDropId, so no drop is left pointing at the deleted id.
        if(nbt.contains("toBigLootDelete")) {
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            BigLootId delBL = new BigLootId();
            for(BigLootId bl : LiteFish.data.bigLootId){
                if(id == bl.id){
                    delBL = bl;
                }
            }
            LiteFish.data.bigLootId.remove(delBL);

            for(LiteFish.BiomesId biome : LiteFish.data.biomesIds){
                if(biome.dropsItem == null) continue;
                // An iterator is used because removing from an ArrayList inside a for-each over it
                // would normally throw ConcurrentModificationException.
                Iterator<Drop> iterator = biome.dropsItem.iterator();
                while (iterator.hasNext()) {
                    Drop d = iterator.next();
                    if(d.bigDropId == delBL.id){
                        iterator.remove();
                    }
                }
            }

            ci = new CustomInventoryHolder("toBigLoot", player);
            ConfigManager.saveDropDataConfig();
        }
        // Same cascade for item groups. The group is removed first, then every drop whose
        // groupDropId matches its id.
        if(nbt.contains("toGroupLootDelete")) {
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);

            GroupItems delBL = new GroupItems();
            for(GroupItems bl : LiteFish.data.groupItems){
                if(id == bl.id){
                    delBL = bl;
                }
            }

            LiteFish.data.groupItems.remove(delBL);

            for(LiteFish.BiomesId biome : LiteFish.data.biomesIds){
                Iterator<Drop> iterator = biome.dropsItem.iterator();
                while (iterator.hasNext()) {
                    Drop d = iterator.next();
                    if(d.groupDropId == delBL.id){
                        iterator.remove();
                    }
                }
            }

            ci = new CustomInventoryHolder("toGroupLoot", player);
            ConfigManager.saveDropDataConfig();
        }
        // Tag "addChance=<category>=<rarity>=<drop>" for a drop, or "addChance=<big loot
        // id>=<entry>=BL" for a big-loot entry, where the second number is the entry's position.
        // Shift steps by ±0.1 and plain clicks by ±0.01; right clicks subtract.
        if(nbt.contains("addChance=")){ // добавление и уменьшение шанса дропа, добавление и уменьшение шанса БигЛута
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            int idRarity = Integer.valueOf(args[2]);

            int idDrop = 0;
            Drop drop = new Drop();
            float adder = 0f;

            if(event.getClick().isShiftClick()){
                player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP,1.0f,1.0f);
                if(event.getClick().isRightClick()){
                    adder = -0.1f;
                }else {adder = 0.1f;}
            }else {
                player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP,1.0f,1.0f);
                if(event.getClick().isRightClick()) {
                adder = -0.01f;
                }else {adder = 0.01f;}
            }
            // A click type that reports a creative action replaces the step with +0.001, whatever
            // was chosen above.
            if(event.getClick().isCreativeAction()){
                adder = 0.001f;
            }

            if(!nbt.contains("=BL")){ // если это дроп
                // Drop chances of one rarity in a category share a total of 1. The sum of all of
                // them plus the step is computed first, and any excess is taken back from the
                // step. Example: a sum of 0.95 and a shift-left step of 0.1 give 1.05, so the step
                // shrinks to 0.05, the total lands at 1.0, and a refusal sound plays.
                float tempChance = 0f;
                for(Drop d : LiteFish.data.biomesIds.get(id).dropsItem){
                    if(d.rarityId != idRarity) continue;
                    tempChance += d.chance;
                }

                tempChance += adder;
                if(tempChance > 1.0f) {
                    adder -= tempChance - 1f;
                    player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
                }

                idDrop = Integer.valueOf(args[3]);
                // getDropById counts only drops of this rarity, which matches how the rarity page
                // numbered its icons.
                drop = getDropById(id, idRarity, idDrop);
                drop.chance += adder;

                // Rounds to at most four decimals to remove float noise from repeated 0.01 steps.
                // The comma is replaced because DecimalFormat follows the default locale, which
                // may use a comma as the decimal separator.
                DecimalFormat decimalFormat = new DecimalFormat("#.####");
                String roundedNumber = decimalFormat.format(drop.chance);
                drop.chance = Float.parseFloat(roundedNumber.replace(",","."));
                // A chance cannot fall below 0 here. A right click at 0.005 gives -0.005, which is
                // set to 0.
                if(drop.chance < 0f) drop.chance = 0f;
                ConfigManager.saveDropDataConfig();
                ci = new CustomInventoryHolder("toDrop="+id+"="+idRarity+"="+idDrop, player);
            }else{ // если это БигЛут
                // Big-loot branch. The entry is found by group id and position, and delete mode
                // decides whether the click removes it or changes its chance.
                BigLootDrop bigDrop = new BigLootDrop();

                int allSize = event.getInventory().getSize();
                // The delete-mode pickaxe sits in the middle of the last row, which is always size
                // minus 5. A 3-row page puts it at (3-1)*9+4 = 22 = 27-5.
                ItemStack deletemod = event.getInventory().getItem(allSize-5);
                if(deletemod != null && deletemod.getType() == Material.NETHERITE_PICKAXE && deletemod.getItemMeta().hasEnchants()){
                    for(BigLootId bigLootId : LiteFish.data.bigLootId){
                        if(bigLootId.id == id){
                            // Positional remove by int. In delete mode the chance step is ignored.
                            bigLootId.dropsItem.remove(idRarity);
                        }
                    }
                }else {
                    for(BigLootId bigLootId : LiteFish.data.bigLootId){
                        if(bigLootId.id == id){
                            bigDrop = bigLootId.dropsItem.get(idRarity);
                        }
                    }
                    bigDrop.chance += adder;
                    // Big-loot chances are clamped per entry to 0.001..1 and are not summed. A
                    // negative result becomes 0.001 rather than 0.
                    if(bigDrop.chance < 0) bigDrop.chance = 0.001f;
                    if(bigDrop.chance > 1) bigDrop.chance = 1f;
                }

                ConfigManager.saveDropDataConfig();
                ci = new CustomInventoryHolder("toBigLoot="+id, player);

            }
        }
        // Tag "addHealth=<category>=<rarity>=<drop>". Steps are ±1 per click and ±10 with shift,
        // and this handler never leaves health below 1. A tag ending in =BL changes nothing here.
        if(nbt.contains("addHealth=")){ // добавление и уменьшение здоровья дропа
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            int idRarity = Integer.valueOf(args[2]);

            int idDrop = 0;
            Drop drop = new Drop();
            int adder = 0;

            if(event.getClick().isShiftClick()){
                player.playSound(player.getLocation(), Sound.BLOCK_ANCIENT_DEBRIS_HIT,1.0f,1.0f);
                if(event.getClick().isRightClick()){
                    adder = -10;
                }else {adder = 10;}
            }else {
                // The plain click plays the same sound at double pitch, so the two step sizes
                // sound different.
                player.playSound(player.getLocation(), Sound.BLOCK_ANCIENT_DEBRIS_HIT,1.0f,2.0f);
                if(event.getClick().isRightClick()) {
                    adder = -1;
                }else {adder = 1;}
            }

            if(!nbt.contains("=BL")){ // если это дроп
                idDrop = Integer.valueOf(args[3]);
                drop = getDropById(id, idRarity, idDrop);
                drop.health += adder;
                if(drop.health < 1) drop.health = 1;
                ConfigManager.saveDropDataConfig();
                ci = new CustomInventoryHolder("toDrop="+id+"="+idRarity+"="+idDrop, player);
            }
        }
        // Same step sizes for the experience a drop gives, floored at 0 rather than 1.
        if(nbt.contains("addEXP=")){ // добавление и уменьшение EXP дропа
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            int idRarity = Integer.valueOf(args[2]);

            int idDrop = 0;
            Drop drop = new Drop();
            int adder = 0;

            if(event.getClick().isShiftClick()){
                player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP,1.0f,1.0f);
                if(event.getClick().isRightClick()){
                    adder = -10;
                }else {adder = 10;}
            }else {
                player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP,1.0f,1.0f);
                if(event.getClick().isRightClick()) {
                    adder = -1;
                }else {adder = 1;}
            }

            if(!nbt.contains("=BL")){ // если это дроп
                idDrop = Integer.valueOf(args[3]);

                drop = getDropById(id, idRarity, idDrop);

                drop.giveExp += adder;
                if(drop.giveExp < 0) drop.giveExp = 0;
                ConfigManager.saveDropDataConfig();

                ci = new CustomInventoryHolder("toDrop="+id+"="+idRarity+"="+idDrop, player);
            }
        }
        // Tag "delDrop=<category>=<rarity>=<drop>". The drop is resolved by its position within
        // the rarity and then removed from the category list with remove(Object).
        if(nbt.contains("delDrop=")){ // удаление дропа
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            int idRarity = Integer.valueOf(args[2]);
            int idDrop = Integer.valueOf(args[3]);

            Drop drop = getDropById(id, idRarity, idDrop);
            LiteFish.data.biomesIds.get(id).dropsItem.remove(drop);
            ConfigManager.saveDropDataConfig();

            ci = new CustomInventoryHolder("toRarity="+id+"="+idRarity, player);
            ConfigManager.saveDropDataConfig();
        }
        // Tag "deleteEnchant=<index>". Removal by position shifts later entries down by one, so
        // index-based tags on any other open enchant page point at different entries until that
        // page is rebuilt.
        if(nbt.contains("deleteEnchant=")){ // удаление Энчанта
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            LiteFish.enchants.enchantsList.remove(id);
            ConfigManager.saveEnchantsConfig();
            ci = new CustomInventoryHolder("enchants", player);
            ConfigManager.saveDropDataConfig();
        }
        // Tag "delDropBigLoot=<big loot id>=<position>" from a big-loot entry view. The entry is
        // removed by position.
        if(nbt.contains("delDropBigLoot=")){ // удаление предмета в Биглут
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            int index = Integer.valueOf(args[2]);

            Utils.getBigById(id).dropsItem.remove(index);
            ConfigManager.saveDropDataConfig();
            player.playSound(player.getLocation(), Sound.BLOCK_RESPAWN_ANCHOR_DEPLETE,1.0f,1.0f);
            ci = new CustomInventoryHolder("toBigLoot="+id, player);
        }
        // Tag "addMonster=<category>". Steps are ±1, or ±10 with shift, applied to the first
        // number of the category's chanceMonster string and clamped to 0..100.
        if(nbt.contains("addMonster=")){ // добавление и убавление шанса монстра
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            int adder = 0;
            if(event.getClick().isShiftClick()){
                if(event.getClick().isRightClick()){
                    adder = -10;
                }else {adder = 10;}
            }else {
                if(event.getClick().isRightClick()) {
                    adder = -1;
                }else {adder = 1;}
            }

            // Only the first space-separated token is numeric; the rest is kept as it is. The
            // emptied first slot makes String.join restore the separating space. "5 a b" splits to
            // [5, a, b] and joins to " a b", so a shift-left click stores "15 a b". A lone "0"
            // joins to "" and becomes "1".
            String[] argsMonster = LiteFish.data.biomesIds.get(id).chanceMonster.split(" ");
            int nowCh = Integer.valueOf(argsMonster[0]);
            argsMonster[0] = "";
            nowCh += adder;
            if(nowCh < 0) nowCh = 0;
            if(nowCh > 100) nowCh = 100;
            LiteFish.data.biomesIds.get(id).chanceMonster = String.valueOf(nowCh + String.join(" ", argsMonster));

            ConfigManager.saveDropDataConfig();
            ci = new CustomInventoryHolder("toCategory="+id, player);
        }
        // Tag "switchWeight=<category>=<rarity>=<drop>". A right click hands the weight value to
        // chat input through ChatManager and closes the menu. Any other click toggles between no
        // weight and the main config's default weight.
        if(nbt.contains("switchWeight")){ // переключение веса дропа
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            int idRarity = Integer.valueOf(args[2]);
            int idDrop = Integer.valueOf(args[3]);
            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP,1.0f,1.0f);

            if(event.isRightClick()){
                ChatManager cm = new ChatManager();
                cm.waitMsg(player, "setWeight="+id+"="+idRarity+"="+idDrop);
                player.closeInventory();
                return;
            }

            // Same position-within-rarity search as getDropById, written out inline.
            Drop drop = new Drop();
            int index = 0;
            for(Drop d : LiteFish.data.biomesIds.get(id).dropsItem) {
                if (d.rarityId != idRarity) continue;
                if(index == idDrop){
                    drop = d;
                    break;
                }else{
                    index++;
                }
            }
            if(drop.weight != null) {
                drop.weight = null;
            }else {
                drop.weight = LiteFish.mainConfig.defaultWeight;
            }
            ci = new CustomInventoryHolder("toDrop="+id+"="+idRarity+"="+idDrop, player);
            ConfigManager.saveDropDataConfig();
        }

        // Tag "setHigh=…" from the natural-modification page. A left click registers a pending
        // chat entry named setHigh, and a right click one named setHighChance; each closes the
        // menu without reopening.
        if(nbt.contains("setHigh")){
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            int idRarity = Integer.valueOf(args[2]);
            int idDrop = Integer.valueOf(args[3]);

            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP,1.0f,1.0f);

            if(event.isLeftClick()){
                ChatManager cm = new ChatManager();
                cm.waitMsg(player, "setHigh="+id+"="+idRarity+"="+idDrop);
                player.closeInventory();
                return;
            }
            if(event.isRightClick()){
                ChatManager cm = new ChatManager();
                cm.waitMsg(player, "setHighChance="+id+"="+idRarity+"="+idDrop);
                player.closeInventory();
                return;
            }
            Drop drop = new Drop();
            int index = 0;
            for(Drop d : LiteFish.data.biomesIds.get(id).dropsItem) {
                if (d.rarityId != idRarity) continue;
                if(index == idDrop){
                    drop = d;
                    break;
                }else{
                    index++;
                }
            }
            if(drop.weight != null) {
                drop.weight = null;
            }
            ci = new CustomInventoryHolder("toNaturalModification="+id+"="+idRarity+"="+idDrop, player);
            ConfigManager.saveDropDataConfig();
        }

        // The tag prefix "setTime" also matches the sunflower icon's "setTimeOfDay=…" tag. A left
        // click cycles sunTime; a right click registers a chat entry for its chance and closes the
        // menu.
        if(nbt.contains("setTime")){
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            int idRarity = Integer.valueOf(args[2]);
            int idDrop = Integer.valueOf(args[3]);

            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP,1.0f,1.0f);

            if(event.isLeftClick()){
                Drop drop = new Drop();
                int index = 0;
                for(Drop d : LiteFish.data.biomesIds.get(id).dropsItem) {
                    if (d.rarityId != idRarity) continue;
                    if(index == idDrop){
                        drop = d;
                        break;
                    }else{
                        index++;
                    }
                }
                int step = 0;
                // A missing value counts as 0, so the first left click stores "1". From "2" the
                // step reaches 3 and wraps to 0.
                if(drop.sunTime != null) step = Integer.valueOf(drop.sunTime); // 0-any; 1-day; 2-night;
                step++;
                if(step == 3) step = 0;
                drop.sunTime = String.valueOf(step);
            }

            if(event.isRightClick()){
                ChatManager cm = new ChatManager();
                cm.waitMsg(player, "setTimeChance="+id+"="+idRarity+"="+idDrop);
                player.closeInventory();
                return;
            }

            ci = new CustomInventoryHolder("toNaturalModification="+id+"="+idRarity+"="+idDrop, player);
            ConfigManager.saveDropDataConfig();
        }

        // Weather cycles rain through four states on a left click; a right click registers a chat
        // entry for its chance instead.
        if(nbt.contains("setWeather")){
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            int idRarity = Integer.valueOf(args[2]);
            int idDrop = Integer.valueOf(args[3]);

            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP,1.0f,1.0f);

            if(event.isLeftClick()){
                Drop drop = new Drop();
                int index = 0;
                for(Drop d : LiteFish.data.biomesIds.get(id).dropsItem) {
                    if (d.rarityId != idRarity) continue;
                    if(index == idDrop){
                        drop = d;
                        break;
                    }else{
                        index++;
                    }
                }
                int step = 0;
                if(drop.rain != null) step = Integer.valueOf(drop.rain); // 0-any; 1-rain; 2-thunder; 3-rain + thunder
                step++;
                // From "3" the step reaches 4 and wraps to 0. A missing value counts as 0, so the
                // first click stores "1".
                if(step == 4) step = 0;
                drop.rain = String.valueOf(step);
            }

            if(event.isRightClick()){
                ChatManager cm = new ChatManager();
                cm.waitMsg(player, "setWeatherChance="+id+"="+idRarity+"="+idDrop);
                player.closeInventory();
                return;
            }

            ci = new CustomInventoryHolder("toNaturalModification="+id+"="+idRarity+"="+idDrop, player);
            ConfigManager.saveDropDataConfig();
        }

        // A left click flips the full-moon value between "0" and "1", with a missing value
        // counting as 0. A right click registers a chat entry for its chance.
        if(nbt.contains("setFullMoon")){
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            int idRarity = Integer.valueOf(args[2]);
            int idDrop = Integer.valueOf(args[3]);

            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP,1.0f,1.0f);

            if(event.isLeftClick()){
                Drop drop = new Drop();
                int index = 0;
                for(Drop d : LiteFish.data.biomesIds.get(id).dropsItem) {
                    if (d.rarityId != idRarity) continue;
                    if(index == idDrop){
                        drop = d;
                        break;
                    }else{
                        index++;
                    }
                }
                int step = 0;
                if(drop.fullMoon != null) step = Integer.valueOf(drop.fullMoon); // 0 or 1
                step++;
                if(step == 2) step = 0;
                drop.fullMoon = String.valueOf(step);
            }

            if(event.isRightClick()){
                ChatManager cm = new ChatManager();
                cm.waitMsg(player, "setFullMoonChance="+id+"="+idRarity+"="+idDrop);
                player.closeInventory();
                return;
            }

            ci = new CustomInventoryHolder("toNaturalModification="+id+"="+idRarity+"="+idDrop, player);
            ConfigManager.saveDropDataConfig();
        }

        // Toggles random durability. The Boolean has three states: a missing value becomes false,
        // and each later click negates it, giving the sequence null, false, true, false.
        if(nbt.contains("switchDurability")){ // переключение случайной прочности дропа
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            int idRarity = Integer.valueOf(args[2]);
            int idDrop = Integer.valueOf(args[3]);
            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP,1.0f,1.0f);


            Drop drop = new Drop();
            int index = 0;
            for(Drop d : LiteFish.data.biomesIds.get(id).dropsItem) {
                if (d.rarityId != idRarity) continue;
                if(index == idDrop){
                    drop = d;
                    break;
                }else{
                    index++;
                }
            }
            if(drop.randomDuration != null) {
                drop.randomDuration = !drop.randomDuration;
            }else {
                drop.randomDuration = false;
            }
            ci = new CustomInventoryHolder("toDrop="+id+"="+idRarity+"="+idDrop, player);
            ConfigManager.saveDropDataConfig();
        }
        // Tag "addCount=…" changes the stack size stored inside the drop's serialised item. Steps
        // are ±1, or ±10 with shift, and the result is held within 1..64. For example, 60 plus a
        // shift-left click gives 70, which is stored as 64.
        if(nbt.contains("addCount")){ // добавить количество предметов
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);
            int idRarity = Integer.valueOf(args[2]);
            int idDrop = Integer.valueOf(args[3]);
            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP,1.0f,1.0f);

            Drop drop = new Drop();
            int index = 0;
            for(Drop d : LiteFish.data.biomesIds.get(id).dropsItem) {
                if (d.rarityId != idRarity) continue;
                if(index == idDrop){
                    drop = d;
                    break;
                }else{
                    index++;
                }
            }

            int adder = 0;
            if(event.isLeftClick() && !event.isShiftClick()) adder++;
            if(event.isRightClick() && !event.isShiftClick()) adder--;
            if(event.isLeftClick() && event.isShiftClick()) adder += 10;
            if(event.isRightClick() && event.isShiftClick()) adder -= 10;

            // The item is decoded, resized and encoded again. When decoding gives null, nothing is
            // changed or saved, but the drop page still reopens.
            ItemStack is = Utils.itemStackFromBase64(drop.dataBase64);
            if(is != null){
                adder += is.getAmount();
                if(adder > 64) adder = 64;
                if(adder < 1) adder = 1;
                is.setAmount(adder);
                drop.dataBase64 = Utils.itemStackToBase64(is);
                ConfigManager.saveDropDataConfig();
            }

            ci = new CustomInventoryHolder("toDrop="+id+"="+idRarity+"="+idDrop, player);
        }
        // Each of three exact tags flips one main-config switch, saves it, and reopens the
        // settings page so its lime or red icon reflects the new state.
        if(nbt.equals("setMiniGame")){ // переключение мини-игры
            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP,1.0f,1.0f);
            LiteFish.mainConfig.miniGame = !LiteFish.mainConfig.miniGame;
            ci = new CustomInventoryHolder("settings", player);
            ConfigManager.saveMainConfig();
        }
        if(nbt.equals("setCustomDrop")){ // переключение кастомного дропа
            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP,1.0f,1.0f);
            LiteFish.mainConfig.customDrop = !LiteFish.mainConfig.customDrop;
            ci = new CustomInventoryHolder("settings", player);
            ConfigManager.saveMainConfig();
        }
        if(nbt.equals("setDropEntityFromEgg")){ // переключение конвертации яиц
            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP,1.0f,1.0f);
            LiteFish.mainConfig.dropEntityFromEgg = !LiteFish.mainConfig.dropEntityFromEgg;
            ci = new CustomInventoryHolder("settings", player);
            ConfigManager.saveMainConfig();
        }

        // Tag "addRegion=<category>". Region names come from chat, so a pending entry is
        // registered and the menu closes without reopening.
        if(nbt.contains("addRegion")){
            String[] args = nbt.split("=");
            int id = Integer.valueOf(args[1]);

            ChatManager cm = new ChatManager();
            cm.waitMsg(player, "addRegion="+id);
            player.closeInventory();
            return;
        }

        // Reached by every click that did not return above. Opening a new inventory replaces the
        // current view, and ci's getInventory builds the page, running any page-level edit its
        // page string names.
        player.openInventory(ci.getInventory());
    }

    /**
     * Opens the editor for a player. A null page means the main category menu.
     */
    public void openGui(Player player, @Nullable String page){
        if(page == null) page = "toCategorioes";
        CustomInventoryHolder ci = new CustomInventoryHolder(page, player);
        player.openInventory(ci.getInventory());
    }

    /**
     * Describes one page for one player and also serves as the holder of the inventory built for
     * it. As an inner class, its builders call Gui's genIcon, addNbtString and readNbt through the
     * enclosing Gui. getInventory reads the page field, and may rewrite it when the page string
     * names an edit.
     */
    public class CustomInventoryHolder implements InventoryHolder{ // менеджер всех меню
        Biome playerBiome; // биом игрока который открыл меню
        Player player; // игрок который открыл меню
        BiomesId category; // категория в которой находится игрок
        String page; // открываемое меню
        String logo; // заголовок для всех открываемых вкладок
        public CustomInventoryHolder() {}
        /**
         * Looks up the player's biome once, at construction. category is set to the last category
         * whose biome list contains that biome; categories with no biome list are skipped, and
         * category stays null when none match.
         */
        public CustomInventoryHolder(String page, Player player) {
            // The text has no braces, so setHexColor returns it unchanged. Every page title built
            // from logo therefore contains "LiteFish", which is what action checks before handling
            // a click.
            logo = setHexColor("LiteFish");
            playerBiome = player.getLocation().getBlock().getBiome();
            this.player = player;
            this.page = page;

            for(BiomesId category : LiteFish.data.biomesIds){
                if(category.biomesList == null) continue;
                if(category.biomesList.contains(playerBiome)) this.category = category;
            }

        }

        /**
         * Builds the inventory for the current page. The if blocks run in order and are not
         * exclusive. The edit blocks (add or delete a category, add or delete a biome) change
         * data, save, and rewrite page so that a display block further down renders the result.
         * Because page itself is rewritten, a second call on the same holder shows that result
         * without repeating the edit. A page string that matches no block yields the default
         * 54-slot inventory titled "null".
         */
        @Override
        public Inventory getInventory() {
            String title = "null";
            Inventory inv = Bukkit.createInventory(this, 54, title);

            // Exact page "addCategory". It appends a category with empty drop and biome lists, a
            // monster chance string of "0" and two default colours, then falls through to the main
            // menu.
            if(page.equals("addCategory")) { // добавление новой категории
                BiomesId addBiome = new BiomesId();
                addBiome.dropsItem = new ArrayList<>();
                addBiome.biomesList = new ArrayList<>();
                addBiome.chanceMonster = "0";
                addBiome.colorDark = "#999999";
                addBiome.colorLight = "#FFFFFF";
                LiteFish.data.biomesIds.add(addBiome);
                ConfigManager.saveDropDataConfig();
                page = "toCategorioes";
                player.playSound(player.getLocation(), Sound.ENTITY_HOSTILE_SPLASH, 1.0f, 1.0f);
            }

            // Page "deleteCategory=<index>". Removal is by position, so every later category's
            // index, and every tag built from it, shifts down by one.
            if(page.contains("deleteCategory")) {
                int id = Integer.valueOf(page.split("=")[1]);
                LiteFish.data.biomesIds.remove(id);
                ConfigManager.saveDropDataConfig();
                page = "toCategorioes";

            }

            // Page "toNaturalModification=<category>=<rarity>=<drop>": an 18-slot page for one
            // drop's height, weather, time-of-day and full-moon conditions.
            if(page.contains("toNaturalModification")) {
                player.playSound(player.getLocation(), Sound.ENTITY_BOAT_PADDLE_WATER, 1.0f, 1.0f);
                int id = Integer.valueOf(page.split("=")[1]);
                int idRarity = Integer.valueOf(page.split("=")[2]);
                int idDrop = Integer.valueOf(page.split("=")[3]);

                title = Utils.lang("gui.naturalModification")+" "+logo;
                PageInterface pageInterface = new PageInterface() {
                    @Override
                    public Inventory create(String title, CustomInventoryHolder holder) {
                        ArrayList<ItemStack> categories = prepareIcons();
                        Inventory inv = Bukkit.createInventory(holder, 9 * 2, title);
                        // Layout: the drop's own item carries no tag and goes to slot 3, and the
                        // back icon (its tag contains "toDrop") goes to slot 0. The condition
                        // icons fill slots 5 to 8; reaching 9 jumps to 14, the right half of the
                        // second row.
                        int startpos = 5;
                        for(ItemStack item : categories){ // раскидываем все иконки по местам в зависисмости от их реквизитов
                            String nbt = readNbt(item);
                            if(nbt == null){
                                inv.setItem(3, item);
                                continue;
                            }
                            if(nbt.contains("toDrop")){
                                inv.setItem(0, item);
                                continue;
                            }
                            inv.setItem(startpos, item);
                            startpos++;
                            if(startpos == 9){
                                startpos +=5;
                                continue;
                            }
                        }
                        return inv;
                    }

                    @Override
                    public ArrayList<ItemStack> prepareIcons() {
                        ArrayList<ItemStack> icons = new ArrayList<>();
                        Drop drop = new Drop();
                        int index = 0;
                        // Same position-within-rarity search as getDropById, starting from a new
                        // Drop when none matches.
                        for(Drop d : LiteFish.data.biomesIds.get(id).dropsItem) {
                            if (d.rarityId != idRarity) continue;
                            if(index == idDrop){
                                drop = d;
                                break;
                            }else{
                                index++;
                            }

                        }
                        // 0 ряд
                        ItemStack is = Utils.itemStackFromBase64(drop.dataBase64);
                        // When the stored data decodes to null, a plain bundle item is shown.
                        if(is == null) is = new ItemStack(Material.BUNDLE);
                        ItemMeta im = is.getItemMeta();
                        List<String> lore = new ArrayList<>();
                        // The chance is shown as a percentage rounded to four decimals. For
                        // example, 0.1234567 becomes 12.34567 and then 12.3457.
                        float showChance = drop.chance*100;
                        showChance = (float) Math.round(showChance*10000f)/10000f;
                        lore.add(Utils.lang("gui.chance")+": \u00A76"+showChance+"%");
                        lore.add(Utils.lang("gui.health")+": \u00A76"+String.valueOf(drop.health));
                        lore.add(Utils.lang("gui.exp")+": \u00A76"+String.valueOf(drop.giveExp));
                        im.setLore(lore);
                        is.setItemMeta(im);
                        icons.add(is);

                        // 1 ряд

                        icons.add(genIcon(Material.FLINT, "\u00A7r"+Utils.lang("gui.back"), null, "toDrop="+id+"="+idRarity+"="+idDrop)); // стрелка назад

                        // высота
                        String symb = "";
                        // A plus sign is added only for positive chances; negative values print
                        // their own minus sign.
                        if(drop.addHighChance != null && Float.parseFloat(drop.addHighChance) > 0) symb = "+";
                        icons.add(genIcon(Material.FIREWORK_ROCKET, "\u00A7r\u00A7f"+Utils.lang("gui.high"), // название
                                List.of("\u00A7r\u00A7bY: ["+(drop.high != null ? drop.high.replace("_", ";")+"]" : "0]"), "\u00A7r\u00A76"+symb
                                        +(!(drop.addHighChance == null) ? drop.addHighChance : "0")+"%"), // описание
                                "setHigh="+id+"="+idRarity+"="+idDrop)); // нбт

                        // погода
                        String weather = Utils.lang("gui.off");
                        // A rain value of "0", or any value other than 1 to 3, keeps the "off"
                        // label.
                        if(drop.rain != null) {
                            if (drop.rain.equals("1")) weather = "\u00A7r\u00A73"+Utils.lang("gui.rain");
                            if (drop.rain.equals("2")) weather = "\u00A7r\u00A73"+Utils.lang("gui.thunder");
                            if (drop.rain.equals("3")) weather = "\u00A7r\u00A73"+Utils.lang("gui.rain")+" + "+Utils.lang("gui.thunder");
                        }
                        symb = "";
                        if(drop.addRainChance != null && Float.parseFloat(drop.addRainChance) > 0) symb = "+";
                        icons.add(genIcon(Material.HEART_OF_THE_SEA, "\u00A7r\u00A7f"+Utils.lang("gui.weather"), // название
                                List.of(weather, "\u00A7r\u00A76"+symb
                                        +(!(drop.addRainChance == null) ? drop.addRainChance : "0")+"%"), // описание
                                "setWeather="+id+"="+idRarity+"="+idDrop)); // нбт

                        // время суток
                        symb = "";
                        if(drop.addSunChance != null && Float.parseFloat(drop.addSunChance) > 0) symb = "+";
                        String timeOfDay = Utils.lang("gui.off");
                        if(drop.sunTime != null) {
                            if (drop.sunTime.equals("1")) timeOfDay = "\u00A7r\u00A7e"+Utils.lang("gui.day");
                            if (drop.sunTime.equals("2")) timeOfDay = "\u00A7r\u00A79"+Utils.lang("gui.night");
                        }
                        // The tag prefix here is "setTimeOfDay", which the click handler's
                        // "setTime" test matches.
                        icons.add(genIcon(Material.SUNFLOWER, "\u00A7r\u00A7f"+Utils.lang("gui.timeOfDay"), // название
                                List.of(timeOfDay, "\u00A7r\u00A76"+symb
                                        +(!(drop.addSunChance == null) ? drop.addSunChance : "0")+"%"), // описание
                                "setTimeOfDay="+id+"="+idRarity+"="+idDrop)); // нбт

                            // фаза луны
                        String fullMoon = Utils.lang("gui.off");
                        // Only "1" counts as on.
                        if(drop.fullMoon != null && drop.fullMoon.equals("1")) fullMoon = "\u00A7r\u00A7a"+Utils.lang("gui.on");

                        symb = "";
                        if(drop.addFullMoonChance != null && Float.parseFloat(drop.addFullMoonChance) > 0) symb = "+";
                        icons.add(genIcon(Material.BEACON, "\u00A7r\u00A7f"+Utils.lang("gui.fullMoon"), // название
                                List.of(fullMoon, "\u00A7r\u00A76"+symb
                                        +(!(drop.addFullMoonChance == null) ? drop.addFullMoonChance : "0")+"%"), // описание
                                "setFullMoon="+id+"="+idRarity+"="+idDrop)); // нбт


                        return icons;
                    }
                };
                // Page receives the builder, the title and this holder, and its gen call produces
                // the inventory. This local is named page and hides the field inside this block
                // only.
                Page page = new Page(pageInterface, title, this);
                inv = page.gen();
            }

            // Exact page "settings": 27 slots with one lime or red concrete toggle per main-config
            // switch at slots 11, 13 and 15, and the back icon at slot 18.
            if(page.equals("settings")) { // открываем настройки
                title = Utils.lang("gui.settings")+" "+logo;
                PageInterface pageInterface = new PageInterface() {
                    @Override
                    public Inventory create(String title, CustomInventoryHolder holder) {
                        Inventory inv = Bukkit.createInventory(holder, 9 * 3, title);
                        ItemStack minigameIcon;

                        if(LiteFish.mainConfig.miniGame) {
                            minigameIcon = genIcon(Material.LIME_CONCRETE, Utils.lang("gui.setMiniGame"),
                                    List.of(Utils.lang("gui.on")),"setMiniGame");
                        }else{
                            minigameIcon = genIcon(Material.RED_CONCRETE, Utils.lang("gui.setMiniGame"),
                                    List.of(Utils.lang("gui.off")),"setMiniGame");
                        }
                        inv.setItem(11, minigameIcon);

                        ItemStack entityEggIcon;
                        if(LiteFish.mainConfig.dropEntityFromEgg) {
                            entityEggIcon = genIcon(Material.LIME_CONCRETE, Utils.lang("gui.setDropEntityFromEgg"),
                                    List.of(Utils.lang("gui.on")),"setDropEntityFromEgg");
                        }else{
                            entityEggIcon = genIcon(Material.RED_CONCRETE, Utils.lang("gui.setDropEntityFromEgg"),
                                    List.of(Utils.lang("gui.off")),"setDropEntityFromEgg");
                        }
                        inv.setItem(13, entityEggIcon);

                        ItemStack customDropIcon;

                        if(LiteFish.mainConfig.customDrop) {
                            customDropIcon = genIcon(Material.LIME_CONCRETE, Utils.lang("gui.customDrop"),
                                    List.of(Utils.lang("gui.on")),"setCustomDrop");
                        }else{
                            customDropIcon = genIcon(Material.RED_CONCRETE, Utils.lang("gui.customDrop"),
                                    List.of(Utils.lang("gui.off")),"setCustomDrop");
                        }
                        inv.setItem(15, customDropIcon);

                        ItemStack back = genIcon(Material.FLINT, Utils.lang("gui.back"), null, "toCategorioes");
                        // Size minus 9 is the first slot of the last row, which is 18 here.
                        inv.setItem(inv.getSize()-9, back);
                        return inv;
                    }

                    @Override
                    public ArrayList<ItemStack> prepareIcons() {
                        // Returns null. create above builds its icons itself and does not call
                        // this.
                        return null;
                    }
                };

                Page page = new Page(pageInterface, title, this);
                inv = page.gen();
            }

            // ЭНЧАНТЫ
            if(page.equals("enchants")) { // открываем меню энчанта
                // Exact page "enchants": one book per enchant entry, then the add icon, laid out
                // in the inner columns. The back icon takes the first slot of the last row.
                player.playSound(player.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1.0f, 1.0f);
                title = Utils.lang("gui.enchants")+" "+logo;
                PageInterface pageInterface = new PageInterface() {
                    @Override
                    public Inventory create(String title, CustomInventoryHolder holder) {
                        ArrayList<ItemStack> categories = prepareIcons();
                        // Rows = (icons - 3) / 7 + 3, capped at 6, the largest chest inventory.
                        // With no enchants there are 2 icons, (2-3)/7 truncates to 0, and the page
                        // has 3 rows. With 12 enchants, 14 icons give 11/7+3 = 4 rows.
                        int allSize = (categories.size()-3)/7+3;
                        if (allSize > 6) allSize = 6;
                        Inventory inv = Bukkit.createInventory(holder, allSize * 9, title);

                        // Icons flow from slot 10 through columns 1 to 7 of each row. When the
                        // next position lands in column 8 it moves on two, so 16 is followed by
                        // 17, which becomes 19. Positions past 53 are skipped, so icons beyond the
                        // sixth row are not shown.
                        int startPos = 10;
                        for(ItemStack item : categories){ // раскидываем все иконки по местам в зависисмости от их реквизитов
                            String nbt = readNbt(item);
                            if(nbt.equals("toCategorioes")){
                                inv.setItem(inv.getSize()-9, item);
                                continue;
                            }
                            if(startPos > 53) {
                                continue;
                            }
                            inv.setItem(startPos, item);
                            startPos++;
                            if(startPos%9 == 0) startPos++;
                            if(startPos%9 == 8) startPos+=2;
                        }

                        return inv;
                    }

                    @Override
                    public ArrayList<ItemStack> prepareIcons() {
                        ArrayList<ItemStack> icons = new ArrayList<>();

                        DropData data = LiteFish.data;

                        int index = 0;

                        for(Enchant enchant : LiteFish.enchants.enchantsList){ // раскидываем все иконки по местам в зависисмости от их реквизитов
                            ItemStack is = new ItemStack(Material.ENCHANTED_BOOK);
                            ItemMeta im = is.getItemMeta();
                            // The display name shows namespace, key and level. The lore lists only
                            // modifiers that differ from 0, with a plus sign on positive ones.
                            im.setDisplayName("\u00A7r\u00A77"+enchant.key.getNamespace()+":\u00A76"+enchant.key.getKey()+" \u00A7b"+enchant.lvl);
                            List<String> lore = new ArrayList<>();
                            if(enchant.speed != 0){
                                lore.add("\u00A7f"+Utils.lang("gui.speed")+": \u00A76"+(enchant.speed > 0 ? "+" : "")+enchant.speed);
                            }
                            if(enchant.luckDrop != 0){
                                lore.add("\u00A7f"+Utils.lang("gui.luckDrop")+": \u00A76"+(enchant.luckDrop > 0 ? "+" : "")+enchant.luckDrop+"%");
                            }
                            if(enchant.luckRare != 0){
                                lore.add("\u00A7f"+Utils.lang("gui.luckRare")+": \u00A76"+(enchant.luckRare > 0 ? "+" : "")+enchant.luckRare+"%");
                            }
                            if(enchant.durability != 0){
                                lore.add("\u00A7f"+Utils.lang("gui.durability")+": \u00A76"+(enchant.durability > 0 ? "+" : "")+enchant.durability+"%");
                            }
                            if(enchant.healthPlayer != 0){
                                lore.add("\u00A7f"+Utils.lang("gui.healthPlayer")+": \u00A76"+(enchant.healthPlayer > 0 ? "+" : "")+enchant.healthPlayer);
                            }
                            if(enchant.healthFish != 0){
                                lore.add("\u00A7f"+Utils.lang("gui.healthFish")+": \u00A76"+(enchant.healthFish > 0 ? "+" : "")+enchant.healthFish);
                            }
                            if(enchant.sizeBar != 0){
                                lore.add("\u00A7f"+Utils.lang("gui.sizeBar")+": \u00A76"+(enchant.sizeBar > 0 ? "+" : "")+enchant.sizeBar);
                            }
                            if(enchant.monsterChance != 0){
                                lore.add("\u00A7f"+Utils.lang("gui.monster")+": \u00A76"+(enchant.monsterChance > 0 ? "+" : "")+enchant.monsterChance+"%");
                            }
                            // getByKey returns null for keys the server does not know; such
                            // entries are shown without the enchantment glint.
                            Enchantment enchantment = Enchantment.getByKey(enchant.key);
                            if(enchantment != null){
                                im.addEnchant(enchantment, enchant.lvl, true);
                            }
                            im.setLore(lore);
                            is.setItemMeta(im);
                            is = addNbtString(is, "toEnchant="+String.valueOf(index));
                            // The position in enchantsList becomes the "toEnchant=<index>" tag,
                            // which is the index every enchant handler in action uses.
                            index++;
                            icons.add(is);
                        }
                        icons.add(genIcon(BundleManager.getMaterial(),  "\u00A7r\u00A7f"+Utils.lang("gui.addEnchant"),
                                List.of("\u00A7r\u00A77"+Utils.lang("gui.addEnchantDesc1"),
                                "\u00A7r\u00A77"+Utils.lang("gui.addItemDesc2")), "addEnchant"));

                        icons.add(genIcon(Material.FLINT, Utils.lang("gui.back"), null, "toCategorioes")); // FLINT - стрелка назад


                        return icons;
                    }
                };
                Page page = new Page(pageInterface, title, this);
                inv = page.gen();
            }

            // Страница изменения энчанта
            if(page.contains("toEnchant")) { // открываем меню изменения энчантов
                // Page "toEnchant=<index>": an 18-slot editor for one enchant entry, titled with
                // its key and level.
                player.playSound(player.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1.0f, 1.0f);
                int id = Integer.valueOf(this.page.split("=")[1]);
                Enchant enchant = LiteFish.enchants.enchantsList.get(id);

                title = enchant.key.getKey()+" "+enchant.lvl+" "+logo;
                PageInterface pageInterface = new PageInterface() {
                    @Override
                    public Inventory create(String title, CustomInventoryHolder holder) {
                        ArrayList<ItemStack> categories = prepareIcons();
                        // Layout: the untagged book goes to slot 3, back to 0 and delete to 9. The
                        // eight modifier icons fill 5 to 8 and then, after the jump from 9 to 14,
                        // slots 14 to 17.
                        Inventory inv = Bukkit.createInventory(holder, 9 * 2, title);
                        int startpos = 5;
                        for(ItemStack item : categories){ // раскидываем все иконки по местам в зависисмости от их реквизитов
                            String nbt = readNbt(item);
                            if(nbt == null){
                                inv.setItem(3, item);
                                continue;
                            }
                            if(nbt.equals("enchants")){
                                inv.setItem(0, item);
                                continue;
                            }

                            if(nbt.contains("deleteEnchant")){
                                inv.setItem(9, item);
                                continue;
                            }

                            inv.setItem(startpos, item);
                            startpos++;
                            if(startpos == 9){
                                startpos +=5;
                                continue;
                            }
                        }
                        return inv;
                    }

                    @Override
                    public ArrayList<ItemStack> prepareIcons() {
                        ArrayList<ItemStack> icons = new ArrayList<>();
                        Enchant enchant = LiteFish.enchants.enchantsList.get(id);
                        ItemStack book = new ItemStack(Material.ENCHANTED_BOOK);
                        Enchantment enchantment = Enchantment.getByKey(enchant.key);
                        ItemMeta bookMeta = book.getItemMeta();
                        bookMeta.addEnchant(enchantment, enchant.lvl, true);
                        book.setItemMeta(bookMeta);
                        icons.add(book);

                        // The two usage lines under every modifier icon come from the same
                        // language keys as the drop count icon.
                        List<String> loreDisc = List.of(Utils.lang("gui.addCountDesc1"), Utils.lang("gui.addCountDesc2"));

                        icons.add(genIcon(Material.FLINT, "\u00A7r"+Utils.lang("gui.back"), null, "enchants")); // стрелка назад

                        icons.add(genIcon(Material.SUGAR, "\u00A7r"+Utils.lang("gui.speed"), // название
                                List.of("\u00A7r\u00A76"+(enchant.speed > 0 ? "+" : "")+String.valueOf(enchant.speed)+"ms", loreDisc.get(0), loreDisc.get(1)), // описание
                                "addSpeed="+id)); // нбт

                        icons.add(genIcon(Material.DIAMOND, "\u00A7r"+Utils.lang("gui.luckDrop"), // название
                                List.of("\u00A7r\u00A76"+(enchant.luckDrop > 0 ? "+" : "")+String.valueOf(enchant.luckDrop)+"%", loreDisc.get(0), loreDisc.get(1)), // описание
                                "addLuckDrop="+id)); // нбт

                        icons.add(genIcon(Material.CHEST, "\u00A7r"+Utils.lang("gui.luckRare"), // название
                                List.of("\u00A7r\u00A76"+(enchant.luckRare > 0 ? "+" : "")+String.valueOf(enchant.luckRare)+"%", loreDisc.get(0), loreDisc.get(1)), // описание
                                "addLuckRare="+id)); // нбт

                        icons.add(genIcon(Material.ANVIL, "\u00A7r"+Utils.lang("gui.durability"), // название
                                List.of("\u00A7r\u00A76"+(enchant.durability > 0 ? "+" : "")+String.valueOf(enchant.durability)+"%", loreDisc.get(0), loreDisc.get(1)), // описание
                                "addDurability="+id)); // нбт

                        icons.add(genIcon(Material.FISHING_ROD, "\u00A7r"+Utils.lang("gui.healthPlayer"), // название
                                List.of("\u00A7r\u00A76"+(enchant.healthPlayer > 0 ? "+" : "")+String.valueOf(enchant.healthPlayer), loreDisc.get(0), loreDisc.get(1)), // описание
                                "addHealthPlayer="+id)); // нбт

                        icons.add(genIcon(Material.PUFFERFISH, "\u00A7r"+Utils.lang("gui.healthFish"), // название
                                List.of("\u00A7r\u00A76"+(enchant.healthFish > 0 ? "+" : "")+String.valueOf(enchant.healthFish), loreDisc.get(0), loreDisc.get(1)), // описание
                                "addHealthFish="+id)); // нбт

                        icons.add(genIcon(Material.STRING, "\u00A7r"+Utils.lang("gui.sizeBar"), // название
                                List.of("\u00A7r\u00A76"+(enchant.sizeBar > 0 ? "+" : "")+String.valueOf(enchant.sizeBar), loreDisc.get(0), loreDisc.get(1)), // описание
                                "addSizeBar="+id)); // нбт

                        icons.add(genIcon(Material.ZOMBIE_HEAD, "\u00A7r\u00A7f"+Utils.lang("gui.monster"), // название
                                List.of("\u00A7r\u00A76"+(enchant.monsterChance > 0 ? "+" : "")+String.valueOf(enchant.monsterChance)+"%", loreDisc.get(0), loreDisc.get(1)), // описание
                                "addMonsterEnchant="+id)); // нбт



                        // The delete icon is a barrier whose tag contains "del", so it goes
                        // through the two-click confirmation in action.
                        icons.add(genIcon(Material.BARRIER, Utils.lang("gui.delete"), null, "deleteEnchant="+id)); // BARRIER удалить

                        return icons;
                    }
                };
                Page page = new Page(pageInterface, title, this);
                inv = page.gen();
            }

            // Главное меню с категориями
            if(page.equals("toCategorioes")) {

                // Exact page "toCategorioes": the main menu, and the default page of openGui.
                title = logo;
                PageInterface pageInterface = new PageInterface() {
                    @Override
                    public Inventory create(String title, CustomInventoryHolder holder) {
                        ArrayList<ItemStack> categories = prepareIcons();
                        // Same row formula as the enchant page. With two categories, the seven
                        // icons give (7-3)/7+3 = 3 rows.
                        int allSize = (categories.size()-3)/7+3;
                        if (allSize > 6) allSize = 6;
                        Inventory inv = Bukkit.createInventory(holder, allSize * 9, title);

                        int startPos = 10;
                        for(ItemStack item : categories){ // раскидываем все иконки по местам в зависисмости от их реквизитов
                            String nbt = readNbt(item);
                            // Category 0's icon and four fixed icons get set places in the top
                            // row: big loot at 0, settings at 2, category 0 at 4, enchants at 6
                            // and item groups at 8. The remaining categories and the add-category
                            // book flow from slot 10.
                            if(nbt.equals("toCategory=0")){
                                inv.setItem(4, item);
                                continue;
                            }
                            if(nbt.equals("toGroupLoot")){
                                inv.setItem(8, item);
                                continue;
                            }
                            if(nbt.equals("toBigLoot")){
                                inv.setItem(0, item);
                                continue;
                            }
                            if(nbt.equals("settings")){
                                inv.setItem(2, item);
                                continue;
                            }
                            if(nbt.equals("enchants")){
                                inv.setItem(6, item);
                                continue;
                            }

                            if(startPos > 53) {
                                continue;
                            }
                            inv.setItem(startPos, item);
                            startPos++;
                            if(startPos%9 == 0) startPos++;
                            if(startPos%9 == 8) startPos+=2;
                        }
                        return inv;
                    }

                    @Override
                    public ArrayList<ItemStack> prepareIcons() {
                        ArrayList<ItemStack> icons = new ArrayList<>();

                        DropData data = LiteFish.data;

                        int index = 0;

                        for(BiomesId category : data.biomesIds){
                            ItemStack is = new ItemStack(Material.WATER_BUCKET);
                            ItemMeta im = is.getItemMeta();
                            List<String> biomes = new ArrayList<>();

                            // Each biome becomes a lore line. The biome the player stands in gets
                            // a marker and gives the icon a hidden-enchant glint.
                            for(Biome biome : category.biomesList){

                                if(biome.equals(playerBiome)) {
                                    biomes.add("\u00A7r\u00A7f"+biome.name()+Utils.lang("gui.youHere"));
                                    if(im.hasEnchants()) continue;
                                    im.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                                    im.addEnchant(Enchantment.DURABILITY, 0, true);
                                }else {
                                    biomes.add("\u00A7r\u00A7f"+biome.name());
                                }

                            }

                            im.setLore(biomes);
                            // Categories are named and tagged by list position, which is the index
                            // every category tag uses.
                            im.setDisplayName(Utils.lang("gui.title.category")+index);
                            is.setItemMeta(im);
                            is = addNbtString(is, "toCategory="+index);
                            index++;
                            icons.add(is);
                        }

                        icons.add(genIcon(Material.WRITABLE_BOOK, Utils.lang("gui.addCategory"), null, "addCategory"));
                        icons.add(genIcon(BundleManager.getMaterialBarrel(), Utils.lang("gui.bigLoot"), null, "toBigLoot"));
                        icons.add(genIcon(BundleManager.getMaterial(), Utils.lang("gui.groupLoot"), null, "toGroupLoot"));
                        icons.add(genIcon(Material.CHAIN_COMMAND_BLOCK, Utils.lang("gui.settings"), null, "settings"));
                        icons.add(genIcon(Material.ENCHANTED_BOOK, "\u00A7d"+Utils.lang("gui.enchants"), null, "enchants"));

                        return icons;
                    }
                };
                Page page = new Page(pageInterface, title, this);
                inv = page.gen();
            }

            // Добавление нового биома
            if(page.contains("finalAddBiome")) {
                // Page "finalAddBiome=<category>=<biome name>". The name is resolved with
                // Biome.valueOf and appended to the category, and the biome picker is shown again.
                int id = Integer.valueOf(page.split("=")[1]);
                Biome newBiome = Biome.valueOf(page.split("=")[2]);
                LiteFish.data.biomesIds.get(id).biomesList.add(newBiome);
                ConfigManager.saveDropDataConfig();
                page = "addBiome="+id;

            }

            // Удаление биома
            if(page.contains("deleteBiome")) {
                // Page "deleteBiome=<category>=<position>". Positions count the biome list first
                // and then the region list, matching the order in which icons were built. With 3
                // biomes and 2 regions, position 4 is past the last biome index 2, so region 4-3 =
                // 1 is removed.
                String[] args = page.split("=");
                int id = Integer.valueOf(args[1]);
                int biomeId = Integer.valueOf(args[2]);
                if(biomeId > LiteFish.data.biomesIds.get(id).biomesList.size()-1) {
                    biomeId -= LiteFish.data.biomesIds.get(id).biomesList.size();
                    LiteFish.data.biomesIds.get(id).regionsList.remove(biomeId);
                }else{
                    LiteFish.data.biomesIds.get(id).biomesList.remove(biomeId);
                }
                ConfigManager.saveDropDataConfig();
                page = "toCatBiomes="+id;

            }

            // Страницы внутри категории
            if(page.contains("toCategory=")) {
                // Page "toCategory=<index>": one row of five icons on every other slot (0, 2, 4,
                // 6, 8).
                int id = Integer.valueOf(page.split("=")[1]);

                title = Utils.lang("gui.title.category")+id+" "+logo;
                inv = Bukkit.createInventory(this, 1*9, title);

                ArrayList<ItemStack> categories = prepareIcons("categoryInfo", id);

                int startPos = 0;

                for(ItemStack item : categories){
                    // For category 0 the biome-list and delete icons are left out, but the
                    // position still advances, so slots 2 and 8 stay empty.
                    if(id == 0){
                        String nbt = readNbt(item);
                        if(nbt.contains("Biomes") || nbt.contains("delete")){
                            startPos += 2;
                            continue;
                        }
                    }
                    inv.setItem(startPos, item);
                    startPos += 2;
                }

            }

            // Страница со списком биомов
            if(page.contains("toCatBiomes=")) {
                // Page "toCatBiomes=<index>": the category's biomes and regions, each clickable to
                // delete, with navigation in the last row.
                int id = Integer.valueOf(page.split("=")[1]);

                title = Utils.lang("gui.title.category")+id+Utils.lang("gui.title.biome")+logo;

                ArrayList<ItemStack> categories = prepareIcons("biomes", id);
                // Rows = (icons - 3) / 9 + 2, capped at 6. The list holds the entries plus four
                // buttons, so an empty category gives 4 icons and 2 rows, while ten biomes give 14
                // icons and 11/9+2 = 3 rows.
                int allSize = (categories.size()-3)/9+2;
                if(allSize > 6) allSize = 6;
                inv = Bukkit.createInventory(this, allSize*9, title);



                int startPos = 0;
                int index = 0;
                for(ItemStack item : categories){

                    // Tagged icons are buttons. Back goes to the first slot of the last row,
                    // region to its middle and delete-category to its last slot. The add-biome
                    // button becomes a writable book and takes the first slot after the entries.
                    String nbt = readNbt(item);
                    if(nbt != null){
                        if(nbt.contains("deleteCategory=")){
                            inv.setItem((allSize-1)*9+8, item);
                        }
                        if(nbt.contains("addRegion=")){
                            inv.setItem((allSize-1)*9+4, item);
                        }
                        if(nbt.contains("toCategory")){
                            inv.setItem((allSize-1)*9, item);
                        }
                        if(nbt.contains("addBiome=")){
                            item.setType(Material.WRITABLE_BOOK);
                            inv.setItem(startPos, item);
                        }
                        continue;
                    }

                    if(playerBiome.name().equals(item.getItemMeta().getDisplayName())){
                        ItemMeta im = item.getItemMeta();
                        im.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                        im.addEnchant(Enchantment.DURABILITY, 0, true);
                        im.setLore(Arrays.asList(Utils.lang("gui.youHere")));
                        item.setItemMeta(im);
                    }

                    // Entries arrive untagged from prepareIcons and get their delete tag here. The
                    // running index counts biomes and then regions, which is the numbering
                    // deleteBiome expects.
                    item = addNbtString(item, "deleteBiome="+id+"="+index);
                    index++;
                    inv.setItem(startPos, item);
                    startPos++;
                }
                player.playSound(player.getLocation(), Sound.BLOCK_WOOD_BREAK, 1.0f, 1.0f);
            }

            // Страница с новыми биомами
            if(page.contains("addBiome=")) {
                // Page "addBiome=<category>" or "addBiome=<category>=PAGE2": a 54-slot biome
                // picker with five rows of choices and navigation in the last row.
                int id = Integer.valueOf(page.split("=")[1]);

                title = Utils.lang("gui.choose.biome")+logo;
                inv = Bukkit.createInventory(this, 6*9, title);

                int firstIcon = 0;

                ArrayList<ItemStack> icons = new ArrayList<>();
                // Three parts mean the second page. It starts from icon 45 of the same sorted
                // list, after the 45 icons shown on the first page.
                if(page.split("=").length == 3) {
                    firstIcon = 5*9;
                    icons = prepareIcons("addBiomeP2", id);
                }else{
                    icons = prepareIcons("addBiomeP1", id);
                }

                int startPos = 0;
                int biomeIndex = 0;

                // Biomes already used by any category are collected so that they can be left out
                // of the choices.
                ArrayList<Biome> usedBiomes = new ArrayList<>();
                for(BiomesId cat : LiteFish.data.biomesIds){
                    for(Biome b : cat.biomesList){
                        usedBiomes.add(b);
                    }
                }

                // Navigation icons become flint in fixed slots: back to 45, and the other page to
                // 53. Choices fill slots 0 to 44.
                for(int i = firstIcon; i < icons.size(); i++){
                    ItemStack item = icons.get(i);

                    String nbt = readNbt(item);
                    if(nbt != null){
                        if(nbt.contains("toCatBiomes=")){
                            item.setType(Material.FLINT);
                            inv.setItem(5*9, item);
                            continue;
                        }
                        if(nbt.contains("addBiome=")){
                            item.setType(Material.FLINT);
                            inv.setItem(6*9-1, item);
                            continue;
                        }
                    }

                    if(startPos < 5*9){
                        if(usedBiomes.contains(Biome.valueOf(item.getItemMeta().getDisplayName()))) continue;

                        if(playerBiome.name().equals(item.getItemMeta().getDisplayName())){
                            ItemMeta im = item.getItemMeta();
                            im.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                            im.addEnchant(Enchantment.DURABILITY, 0, true);
                            im.setLore(Arrays.asList(Utils.lang("gui.youHere")));
                            item.setItemMeta(im);
                        }
                        inv.setItem(startPos, item);
                        biomeIndex++;
                    }

                    startPos++;
                }
            }

            // Page "toCatDrops=<index>": one row with back at slot 0 and the five rarity icons.
            if(page.contains("toCatDrops=")) {
                int id = Integer.valueOf(page.split("=")[1]);

                title = Utils.lang("gui.title.category")+id+" "+logo;
                inv = Bukkit.createInventory(this, 9, title);

                ArrayList<ItemStack> categories = prepareIcons("toCatDrops", id);

                int startPos = 0;

                for(ItemStack item : categories){
                    inv.setItem(startPos, item);
                    // After slot 0 the position jumps to 2, then runs from 3 to 6; a seventh icon
                    // would go to 8. With six icons the slots used are 0, 2, 3, 4, 5 and 6.
                    if(startPos == 0 || startPos == 6) {
                        startPos+=2;
                    }else{
                        startPos++;
                    }
                }
                player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP,1.0f,1.0f);

            }

            // редкость Дропа
            if(page.contains("toRarity=")) {
                // Page "toRarity=<category>=<rarity>": the drops of one rarity in a category.
                int id = Integer.valueOf(page.split("=")[1]);
                int idRarity = Integer.valueOf(page.split("=")[2]);
                String rarity = "gui.rarity.";
                // Rarity ids 0 to 4 pick the title's language key. Any other id leaves the bare
                // "gui.rarity." key.
                switch (idRarity){
                    case 0 -> rarity+="common";
                    case 1 -> rarity+="rare";
                    case 2 -> rarity+="epic";
                    case 3 -> rarity+="legendary";
                    case 4 -> rarity+="immortal";
                }
                title = Utils.lang(rarity)+"\u00A7r "+logo;

                ArrayList<ItemStack> categories = prepareIcons("toRarity", id, idRarity);
                // Same formula as the biome list. The icons are the drops plus four buttons, so no
                // drops means 2 rows, and nine drops mean 13 icons and 10/9+2 = 3 rows.
                int allSize = (categories.size()-3)/9+2;
                if(allSize > 6) allSize = 6;
                inv = Bukkit.createInventory(this, allSize*9, title);

                int startPos = 0;
                for(ItemStack item : categories){
                    String nbt = readNbt(item);
                    // Back goes to the first slot of the last row, the group-link button to its
                    // second-to-last slot and the big-loot-link button to its last slot. The
                    // add-item button flows after the drops, and only the first 45 slots take
                    // flowing icons.
                    if(nbt != null){
                        if(nbt.contains("toCatDrops=")){
                            item.setType(Material.FLINT);
                            inv.setItem((allSize-1)*9, item);
                            continue;
                        }

                        if(nbt.contains("addDropBigLoot=")){
                            inv.setItem((allSize-1)*9+8, item);
                            continue;
                        }

                        if(nbt.contains("addDropGroupLoot=")){
                            inv.setItem((allSize-1)*9+7, item);
                            continue;
                        }
                    }
                    if(startPos < 5*9){
                        inv.setItem(startPos, item);
                        startPos++;
                    }
                }

            }

            // Page "toDrop=<category>=<rarity>=<drop>": the 18-slot editor for one drop.
            if(page.contains("toDrop=")) {
                player.playSound(player.getLocation(), BundleManager.getSound(), 1.0f, 1.0f);
                int id = Integer.valueOf(page.split("=")[1]);
                int idRarity = Integer.valueOf(page.split("=")[2]);
                int idDrop = Integer.valueOf(page.split("=")[3]);

                ArrayList<ItemStack> categories = prepareIcons("toDrop", id, idRarity, idDrop);
                title = Utils.lang("gui.loot")+id+" "+logo;
                inv = Bukkit.createInventory(this, 9*2, title);

                int startPos = 0;
                // Positions step 0, 3, 5, 6, 7, 8, then 14 and onward. Back sits at 0 and the drop
                // at 3, chance, health, experience and delete fill 5 to 8, and the rest start at
                // 14 in the second row. When the durability icon is absent, each later icon moves
                // one slot left.
                for(ItemStack item : categories){
                    inv.setItem(startPos, item);
                    if(startPos == 0) {
                        startPos+=3;
                    }else if(startPos == 3){
                        startPos+=2;
                    }else if(startPos == 8){
                        startPos+=6;
                    }else {
                        startPos++;
                    }
                }

            }


            // большой лут все
            if(page.equals("toBigLoot")) {
                // Exact page "toBigLoot": all big-loot groups. Back goes to slot 0, and the rest,
                // including the add button, fill the inner columns from slot 10.
                title = Utils.lang("gui.bigLoot")+logo;

                ArrayList<ItemStack> categories = prepareIcons("toBigLoot");
                // Rows = (icons - 2) / 7 + 3, with icons = groups + 2, so no groups gives 3 rows.
                int allSize = (categories.size()-2)/7+3;

                if(allSize > 6) allSize = 6;
                inv = Bukkit.createInventory(this, allSize*9, title);
                int startPos = 10;

                for(ItemStack item : categories) { // раскидываем все иконки по местам в зависисмости от их реквизитов
                    String nbt = readNbt(item);
                    if (nbt != null) {
                        if (nbt.equals("toCategorioes")) {
                            inv.setItem(0, item);
                            continue;
                        }
                    }
                    if(startPos > 53) {
                        continue;
                    }
                    inv.setItem(startPos, item);
                    startPos++;
                    if(startPos%9 == 0) startPos++;
                    if(startPos%9 == 8) startPos+=2;
                }
            }

            // группа предметов
            if(page.equals("toGroupLoot")) {
                // Item groups use the same layout and size rule as the big-loot overview.
                title = Utils.lang("gui.groupLoot")+logo;

                ArrayList<ItemStack> categories = prepareIcons("toGroupLoot");
                int allSize = (categories.size()-2)/7+3;
                if(allSize > 6) allSize = 6;

                inv = Bukkit.createInventory(this, allSize*9, title);
                int startPos = 10;

                for(ItemStack item : categories) { // раскидываем все иконки по местам в зависисмости от их реквизитов
                    String nbt = readNbt(item);
                    if (nbt != null) {
                        if (nbt.equals("toCategorioes")) {
                            inv.setItem(0, item);
                            continue;
                        }
                    }
                    if(startPos > 53) {
                        continue;
                    }
                    inv.setItem(startPos, item);
                    startPos++;
                    if(startPos%9 == 0) startPos++;
                    if(startPos%9 == 8) startPos+=2;
                }
            }

            // Page "toBigLoot=<id>": one group's entries, each tagged addChance=…=BL, so a click
            // changes its chance or, in delete mode, removes it.
            if(page.contains("toBigLoot=")) {
                int id = Integer.valueOf(page.split("=")[1]);

                title = Utils.lang("gui.bigLootID")+id+" "+logo;

                ArrayList<ItemStack> categories = prepareIcons("toBigLoot", id);
                // Rows follow (icons - 3) / 9 + 2, with icons = entries + 4. An empty group gets 2
                // rows, and the pickaxe lands at 13, which is the 18 - 5 slot the chance handler
                // reads.
                int allSize = (categories.size()-3)/9+2;
                if(allSize > 6) allSize = 6;
                inv = Bukkit.createInventory(this, allSize*9, title);
                int startPos = 0;

                for(ItemStack item : categories){
                    String nbt = readNbt(item);
                    if(nbt != null){
                        if(nbt.equals("toBigLoot")){
                            inv.setItem((allSize-1)*9, item);
                            continue;
                        }
                        if(nbt.contains("toBigLootDelete")){
                            inv.setItem((allSize-1)*9+8, item);
                            continue;
                        }
                        if(nbt.contains("deleteMode=")){
                            inv.setItem((allSize-1)*9+4, item);
                            continue;
                        }
                    }
                    // Entries and the add button fill at most the first 45 slots.
                    if(startPos < 45){
                        inv.setItem(startPos, item);
                        startPos++;
                    }
                }
            }
            // Page "toGroupLoot=<id>": one group's items, each tagged for removal by position,
            // with back and delete-group in the last row.
            if(page.contains("toGroupLoot=")) {
                int id = Integer.valueOf(page.split("=")[1]);

                title = Utils.lang("gui.groupLootID")+id+" "+logo;

                ArrayList<ItemStack> categories = prepareIcons("toGroupLoot", id);
                int allSize = (categories.size()-3)/9+2;
                if(allSize > 6) allSize = 6;
                inv = Bukkit.createInventory(this, allSize*9, title);
                int startPos = 0;

                for(ItemStack item : categories){
                    String nbt = readNbt(item);
                    if(nbt != null){
                        if(nbt.equals("toGroupLoot")){
                            inv.setItem((allSize-1)*9, item);
                            continue;
                        }
                        if(nbt.contains("toGroupLootDelete")){
                            inv.setItem((allSize-1)*9+8, item);
                            continue;
                        }
                    }
                    if(startPos < 45){
                        inv.setItem(startPos, item);
                        startPos++;
                    }
                }
            }

            // Page "toBigLootDrop=<id>=<position>": a one-row view of a single big-loot entry. It
            // is titled from the first lore line of its second icon, which is the entry's chance
            // text.
            if(page.contains("toBigLootDrop=")) {
                int id = Integer.valueOf(page.split("=")[1]);
                int idRarity = Integer.valueOf(page.split("=")[2]);

                ArrayList<ItemStack> categories = prepareIcons("toDrop", id, idRarity);
                title = setHexColor(categories.get(1).getItemMeta().getLore().get(0)+" "+logo);
                inv = Bukkit.createInventory(this, 9, title);

                int startPos = 0;
                // Back, entry and chance button go to slots 0, 3 and 5.
                for(ItemStack item : categories){
                    inv.setItem(startPos, item);
                    if(startPos == 0) {
                        startPos+=3;
                    }else if(startPos == 3){
                        startPos+=2;
                    }else {
                        startPos++;
                    }
                }
            }

            // Page "addDropBigLoot=<category>=<rarity>": a picker of big-loot groups. Choosing one
            // links a new drop of that rarity to it.
            if(page.contains("addDropBigLoot=")) {
                int id = Integer.valueOf(page.split("=")[1]);
                int idRarity = Integer.valueOf(page.split("=")[2]);

                ArrayList<ItemStack> categories = prepareIcons("addDropBigLoot", id, idRarity);
                title = Utils.lang("gui.addBigLoot")+logo;
                // Rows = (icons - 2) / 9 + 2, with icons = groups + 1. With no groups, (1-2)/9
                // truncates to 0 and the page has 2 rows.
                int allSize = (categories.size()-2)/9+2;
                if(allSize > 6) allSize = 6;
                inv = Bukkit.createInventory(this, allSize*9, title);

                int startPos = 0;
                for(ItemStack item : categories){
                    String nbt = readNbt(item);
                    if(nbt != null){
                        if(nbt.contains("toRarity")){
                            inv.setItem((allSize-1)*9, item);
                            continue;
                        }
                    }
                    inv.setItem(startPos, item);
                    startPos++;
                }
            }

            // The same picker for item groups, with back in the first slot of the last row.
            if(page.contains("addDropGroupLoot=")) {
                int id = Integer.valueOf(page.split("=")[1]);
                int idRarity = Integer.valueOf(page.split("=")[2]);

                ArrayList<ItemStack> categories = prepareIcons("addDropGroupLoot", id, idRarity);
                title = Utils.lang("gui.addGroupLoot")+logo;
                int allSize = (categories.size()-2)/9+2;
                if(allSize > 6) allSize = 6;
                inv = Bukkit.createInventory(this, allSize*9, title);

                int startPos = 0;
                for(ItemStack item : categories){
                    String nbt = readNbt(item);
                    if(nbt != null){
                        if(nbt.contains("toRarity")){
                            inv.setItem((allSize-1)*9, item);
                            continue;
                        }
                    }
                    inv.setItem(startPos, item);
                    startPos++;
                }
            }
            // Returns the inventory from the last block that assigned one, or the 54-slot default.
            return inv;
        }

        /**
         * One-argument builder for list pages. Each mode appends its own icons, and an unknown
         * mode gives an empty list.
         */
        private ArrayList<ItemStack> prepareIcons(String mod) {
            ArrayList<ItemStack> icons = new ArrayList<>();
            // Mode "categories" builds the main menu's category icons and buttons, without the
            // enchant button.
            if(mod.equals("categories")){

                DropData data = LiteFish.data;

                int index = 0;

                for(BiomesId category : data.biomesIds){
                    ItemStack is = new ItemStack(Material.WATER_BUCKET);
                    ItemMeta im = is.getItemMeta();
                    List<String> biomes = new ArrayList<>();

                    for(Biome biome : category.biomesList){

                        if(biome.equals(playerBiome)) {
                            biomes.add("\u00A7r\u00A7f"+biome.name()+Utils.lang("gui.youHere"));
                            if(im.hasEnchants()) continue;
                            im.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                            im.addEnchant(Enchantment.DURABILITY, 0, true);
                        }else {
                            biomes.add("\u00A7r\u00A7f"+biome.name());
                        }
                    }

                    im.setLore(biomes);
                    im.setDisplayName(Utils.lang("gui.title.category")+index);
                    is.setItemMeta(im);
                    is = addNbtString(is, "toCategory="+index);
                    index++;
                    icons.add(is);
                }

                icons.add(genIcon(Material.WRITABLE_BOOK, Utils.lang("gui.addCategory"), null, "addCategory"));
                icons.add(genIcon(BundleManager.getMaterialBarrel(), Utils.lang("gui.bigLoot"), null, "toBigLoot"));
                icons.add(genIcon(BundleManager.getMaterial(), Utils.lang("gui.groupLoot"), null, "toGroupLoot"));
                icons.add(genIcon(Material.CHAIN_COMMAND_BLOCK, Utils.lang("gui.settings"), null, "settings"));
            }

            // Each group's icon comes from BundleManager with a tag that opens that group.
            if(mod.equals("toBigLoot")){

                for(BigLootId bigLoot : LiteFish.data.bigLootId){
                    ItemStack is = BundleManager.getItemStack(bigLoot, "toBigLoot="+bigLoot.id, Utils.lang("gui.bigLootID")+bigLoot.id);
                    icons.add(is);
                }
                icons.add(genIcon(Material.FLINT, Utils.lang("gui.back"), null, "toCategorioes"));
                icons.add(genIcon(Material.WRITABLE_BOOK, Utils.lang("gui.addBigLoot"), null, "addBigLoot="));
            }

            if(mod.equals("toGroupLoot")){

                for(GroupItems groupItems : LiteFish.data.groupItems){
                    ItemStack is = BundleManager.getItemStackGroup(groupItems, "toGroupLoot="+groupItems.id, Utils.lang("gui.groupLootID")+groupItems.id);
                    icons.add(is);
                }
                icons.add(genIcon(Material.FLINT, Utils.lang("gui.back"), null, "toCategorioes"));
                icons.add(genIcon(Material.WRITABLE_BOOK, Utils.lang("gui.addGroupLoot"), null, "addGroupLoot="));
            }

            return icons;
        }

        private Material biomeBlock(Biome biome){

            // The icon is chosen by the biome's position in the Biome enum; positions not listed
            // get dirt.
            Material material = Material.DIRT;

            // блок-иконка по порядковому номеру биома
            return switch (biome.ordinal()){
                case 0, 18, 34, 35, 36, 37, 38 -> Material.WATER_BUCKET;
                case 1, 3, 4, 5, 6, 8, 19, 21, 22, 25, 26, 27, 28, 29,
                        41, 42, 43, 45, 46, 47, 48, 57, 58 -> Material.GRASS_BLOCK;
                case 2, 7, 15, 16, 17, 49, 63 -> Material.SAND;
                case 9, 50, 51, 52, 53 -> Material.NETHERRACK;
                case 10, 30, 31, 32, 33 -> Material.END_STONE;
                case 11, 39 -> Material.ICE;
                case 12, 13, 20, 23, 59, 60, 61, 62 -> Material.SNOW_BLOCK;
                case 54, 56 -> Material.ANDESITE;
                case 55 -> Material.GRAVEL;
                default -> material;
            };
        }

        /**
         * Two-argument builder for pages about one category or one group; id is the category's
         * index or the group's id.
         */
        private ArrayList<ItemStack> prepareIcons(String mod, int id) {
            ArrayList<ItemStack> icons = new ArrayList<>();
            if(mod.equals("biomes")){
                DropData data = LiteFish.data;
                BiomesId category = data.biomesIds.get(id);

                // Biome and region entries are left untagged, and the caller adds their delete
                // tags.
                for(Biome biome : category.biomesList){
                    ItemStack is = new ItemStack(biomeBlock(biome));
                    ItemMeta im = is.getItemMeta();
                    im.setDisplayName("\u00A7r"+biome.name());
                    im.setLore(Arrays.asList("", Utils.lang("gui.delete")));
                    is.setItemMeta(im);
                    icons.add(is);
                }

                for(String region : category.regionsList){
                    ItemStack is = new ItemStack(Material.NETHERITE_AXE);
                    ItemMeta im = is.getItemMeta();
                    im.setDisplayName("\u00A7r"+region);
                    im.setLore(Arrays.asList("", Utils.lang("gui.delete")));
                    is.setItemMeta(im);
                    icons.add(is);
                }

                ItemStack is = new ItemStack(Material.FLINT);
                ItemMeta im = is.getItemMeta();
                // The four buttons come after all entries, which lets the caller put the add-biome
                // button right after them.
                icons.add(genIcon(Material.FLINT, Utils.lang("gui.back"), null, "toCategory="+id));
                icons.add(genIcon(Material.WRITTEN_BOOK, Utils.lang("gui.addBiome"), null, "addBiome="+id));
                icons.add(genIcon(Material.BARRIER, Utils.lang("gui.deleteCategory"), null, "deleteCategory="+id));
                icons.add(genIcon(Material.WOODEN_AXE, Utils.lang("gui.region"), null, "addRegion="+id));
            }
            // The five category-page icons, in the order the every-other-slot layout expects:
            // back, biomes, loot, monster, delete.
            if(mod.equals("categoryInfo")){
                DropData data = LiteFish.data;

                ItemStack is = new ItemStack(Material.FLINT);
                ItemMeta im = is.getItemMeta();
                icons.add(genIcon(Material.FLINT, Utils.lang("gui.back"), null, "toCategorioes"));
                icons.add(genIcon(Material.OAK_SAPLING, Utils.lang("gui.biomes"), null, "toCatBiomes="+id));
                icons.add(genIcon(Material.DIAMOND, Utils.lang("gui.loot"), null, "toCatDrops="+id));
                // The label shows the raw chanceMonster string with a percent sign, including any
                // tokens after the number.
                icons.add(genIcon(Material.ZOMBIE_HEAD, "\u00A7r"+Utils.lang("gui.monster")+": "+data.biomesIds.get(id).chanceMonster+"%", null, "addMonster="+id));
                icons.add(genIcon(Material.BARRIER, Utils.lang("gui.deleteCategory"), null, "deleteCategory="+id));
            }

            // Modes addBiomeP1 and addBiomeP2 share this list: every biome not already in this
            // category, sorted by name, then back and a page-switch icon.
            if(mod.contains("addBiome")){
                ArrayList<Biome> biomes = LiteFish.data.biomesIds.get(id).biomesList;

                // Biome.values() returns a new array, so sorting the list view of it leaves the
                // enum untouched.
                List<Biome> abcBiomes = Arrays.asList(Biome.values());
                Collections.sort(abcBiomes, new Comparator<Biome>() {
                    @Override
                    public int compare(Biome biome1, Biome biome2) {
                        return biome1.name().compareTo(biome2.name());
                    }
                });

                for(Biome biome : abcBiomes){
                    if(biomes.contains(biome)) continue;
                    ItemStack is = new ItemStack(biomeBlock(biome));
                    ItemMeta im = is.getItemMeta();
                    im.setDisplayName("\u00A7r"+biome.name());
                    is.setItemMeta(im);
                    is = addNbtString(is, "finalAddBiome="+id+"="+biome.name());
                    icons.add(is);
                }

                ItemStack is = new ItemStack(Material.DIRT);
                ItemMeta im = is.getItemMeta();
                icons.add(genIcon(Material.FLINT, Utils.lang("gui.back"), null, "toCatBiomes="+id));

                is = new ItemStack(Material.DIRT);
                im = is.getItemMeta();
                im.setDisplayName(Utils.lang("gui.nextPage"));
                is.setItemMeta(im);
                // Page 1 offers a next-page icon only when the list holds more than 46 icons,
                // meaning more than 45 biomes plus back. Page 2 always gets one, leading back to
                // page 1.
                if(mod.contains("P1")){
                    if(icons.size() > 46){
                        is = addNbtString(is, "addBiome="+id+"=PAGE2");
                        icons.add(is);
                    }
                }else{
                    is = addNbtString(is, "addBiome="+id);
                    icons.add(is);
                }
            }

            // Adds back plus one icon per rarity, 0 to 4, from BundleManager; the names array is
            // used only for its length.
            if(mod.equals("toCatDrops")){
                DropData data = LiteFish.data;

                ItemStack is = new ItemStack(Material.FLINT);
                ItemMeta im = is.getItemMeta();
                icons.add(genIcon(Material.FLINT, Utils.lang("gui.back"), null, "toCategory="+id));
                String[] strRarity = new String[]{Utils.lang("gui.rarity.common"),
                        Utils.lang("gui.rarity.rare"),
                        Utils.lang("gui.rarity.epic"),
                        Utils.lang("gui.rarity.legendary"),
                        Utils.lang("gui.rarity.immortal")};
                for(int i = 0; i < strRarity.length; i++){
                    is = BundleManager.getItemStackRarity("toRarity="+id+"="+i, id, i);
                    icons.add(is);
                }

            }

            // The last group whose id matches is used.
            if(mod.equals("toBigLoot")){
                BigLootId bigLoot = new BigLootId();
                for(BigLootId bl : LiteFish.data.bigLootId){
                    if(bl.id == id){
                        bigLoot = bl;
                    }
                }
                int index = 0;
                // Each entry shows its chance as a percentage and is tagged with its position, the
                // number the chance and delete-mode handlers use.
                for(BigLootDrop drop : bigLoot.dropsItem){
                    ItemStack is = Utils.itemStackFromBase64(drop.dataBase64);
                    ItemMeta im = is.getItemMeta();
                    List<String> lore = new ArrayList<>();
                    float showChance = drop.chance*100;
                    showChance = (float) Math.round(showChance*10000f)/10000f;
                    im.setLore(Arrays.asList("", Utils.lang("gui.chance")+": \u00A76"+showChance+"%"));
                    is.setItemMeta(im);
                    is = addNbtString(is, "addChance="+id+"="+index+"=BL");
                    icons.add(is);
                    index++;
                }
                icons.add(genIcon(Material.FLINT, Utils.lang("gui.back"), null, "toBigLoot"));
                icons.add(genIcon(BundleManager.getMaterial(), Utils.lang("gui.addItem"), // название
                        Arrays.asList(Utils.lang("gui.addItemDesc1"), Utils.lang("gui.addItemDesc2")), // описание
                        "addBigLoot="+id)); // нбт
                // The pickaxe starts with no glint, so every freshly built page is outside delete
                // mode.
                icons.add(genIcon(Material.NETHERITE_PICKAXE, Utils.lang("gui.deleteItem"), // название
                        Arrays.asList(Utils.lang("gui.delModeNo")), // описание
                        "deleteMode="+id)); // нбт
                icons.add(genIcon(Material.BARRIER, Utils.lang("gui.deleteBigLoot"), null, "toBigLootDelete="+id));
            }

            if(mod.equals("toGroupLoot")){
                GroupItems group = new GroupItems();
                for(GroupItems bl : LiteFish.data.groupItems){
                    if(bl.id == id){
                        group = bl;
                    }
                }
                int index = 0;
                // Each item is tagged "delGroupLoot=<id>=<position>", so one click on it removes
                // it.
                for(GroupDrop drop : group.dropsItem){
                    ItemStack is = Utils.itemStackFromBase64(drop.dataBase64);
                    ItemMeta im = is.getItemMeta();
                    List<String> lore = new ArrayList<>();
                    is = addNbtString(is, "delGroupLoot="+id+"="+index);
                    icons.add(is);
                    index++;
                }
                icons.add(genIcon(Material.FLINT, Utils.lang("gui.back"), null, "toGroupLoot"));
                icons.add(genIcon(BundleManager.getMaterial(), Utils.lang("gui.addItem"), // название
                        Arrays.asList(Utils.lang("gui.addItemDesc1"), Utils.lang("gui.addItemDesc2")), // описание
                        "addGroupLoot="+id)); // нбт
                icons.add(genIcon(Material.BARRIER, Utils.lang("gui.deleteGroupLoot"), null, "toGroupLootDelete="+id));
            }

            return icons;
        }

        /**
         * Three-argument builder for a rarity's drop list, a big-loot entry view, or the group
         * pickers.
         */
        private ArrayList<ItemStack> prepareIcons(String mod, int id, int idRarity) {
            ArrayList<ItemStack> icons = new ArrayList<>();
            if(mod.equals("toRarity")){
                ArrayList<LiteFish.Drop> dropsIds = LiteFish.data.biomesIds.get(id).dropsItem;
                int index = 0;
                // index counts only drops of the requested rarity, the same numbering getDropById
                // uses, so the toDrop tags resolve to the right drop.
                for(LiteFish.Drop drop : dropsIds){
                    if(drop.rarityId != idRarity) continue;

                    ItemStack is = new ItemStack(Material.BARRIER);

                    // Drops without item data, which link a group, are drawn by BundleManager
                    // instead.
                    if(drop.dataBase64 == null){
                        is = BundleManager.printBigLoot(drop);
                    }else{
                        is = Utils.itemStackFromBase64(drop.dataBase64);
                    }

                    is = addNbtString(is, "toDrop="+id+"="+idRarity+"="+index);
                    // The lore is rebuilt from scratch, so the shown item's own lore is not
                    // displayed here.
                    ItemMeta im = is.getItemMeta();
                    float showChance = drop.chance*100;
                    showChance = (float) Math.round(showChance*10000f)/10000f;
                    List<String> lore = new ArrayList<>();
                    lore.add(Utils.lang("gui.chance")+": \u00A76"+showChance+"%");
                    lore.add(Utils.lang("gui.health")+": \u00A76"+drop.health);
                    lore.add(Utils.lang("gui.exp")+": \u00A76"+drop.giveExp);
                    // Each condition line appears only when both the condition and its chance are
                    // set and non-zero.
                    if(drop.weight != null){
                        lore.add(Utils.lang("gui.weight")+": \u00A76["+drop.weight+"] "+LiteFish.mainConfig.measurement);
                    }
                    if(drop.high != null && drop.addHighChance != null && !drop.addHighChance.equals("0")){
                        lore.add("\u00A7r\u00A73"+Utils.lang("gui.high")+": ["+drop.high+"] \u00A76"
                                +(Integer.valueOf(drop.addHighChance) > 0 ? "+" : "")+drop.addHighChance+"%");
                    }
                    if(drop.rain != null && drop.addRainChance != null && !drop.addRainChance.equals("0") && !drop.rain.equals("0")) {
                        String rainStr = "\u00A7r\u00A73"+Utils.lang("gui.rain");
                        if(drop.rain.equals("2")) rainStr = "\u00A7r\u00A73"+Utils.lang("gui.thunder");
                        if(drop.rain.equals("3")) rainStr = "\u00A7r\u00A73"+Utils.lang("gui.rain")+" + "+Utils.lang("gui.thunder");

                        lore.add(rainStr +" \u00A76"
                                +(Integer.valueOf(drop.addRainChance) > 0 ? "+" : "")+drop.addRainChance+"%");
                    }
                    if(drop.sunTime != null && drop.addSunChance != null && !drop.addSunChance.equals("0") && !drop.sunTime.equals("0")) {
                        String rainStr = "\u00A7r\u00A73"+Utils.lang("gui.day");
                        if(drop.sunTime.equals("2")) rainStr = "\u00A7r\u00A73"+Utils.lang("gui.night");

                        lore.add(rainStr +" \u00A76"
                                +(Integer.valueOf(drop.addSunChance) > 0 ? "+" : "")+drop.addSunChance+"%");
                    }
                    if(drop.fullMoon != null && drop.addFullMoonChance != null && !drop.addFullMoonChance.equals("0") && !drop.fullMoon.equals("0")) {
                        String rainStr = "\u00A7r\u00A73"+Utils.lang("gui.fullMoon");
                        lore.add(rainStr +" \u00A76"
                                +(Integer.valueOf(drop.addFullMoonChance) > 0 ? "+" : "")+drop.addFullMoonChance+"%");
                    }
                    im.setLore(lore);
                    is.setItemMeta(im);
                    icons.add(is);
                    index++;
                }
                // The three add buttons and back are appended after the drops. getInventory moves
                // the big-loot, group and back buttons to the last row.
                icons.add(genIcon(BundleManager.getMaterial(), Utils.lang("gui.addItem"), null, "addDrop="+id+"="+idRarity));
                icons.add(genIcon(BundleManager.getMaterialBarrel(), Utils.lang("gui.bigLoot"), null, "addDropBigLoot="+id+"="+idRarity));
                icons.add(genIcon(BundleManager.getMaterial(), Utils.lang("gui.groupLoot"), null, "addDropGroupLoot="+id+"="+idRarity));
                icons.add(genIcon(Material.FLINT, Utils.lang("gui.back"), null, "toCatDrops="+id));
            }
            if(mod.equals("toDrop")){

                // Here id is a big-loot id and idRarity is the entry's position in that group.
                BigLootDrop drop  = Utils.getBigById(id).dropsItem.get(idRarity);
                ItemStack is = new ItemStack(Material.FLINT);
                ItemMeta im = is.getItemMeta();
                icons.add(genIcon(Material.FLINT, Utils.lang("gui.back"), null, "toBigLoot="+id));

                is = Utils.itemStackFromBase64(drop.dataBase64);
                im = is.getItemMeta();
                float showChance = drop.chance*100;
                showChance = (float) Math.round(showChance*10000f)/10000f;
                im.setLore(Arrays.asList(Utils.lang("gui.chance")+" "+showChance+"%"));
                is.setItemMeta(im);
                is = addNbtString(is, "delDropBigLoot="+id+"="+idRarity);
                icons.add(is);

                // The chance button carries the =BL suffix, so action takes the big-loot branch.
                icons.add(genIcon(Material.GOLD_INGOT, Utils.lang("gui.chance"), null, "addChance="+id+"="+idRarity+"=BL"));

            }

            // One icon per big-loot group, each tagged with the full target: category, rarity and
            // that group's id.
            if(mod.equals("addDropBigLoot")){

                int index = 0;
                for(BigLootId bl : LiteFish.data.bigLootId){
                    ItemStack is = BundleManager.addDropBigLoot(bl, Utils.lang("gui.bigLootID")+bl.id, "final_addDropBigLoot="+
                            id+"="+idRarity+"="+bl.id);
                    icons.add(is);
                    index++;
                }
                icons.add(genIcon(Material.FLINT, Utils.lang("gui.back"), null, "toRarity="+id+"="+idRarity));
            }

            if(mod.equals("addDropGroupLoot")){

                int index = 0;
                for(GroupItems bl : LiteFish.data.groupItems){
                    ItemStack is = BundleManager.addDropGroupLoot(bl, Utils.lang("gui.groupLootID")+bl.id, "final_addDropGroupLoot="+
                            id+"="+idRarity+"="+bl.id);
                    icons.add(is);
                    index++;
                }
                icons.add(genIcon(Material.FLINT, Utils.lang("gui.back"), null, "toRarity="+id+"="+idRarity));
            }

            return icons;
        }



        /**
         * Four-argument builder for the drop editor page.
         */
        private ArrayList<ItemStack> prepareIcons(String mod, int id, int idRarity, int idDrop) {
            ArrayList<ItemStack> icons = new ArrayList<>();
            if(mod.equals("toDrop")){

                Drop drop = new Drop();
                int index = 0;
                for(Drop d : LiteFish.data.biomesIds.get(id).dropsItem) {
                    if (d.rarityId != idRarity) continue;
                    if(index == idDrop){
                        drop = d;
                        break;
                    }else{
                        index++;
                    }
                }

                ItemStack is = new ItemStack(Material.FLINT);
                ItemMeta im = is.getItemMeta();
                // The back icon reuses the add-drop tag, which reopens the rarity list.
                icons.add(genIcon(Material.FLINT, Utils.lang("gui.back"), null, "addDrop="+id+"="+idRarity));

                // Drops that link a group have no item data and are drawn by BundleManager.
                if(drop.dataBase64 == null){
                    is = BundleManager.toDrop(drop);
                }else{
                    is = Utils.itemStackFromBase64(drop.dataBase64);
                }

                icons.add(is);
                float showChance = drop.chance*100;
                showChance = (float) Math.round(showChance*10000f)/10000f;
                List<String> loreDisc = List.of(Utils.lang("gui.addCountDesc1"), Utils.lang("gui.addCountDesc2"));
                // The chance, health and experience buttons show the current values in their names
                // and share the same click-usage lines.
                icons.add(genIcon(Material.GOLD_INGOT, Utils.lang("gui.chance")+": \u00A76"+showChance+"%", loreDisc, "addChance="+id+"="+idRarity+"="+idDrop));
                icons.add(genIcon(Material.HEART_OF_THE_SEA, Utils.lang("gui.health")+": \u00A76"+drop.health, loreDisc, "addHealth="+id+"="+idRarity+"="+idDrop));
                icons.add(genIcon(Material.EXPERIENCE_BOTTLE, Utils.lang("gui.exp")+": \u00A76"+drop.giveExp, loreDisc, "addEXP="+id+"="+idRarity+"="+idDrop));
                icons.add(genIcon(Material.BARRIER, Utils.lang("gui.deleteItem"), loreDisc, "delDrop="+id+"="+idRarity+"="+idDrop));
                List<String> lore = List.of(Utils.lang("gui.off"), Utils.lang("gui.weightDesc"), Utils.lang("gui.weightDesc2"));
                if(drop.weight != null) lore = List.of(Utils.lang("gui.on")+" \u00A7r\u00A76"+"["+drop.weight+"] "+LiteFish.mainConfig.measurement, Utils.lang("gui.weightDesc"), Utils.lang("gui.weightDesc2"));
                icons.add(genIcon(Material.NAME_TAG, Utils.lang("gui.weight"), lore, "switchWeight="+id+"="+idRarity+"="+idDrop));
                // The random-durability switch is offered only for items whose meta supports
                // damage.
                if(is.getItemMeta() instanceof Damageable){
                    List<String> loreDur = List.of(Utils.lang("gui.off"));
                    if(drop.randomDuration) loreDur = List.of(Utils.lang("gui.on"));
                    Material material = Material.ANVIL;
                    if(drop.randomDuration) material = Material.DAMAGED_ANVIL;
                    icons.add(genIcon(material, Utils.lang("gui.randomDurability"), loreDur, "switchDurability="+id+"="+idRarity+"="+idDrop));
                }

                icons.add(genIcon(Material.PAPER, Utils.lang("gui.addCount"), List.of(Utils.lang("gui.addCountDesc1"),
                        Utils.lang("gui.addCountDesc2")), "addCount="+id+"="+idRarity+"="+idDrop));

                // Leads to the natural-modification page for this drop.
                icons.add(genIcon(Material.DARK_OAK_SAPLING, "\u00A7r\u00A73"+Utils.lang("gui.naturalModification"), null, "toNaturalModification="+id+"="+idRarity+"="+idDrop));

                return icons;

            }

            return icons;
        }

    }

    /**
     * Builds an icon of the given material with an optional name and lore, and tags it with the
     * action or page string. A null lore leaves the item's lore unset.
     */
    private ItemStack genIcon(Material material, String displayName, @Nullable List<String> lore, String nbt){
        ItemStack is = new ItemStack(material);
        ItemMeta im = is.getItemMeta();
        if(displayName != null) im.setDisplayName(displayName);
        if(lore != null) im.setLore(lore);
        is.setItemMeta(im);
        is = addNbtString(is, nbt);
        return is;
    }

    /**
     * Writes the string under the plugin's "gui" key in the item's persistent data, replacing any
     * earlier value, and puts the changed meta back; readNbt reads the same key. An item with no
     * meta, such as air, gives null.
     */
    private ItemStack addNbtString(ItemStack item, String str){
        ItemMeta im = item.getItemMeta();
        if(im == null) return null;
        NamespacedKey key = new NamespacedKey(LiteFish.getPlugin(LiteFish.class), "gui");
        PersistentDataContainer dataContainer = im.getPersistentDataContainer();
        dataContainer.set(key, PersistentDataType.STRING, str);
        item.setItemMeta(im);

        return item;
    }

    /**
     * Finds the idDrop-th drop of the given rarity in a category, counting only that rarity, and
     * returns null when there are fewer. For rarities [0, 1, 0, 0], idDrop 2 skips two rarity-0
     * drops and returns the fourth element.
     */
    private Drop getDropById(int id, int idRarity, int idDrop){
        int index = 0;
        for(Drop d : LiteFish.data.biomesIds.get(id).dropsItem){
            if(d.rarityId != idRarity) continue;
            if(index != idDrop){
                index++;
                continue;
            }
            return d;
        }
        return null;
    }

    @Nullable
    private String readNbt(ItemStack item){
        // Returns the string stored under the "gui" key, or null when the item has none.
        PersistentDataContainer container = item.getItemMeta().getPersistentDataContainer();
        NamespacedKey key = new NamespacedKey(LiteFish.getPlugin(LiteFish.class), "gui");

        if(container.get(key, PersistentDataType.STRING) == null) return null;

        return container.get(key, PersistentDataType.STRING);
    }

    /**
     * Turns "{colour}text" into a Bungee colour followed by the trimmed text. "{#55FFFF} Loot"
     * splits on the braces into ["", "#55FFFF", " Loot"] and gives that colour plus "Loot". A
     * string with no braces splits into one part and is returned unchanged.
     */
    public static String setHexColor(String str){

        String[] parts = str.split("[{}]");
        if (parts.length < 2) return str;

        return ChatColor.of(parts[1]) + parts[2].trim();
    }

}
