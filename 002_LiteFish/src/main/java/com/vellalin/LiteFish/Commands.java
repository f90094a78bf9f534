/*
 * Handles the /lfish command and its tab completion. onCommand first cancels any pending chat
 * input for a player, then checks subcommands in order: reload works for any sender, and
 * everything after it needs a player and the ConfigManager file flag. With no arguments, "menu",
 * or "loot add <rarity>" it opens the GUI; tempreload, mysql, print, lang and addRegion read or
 * change the shared LiteFish.data, configs and language map, and most of them save through
 * ConfigManager. The branches test different first words, so at most one runs, and the method ends
 * with true unless a branch returns false first.
 */
package com.vellalin.LiteFish;

import com.vellalin.LiteFish.gui.init.InitIcons;
import com.vellalin.LiteFish.gui.init.InitPages;
import com.vellalin.LiteFish.managers.ChatManager;
import com.vellalin.LiteFish.managers.ConfigManager;
import com.vellalin.LiteFish.managers.WorldGuardManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.clip.placeholderapi.PlaceholderAPI;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.block.Biome;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class Commands implements CommandExecutor, TabCompleter {

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

		// Any /lfish command ends a chat input the player was expected to type.
		if (sender instanceof Player) ChatManager.removeWait((Player) sender);

		// reload is checked before the player test so the console can also reload configs.
		if (args.length > 0 && args[0].equals("reload")) {
			try {
				ConfigManager.load();
				sender.sendMessage(Utils.lang("chat.cfgUpdate"));
			} catch (Exception e) {
				sender.sendMessage(Utils.lang("chat.cfgUpdateErr"));
			}
			return true;
		}

		// Every subcommand below casts the sender to Player, so console senders are rejected here.
		if (!(sender instanceof Player)) {
			LiteFish.plugin.getLogger().info("Console commands are not supported");
			// Returning false makes Bukkit show the command's usage text.
			return false;
		}

		// Without the config file flag, the player only gets the licence notice; Utils.lang
		// returns unknown keys unchanged, so the literal text is sent.
		if (!ConfigManager.isFileExist) {
			Player player = (Player) sender;
			player.sendMessage(
					Utils.lang("§3To use §aLeteFish§3, you need to get a license key in the discard channel §chttps://chat.example/invite"));
			return true;
		}

		// This accepts three forms: no arguments, a lone "menu", or "loot add <rarity>" with at
		// least three arguments.
		if (args.length == 0 || (args.length == 1 && args[0].equals("menu"))
				|| (args.length > 2 && args[0].equals("loot") && args[1].equals("add"))) {
			Player player = (Player) sender;

			// Of these forms, only "loot add" has more than two arguments, so checking args[1] is
			// enough here.
			if (args.length > 2 && args[1].equals("add")) {
				// The index is the position of the first category whose biome list holds the
				// player's biome; if only the third entry lists it, the GUI gets
				// "toRarity=2=<rarity>".
				Biome nowBiome = player.getLocation().getBlock().getBiome();
				LiteFish.BiomesId nowCategory = null;
				int index = 0;
				for (LiteFish.BiomesId biom : LiteFish.data.biomesIds) {
					if ((biom.biomesList.contains(nowBiome) == true)) {
						nowCategory = biom;
						break;
					}
					index += 1;
				}
				// With no match, entry 0 is used, which needs biomesIds to be non-empty.
				if (nowCategory == null) {
					nowCategory = LiteFish.data.biomesIds.get(0); // Если не найден биом, то выбираем главный
					index = 0;
				}

				Gui g = new Gui();
				g.openGui(player, "toRarity=" + index + "=" + args[2]);
				return true;
			}

			Gui g = new Gui();
			g.openGui(player, null);
			return true;
		}

		// Rebuilds each drop's displayName from its stored item, using the colour-stripped custom
		// name or else the material name such as DIAMOND_SWORD, then saves the drop data.
		if (args[0].equals("tempreload")) {
			try {
				LiteFish.DropData data = LiteFish.data;

				for (LiteFish.BiomesId biomesId : data.biomesIds) {
					for (LiteFish.Drop drop : biomesId.dropsItem) {
						if (drop.dataBase64 == null) {
							continue;
						}
						// itemStackFromBase64 returns null on bad data; the exception that follows
						// is caught below and reported as cfgUpdateErr.
						ItemStack item = Utils.itemStackFromBase64(drop.dataBase64);
						String displayName = ChatColor.stripColor(item.getItemMeta().getDisplayName());
						if (displayName.length() == 0) {
							displayName = item.getType().name();
						}
						drop.displayName = displayName;
					}
				}

				ConfigManager.saveDropDataConfig();
				sender.sendMessage(Utils.lang("chat.cfgUpdate"));
			} catch (Exception e) {
				sender.sendMessage(Utils.lang("chat.cfgUpdateErr"));
			}
			return true;
		}

		if (args[0].equals("mysql")) {

			Player player = (Player) sender;
			
			// This assumes LiteFish.mySQLConfig is loaded; the branch never returns, but no later
			// branch matches "mysql".
			if (LiteFish.mySQLConfig.enable == false) {
				player.sendMessage("You need to enable MySQL in mysql.json");
				return true;
			}
			if (LiteFish.MySQL != null) {
			player.sendMessage("MySQL " + "\u00a7a" + "Online");
			// getSize() blocks this command until the count query returns.
			player.sendMessage("AllRows: " + LiteFish.MySQL.getSize());
			} else {
			player.sendMessage("MySQL " + "\u00a7c" + "Offline");
			player.sendMessage("Try to connect...");

			// A new manager is published to LiteFish.MySQL only if conn() succeeds, so a failed
			// attempt can be retried by running the command again.
			MySQLManager mysql = new MySQLManager();
			Boolean answ = mysql.conn();

			if (answ) {
				player.sendMessage("MySQL Connected " + "\u00a7a" + "Successfully");
				LiteFish.MySQL = mysql;
			} else {
				player.sendMessage("MySQL Connected " + "\u00a7c" + "Failed ");

			}
				
			}

		}

		if (args[0].equals("print")) {

			Player player = (Player) sender;
			Biome nowBiome = player.getLocation().getBlock().getBiome();
			LiteFish.BiomesId nowCategory = null;

			// This loop has no break, so when several categories list the biome the last one wins,
			// unlike the first-match loop for "loot add".
			for (LiteFish.BiomesId biom : LiteFish.data.biomesIds) {
				if ((biom.biomesList.contains(nowBiome) == true)) {
					nowCategory = biom;
				}
			}
			if (nowCategory == null) {
				nowCategory = LiteFish.data.biomesIds.get(0); // Если не найден биом, то выбираем главный
			}
			float rare = 0.0f;
			float epic = 0.0f;
			float legendary = 0.0f;
			float immortal = 0.0f;
			float monster = 0.0f;
			// Evaluate the expression
			try {
				// Placeholders are replaced before the chance expressions are evaluated, so
				// expressions can depend on per-player values.
				String papiRareExpr = PlaceholderAPI.setPlaceholders(player, LiteFish.expressions.chanceRare);
				String papiEpicExpr = PlaceholderAPI.setPlaceholders(player, LiteFish.expressions.chanceEpic);
				String papiLegendaryExpr = PlaceholderAPI.setPlaceholders(player, LiteFish.expressions.chanceLegendary);
				String papiImmortalExpr = PlaceholderAPI.setPlaceholders(player, LiteFish.expressions.chanceImmortal);
				String papiMonster = PlaceholderAPI.setPlaceholders(player, nowCategory.chanceMonster);

				// Numbers with % for example: %player_health% to 20%
				rare = Float.valueOf(LiteFish.evaluateExpression(papiRareExpr).toString());
				epic = Float.valueOf(LiteFish.evaluateExpression(papiEpicExpr).toString());
				legendary = Float.valueOf(LiteFish.evaluateExpression(papiLegendaryExpr).toString());
				immortal = Float.valueOf(LiteFish.evaluateExpression(papiImmortalExpr).toString());
				monster = Float.valueOf(LiteFish.evaluateExpression(papiMonster).toString());
			} catch (NoClassDefFoundError e) { // Not installed PlaceholderAPI
				rare = Float.valueOf(LiteFish.expressions.chanceRare);
				epic = Float.valueOf(LiteFish.expressions.chanceEpic);
				legendary = Float.valueOf(LiteFish.expressions.chanceLegendary);
				immortal = Float.valueOf(LiteFish.expressions.chanceImmortal);
				monster = Float.valueOf(nowCategory.chanceMonster);

			} catch (java.lang.NumberFormatException e) {
				rare = Float.valueOf(LiteFish.expressions.chanceRare);
				epic = Float.valueOf(LiteFish.expressions.chanceEpic);
				legendary = Float.valueOf(LiteFish.expressions.chanceLegendary);
				immortal = Float.valueOf(LiteFish.expressions.chanceImmortal);
				monster = Float.valueOf(nowCategory.chanceMonster);
			}

			// Each tier's chance applies only after the tier before it, so the percentages
			// multiply: rare 20 and epic 10 give 20·10·0.01 = 2% epic, and legendary 5 then gives
			// 5·10·20·0.0001 = 0.1%.
			player.sendMessage("-------------" + "\n" + Utils.lang("gui.monster") + monster + "%" + "\u00a7r" + "\n" + rare + "% " + Utils.lang("gui.rarity.rare")
					+ "\u00a7r" + "\n" + (epic * rare * 0.01) + "% " + Utils.lang("gui.rarity.epic") + "\u00a7r " + "(" + epic + "%)"
					+ "\n" + (legendary * epic * rare * 0.0001) + "% " + Utils.lang("gui.rarity.legendary") + "\u00a7r " + "(" + legendary + "%)"
					+ "\n" + (immortal * legendary * epic * rare * 0.000001) + "% " + Utils.lang("gui.rarity.immortal") + "\u00a7r " + "(" + immortal + "%)");

			// There is one list per rarityId from 0 to 4, in the same order as the rarity names in
			// printLootMap; a rarityId outside that range throws.
			ArrayList<LiteFish.Drop>[] dropDataList = new ArrayList[] {
				new ArrayList<LiteFish.Drop>(),
				new ArrayList<LiteFish.Drop>(),
				new ArrayList<LiteFish.Drop>(),
				new ArrayList<LiteFish.Drop>(),
				new ArrayList<LiteFish.Drop>()
			};

			for (LiteFish.Drop d : nowCategory.dropsItem) {
				dropDataList[d.rarityId].add(d);
			}
			Utils.printLootMap(player, dropDataList);
		}

		// Maps the shown language name to a resource code; English and any unknown name keep
		// EN_en.
		if (args[0].equals("lang") && args.length > 1) {
			String lang = "EN_en";
			switch (args[1]) {
			case "Русский":
				lang = "RU_ru";
				break;
			case "Український":
				lang = "UA_ua";
				break;
			case "繁體中文":
				lang = "ZH_tw";
				break;
			case "Čeština":
				lang = "CS_cz";
				break;
			case "Deutsch":
				lang = "DE_de";
				break;
			case "Español":
				lang = "ES_es";
				break;
			case "简体中文":
				lang = "ZH_cn";
				break;
			case "Tiếng Việt":
				lang = "VI_vn";
				break;
			default:
				break;

			}
			Player player = (Player) sender;
			// Loads /lang/<code>.json from the plug-in jar as UTF-8 into a string map, replaces
			// langData, and saves the code in the main config.
			try (BufferedReader reader = new BufferedReader(
					new InputStreamReader(LiteFish.class.getResourceAsStream("/lang/" + lang + ".json"), "UTF8"))) {
				Gson gson = new Gson();
				Type type = new TypeToken<Map<String, String>>() {
				}.getType();
				Map<String, String> data = gson.fromJson(reader, type);

				LiteFish.langData = data;
				LiteFish.mainConfig.lang = lang;
				ConfigManager.saveMainConfig();
				// Icons and pages are rebuilt after langData changes so the GUI shows the new
				// language.
				InitIcons.init();
				InitPages.init();
				player.sendMessage(LiteFish.langData.get("settings.setLang") + ": " + lang);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (args[0].equals("addRegion")) {
			// The form is addRegion <category index> <region>; with fewer arguments Bukkit shows
			// the usage.
			if (args.length < 3) return false;

			if (Bukkit.getServer().getPluginManager().getPlugin("WorldGuard") == null) {
				sender.sendMessage(Utils.lang("gui.chat.supportOnly") + ": " + "\u00a7c" + "WorldGuard");
				return true;
			}

			Player player = (Player) sender;
			boolean answ = false;
			answ = WorldGuardManager.isRegion(player, args[2]);
			if (answ == false) {
				player.sendMessage(Utils.lang("gui.chat.regionNotFound") + ": " + "\u00a7c" + args[2]);
				return false;
			} else {
				// A region already used by any category is refused with that category's index, so
				// each region belongs to at most one category.
				int index = 0;
				for (LiteFish.BiomesId biomesId : LiteFish.data.biomesIds) {
					if (biomesId.regionsList.contains(args[2])) {
						player.sendMessage(Utils.lang("gui.chat.regionUsed") + ": " + "\u00a7c" + index);
						return false;
					}
					index++;
				}
				// args[1] must parse to a valid index into biomesIds.
				LiteFish.data.biomesIds.get(Integer.valueOf(args[1])).regionsList.add(args[2]);
				Gui g = new Gui();
				g.openGui(player, "toCatBiomes=" + args[1]);
				// The drop data is saved only after the region is added and the category page is
				// reopened.
				ConfigManager.saveDropDataConfig();
			}
		}
		return true;
	}

	@Override
	public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
		List<String> completions = new ArrayList<>();
		if (sender instanceof Player && command.getName().equalsIgnoreCase("lfish")) {
			// Only these five first words are suggested; loot, tempreload and addRegion still work
			// when typed.
			if (args.length == 1) {
				completions.add("menu");
				completions.add("reload");
				completions.add("print");
				completions.add("lang");
				completions.add("mysql");
			}
			if (args.length == 2) { // lang
				if (args[0].equals("lang")) {
					// "English" has no case in onCommand's switch, so it falls to the EN_en
					// default.
					completions.add("English");
					completions.add("Русский");
					completions.add("Український");
					completions.add("繁體中文");
					completions.add("Čeština");
					completions.add("Deutsch");
					completions.add("Español");
					completions.add("简体中文");
					completions.add("Tiếng Việt");
				}
			}
			if (args.length == 3) {
				if (args[0].equals("addRegion")) {
					// This is a hint shown to the player, not a real region name.
					completions.add("<region name>");
				}
			}
		}
		return completions;
	}
}
