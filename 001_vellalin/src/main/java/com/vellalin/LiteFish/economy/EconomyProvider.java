/*
 * Connects to the Vault economy service and sells fish items for money, either straight from the
 * player's inventory (sellAll) or through a 27-slot chest whose slot 22 is a sell button
 * (openGui). The static economy field is set by the constructor and used by every static method,
 * so a constructor call that found a provider (isInit true) must come first. guiAction handles
 * clicks and drags on that chest and refreshes the shown total one tick later, and closeInventory
 * drops unsold items at the player. An item's value is its drop price times the weight read from
 * its data times the stack size.
 */
package com.vellalin.LiteFish.economy;

import com.vellalin.LiteFish.LiteFish;
import com.vellalin.LiteFish.Utils;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.RegisteredServiceProvider;

public class EconomyProvider {
    /**
     * Static, so one constructor call sets it for all static methods; it stays null when Vault or
     * an Economy registration is absent.
     */
    private static Economy economy;
    public EconomyProvider() {
        if (Bukkit.getServer().getPluginManager().getPlugin("Vault") == null) {
            return;
        }
        RegisteredServiceProvider<Economy> rsp = Bukkit.getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return;
        }
        economy = rsp.getProvider();
    }

    public static void giveMoney(Player player, double money) {
        economy.depositPlayer(player, money);
    }

    public boolean isInit() {
        return economy != null;
    }

    public static void openGui(Player player) {
        SellerGui holder = new SellerGui();
        // The SellerGui holder marks this inventory so the event handlers can recognise it by
        // holder type; the title starts at a zero total.
        Inventory inv = Bukkit.createInventory(holder, 27, Utils.lang("gui.sell")+": "+economy.format(0));

        ItemStack itemStack = new ItemStack(Material.PUFFERFISH_BUCKET);
        Utils.addLore(itemStack,"§b"+Utils.lang("gui.lmb")+"§7 - "+Utils.lang("gui.sell").toLowerCase());
        Utils.setDisplayName(itemStack,"§r"+economy.format(0));
        // Slot 22 is the sell button: every loop here skips it, and its name, the title and its
        // "money" value are rewritten as the contents change.
        inv.setItem(22,itemStack);

        player.openInventory(inv);
        player.playSound(player.getLocation(), Sound.AMBIENT_UNDERWATER_ENTER,1,1);
    }

    public static void sellAll(Player player) {
        double money = 0;
        for (ItemStack is : player.getInventory().getContents()) {
            if (is == null || is.getType().isAir()) continue;

            // Only items carrying a positive id are considered; all others stay untouched.
            long id = Utils.readId(is);
            if (id > 0) {
                var d = Utils.getDropById(id);
                if (d != null && d.price > 0) {

                    String weightNbt = Utils.readNbt(is,"weight");
                    if (weightNbt != null) {
                        // The first space-separated token of the weight text is parsed as a
                        // number; with a first token of 2.5, price 10 and amount 3, this adds
                        // 10*2.5*3 = 75.
                        double weight = Double.valueOf(weightNbt.split(" ")[0]);
                        money+=d.price*weight*is.getAmount();
                    } else {
                        money+=d.price*is.getAmount();
                    }

                    // Only items that were priced get their amount set to 0; unknown or unpriced
                    // items keep theirs.
                    is.setAmount(0);
                }
            }
        }
        // With a zero total no sound, payment or message happens.
        if (money > 0) {
            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP,1,1);
            giveMoney(player,money);
            player.sendMessage("§r"+Utils.lang("chat.sell")+": §6"+economy.format(money));
        }
    }

    public static void closeInventory(InventoryCloseEvent evt) {
        InventoryHolder holder = evt.getInventory().getHolder();
        if (!(holder instanceof SellerGui)) return;

        Player player = (Player) evt.getPlayer();
        Inventory inv = evt.getInventory();
        // Drops every non-empty chest slot except the button at the player's location, so items
        // left in the GUI are not lost on close.
        for (int i = 0; i < 27; i++) {
            if (i == 22) continue;
            ItemStack is = inv.getItem(i);
            if (is != null && !is.getType().isAir()){
                player.getWorld().dropItem(player.getLocation(),is);
            }
        }
    }

    public static String getFormat(double price) {
        return economy.format(price);
    }

    /**
     * Only items with a positive id of a configured drop are valued. Unlike sellAll, the price is
     * not checked here.
     */
    private static double getInventoryValue(Inventory inv) {
        double money = 0;
        for (int i = 0; i < 27; i++) {
            if (i == 22) continue;
            ItemStack is = inv.getItem(i);
            if (is == null || is.getType().isAir()) continue;

            long id = Utils.readId(is);
            if (id > 0) {
                var d = Utils.getDropById(id);
                if (d == null) continue;
                String weightNbt = Utils.readNbt(is,"weight");
                if (weightNbt != null) {
                    double weight = Double.valueOf(weightNbt.split(" ")[0]);
                    money+=d.price*weight*is.getAmount();
                } else {
                    money+=d.price*is.getAmount();
                }
            }
        }
        return money;
    }

    public static void guiAction(Object o) {
        if (o instanceof InventoryDragEvent) {
            InventoryDragEvent evtDrag = (InventoryDragEvent) o;

            InventoryHolder holder = evtDrag.getInventory().getHolder();
            if (!(holder instanceof SellerGui)) return;

            // Every drag onto the sell chest is cancelled, so items can get in only through
            // clicks.
            evtDrag.setCancelled(true);
            return;
        }
        InventoryClickEvent evt = o instanceof InventoryClickEvent ? (InventoryClickEvent) o : null;

        InventoryHolder holder = evt.getInventory().getHolder();
        if (!(holder instanceof SellerGui)) return;

        // Raw slots 0–26 belong to the chest, so raw slot 22 is the button and never a slot of the
        // player's own inventory.
        if (evt.getRawSlot() == 22) { // Sell Item
            // Cancelled so the button item cannot be picked up.
            evt.setCancelled(true);

            Inventory inv = evt.getInventory();

            double money = getInventoryValue(inv);
            if (money > 0) {
                Player player = (Player) evt.getWhoClicked();

                player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP,1,1);
                giveMoney(player,money);
                player.sendMessage("§r"+Utils.lang("chat.sell")+": §6"+economy.format(money));

                // After payment the button name, the title and the stored "money" are reset to
                // zero.
                ItemStack is = inv.getItem(22);
                Utils.setDisplayName(is,"§r"+economy.format(0));
                evt.getView().setTitle(Utils.lang("gui.sell")+": "+economy.format(0));
                Utils.addNbtDouble(is,0,"money");
            }

            // Only items with a positive id whose drop has a price were paid for and are removed.
            // Anything else stays and is dropped when the GUI closes.
            for (int i = 0; i < 27; i++) {
                if (i == 22) continue;
                long id = Utils.readId(inv.getItem(i));
                var d = Utils.getDropById(id);
                if (id > 0 && d != null && d.price > 0) {
                    evt.getInventory().setItem(i,new ItemStack(Material.AIR));
                }
            }
            return;
        }

        // Clicks that are neither left nor right, such as middle clicks, skip both the sound and
        // the refresh of the total.
        if (!evt.isLeftClick() && !evt.isRightClick()) return;

        Player player = (Player) evt.getWhoClicked();

        if ((evt.getCurrentItem() != null && !evt.getCurrentItem().getType().isAir()) || (evt.getCursor() != null && !evt.getCursor().getType().isAir())) {
            // The flop sound plays for clicks inside the chest, and once more for any shift-click,
            // so a shift-click in the chest plays it twice.
            if (evt.getRawSlot() < 27 && evt.getRawSlot() > -1) {
                player.playSound(player.getLocation(), Sound.ENTITY_SALMON_FLOP, 1, 1);
            }

            if (evt.isShiftClick()) {
                player.playSound(player.getLocation(), Sound.ENTITY_SALMON_FLOP, 1, 1);
            }
        }
        // Delayed by one tick because the click event fires before the item actually moves;
        // reading now would show the old total.
        Bukkit.getScheduler().runTaskLater(LiteFish.plugin, () -> {
            double money = getInventoryValue(evt.getInventory());

            evt.getView().setTitle(Utils.lang("gui.sell")+": "+economy.format(money));
            ItemStack is = evt.getInventory().getItem(22);
            Utils.setDisplayName(is,"§r"+economy.format(money));
            // Keeps the button's stored "money" value in step with the title and display name.
            Utils.addNbtDouble(is,money,"money");

        },1);

    }
}
