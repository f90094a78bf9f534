/*
 * Builds item icons and loot containers for fishing drops that depend on the server version. From
 * 1.17 up it uses bundles filled with the decoded loot items; below that it uses plain named
 * chests, and barrels need 1.14 or newer. Every version check takes the static Bukkit version
 * string, keeps the part before the first hyphen and compares it with compareVersions.
 * setFallingBlock throws a barrel or chest from the hook toward the player, writes the loot id
 * into its custom name and adds it to LiteFish.barrels. onEntityChangeBlock reads that name back
 * when the block lands, fills the container and later removes it. Several builders tag their
 * result with a string under the plugin's "gui" persistent key through addNbtString.
 */
package com.vellalin.LiteFish.managers;

import com.vellalin.LiteFish.Gui;
import com.vellalin.LiteFish.LiteFish;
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
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class BundleManager {
    /**
     * Fallback sound for getSound when the server is older than 1.17.
     */
    private static Sound defSound = Sound.BLOCK_WOOD_BREAK;
    /**
     * Fallback material that both getMaterial and getMaterialBarrel return on older servers.
     */
    private static Material defMaterial = Material.CHEST;
    /**
     * Read once when the class loads, so the Bukkit server must already exist by then; every
     * version check below reuses this string.
     */
    private static String version = Bukkit.getServer().getBukkitVersion();
    /**
     * compareVersions returns -1 only for an older version, so "!= -1" means 1.17 or newer. For
     * example, "1.20.4-R0.1-SNAPSHOT" becomes "1.20.4", which compares as 1 against "1.17" and
     * selects the bundle insert sound.
     */
    public static Sound getSound(){
        Sound sound = defSound;
        String v = version.split("-")[0];
        int ver = compareVersions(v, "1.17");
        if (ver != -1){sound = Sound.ITEM_BUNDLE_INSERT;}
        return sound;
    }

    /**
     * Same check against 1.14: servers older than that get the chest close sound instead of the
     * barrel close sound.
     */
    public static Sound getSoundBarrel(){
        Sound sound = Sound.BLOCK_CHEST_CLOSE;
        String v = version.split("-")[0];
        int ver = compareVersions(v, "1.14");
        if (ver != -1){sound = Sound.BLOCK_BARREL_CLOSE;}
        return sound;
    }

    /**
     * Builds the icon for a drop that refers to a big-loot or group-loot id. On 1.17 or newer the
     * result is a bundle holding every item of the matching group; on older servers it is only a
     * renamed chest.
     */
    public static ItemStack printBigLoot(LiteFish.Drop drop){
        ItemStack is = new ItemStack(Material.CHEST);
        String v = version.split("-")[0];
        int ver = compareVersions(v, "1.17");
        if (ver != -1){
            // An id of -1 means the drop has no big-loot part.
            if(drop.bigDropId != -1) {
                is = new ItemStack(Material.BUNDLE);
                BundleMeta im = (BundleMeta) is.getItemMeta();
                im.setDisplayName("§r"+Utils.lang("gui.bigLoot")+": §6"+drop.bigDropId);
                // Scans every group without stopping, so several groups sharing the id would all
                // add their items to the same bundle.
                for(LiteFish.BigLootId group : LiteFish.data.bigLootId){
                    if(group.id==drop.bigDropId){
                        for(LiteFish.BigLootDrop barrelDrop: group.dropsItem){
                            im.addItem(Utils.itemStackFromBase64(barrelDrop.dataBase64));
                        }
                    }
                }
                // If no group matches, or the match has no drops, the bundle is still empty, and
                // the icon is switched to a barrel type.
                if(im.getItems().size()==0){
                    is.setType(Material.BARREL);
                    ItemMeta nm = is.getItemMeta();
                    nm.setDisplayName("§r"+Utils.lang("gui.bigLoot")+": §6"+drop.bigDropId);
                    is.setItemMeta(nm);
                }
                is.setItemMeta(im);
            }
            // Runs after the big-loot branch, so a drop with both ids set ends up with the
            // group-loot bundle only.
            if (drop.groupDropId != -1){
                is = new ItemStack(Material.BUNDLE);
                BundleMeta im = (BundleMeta) is.getItemMeta();
                im.setDisplayName("§r"+Utils.lang("gui.groupLoot")+": §6"+drop.groupDropId);
                for(LiteFish.GroupItems group : LiteFish.data.groupItems){
                    if(group.id==drop.groupDropId){
                        for(LiteFish.GroupDrop groupDrop : group.dropsItem){
                            im.addItem(Utils.itemStackFromBase64(groupDrop.dataBase64));
                        }
                    }
                }

                is.setItemMeta(im);
            }
        }else {
            if(drop.bigDropId != -1) {
                ItemMeta im = is.getItemMeta();
                im.setDisplayName("§r"+Utils.lang("gui.bigLoot")+": §6"+drop.bigDropId);
                is.setItemMeta(im);
            }
            if (drop.groupDropId != -1){
                ItemMeta im = is.getItemMeta();
                im.setDisplayName("§r"+Utils.lang("gui.groupLoot")+": §6"+drop.groupDropId);
                is.setItemMeta(im);
            }
        }
        return is;
    }

    /**
     * Creates the GUI icon for one big-loot group. It holds the group's decoded items on 1.17 or
     * newer and is a plain named chest otherwise, and it is tagged with path so the GUI can tell
     * which entry was clicked.
     */
    public static ItemStack addDropBigLoot(LiteFish.BigLootId bl, String name, String path){
        ItemStack is = new ItemStack(Material.CHEST);
        String v = version.split("-")[0];
        int ver = compareVersions(v, "1.17");
        if (ver != -1) {
            is =new ItemStack(Material.BUNDLE);
            BundleMeta im = (BundleMeta) is.getItemMeta();
            im.setDisplayName(name);
            for(LiteFish.BigLootDrop drop : bl.dropsItem){
                ItemStack s = Utils.itemStackFromBase64(drop.dataBase64);
                im.addItem(s);
            }

            is.setItemMeta(im);
        }else{
            ItemMeta im = is.getItemMeta();
            im.setDisplayName(name);
            is.setItemMeta(im);
        }
        is = addNbtString(is, path);
        return is;
    }

    /**
     * Spawns the falling container at the hook and aims it toward the player. On 1.14 or newer it
     * is a barrel whose name also carries the random-durability flag; older servers get a chest
     * whose name is only the id.
     */
    public static FallingBlock setFallingBlock(Player player, PlayerFishEvent nowEvent, LiteFish.Drop drop){
        String v = version.split("-")[0];
        int ver = compareVersions(v, "1.14");
        FallingBlock barrel=null;
        if(ver != -1){
            barrel = player.getWorld().spawnFallingBlock(nowEvent.getHook().getLocation(), Material.BARREL.createBlockData());
            // Custom name carries "<bigDropId>%=%<randomDuration>" for onEntityChangeBlock
            barrel.setCustomName(drop.bigDropId+"%=%"+drop.randomDuration);
            barrel.setDropItem(true);
            // The speed grows with distance: a hook 20 blocks away gives a vector of length 20/10
            // + 0.2 = 2.2 aimed at a point 2 blocks above the player's feet.
            double dist = player.getLocation().distance(barrel.getLocation());
            Vector direction = player.getLocation().add(0, 2, 0).subtract(barrel.getLocation()).toVector().normalize();
            barrel.setVelocity(direction.multiply(dist / 10 + 0.2));
            // Tracked here so onEntityChangeBlock can drop it from the set when it lands.
            LiteFish.barrels.add(barrel);
        }else {
            barrel = player.getWorld().spawnFallingBlock(nowEvent.getHook().getLocation(), Material.CHEST.createBlockData());
            // Only the id is stored, because the pre-1.14 branch of onEntityChangeBlock parses the
            // whole name as an integer.
            barrel.setCustomName(String.valueOf(drop.bigDropId));
            barrel.setDropItem(true);
            double dist = player.getLocation().distance(barrel.getLocation());
            Vector direction = player.getLocation().add(0, 2, 0).subtract(barrel.getLocation()).toVector().normalize();
            barrel.setVelocity(direction.multiply(dist / 10 + 0.2));
            LiteFish.barrels.add(barrel);
        }
        return barrel;
    }

    /**
     * Turns a landed falling container into a real block. It looks up the big-loot group whose id
     * is in the entity's name, rolls each drop's chance and places the winners. It then stops
     * tracking the entity and schedules the block's removal.
     */
    public static void onEntityChangeBlock(EntityChangeBlockEvent event){
        String v = version.split("-")[0];
        int ver = compareVersions(v, "1.14");
        if(ver!= -1){
            Entity entity = event.getEntity();
            if (event.getTo() == Material.BARREL) {
                Block block = event.getBlock();
                // The type must be set before getState, or the state would not be a Barrel and the
                // whole branch would be skipped.
                block.setType(Material.BARREL);
                BlockState state = block.getState();
                if (state instanceof Barrel) {
                    Barrel barrel = (Barrel) state;
                    // Default used when no group id matches the name; its name and drops then
                    // decide what the barrel gets.
                    LiteFish.BigLootId bigLoot = new LiteFish.BigLootId();
                    for (LiteFish.BigLootId bl : LiteFish.data.bigLootId) {
                        // The name is parsed again on every pass of the loop. There is no break,
                        // so the last group with a matching id wins.
                        int id = Integer.valueOf(event.getEntity().getCustomName().split("%=%")[0]);
                        if (id == bl.id) {
                            bigLoot = bl;
                        }
                    }

                    barrel.setCustomName(bigLoot.name);
                    barrel.update();
                    for (LiteFish.BigLootDrop item : bigLoot.dropsItem) {
                        // nextFloat is in [0, 1), so a chance of 0.25 passes about one time in
                        // four, a chance of 1 or more always passes and 0 never does.
                        if (item.chance > new Random().nextFloat()) {
                            boolean randDur = false;
                            String[] args = event.getEntity().getCustomName().split("%=%");
                            // The second field is the text after "%=%". Only the exact string
                            // "true" turns on random durability; a missing field or any other
                            // value keeps the stored damage.
                            if (args.length>1 && args[1].equals("true")){
                                randDur=true;
                            }
                            ItemStack newItem = Utils.itemStackFromBase64(item.dataBase64);

                            if (randDur) {
                                if (newItem.getItemMeta() instanceof Damageable) {
                                    Damageable damageable = (Damageable) newItem.getItemMeta();
                                    // nextInt(max) gives a damage value from 0 to max - 1, so the
                                    // item is never fully broken. Items with a maximum durability
                                    // of 0 are skipped, because nextInt(0) would throw.
                                    int maxDurability = newItem.getType().getMaxDurability();
                                    Random random = new Random();
                                    if (maxDurability != 0) {
                                            int randomDurability = random.nextInt(maxDurability);
                                            damageable.setDamage(randomDurability);
                                            newItem.setItemMeta(damageable);
                                    }

                                }
                            }

                            // Empty slots are collected so each winning item lands in a random
                            // free slot instead of filling from the front.
                            List<Integer> freeSlots = new ArrayList<>();
                            for (int i = 0; i < barrel.getInventory().getSize(); i++) {
                                if(barrel.getInventory().getItem(i) == null || barrel.getInventory().getItem(i).getType().isAir())
                                    freeSlots.add(i);
                            }
                            // A full barrel skips this item, and every later winner is skipped the
                            // same way.
                            if (freeSlots.isEmpty()) {
                                continue;
                            }

                            Random random = new Random();
                            int randomIndex = random.nextInt(freeSlots.size());
                            if (randomIndex >= barrel.getInventory().getSize()) {
                                randomIndex = 0;
                            }

                            barrel.getInventory().setItem(freeSlots.get(randomIndex), newItem);
                        }
                    }

                    // Removed from the tracking set once it has become a block.
                    LiteFish.barrels.remove(entity);
                    // Runs once after barrelDispawnTime seconds, converted to ticks at 20 per
                    // second (a setting of 30 waits 600 ticks). It then clears the block and plays
                    // the break sound; any loot left inside is not dropped.
                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            block.setType(Material.AIR);
                            block.getWorld().playSound(block.getLocation(), Sound.BLOCK_WOOD_BREAK, 1.0F, 1.0F);
                            cancel();
                        }
                    }.runTaskLater(LiteFish.getPlugin(LiteFish.class), (long)LiteFish.mainConfig.barrelDispawnTime*20);
                    // Cancelling keeps the block as set above instead of letting the falling
                    // entity apply its own change.
                    event.setCancelled(true);
                }
            }
        }else {
            // Pre-1.14 branch: same flow with a chest, no random durability, and items added to
            // the first free slots by addItem.
            Entity entity = event.getEntity();
            if (event.getTo() == Material.CHEST) {
                Block block = event.getBlock();
                block.setType(Material.CHEST);
                BlockState state = block.getState();
                if (state instanceof Chest) {
                    Chest barrel = (Chest) state;
                    LiteFish.BigLootId bigLoot = new LiteFish.BigLootId();
                    for(LiteFish.BigLootId bl : LiteFish.data.bigLootId){
                        // The whole custom name is the id here, matching what setFallingBlock
                        // writes on these versions.
                        if(Integer.valueOf(event.getEntity().getCustomName())== bl.id){
                            bigLoot = bl;
                        }
                    }

                    barrel.setCustomName(bigLoot.name);
                    barrel.update();
                    for (LiteFish.BigLootDrop item : bigLoot.dropsItem) {
                        if (item.chance > new Random().nextFloat()){
                            ItemStack newItem = Utils.itemStackFromBase64(item.dataBase64);
                            barrel.getInventory().addItem(newItem);
                        }
                    }
                    LiteFish.barrels.remove(entity);
                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            block.setType(Material.AIR);
                            block.getWorld().playSound(block.getLocation(), Sound.BLOCK_WOOD_BREAK, 1.0F, 1.0F);
                            cancel();
                        }
                    }.runTaskLater(LiteFish.getPlugin(LiteFish.class), (long)LiteFish.mainConfig.barrelDispawnTime*20);

                    event.setCancelled(true);
                }
            }
        }
    }

    /**
     * Same result as printBigLoot, except that an empty big-loot bundle stays a bundle instead of
     * turning into a barrel.
     */
    public static ItemStack toDrop(LiteFish.Drop drop){
        ItemStack is = new ItemStack(Material.CHEST);
        String v = version.split("-")[0];
        int ver = compareVersions(v, "1.17");
        if (ver != -1){
            if(drop.bigDropId != -1) {
                is = new ItemStack(Material.BUNDLE);
                BundleMeta bm = (BundleMeta) is.getItemMeta();
                bm.setDisplayName("§r"+Utils.lang("gui.bigLoot")+": §6"+drop.bigDropId);
                for(LiteFish.BigLootId bigLootId: LiteFish.data.bigLootId){
                    if(bigLootId.id==drop.bigDropId){
                        for(LiteFish.BigLootDrop barrelDrop: bigLootId.dropsItem){
                            bm.addItem(Utils.itemStackFromBase64(barrelDrop.dataBase64));
                        }
                    }
                }
                is.setItemMeta(bm);
            }
            // When both ids are set, this bundle replaces the big-loot one built above.
            if (drop.groupDropId != -1){
                is = new ItemStack(Material.BUNDLE);
                BundleMeta bm = (BundleMeta) is.getItemMeta();
                bm.setDisplayName("§r"+Utils.lang("gui.groupLoot")+": §6"+drop.groupDropId);
                for(LiteFish.GroupItems groupItems : LiteFish.data.groupItems){
                    if(groupItems.id==drop.groupDropId){
                        for(LiteFish.GroupDrop groupDrop: groupItems.dropsItem){
                            bm.addItem(Utils.itemStackFromBase64(groupDrop.dataBase64));
                        }
                    }
                }
                is.setItemMeta(bm);
            }
        }else {
            if(drop.bigDropId != -1) {
                ItemMeta im = is.getItemMeta();
                im.setDisplayName("§r"+Utils.lang("gui.bigLoot")+": §6"+drop.bigDropId);
                is.setItemMeta(im);
            }
            if (drop.groupDropId != -1){
                ItemMeta im = is.getItemMeta();
                im.setDisplayName("§r"+Utils.lang("gui.groupLoot")+": §6"+drop.groupDropId);
                is.setItemMeta(im);
            }
        }
        return is;
    }

    /**
     * Group-loot version of addDropBigLoot: the name and contents come from the group passed in,
     * not from a lookup by id.
     */
    public static ItemStack addDropGroupLoot(LiteFish.GroupItems group, String name, String path){
        ItemStack is = new ItemStack(Material.CHEST);
        String v = version.split("-")[0];
        int ver = compareVersions(v, "1.17");
        if (ver != -1) {
            is =new ItemStack(Material.BUNDLE);
            BundleMeta im = (BundleMeta) is.getItemMeta();
            im.setDisplayName(name);
            for(LiteFish.GroupDrop drop : group.dropsItem){
                ItemStack s = Utils.itemStackFromBase64(drop.dataBase64);
                im.addItem(s);
            }

            is.setItemMeta(im);
        }else{
            ItemMeta im = is.getItemMeta();
            im.setDisplayName(name);
            is.setItemMeta(im);
        }
        is = addNbtString(is, path);
        return is;
    }

    /**
     * Builds a tagged icon for one big-loot group. On 1.17 or newer it is a bundle of the group's
     * items that falls back to a barrel when the group has no drops; older servers get a named
     * chest.
     */
    public static ItemStack getItemStack(LiteFish.BigLootId bigLoot, String path, String name) {
        ItemStack is = new ItemStack(Material.CHEST);
        String v = version.split("-")[0];
        int ver = compareVersions(v, "1.17");
        if (ver != -1){
            is = new ItemStack(Material.BUNDLE);
            BundleMeta bundleMeta = (BundleMeta) is.getItemMeta();
            bundleMeta.setDisplayName(name);
            for(LiteFish.BigLootDrop drop : bigLoot.dropsItem){
                ItemStack dItem = Utils.itemStackFromBase64(drop.dataBase64);
                bundleMeta.addItem(dItem);
            }
            is.setItemMeta(bundleMeta);
            // Checked on the local meta after it has been applied; a group with no drops leaves it
            // empty and changes the icon to a barrel.
            if (bundleMeta.hasItems() == false){
                is.setType(Material.BARREL);
            }
        }else {
            ItemMeta im = is.getItemMeta();
            im.setDisplayName(name);
            is.setItemMeta(im);
        }

        is = addNbtString(is, path);

        return is;
    }

    /**
     * Group-loot version of getItemStack, with the same empty-to-barrel fallback.
     */
    public static ItemStack getItemStackGroup(LiteFish.GroupItems group, String path, String name) {
        ItemStack is = new ItemStack(Material.CHEST);
        String v = version.split("-")[0];
        int ver = compareVersions(v, "1.17");
        if (ver != -1){
            is = new ItemStack(Material.BUNDLE);
            BundleMeta bundleMeta = (BundleMeta) is.getItemMeta();
            bundleMeta.setDisplayName(name);
            for(LiteFish.GroupDrop drop : group.dropsItem){
                ItemStack dItem = Utils.itemStackFromBase64(drop.dataBase64);
                bundleMeta.addItem(dItem);
            }
            is.setItemMeta(bundleMeta);
            // Same rule: a group without drops shows as a barrel.
            if (bundleMeta.hasItems() == false){
                is.setType(Material.BARREL);
            }
        }else {
            ItemMeta im = is.getItemMeta();
            im.setDisplayName(name);
            is.setItemMeta(im);
        }

        is = addNbtString(is, path);

        return is;
    }

    /**
     * Builds the icon for one rarity tier of one biome entry. i indexes the five localized rarity
     * names, so it must be 0 to 4, and the biome entry is looked up with get(id).
     */
    public static ItemStack getItemStackRarity(String path, int id, int i) {
        LiteFish.DropData data = LiteFish.data;
        String[] strRarity = {Utils.lang("gui.rarity.common"), Utils.lang("gui.rarity.rare"), Utils.lang("gui.rarity.epic"), Utils.lang("gui.rarity.legendary"), Utils.lang("gui.rarity.immortal")};
        ItemStack is = new ItemStack(Material.CHEST);
        String v = version.split("-")[0];
        int ver = compareVersions(v, "1.17");
        if (ver != -1){
            is = new ItemStack(Material.BUNDLE);
            BundleMeta meta = (BundleMeta) is.getItemMeta();
            meta.setDisplayName(Gui.setHexColor(strRarity[i]));
            // Only the drops whose rarityId equals i go into the bundle, so each tier shows just
            // its own items.
            for(LiteFish.Drop drop: data.biomesIds.get(id).dropsItem){
                if(drop.rarityId == i){
                    if(drop.dataBase64!=null){
                        ItemStack addItem = Utils.itemStackFromBase64(drop.dataBase64);
                        meta.addItem(addItem);
                    }else {
                        // A drop with no stored item data, such as a big-loot or group reference,
                        // is shown as a barrel placeholder.
                        meta.addItem(new ItemStack(Material.BARREL));
                    }
                }
            }
            is.setItemMeta(meta);
        }else {
            ItemMeta im = is.getItemMeta();
            im.setDisplayName(Gui.setHexColor(strRarity[i]));
            is.setItemMeta(im);
        }

        is = addNbtString(is, "toRarity=" + id +"="+i);

        return is;
    }

    /**
     * Writes str under the plugin-scoped "gui" key and replaces any earlier value. getItemMeta
     * returns a copy, so the meta has to be set back on the item for the tag to stick.
     */
    private static ItemStack addNbtString(ItemStack item, String str){
        ItemMeta im = item.getItemMeta();
        // Items without meta, such as air, cannot carry the tag, so null is returned instead.
        if (im==null)return null;
        NamespacedKey key = new NamespacedKey(LiteFish.getPlugin(LiteFish.class), "gui");
        PersistentDataContainer dataContainer = im.getPersistentDataContainer();

        dataContainer.set(key, PersistentDataType.STRING, str);
        item.setItemMeta(im);
        return item;
    }

    /**
     * The material that matches getSound's version rule: a bundle on 1.17 or newer, otherwise a
     * chest.
     */
    public static Material getMaterial(){
        Material material = defMaterial;
        String v = version.split("-")[0];
        int ver = compareVersions(v, "1.17");
        if (ver != -1){material = Material.BUNDLE;}
        return material;
    }
    /**
     * A barrel on 1.14 or newer, otherwise the chest fallback.
     */
    public static Material getMaterialBarrel(){
        Material material = defMaterial;
        String v = version.split("-")[0];
        int ver = compareVersions(v, "1.14");
        if (ver != -1){material = Material.BARREL;}
        return material;
    }
    /**
     * Compares dot-separated versions numerically, part by part, and returns 1, -1 or 0. "1.9"
     * against "1.17" gives -1 because 9 < 17, unlike a string comparison.
     */
    public static int compareVersions(String version1, String version2) {
        String[] version1Parts = version1.split("\\.");
        String[] version2Parts = version2.split("\\.");
        int maxLength = Math.max(version1Parts.length, version2Parts.length);

        // A missing part counts as 0, so "1.17" and "1.17.0" compare as equal. A part that is not
        // a plain integer makes parseInt throw NumberFormatException.
        for (int i = 0; i < maxLength; i++) {
            int part1 = i < version1Parts.length ? Integer.parseInt(version1Parts[i]) : 0;
            int part2 = i < version2Parts.length ? Integer.parseInt(version2Parts[i]) : 0;

            if (part1 > part2) {
                return 1;
            } else if (part1 < part2) {
                return -1;
            }
        }

        return 0;
    }
}
