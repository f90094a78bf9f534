package com.vellalin.LiteFish.tournament;

import com.vellalin.LiteFish.LiteFish;
import com.vellalin.LiteFish.Utils;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

public class TournamentGui implements InventoryHolder {
    Player player;
    String page;
    TournamentGui holder;
    public static void openGui(Player player){
        player.openInventory(new TournamentGui("main", player).getInventory());
        player.playSound(player.getLocation(), Sound.ITEM_BOOK_PAGE_TURN,1,1);
    }
    public static void guiAction(Object event0){
        // Drags are cancelled outright, so no item can be placed into or taken from the menu.
        if(event0 instanceof InventoryDragEvent event){
            if(!(event.getInventory().getHolder() instanceof TournamentGui)) return;
            event.setCancelled(true);
            return;
        }
        InventoryClickEvent event;
        if(event0 instanceof InventoryClickEvent) event = (InventoryClickEvent) event0;
        else event = null;
        if(event == null) return;
        if(!(event.getInventory().getHolder() instanceof TournamentGui)) return;
        event.setCancelled(true);
        // Clicks on empty slots pass through with no page change.
        if(event.getCurrentItem() == null) return;
        ItemStack item = event.getCurrentItem();
        Player player = (Player) event.getWhoClicked();
        String page= Utils.readNbt(item,"gui");
        if(page == null) return;
        // Opened on the next tick, as no window may be opened inside a click on another.
        Bukkit.getScheduler().runTask(LiteFish.plugin, () -> player.openInventory(new TournamentGui(page,player).getInventory()));
    }
    public TournamentGui(String page,Player player){
        this.player = player;
        this.page = page;
        holder = this;
    }
    @Override
    public @NotNull Inventory getInventory() {
        Inventory inventory = Bukkit.createInventory(this,  27, Utils.lang("gui.tournaments"));
        if(page.equals("main")){
            for(String key : LoadTournamentData.tournaments.keySet()){
                // The running-tournaments file sits in the same folder and gets loaded as a
                // tournament too, so it is kept out of the list.
                if(key.equals("activeTournaments.json")) continue;
                ItemStack itemStack = new ItemStack(Material.PAPER);
                Utils.setDisplayName(itemStack,"§f"+key.replace(".json",""));
                // Tags the paper with the page it leads to, which guiAction reads back under
                // "gui".
                Utils.addNbtString(itemStack,"start/"+key,"gui");
                inventory.addItem(itemStack);
            }
        }
        if(page.startsWith("start/")){
            String name = page.replace("start/","");
            // The tournament starts whenever this page is built, and the menu returned is left
            // empty.
            new TournamentLogic(name);
        }
        return inventory;
    }
}
