/*
 * Updates the cached profiles when players join and as catch outcomes arrive, saving through
 * ConfigManager after each change. catchItem is the involved path: it bumps the player's
 * good-catch count and records the drop's size range and count under its id. It announces an id
 * the player catches for the first time, then raises the server-wide record held in a separate
 * profile when this player beats it. The other catch handlers only bump one counter, and every
 * handler does nothing for a player without a cached profile.
 */
package com.vellalin.LiteFish.catalog;

import com.vellalin.LiteFish.LiteFish;
import com.vellalin.LiteFish.Utils;
import com.vellalin.LiteFish.managers.ConfigManager;
import com.vellalin.litecore.managers.ColorManager;

import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;

public class Events implements Listener {
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e){
        // Only absent profiles are created, so a profile already cached keeps its stats across
        // rejoins.
        if(!DataCatalog.profileMap.containsKey(e.getPlayer().getUniqueId())){
            DataCatalog.Profile profile = new DataCatalog.Profile();
            profile.uuid = e.getPlayer().getUniqueId();
            DataCatalog.profileMap.put(e.getPlayer().getUniqueId(), profile);
            ConfigManager.savePlayerProfile(profile);
        }
    }
    public static void catchItem(Player player, DataCatalog.DropRequest drop){

        DataCatalog.Profile profile = DataCatalog.profileMap.get(player.getUniqueId());
        if(profile != null) {
            profile.goodFish++;
            // Starts as a fresh record, which is replaced by the stored one when this id was
            // caught before; only the fresh path sets its id.
            DataCatalog.Drop myDrop = new DataCatalog.Drop();
            // The first catch of an id sends the "new item" notice, when a drop with that id is
            // configured.
            if (!profile.dropsMap.containsKey(drop.id)) {
                LiteFish.Drop drop1 = Utils.getDropById(drop.id);
                if(LiteFish.mainConfig.notificationNewItems && drop1 != null) {
                    String msg = ColorManager.setMultiplyHexColor(Utils.lang("gui.newFishMessage"));
                    // The string "null" marks a message with no second line, so the clickable
                    // catalog line is skipped below.
                    String catalogLine = "null";
                    String[] msgLines = msg.split("\n");
                    String newFishLine = msgLines[0];
                    if (msgLines.length > 1) {
                        catalogLine = ColorManager.setMultiplyHexColor(msgLines[1]).replace("%chat.openCatalog%", Utils.lang("chat.openCatalog"));
                    }


                    newFishLine = ColorManager.setMultiplyHexColor(newFishLine)
                            .replace("%chat.newFish%", Utils.lang("chat.newFish"));
                    TextComponent tc = new TextComponent(catalogLine);

                    // Each replacement only acts while %now_fish% is still present. When the drop
                    // has Base64 data its item name wins, and the group or big-loot labels below
                    // change nothing. The big-loot label only applies when neither earlier
                    // replacement ran.
                    if (drop1.dataBase64 != null) {
                        ItemStack nowFish = Utils.itemStackFromBase64(drop1.dataBase64);
                        // An item with no custom name falls back to its material name, such as
                        // COD.
                        String nowFishItemName = nowFish.getItemMeta().getDisplayName();
                        if (nowFishItemName.isEmpty()) {
                            nowFishItemName = nowFish.getType().name();
                        }

                        newFishLine = newFishLine.replace("%now_fish%", nowFishItemName);
                    }
                    if (drop1.groupDropId != -1) {
                        newFishLine = newFishLine.replace("%now_fish%", Utils.lang("gui.groupLoot"));
                    }
                    if (drop1.bigDropId != -1) {
                        newFishLine = newFishLine.replace("%now_fish%", Utils.lang("gui.bigLoot"));
                    }

                    player.sendMessage(newFishLine);
                    if (!catalogLine.equals("null")) {
                        TextComponent textComponent = new TextComponent(Utils.lang("chat.openCatalog"));
                        tc.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                new BaseComponent[]{textComponent}));
                        tc.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/lfish catalog"));
                        player.spigot().sendMessage(tc);
                    }
                }
                myDrop.id = drop.id;
            }else{
                myDrop = profile.dropsMap.get(drop.id);
            }



            // 0.0 counts as unset, so the first weight fills both bounds. Weights 2.5 then 1.8
            // give min 1.8 and max 2.5, and a real weight of 0.0 is overwritten by the next catch.
            if(myDrop.minSize > drop.weight || myDrop.minSize == 0.0) {
                myDrop.minSize = drop.weight;
            }

            if(myDrop.maxSize < drop.weight || myDrop.maxSize == 0.0) {
                myDrop.maxSize = drop.weight;
            }
            myDrop.allCatch++;

            profile.dropsMap.put(myDrop.id, myDrop);


            boolean needSave = false;

            // Profile holding the server-wide records
            UUID uuid = new UUID(1,1);
            // The server profile must already be cached, or reading server.dropsMap below throws
            // NullPointerException.
            DataCatalog.Profile server = DataCatalog.profileMap.get(uuid);




            // The server record compares the player's best size and total count with the stored
            // ones; minimum sizes are not tracked at server level.
            if(server.dropsMap.containsKey(myDrop.id)){
                DataCatalog.Drop serverDrop = server.dropsMap.get(myDrop.id);
                if(serverDrop.maxSize < myDrop.maxSize){
                    serverDrop.maxSize = myDrop.maxSize;
                    serverDrop.uuidMaxSize = profile.uuid;
                    needSave = true;
                }
                if(serverDrop.allCatch < myDrop.allCatch){
                    serverDrop.allCatch = myDrop.allCatch;
                    serverDrop.uuidAllCatch = profile.uuid;
                    needSave = true;
                }
            }else{
                // The first catch of an id on the server credits this player with both records.
                DataCatalog.Drop serverDrop = new DataCatalog.Drop();
                serverDrop.maxSize = myDrop.maxSize;
                serverDrop.allCatch = myDrop.allCatch;
                serverDrop.uuidAllCatch = profile.uuid;
                serverDrop.uuidMaxSize = profile.uuid;
                server.dropsMap.put(myDrop.id, serverDrop);
                needSave = true;
            }

            // The server profile is saved only when a record changed, while the player's profile
            // is saved on every catch.
            if(needSave){
                ConfigManager.savePlayerProfile(server);
            }
            ConfigManager.savePlayerProfile(profile);
        }
    }
    public static void catchMonster(Player player){
        DataCatalog.Profile profile = DataCatalog.profileMap.get(player.getUniqueId());
        if(profile != null) {
            profile.monsterCatch++;
            ConfigManager.savePlayerProfile(profile);
        }
    }
    public static void catchBigLoot(Player player){
        DataCatalog.Profile profile = DataCatalog.profileMap.get(player.getUniqueId());
        if(profile != null) {
            // Big loot also counts as a good catch, through catchItem with its drop.
            profile.bigLootCatch++;
            ConfigManager.savePlayerProfile(profile);
        }
    }
    public static void failedFishing(Player player){
        DataCatalog.Profile profile = DataCatalog.profileMap.get(player.getUniqueId());
        if(profile != null) {
            profile.failedFish++;
            ConfigManager.savePlayerProfile(profile);
        }
    }
}
