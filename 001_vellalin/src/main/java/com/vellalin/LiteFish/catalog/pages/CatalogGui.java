/*
 * Builds and opens the catalog menu for one player from the "catalogGui" layout. It fills
 * placeholders with the player's profile counters, a head icon, one category icon per biome entry
 * and, when allowed, a custom-drop switch. Each category icon carries its list index as an "id"
 * NBT int, which action reads back on a click to open the matching CategoryGui at page 0. Clicking
 * the switch flips the profile flag, saves the profile and rebuilds the whole menu so the status
 * text is current.
 */
package com.vellalin.LiteFish.catalog.pages;

import com.vellalin.LiteFish.LiteFish;
import com.vellalin.LiteFish.Utils;
import com.vellalin.LiteFish.catalog.DataCatalog;
import com.vellalin.LiteFish.managers.ConfigManager;
import com.vellalin.litecore.LiteCore;
import com.vellalin.litecore.gui.GuiEvent;
import com.vellalin.litecore.gui.GuiInterface;
import com.vellalin.litecore.gui.Icon;
import com.vellalin.litecore.gui.builder.GuiBuilder;
import com.vellalin.litecore.gui.builder.GuiData;
import com.vellalin.litecore.nbt.Base64Utils;
import com.vellalin.litecore.nbt.NBTUtils;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class CatalogGui implements GuiInterface {

	
	public CatalogGui(Player player) {
		GuiData guiData = new GuiData();
		GuiBuilder guiBuilder = LiteCore.customization.guis.get("catalogGui");
		// The profile is read with no null check, so it must already be loaded for this player's
		// UUID.
		DataCatalog.Profile profile = DataCatalog.profileMap.get(player.getUniqueId());

		guiData.put("%player_name%", player.getName());
		guiData.put("%goodFish%", String.valueOf(profile.goodFish));
		guiData.put("%failedFish%", String.valueOf(profile.failedFish));
		guiData.put("%monsterCatch%", String.valueOf(profile.monsterCatch));
		guiData.put("%bigLootCatch%", String.valueOf(profile.bigLootCatch));

		Icon headIcon = new Icon(Material.PLAYER_HEAD);
		headIcon.setHead(player);
		guiData.put("head", headIcon);

		int nbtId = 0;
		for(LiteFish.BiomesId biomesId : LiteFish.data.biomesIds) {
			ItemStack itemStack = Base64Utils.itemStackFromBase64(biomesId.iconBase64);
			// The tag holds the position in biomesIds (the first entry gets 0, the second 1), so
			// action can index the same list; the list must keep its order while the menu is open.
			NBTUtils.setNbtInt(itemStack, nbtId, "id");
			Icon icon = new Icon(itemStack);

			guiData.put("category", icon);
			nbtId++;
		}
		guiData.put("category", new Icon(Material.AIR));

		if(LiteFish.mainConfig.canSwitchMode) {
			boolean check = true;

			// An absent or empty permission leaves check true, so every player may use the switch.
			if(LiteFish.mainConfig.switchModePermission != null && !LiteFish.mainConfig.switchModePermission.isEmpty()) {
				if(!player.hasPermission(LiteFish.mainConfig.switchModePermission)) {
					check = false;
				}
			}
			if(check) {
				String value = "";

				// The status shows the "gui.on" text while custom drops are disabled and "gui.off"
				// otherwise.
				if(profile.disableCustomDrop) {
					value = Utils.lang("gui.on");
				}
				else {
					value = Utils.lang("gui.off");
				}
				guiData.put("%status%", value);
			}
			else {
				// A player without the permission gets no switch to click.
				guiData.put("switch", new Icon(Material.AIR));
			}
		}
		else {
			guiData.put("switch", new Icon(Material.AIR));
		}

		Inventory inventory = guiBuilder.init(guiData, player);

		player.openInventory(inventory);
		// Registers this object against the opened inventory, linking that inventory back to this
		// object's action method.
		GuiEvent.inventoryClassMap.put(inventory, this);
	}
	
	
	@Override
	public void action(InventoryClickEvent event, String value) {
		if(value == null) return;
		Player player = (Player)event.getWhoClicked();
		
		if(value.equals("switch")) {
			DataCatalog.Profile profile = DataCatalog.profileMap.get(player.getUniqueId());
			
			profile.disableCustomDrop = !profile.disableCustomDrop;
			ConfigManager.savePlayerProfile(profile);
			// A new instance is built instead of editing the open inventory, so the status
			// placeholder is filled again from the flipped flag.
			new CatalogGui(player);
		}
		
		
		
		if(value.equals("category")) {
			// The tag written in the constructor is the index into biomesIds, so this picks the
			// same biome whose icon was clicked.
			final int id =  NBTUtils.readNbtInt(event.getCurrentItem(), "id");
			LiteFish.BiomesId biomesData = LiteFish.data.biomesIds.get(id);
			new CategoryGui(player, biomesData, 0);
		}
	}
}
