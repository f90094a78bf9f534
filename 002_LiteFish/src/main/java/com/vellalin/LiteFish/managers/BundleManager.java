/*
 * Builds the items, sounds and falling blocks used for fishing loot containers, choosing bundles,
 * barrels or chests from the server's Bukkit version. Every public method except compareVersions
 * takes the cached version string, keeps the part before the first dash, and compares it with
 * "1.17" or "1.14". A result other than -1 means the server is at least that version. GUI icons
 * are filled by decoding base64 items from LiteFish.data and are tagged with a string under the
 * plugin's "gui" key through addNbtString. setFallingBlock launches a container toward the player
 * and records it in LiteFish.barrels, and onEntityChangeBlock later turns the landed block into a
 * filled container, drops it from that list and schedules its removal.
 */
package com.vellalin.LiteFish.managers;

import com.vellalin.LiteFish.Gui;
import com.vellalin.LiteFish.LiteFish;
import com.vellalin.LiteFish.LiteFish.BigLootDrop;
import com.vellalin.LiteFish.LiteFish.BigLootId;
import com.vellalin.LiteFish.LiteFish.Drop;
import com.vellalin.LiteFish.LiteFish.DropData;
import com.vellalin.LiteFish.LiteFish.GroupDrop;
import com.vellalin.LiteFish.LiteFish.GroupItems;
import com.vellalin.LiteFish.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.block.Barrel;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.entity.Entity;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BundleMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * Picks bundle/barrel items, sounds and blocks depending on the server version
 * (bundles from 1.17, barrels from 1.14, chests otherwise).
 */

public class BundleManager {

    /**
     * Fallback returned by getSound when the server is older than 1.17.
     */
    private static Sound defSound = Sound.BLOCK_WOOD_BREAK;
    /**
     * Fallback material shared by getMaterial and getMaterialBarrel for servers below their
     * version thresholds.
     */
    private static Material defMaterial = Material.CHEST;
    /**
     * Read once when the class loads, so the Bukkit server must already exist the first time any
     * member here is touched; a value such as "1.20.1-R0.1-SNAPSHOT" is later cut to "1.20.1".
     */
    private static String version = Bukkit.getServer().getBukkitVersion();
    public static Sound getSound() {
        Sound sound = defSound;
        
        String baseVersion = version.split("-")[0];
        // A result of 0 or 1 both pass the check below, so a server reporting exactly "1.17"
        // already gets the bundle sound.
        int comparisonResult = compareVersions(baseVersion, "1.17");
        
        if (comparisonResult != -1) 
            sound = Sound.ITEM_BUNDLE_INSERT;

        return sound;
    }
    public static Sound getSoundBarrel() {
        Sound sound =  Sound.BLOCK_CHEST_CLOSE;
        
        String baseVersion = version.split("-")[0];
        int comparisonResult = compareVersions(baseVersion, "1.14");
        
        if (comparisonResult != -1) 
            sound = Sound.BLOCK_BARREL_CLOSE;

        return sound;
    }
    /**
     * Returns a GUI icon for a single drop; if both ids are set, the group block runs second and
     * replaces the big-loot icon entirely.
     */
    public static ItemStack printBigLoot(Drop drop) {

        ItemStack is = new ItemStack(Material.CHEST);
        
        String baseVersion = version.split("-")[0];
        int comparisonResult = compareVersions(baseVersion, "1.17");
        
        if (comparisonResult != -1) {

            // An id of -1 means the drop has no big-loot group.
            if(drop.bigDropId != -1) {
                is = new ItemStack(Material.BUNDLE);
                BundleMeta im = (BundleMeta) is.getItemMeta();
                im.setDisplayName(Utils.lang("gui.bigLootID") + drop.bigDropId);
                
                // Every entry whose id matches contributes its items, so duplicate ids merge into
                // one bundle; item chances are ignored here.
                for(BigLootId group: LiteFish.data.bigLootId) {
                    if(group.id == drop.bigDropId) {
                        for(BigLootDrop barrelDrop : group.dropsItem) {
                            im.addItem(Utils.itemStackFromBase64(barrelDrop.dataBase64));
                        }
                    }
                }
                // No items were added, either because no entry matched the id or because the
                // matching entries had no drops; the icon then switches to a barrel.
                if(im.getItems().size() == 0) {
                    is.setType(Material.BARREL);
                    ItemMeta nm = is.getItemMeta();
                    nm.setDisplayName(Utils.lang("gui.bigLootID") + drop.bigDropId);
                    is.setItemMeta(nm);
                }
                is.setItemMeta(im);
            }
            // Runs after the big-loot block, so for a drop carrying both ids the returned item
            // shows the group contents.
            if(drop.groupDropId != -1) {
                is = new ItemStack(Material.BUNDLE);
                BundleMeta im = (BundleMeta) is.getItemMeta();
                im.setDisplayName(Utils.lang("gui.groupLootID") + drop.groupDropId);
                
                for(GroupItems group: LiteFish.data.groupItems) {
                    if(group.id == drop.groupDropId) {
                        for(GroupDrop groupDrop : group.dropsItem) {
                            im.addItem(Utils.itemStackFromBase64(groupDrop.dataBase64));
                        }
                    }
                }
                is.setItemMeta(im);
            }
        } else {
            // Below 1.17 there is no bundle, so the chest only carries a name; when both ids are
            // set the group name overwrites the big-loot name.
            if(drop.bigDropId != -1) {
                ItemMeta im = is.getItemMeta();
                im.setDisplayName(Utils.lang("gui.bigLootID") + drop.bigDropId);
                is.setItemMeta(im);
            }
            if(drop.groupDropId != -1) {
                ItemMeta im = is.getItemMeta();
                im.setDisplayName(Utils.lang("gui.groupLootID") + drop.groupDropId);
                is.setItemMeta(im);
            }
        }
        return is;
    }
    /**
     * Produces an editor icon that lists every drop in bl regardless of chance, then tags it with
     * path so the item carries that string under the "gui" key.
     */
    public static ItemStack addDropBigLoot(BigLootId bl, String name, String path) {
        ItemStack is = new ItemStack(Material.CHEST);

        String baseVersion = version.split("-")[0];
        int comparisonResult = compareVersions(baseVersion, "1.17");
        
        if (comparisonResult != -1) {
            is = new ItemStack(Material.BUNDLE);
            BundleMeta im = (BundleMeta) is.getItemMeta();

            im.setDisplayName(name);
            for(BigLootDrop drop : bl.dropsItem) {
                ItemStack s = Utils.itemStackFromBase64(drop.dataBase64);
                im.addItem(s);
            }
            is.setItemMeta(im);
        } else {
            ItemMeta im = is.getItemMeta();
            im.setDisplayName(name);
            is.setItemMeta(im);
        }
        is = addNbtString(is, path);
        return is;
    }
    /**
     * Spawns the loot container at the hook and stores the big-loot id as the entity's custom name
     * in text form, which onEntityChangeBlock later parses back with Integer.valueOf.
     */
    public static FallingBlock setFallingBlock(Player player, PlayerFishEvent nowEvent,Drop drop) {
        
        String baseVersion = version.split("-")[0];
        int comparisonResult = compareVersions(baseVersion, "1.14");
        
        FallingBlock barrel = null;

        if (comparisonResult != -1) {         
            barrel = player.getWorld().spawnFallingBlock(nowEvent.getHook().getLocation(), Material.BARREL.createBlockData());
            barrel.setCustomName(String.valueOf(drop.bigDropId));
            // With drop-item enabled, a falling block that cannot settle breaks into an item
            // instead of vanishing.
            barrel.setDropItem(true);
            
            double dist = player.getLocation().distance(barrel.getLocation());
            // Aims at a point two blocks above the player's feet so the block arcs up toward them
            // instead of along the ground.
            Vector direction = player.getLocation().add(0,2,0).subtract(barrel.getLocation()).toVector().normalize();
            // Speed grows with distance: a hook 20 blocks away gives 20/10+0.2 = 2.2, while one 5
            // blocks away gives 0.7.
            barrel.setVelocity(direction.multiply(dist / 10 + 0.2));
            // Tracked until it lands; onEntityChangeBlock removes it from this list.
            LiteFish.barrels.add(barrel);
        } else {
            barrel = player.getWorld().spawnFallingBlock(nowEvent.getHook().getLocation(), Material.CHEST.createBlockData());
            barrel.setCustomName(String.valueOf(drop.bigDropId));
            barrel.setDropItem(true);
            double dist = player.getLocation().distance(barrel.getLocation());
            Vector direction = player.getLocation().add(0,2,0).subtract(barrel.getLocation()).toVector().normalize();
            barrel.setVelocity(direction.multiply(dist / 10 + 0.2));
            LiteFish.barrels.add(barrel);
        }
        return barrel;
    }
    /**
     * Reacts only when a falling block turns into a barrel (a chest below 1.14); the entity's
     * custom name must be a numeric id, as setFallingBlock writes it, or Integer.valueOf throws.
     */
    public static void onEntityChangeBlock(EntityChangeBlockEvent event) {

        String baseVersion = version.split("-")[0];
        int comparisonResult = compareVersions(baseVersion, "1.14");
        
        if (comparisonResult != -1) {
            Entity entity = event.getEntity();
            if (event.getTo() == Material.BARREL){ 
                    Block block = event.getBlock();
                    // The block is placed by hand so getState returns a Barrel whose inventory can
                    // be filled; the event is cancelled further down so the server does not place
                    // it a second time.
                    block.setType(Material.BARREL);
                    BlockState state = block.getState();
                if(state instanceof Barrel){
                    
                    Barrel barrel = (Barrel) state;
                    // Starts as a fresh instance so the code below has an object even when no
                    // configured id matches; otherwise the last matching entry wins.
                    BigLootId bigLoot = new BigLootId();
                    
                    for(BigLootId bl :LiteFish.data.bigLootId) {
                        if(Integer.valueOf(event.getEntity().getCustomName()) == bl.id) bigLoot = bl;
                    }
                    barrel.setCustomName(bigLoot.name);
                    // Pushes the custom name from the state snapshot onto the block in the world.
                    barrel.update();

                    for(BigLootDrop item : bigLoot.dropsItem){
                        
                        // Each drop is rolled on its own against a float in [0, 1): a chance of
                        // 0.25 succeeds on about a quarter of landings, a chance of 1 or more
                        // always succeeds and 0 or less never does.
                        if(item.chance > new Random().nextFloat()) {

                            ItemStack newItem = Utils.itemStackFromBase64(item.dataBase64);
                            barrel.getInventory().addItem(newItem);
                        }
                    }
                    LiteFish.barrels.remove(entity);

                    // A one-shot task that clears the container after barrelDispawnTime seconds,
                    // converted to ticks by multiplying by 20, and plays a wood-break sound.
                    new BukkitRunnable(){
                        public void run() {
                            block.setType(Material.AIR);
                            block.getWorld().playSound(block.getLocation(), Sound.BLOCK_WOOD_BREAK, 1, 1);
                            cancel();
                        }
                    }.runTaskLater(LiteFish.getPlugin(LiteFish.class), LiteFish.mainConfig.barrelDispawnTime*20L);
                    // Cancelling keeps the server from turning the entity into its own block; the
                    // barrel placed above stays in its place.
                    event.setCancelled(true);
                }
            } 
        } else {
            // Same flow for servers below 1.14, using a chest.
            Entity entity = event.getEntity();
            if (event.getTo() == Material.CHEST){ 
                    Block block = event.getBlock();
                    block.setType(Material.CHEST);
                    BlockState state = block.getState();
                if(state instanceof Chest){
                    
                    Chest barrel = (Chest) state;
                    BigLootId bigLoot = new BigLootId();
                    
                    for(BigLootId bl :LiteFish.data.bigLootId) {
                        if(Integer.valueOf(event.getEntity().getCustomName()) == bl.id) bigLoot = bl;
                    }
                    barrel.setCustomName(bigLoot.name);
                    barrel.update();

                    for(BigLootDrop item : bigLoot.dropsItem){
                        
                        if(item.chance > new Random().nextFloat()) {

                            ItemStack newItem = Utils.itemStackFromBase64(item.dataBase64);
                            barrel.getInventory().addItem(newItem);
                        }
                    }
                    LiteFish.barrels.remove(entity);

                    new BukkitRunnable(){
                        public void run() {
                            block.setType(Material.AIR);
                            block.getWorld().playSound(block.getLocation(), Sound.BLOCK_WOOD_BREAK, 1, 1);
                            cancel();
                        }
                    }.runTaskLater(LiteFish.getPlugin(LiteFish.class), LiteFish.mainConfig.barrelDispawnTime*20L);
                    event.setCancelled(true);
                }
            } 
        }
    }
    /**
     * Builds the same bundle or named-chest icon as printBigLoot, but an empty big-loot bundle
     * stays a bundle instead of turning into a barrel.
     */
    public static ItemStack toDrop(Drop drop) {
        ItemStack is = new ItemStack(Material.CHEST);
        String baseVersion = version.split("-")[0];
        int comparisonResult = compareVersions(baseVersion, "1.17");

        if (comparisonResult != -1) {
            if(drop.bigDropId != -1) {
                is = new ItemStack(Material.BUNDLE);
                BundleMeta bm = (BundleMeta) is.getItemMeta();
                bm.setDisplayName(Utils.lang("gui.bigLootID") + drop.bigDropId);
                for(BigLootId bigLootId : LiteFish.data.bigLootId) {
                    if(bigLootId.id == drop.bigDropId) {
                        for(BigLootDrop barrelDrop : bigLootId.dropsItem) {
                            bm.addItem(Utils.itemStackFromBase64(barrelDrop.dataBase64));
                        }
                    }
                }
                is.setItemMeta(bm);
            }
            if(drop.groupDropId != -1) {
                is = new ItemStack(Material.BUNDLE);
                BundleMeta bm = (BundleMeta) is.getItemMeta();
                bm.setDisplayName(Utils.lang("gui.groupLootID") + drop.groupDropId);
                for(GroupItems groupItems : LiteFish.data.groupItems) {
                    if(groupItems.id == drop.groupDropId) {
                        for(GroupDrop groupDrop : groupItems.dropsItem) {
                            bm.addItem(Utils.itemStackFromBase64(groupDrop.dataBase64));
                        }
                    }
                }
                is.setItemMeta(bm);
            }
        } else {
            if(drop.bigDropId != -1) {
                ItemMeta im = is.getItemMeta();
                im.setDisplayName(Utils.lang("gui.bigLootID") + drop.bigDropId);
                is.setItemMeta(im);
            }
            if(drop.groupDropId != -1) {
                ItemMeta im = is.getItemMeta();
                im.setDisplayName(Utils.lang("gui.groupLootID") + drop.groupDropId);
                is.setItemMeta(im);
            }
        }
        return is;
    }
    /**
     * Group counterpart of addDropBigLoot: every group drop goes into the bundle regardless of
     * chance, and the result is tagged with path.
     */
    public static ItemStack addDropGroupLoot(GroupItems group, String name, String path) {
        ItemStack is = new ItemStack(Material.CHEST);

        String baseVersion = version.split("-")[0];
        int comparisonResult = compareVersions(baseVersion, "1.17");
        
        if (comparisonResult != -1) {
            is = new ItemStack(Material.BUNDLE);
            BundleMeta im = (BundleMeta) is.getItemMeta();

            im.setDisplayName(name);
            for(GroupDrop drop : group.dropsItem) {
                ItemStack s = Utils.itemStackFromBase64(drop.dataBase64);
                im.addItem(s);
            }
            is.setItemMeta(im);
        } else {
            ItemMeta im = is.getItemMeta();
            im.setDisplayName(name);
            is.setItemMeta(im);
        }
        is = addNbtString(is, path);
        return is;
    }

    /**
     * Icon for a big-loot entry tagged with path; on 1.17 or newer an entry without drops is shown
     * as a barrel instead of an empty bundle.
     */
    public static ItemStack getItemStack(BigLootId bigLoot,String path,String name) {
        
        ItemStack is = new ItemStack(Material.CHEST);

        String baseVersion = version.split("-")[0];
        int comparisonResult = compareVersions(baseVersion, "1.17");
        
        if (comparisonResult != -1) {
            is = new ItemStack(Material.BUNDLE);
            BundleMeta bundleMeta = (BundleMeta) is.getItemMeta();
            bundleMeta.setDisplayName(name);
            for(BigLootDrop drop : bigLoot.dropsItem) {
                ItemStack dItem = Utils.itemStackFromBase64(drop.dataBase64);
                bundleMeta.addItem(dItem);
            }
            is.setItemMeta(bundleMeta);
            // Checked after the meta is applied; changing the type afterwards keeps the display
            // name and the tag is added later on the barrel.
            if(!bundleMeta.hasItems())
                is.setType(Material.BARREL);
        } else {
            ItemMeta im = is.getItemMeta();
            im.setDisplayName(name);
            is.setItemMeta(im);
        }

        is = addNbtString(is, path);
        return is;
    }

    /**
     * Group counterpart of getItemStack, with the same empty-bundle-to-barrel rule.
     */
    public static ItemStack getItemStackGroup(GroupItems group,String path,String name) {
        
        ItemStack is = new ItemStack(Material.CHEST);

        String baseVersion = version.split("-")[0];
        int comparisonResult = compareVersions(baseVersion, "1.17");
        
        if (comparisonResult != -1) {
            is = new ItemStack(Material.BUNDLE);
            BundleMeta bundleMeta = (BundleMeta) is.getItemMeta();
            bundleMeta.setDisplayName(name);
            for(GroupDrop drop : group.dropsItem) {
                ItemStack dItem = Utils.itemStackFromBase64(drop.dataBase64);
                bundleMeta.addItem(dItem);
            }
            is.setItemMeta(bundleMeta);
            if(!bundleMeta.hasItems())
                is.setType(Material.BARREL);
        } else {
            ItemMeta im = is.getItemMeta();
            im.setDisplayName(name);
            is.setItemMeta(im);
        }

        is = addNbtString(is, path);
        return is;
    }

    /**
     * rarity indexes the five names below, so it must be 0 to 4; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public static ItemStack getItemStackRarity(String path,int id, int rarity) {
        DropData data = LiteFish.data;
        String[] rarityNames = {
            Utils.lang("gui.rarity.common"),
            Utils.lang("gui.rarity.rare"),
            Utils.lang("gui.rarity.epic"),
            Utils.lang("gui.rarity.legendary"),
            Utils.lang("gui.rarity.immortal")};

        ItemStack is = new ItemStack(Material.CHEST);

        String baseVersion = version.split("-")[0];
        int comparisonResult = compareVersions(baseVersion, "1.17");
        if (comparisonResult != -1) {
            is = new ItemStack(Material.BUNDLE);
            BundleMeta meta = (BundleMeta) is.getItemMeta();

            // Colour codes in the localized rarity name are converted by Gui.setHexColor before
            // display.
            meta.setDisplayName(Gui.setHexColor(rarityNames[rarity]));

            // Without braces, the whole if/else below is the loop body; the setItemMeta call after
            // it runs once when the loop ends.
            for (Drop drop : data.biomesIds.get(id).dropsItem)

                if (drop.rarityId == rarity)
                    if (drop.dataBase64 != null) {
                        ItemStack addItem = Utils.itemStackFromBase64(drop.dataBase64);
                        meta.addItem(addItem);
                    } else 
                        meta.addItem(new ItemStack(Material.BARREL));
                
            is.setItemMeta(meta);
        } else {
            ItemMeta im = is.getItemMeta();
            im.setDisplayName(Gui.setHexColor(rarityNames[rarity]));
            is.setItemMeta(im);
        }
        is = addNbtString(is, "toRarity=" + id + "="+rarity);
        return is;
    }

    /**
     * Writes value as a string under the key "gui" namespaced to this plugin, replacing any
     * earlier value under that key, and mutates and returns the same item.
     */
    private static ItemStack addNbtString (ItemStack item,String value) {
        ItemMeta im = item.getItemMeta();
        // The caller receives null instead of an untagged item when the item has no meta.
        if (im == null)
            return null;
        NamespacedKey key = new NamespacedKey (LiteFish.getPlugin(LiteFish.class), "gui");
        PersistentDataContainer dataContainer = im.getPersistentDataContainer();
        dataContainer.set(key, PersistentDataType.STRING, value);
        item.setItemMeta(im);
        return item;
    }

    /**
     * Bundle on 1.17 or newer, otherwise a chest.
     */
    public static Material getMaterial() {

        Material material = defMaterial;
        
        String baseVersion = version.split("-")[0];
        int comparisonResult = compareVersions(baseVersion, "1.17");
        if (comparisonResult != -1) {
            material = Material.BUNDLE;
        }
        return material;
    }
    /**
     * Barrel on 1.14 or newer, otherwise a chest.
     */
    public static Material getMaterialBarrel() {

        Material material = defMaterial;
        String baseVersion = version.split("-")[0];
        int comparisonResult = compareVersions(baseVersion, "1.14");
        
        if (comparisonResult != -1) {
            material = Material.BARREL;
        }
        return material;
    }

    /**
     * Compares dot-separated numeric parts from left to right, and a missing part counts as 0, so
     * "1.17" equals "1.17.0" and the result is 0.
     */
    public static int compareVersions(String version1, String version2) {
        String[] version1Parts = version1.split("\\.");
        String[] version2Parts = version2.split("\\.");

        int maxLength = Math.max(version1Parts.length, version2Parts.length);
        for (int i = 0; i < maxLength; i++) {
            // Any part that is not a plain integer makes Integer.parseInt throw
            // NumberFormatException.
            int part1 = i < version1Parts.length ? Integer.parseInt(version1Parts[i]) : 0;
            int part2 = i < version2Parts.length ? Integer.parseInt(version2Parts[i]) : 0;

            // Example: "1.16.5" against "1.17" matches on 1, then 16 < 17 returns -1; "1.20"
            // against "1.17" returns 1 at the second part.
            if (part1 > part2) {
                return 1; // version 1 is newer
            } else if (part1 < part2) {
                return -1; // version 2 is newer
            }
        }

        return 0; // versions are equal
    }
}
