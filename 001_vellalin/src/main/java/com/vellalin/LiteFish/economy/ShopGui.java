/*
 * Runs a shop inventory where players put caught fish and sell them. The constructor builds the
 * "shop" GUI, keeps the sell icon's name template and registers itself in
 * GuiEvent.inventoryClassMap, through which clicks reach action and closing reaches close. Each
 * click that is not blocked and not on the sell icon schedules a recount one tick later. The
 * recount writes the running total into the sell icon's name, its "money" tag and the window
 * title. Clicking the sell icon pays that total, resets the icon and empties the sold slots, and
 * on close the remaining items go back to the player.
 */
package com.vellalin.LiteFish.economy;

import com.vellalin.LiteFish.LiteFish;
import com.vellalin.LiteFish.Utils;
import com.vellalin.litecore.LiteCore;
import com.vellalin.litecore.gui.GuiEvent;
import com.vellalin.litecore.gui.GuiInterface;
import com.vellalin.litecore.gui.builder.GuiBuilder;
import com.vellalin.litecore.gui.builder.GuiData;
import com.vellalin.litecore.gui.builder.GuiIcons;
import com.vellalin.litecore.nbt.NBTUtils;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class ShopGui implements GuiInterface {


    /**
     * Name template of the icon whose pattern is "sell", holding %amount%; it stays empty if the
     * shop GUI has no such icon.
     */
    String displayName = "";

    public ShopGui(Player player) {
        GuiData guiData = new GuiData();
        GuiBuilder builder = LiteCore.customization.guis.get("shop");
        // The window opens with a zero total until the first recount.
        guiData.put("%amount%", EconomyProvider.getFormat(0));
        // Ищем имя кнопки продажи, оно используется при обновлении суммы
        for (GuiIcons guiIcons : builder.icons) {
            if (guiIcons.pattern.equals("sell")) {
                displayName = guiIcons.displayName;
                break;
            }
        }
        Inventory inventory = builder.init(guiData, player);
        player.openInventory(inventory);
        // Mapping the opened inventory to this object is what routes its click and close events
        // here.
        GuiEvent.inventoryClassMap.put(inventory, this);
    }

    @Override
    public void action(InventoryClickEvent event, String condition) {
        // Clicks go through by default so fish can be moved in and out; the checks below cancel
        // the ones not allowed.
        event.setCancelled(false);
        // Only plain left or right clicks pass; others, such as number keys or middle clicks, are
        // cancelled.
        if (!event.isLeftClick() && !event.isRightClick()) {
            event.setCancelled(true);
            return;
        }
        // Обрабатываем продажу
        if (condition != null && condition.equals("sell")) {
            // The sell icon itself must never be picked up.
            event.setCancelled(true);

            Inventory inventory = event.getInventory();
            double price = 0;
            // Each stack with a known drop id adds drop price times stack amount, also times the
            // first space-separated token of its weight tag when that tag exists; e.g. price 10, a
            // weight starting with 1.5 and 2 items add 30.
            for (ItemStack item : Arrays.asList(event.getInventory().getContents())) {
                if (item == null || item.getType().isAir()) continue;
                long id = Utils.readId(item);
                if (id == 0) continue;
                LiteFish.Drop drop = Utils.getDropById(id);
                if (drop == null) continue;
                String weight = Utils.readNbt(item, "weight");
                if (weight != null) {
                    double weightDouble = Double.parseDouble(weight.split(" ")[0]);
                    price += drop.price * weightDouble * item.getAmount();
                } else {
                    price += drop.price * item.getAmount();
                }
            }
            // With nothing of value in the shop, no money is paid and nothing is changed.
            if (price == 0) return;
            Player player = (Player) event.getWhoClicked();
            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1);
            EconomyProvider.giveMoney(player, price);
            player.sendMessage(Utils.lang("gui.sellMessage").replace("%money%", EconomyProvider.getFormat(price)));

            // Resets every sell icon to a zero total, both in its name and in its money tag.
            for (int i = 0; i < inventory.getSize(); i++) {
                ItemStack item = inventory.getItem(i);
                if (item == null) continue;
                String condtion = NBTUtils.readNbtString(item, "gui");
                if (condtion == null) continue;
                if (condtion.equals("sell")) {
                    Utils.setDisplayName(item, displayName.replace("%amount%", EconomyProvider.getFormat(0)));
                    Utils.addNbtDouble(item, 0.0, "money");
                }
            }

            // Only slots whose id is positive and whose drop has a price were paid for and are
            // emptied; everything else stays in place.
            for (int i = 0; i < inventory.getSize(); i++) {
                long id = Utils.readId(inventory.getItem(i));
                LiteFish.Drop drop = Utils.getDropById(id);
                if (id > 0 && drop != null && drop.price > 0) event.getInventory().setItem(i, new ItemStack(Material.AIR));
            }
            String title = LiteCore.customization.guis.get("shop").getTitle().replace("%amount%", EconomyProvider.getFormat(price));
            // The reflective lookup checks whether this server's InventoryView has setTitle; where
            // that method is absent the title just stays as it was.
            try {InventoryView.class.getMethod("setTitle", String.class);event.getView().setTitle(title);} catch (NoSuchMethodException ignored) {}

            return;
        }

        // Обрабатываем перемещение рыбки
        long id = Utils.readId(event.getCurrentItem());
        // A clicked stack without a drop id, such as a GUI icon or an item from elsewhere, is
        // blocked so only fish can be moved.
        if (event.getCurrentItem() != null && id == 0 && event.getCurrentItem().getType() != Material.AIR) {
            event.setCancelled(true);
            return;
        }
        if (!event.isLeftClick() && !event.isRightClick()) return;

        Player player = (Player) event.getWhoClicked();

        // Проигрываем звук перемещения рыбы
        if ((event.getCurrentItem() != null && !event.getCurrentItem().getType().isAir()) || (event.getCursor() != null && !event.getCursor().getType().isAir())) {
            // Raw slots 0 to 26 are the shop's own slots, so clicks there play the flop sound; a
            // shift-click anywhere plays it too, so it can sound twice.
            if (event.getRawSlot() < 27 && event.getRawSlot() > -1){
                player.playSound(player.getLocation(), Sound.ENTITY_SALMON_FLOP, 1,1);
            }
            if (event.isShiftClick()) {
                player.playSound(player.getLocation(), Sound.ENTITY_SALMON_FLOP, 1,1);
            }
        }

        // The total is recomputed one tick later because the item move caused by the click is
        // applied only after this event handler returns.
        Bukkit.getScheduler().runTaskLater(LiteFish.plugin, () -> {
            double price = 0;
            for (ItemStack item : Arrays.asList(event.getInventory().getContents())) {
                if (item == null || item.getType().isAir()) continue;
                long idd = Utils.readId(item);
                if (idd == 0) continue;
                LiteFish.Drop drop = Utils.getDropById(idd);
                if (drop == null) continue;
                String weight = Utils.readNbt(item, "weight");
                if (weight != null) {
                    double weightDouble = Double.parseDouble(weight.split(" ")[0]);
                    price += drop.price * weightDouble * item.getAmount();
                } else {
                    price += drop.price * item.getAmount();
                }
            }
            Inventory inventory = event.getInventory();
            for (int i = 0; i < inventory.getSize(); i++) {
                ItemStack item = inventory.getItem(i);
                if (item == null) continue;
                String condtion = NBTUtils.readNbtString(item, "gui");
                if (condtion == null) continue;
                if (condtion.equals("sell")) {
                    // Unlike the sell path, here the icons show and store the new running total.
                    Utils.setDisplayName(item, displayName.replace("%amount%", EconomyProvider.getFormat(price)));
                    Utils.addNbtDouble(item, price, "money");
                }
            }
            String title = LiteCore.customization.guis.get("shop").getTitle().replace("%amount%", EconomyProvider.getFormat(price));
            try {InventoryView.class.getMethod("setTitle", String.class);event.getView().setTitle(title);} catch (NoSuchMethodException ignored) {}
        }, 1);
    }

    @Override
    public void close(InventoryCloseEvent event) {
        Player player = (Player) event.getPlayer();
        Inventory inventory = event.getInventory();
        // Hands back the items in the shop's first 27 slots, leaving out slot 22; slots emptied by
        // a sale hand back nothing.
        for (int i = 0; i < 27; i++) {
            if (i == 22) continue;
            ItemStack item = inventory.getItem(i);
            if (item == null || item.getType().isAir()) continue;
            // What no longer fits in the player's inventory is dropped at their feet.
            for (ItemStack left : player.getInventory().addItem(item).values()) {
                player.getWorld().dropItem(player.getLocation(), left);
            }
        }
    }
}
