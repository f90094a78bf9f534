/*
 * Shows one page of a biome's drop list from the "categoryGui" layout, one slot per drop, with
 * full details only for drops the viewing player has recorded. The page size is the number of
 * layout-map cells marked with the item icon's character. A page skips that many drops for each
 * earlier page, then fills slots until they run out. Recorded drops get their stored icon or a
 * bundle of grouped loot, catch counts, sizes, bonus lines and record holders, while unrecorded
 * ones show a placeholder. The page and biome are kept in fields so action can rebuild the menu at
 * a neighbouring page or return to CatalogGui.
 */
package com.vellalin.LiteFish.catalog.pages;

import com.vellalin.LiteFish.LiteFish;
import com.vellalin.LiteFish.Utils;
import com.vellalin.LiteFish.catalog.DataCatalog;
import com.vellalin.LiteFish.data.Data;
import com.vellalin.LiteFish.managers.BundleManager;
import com.vellalin.litecore.LiteCore;
import com.vellalin.litecore.gui.GuiEvent;
import com.vellalin.litecore.gui.GuiInterface;
import com.vellalin.litecore.gui.Icon;
import com.vellalin.litecore.gui.builder.GuiBuilder;
import com.vellalin.litecore.gui.builder.GuiData;
import com.vellalin.litecore.gui.builder.GuiIcons;
import com.vellalin.litecore.managers.ColorManager;
import com.vellalin.litecore.nbt.Base64Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BundleMeta;

public class CategoryGui implements GuiInterface {

	/**
	 * Zero-based page index, read by action to choose the previous or next page.
	 */
	int page = 0;
	LiteFish.BiomesId biomesId;	
	
	
	public CategoryGui(Player player, LiteFish.BiomesId biomesId, int page) {
		this.page = page;
		this.biomesId = biomesId;
		final GuiData guiData = new GuiData();
		final GuiBuilder guiBuilder = LiteCore.customization.guis.get("categoryGui");
		
		// number of item slots per page, counted from the layout map
		int dropsCount = 0;
		for(GuiIcons icon : guiBuilder.icons) {
			if(icon.pattern.equals("item")) {
				// The map rows are joined with spaces and every matching character is counted, so
				// four rows of seven item cells give 28.
				String str = String.join(" ", guiBuilder.map);
				char itemIcon = icon.id.charAt(0);
				
				for(int i = 0; i < str.length(); i++) {
					char dChar = str.charAt(i);
					
					if(dChar == itemIcon) {
						dropsCount++;
					}
				}
				// Only the first icon with the "item" pattern is counted.
				break;
			}
		}
		
		// Number of drops to skip before this page: with 28 slots, page 2 skips the first 56.
		int stat = dropsCount * page;
		
		// Hides next when no drop lies past this page: with 28 slots, page 2 and 84 drops, 84 <=
		// 84, so page 2 is the last.
		if(biomesId.dropsItem.size() <= dropsCount * (page + 1)) {
			guiData.put("next", new Icon(Material.AIR));
		}
		DataCatalog.Profile profile = DataCatalog.profileMap.get(player.getUniqueId());

		guiData.put("%player_name%", player.getName());
		// Indexed by drop.rarityId, from 0 for common to 4 for immortal; each entry is the
		// configured colour prefix plus the localised name.
		String[] rarity = new String[5];
		rarity[0] = ColorManager.setHexColor(LiteFish.colors.common + Utils.lang("gui.rarity.common"));
		rarity[1] = ColorManager.setHexColor(LiteFish.colors.rare + Utils.lang("gui.rarity.rare"));
		rarity[2] = ColorManager.setHexColor(LiteFish.colors.epic + Utils.lang("gui.rarity.epic"));
		rarity[3] = ColorManager.setHexColor(LiteFish.colors.legendary + Utils.lang("gui.rarity.legendary"));
		rarity[4] = ColorManager.setHexColor(LiteFish.colors.immortal + Utils.lang("gui.rarity.immortal"));
		for(LiteFish.Drop drop : biomesId.dropsItem) {
			// dropsCount now counts the slots still free on this page and drops by one for every
			// placed drop, so the loop stops once the page is full.
			if(dropsCount <= 0) {
				break;
			}
			
			if(stat > 0) {
				stat--;
				continue;
			}
			// Default icon for an unrecorded drop, or for a recorded one with no stored item data.
			Icon icon = new Icon(Material.STRUCTURE_VOID);
			guiData.put("%rarity%", rarity[drop.rarityId]);
			// A drop the player has never recorded shows ??? for name, chance and health and
			// passes the other placeholders as GuiData.skip, but it still takes a slot.
			if(!profile.dropsMap.containsKey(drop.id)) {
				guiData.put("%name%", "§f???");
				guiData.put("%total_caught%", GuiData.skip);
				guiData.put("%chance%", "???");
				guiData.put("%health%", "???");
				guiData.put("%max_size%", GuiData.skip);
				guiData.put("%min_size%", GuiData.skip);
				
				guiData.put("item", icon);
				dropsCount--;
				continue;
			}
			DataCatalog.Drop playerDrop = profile.dropsMap.get(drop.id);
			
			if(drop.dataBase64 != null) {
				ItemStack itemstack = Base64Utils.itemStackFromBase64(drop.dataBase64);
				
				icon = new Icon(itemstack);
			}
			
			// Big loot is shown as a bundle holding every item of the referenced entry. When the
			// decoded icon is a chest, the bundle stays empty but still replaces the icon.
			if(drop.bigDropId != -1) {
				ItemStack bundle = new ItemStack(BundleManager.getMaterial());
				if(icon.getMaterial() != Material.CHEST) {
					LiteFish.BigLootId bigLootId = Utils.getBigById(drop.bigDropId);
					if(bigLootId != null) {
						BundleMeta meta = (BundleMeta)bundle.getItemMeta();
						for(LiteFish.BigLootDrop bigLootDrop : bigLootId.dropsItem) {
							meta.addItem(Base64Utils.itemStackFromBase64(bigLootDrop.dataBase64));
						}
						bundle.setItemMeta(meta);
					}
				}
				
				icon = new Icon(bundle);
			}
			// Same bundle handling for group drops; when a drop has both ids, the group bundle is
			// built last and becomes the icon.
			if(drop.groupDropId != -1) {
				ItemStack bundle = new ItemStack(BundleManager.getMaterial());
				if(icon.getMaterial() != Material.CHEST) {
					LiteFish.GroupItems groupItems = Utils.getGroupById(drop.groupDropId);
					if(groupItems != null) {
						BundleMeta meta = (BundleMeta)bundle.getItemMeta();
						for(LiteFish.GroupDrop groupDrop : groupItems.dropsItem) {
							meta.addItem(Base64Utils.itemStackFromBase64(groupDrop.dataBase64));
						}
						bundle.setItemMeta(meta);
					}
				}
				
				icon = new Icon(bundle);
			}
			
			guiData.put("%total_caught%", String.valueOf(playerDrop.allCatch));
			guiData.put("%chance%", String.valueOf(drop.chance));
			guiData.put("%health%", String.valueOf(drop.health));
			// A stored size of 0.0 is treated as no value and passed as skip.
			if(playerDrop.maxSize == 0.0) {
				guiData.put("%max_size%", GuiData.skip);
			}
			else {
				guiData.put("%max_size%", String.valueOf(playerDrop.maxSize));
			}
			
			if(playerDrop.minSize == 0.0) {
				guiData.put("%min_size%", GuiData.skip);
			}
			else {
				guiData.put("%min_size%", String.valueOf(playerDrop.minSize));
			}
			
			guiData.put("%name%", GuiData.skip);
			// Extra lore lines in this order: bait bonuses, height, weather, time of day, full
			// moon, then record holders.
			List<String> list = new ArrayList<String>();
			if(drop.baits != null) {
				// Each bait value is a fraction shown as a percent, so 0.5 becomes "+50.0%".
				// Unknown baits and items without meta are left out, and an empty display name
				// falls back to the material name.
				for(Integer id : drop.baits.keySet()) {
					double value = drop.baits.get(id);

					Data.Bait bait = Utils.getBaitById(id);
					if(bait == null) continue;
					ItemStack item = Utils.itemStackFromBase64(bait.itemBase64);
					if(item == null || item.getItemMeta() == null) continue;
					String name = item.getItemMeta().getDisplayName();
					if(name.equals("")) name = item.getType().name();
					list.add("§r" + name + ": §6" + "+" + value * 100 + "%");
				}
			}
			if(drop.high != null && drop.addHighChance != null) {
				if(!drop.addHighChance.equals("0")) {
					// A negative value keeps its own minus sign, so only a positive value gets "+".
					float h1 = Float.valueOf(drop.addHighChance);

					list.add("§r§3" + Utils.lang("gui.high") + ": [" + drop.high + "] §6" + (h1 > 0 ? "+" : "") + drop.addHighChance + "%");
				}
			}
			
			// A rain code of "0" or a bonus of "0" adds no line; "2" names thunder, "3" rain plus
			// thunder, and any other code rain.
			if(drop.rain != null && drop.addRainChance != null) {
				if(!drop.addRainChance.equals("0")) {
					if(!drop.rain.equals("0")) {
						String x = "§r§3" + Utils.lang("gui.rain");
						
						if(drop.rain.equals("2")) {
							x = "§r§3" + Utils.lang("gui.thunder");
						}
						
						if(drop.rain.equals("3")) {
							x = "§r§3" + Utils.lang("gui.rain") + " + " + Utils.lang("gui.thunder");
						}
						list.add(x + " §6" + ((Float.parseFloat(drop.addRainChance) > 0) ? "+" : "") + drop.addRainChance + "%");
					}
				}
			}
			
			// A sun code of "2" names night, and any other nonzero code names day.
			if(drop.sunTime != null && drop.addSunChance != null) {
				if(!drop.addSunChance.equals("0")) {
					if(!drop.sunTime.equals("0")) {
						String x = "§r§3" + Utils.lang("gui.day");
						
						if(drop.sunTime.equals("2")) {
							x = "§r§3" + Utils.lang("gui.night");
						}
						list.add(x + " §6" + ((Float.parseFloat(drop.addSunChance) > 0) ? "+" : "") + drop.addSunChance + "%");
					}
				}
			}
			
			if(drop.fullMoon != null && drop.addFullMoonChance != null) {
				if(!drop.addFullMoonChance.equals("0")) {
					if(!drop.fullMoon.equals("0")) {
						String x = "§r§3" + Utils.lang("gui.fullMoon");
						
						list.add(x + " §6" + ((Float.parseFloat(drop.addFullMoonChance) > 0) ? "+" : "") + drop.addFullMoonChance + "%");
					}
				}
			}
			// profile under a fixed UUID that keeps the record holders
			DataCatalog.Profile leaderProfile = DataCatalog.profileMap.get(new UUID(1, 1));
			// ConfigManager.load creates it, so it is null only before the first load.
			if(leaderProfile != null) {
				// Record lines appear only when the holder profile has an entry for this drop id;
				// each holder's name is looked up from the stored UUID.
				DataCatalog.Drop leaderDrop = leaderProfile.dropsMap.get(drop.id);
				if(leaderDrop != null) {
					list.add("");
					list.add(Utils.lang("gui.maxSizeLeader").replace("%size%", String.valueOf(leaderDrop.maxSize)).replace("%player_name%", String.valueOf(Bukkit.getOfflinePlayer(leaderDrop.uuidMaxSize).getName())));
					list.add(Utils.lang("gui.allCatchLeader").replace("%amount%", String.valueOf(leaderDrop.allCatch)).replace("%player_name%", String.valueOf(Bukkit.getOfflinePlayer(leaderDrop.uuidAllCatch).getName())));
				}
			}
			icon.addLore(list);
			guiData.put("item", icon);
			dropsCount--;
		}
		guiData.put("%name%", GuiData.list);
		
		Inventory inventory = guiBuilder.init(guiData, player);
		
		player.openInventory(inventory);
		GuiEvent.inventoryClassMap.put(inventory, this);
	}
	
	
	
	
	@Override
	public void action(InventoryClickEvent event, String value) {
		if(value == null) return;
		final Player player = (Player)event.getWhoClicked();

		if(value.equals("back")) {
			// Back steps to the previous page, or returns to the catalog menu from page 0.
			if(page > 0) {
				new CategoryGui(player, biomesId, page - 1);
			}
			else {
				new CatalogGui(player);
			}
		}
		if(value.equals("next")) {
			// No upper bound is checked here; this relies on the constructor having hidden the
			// next icon on the last page.
			new CategoryGui(player, biomesId, page + 1);
		}
	}
}
