/*
 * Bukkit event carrying a caught drop request and the player who caught it. The item and the
 * treasure flag are looked up again by id on every call, so they give null and false when no
 * configured drop has that id. A drop counts as treasure whenever its bigDropId is not -1. The
 * static HandlerList returned by both handler getters is the pairing Bukkit's event system needs
 * to dispatch this event.
 */
package com.vellalin.LiteFish.API.events;

import com.vellalin.LiteFish.LiteFish;
import com.vellalin.LiteFish.Utils;
import com.vellalin.LiteFish.catalog.DataCatalog;
import com.vellalin.litecore.nbt.Base64Utils;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

public class CatchEvent extends Event {

    private static final HandlerList handlers = new HandlerList();

    private final Player player;
    private DataCatalog.DropRequest dropRequest;

    public CatchEvent(Player player, DataCatalog.DropRequest dropRequest){
        this.player = player;
        this.dropRequest = dropRequest;
    }

    public Player getPlayer(){
        return this.player;
    }
    public ItemStack getItem(){
        LiteFish.Drop drop = Utils.getDropById(dropRequest.id);
        if(drop == null){
            return null;
        }
        return Base64Utils.itemStackFromBase64(drop.dataBase64);
    }

    public double getWeight(){
        return this.dropRequest.weight;
    }

    public int getAmount(){
        return this.dropRequest.count;
    }

    public boolean isTreasure(){
        LiteFish.Drop drop = Utils.getDropById(dropRequest.id);
        if(drop == null){
            return false;
        }
        if(drop.bigDropId != -1){
            return true;
        }else {
            return false;
        }
    }

    public @NotNull HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

}
