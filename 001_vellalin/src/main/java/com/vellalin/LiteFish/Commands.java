/*
 * Handles the lfish player command and its tab completion. onCommand turns away console senders
 * and then dispatches on the first argument: it can reload the config, open menus, list or scale
 * fish prices, check MySQL, generate loot, switch language, or open the sell, catalog or
 * tournament screens. Most subcommands check a vellalin.command.lfish.* permission and fall back
 * to sendInfo when the check fails or no subcommand matches. Changes go to shared static state on
 * LiteFish (data, langData, mainConfig, MySQL) and are persisted through ConfigManager.
 * onTabComplete offers the same subcommand names, filtered by the same permission nodes, plus
 * fixed second-word choices for price, lang and drop.
 */
package com.vellalin.LiteFish;

import com.vellalin.LiteFish.catalog.pages.CatalogGui;
import com.vellalin.LiteFish.economy.EconomyProvider;
import com.vellalin.LiteFish.gui.init.InitIcons;
import com.vellalin.LiteFish.gui.init.InitPages;
import com.vellalin.LiteFish.managers.ChatManager;
import com.vellalin.LiteFish.managers.ConfigManager;
import com.vellalin.LiteFish.tournament.TournamentGui;
import com.vellalin.LiteFish.tournament.TournamentLogic;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Biome;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Acts as both executor and tab completer, and both methods repeat the same permission node
 * strings, so renaming a node means changing it in both places.
 */
public class Commands implements CommandExecutor, TabCompleter {
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Returning false makes Bukkit treat the command as failed, so non-players get only the
        // log line.
        if (!(sender instanceof Player)) {
            LiteFish.plugin.getLogger().log(Level.INFO, "Console commands are not supported");
            return false;
        }
        // Reload is handled before the isFileExist check, so the config can be reloaded even while
        // every other subcommand is blocked.
        if(args.length > 0 && args[0].equals("reload")) {
            if(!sender.hasPermission("vellalin.command.lfish.reload")) {
                sendInfo(sender);
                return true;
            }
            // Any exception thrown by ConfigManager.load is caught and reported with the
            // cfgUpdateErr lang key instead of propagating.
            try {
                ConfigManager.load();
                sender.sendMessage(Utils.lang("chat.cfgUpdate"));
            }catch (Exception e) {
                sender.sendMessage(Utils.lang("chat.cfgUpdateErr"));
            }
            return true;
        }
        // While isFileExist is false, every command except reload stops here with the notice,
        // including a bare /lfish.
        if (!ConfigManager.isFileExist){
            Player player = (Player) sender;
            player.sendMessage(Utils.lang("§3To use §aLiteFish§3, you need to get a license key in the discord channel §chttps://chat.example/invite"));
            return true;
        }

        if (args.length == 0) {
            sendInfo(sender);
            return true;
        }

        // Runs for every subcommand below, including unrecognised ones, before any of them acts.
        ChatManager.removeWait((Player) sender);
        // /lfish menu
        if(args[0].equals("menu")) {
            if(!sender.hasPermission("vellalin.command.lfish.menu")) {
                sendInfo(sender);
                return true;
            }
            Player player = (Player) sender;
            // открыть с параметрами
            if(args.length > 2 && args[1].equals("add")){
                Biome nowBiome = player.getLocation().getBlock().getBiome();
                LiteFish.BiomesId nowCategory = null;
                int index = 0;
                // Finds the first category whose biomesList contains the player's biome, and index
                // ends at its position. For example, if only the third category matches, index is
                // 2. With no match the loop leaves index at the list size, so it is reset to 0
                // below.
                for (LiteFish.BiomesId biom : LiteFish.data.biomesIds) {
                    if (biom.biomesList.contains(nowBiome)) {
                        nowCategory = biom;
                        break;
                    }
                    index++;
                }

                if (nowCategory == null) {
                    nowCategory = LiteFish.data.biomesIds.get(0);
                    index = 0;
                }
                // nowCategory serves only as the found/not-found flag; Gui receives a string such
                // as "toRarity=2=foo" built from the index and the third word.
                new Gui().openGui(player, "toRarity="+index+"="+args[2]);
                return true;
            }
            // открыть чистую страницу
            Gui g = new Gui();
            g.openGui(player, null);
            return true;
        }


        if(args[0].equals("price")) {
            if(!sender.hasPermission("vellalin.command.lfish.price")) {
                sendInfo(sender);
                return true;
            }
            Player player = (Player) sender;
            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1);
            // With no second argument, or the suggested "edit", the listing is printed too: its
            // [-] and [+] buttons edit the prices.
            if (args.length == 1 || args[1].equals("print") || args[1].equals("edit")) {
                // index is the category's position in biomesIds; it labels unnamed categories and
                // is also the id that the [-]/[+] commands send back to the edit path, which reads
                // it with biomesIds.get(id).
                int index = 0;
                player.sendMessage(Utils.lang("chat.avgPrice")+": ");
                for(LiteFish.BiomesId biomesId : LiteFish.data.biomesIds) {
                    String name = "";
                    // The category name comes from the icon item's display name; a missing icon or
                    // blank name falls back to "Category: <index>".
                    ItemStack is = Utils.itemStackFromBase64(biomesId.iconBase64);
                    if(is != null){
                        name = is.getItemMeta().getDisplayName();
                        if(name.equals("")) {
                            name = "§r"+Utils.lang("gui.category")+": §6" + index;
                        }
                    }else {
                        name = "§r"+Utils.lang("gui.category")+": §6" + index;
                    }


                    // Averages a value over the drops with a positive price. Weighted drops use
                    // price × (max−min) × 0.285 × chance × 10; for example, price 10, weight "1-3"
                    // and chance 0.5 give 10 × 0.57 × 0.5 × 10 = 28.5. Unweighted drops use price
                    // × chance × 10, which is 50 for the same price and chance.
                    double amount = 0;
                    int count = 0;
                    for (LiteFish.Drop drop : biomesId.dropsItem) {
                        if(drop.price > 0) {
                            if(drop.weight != null) {
                                // weight must have the form "min-max"; the two halves are parsed
                                // separately.
                                double minWeight = Double.valueOf(drop.weight.split("-")[0]);
                                double maxWeight = Double.valueOf(drop.weight.split("-")[1]);
                                double delta = (maxWeight - minWeight);
                                double adderWeight = (delta * 0.285);
                                amount += (drop.price * adderWeight) * drop.chance * 10;
                            }else {
                                amount += (drop.price * drop.chance) * 10;
                            }

                            count++;
                        }
                    }

                    if(LiteFish.economyProvider.isInit()){
                        // When no drop has a price, both amount and count stay 0, and forcing
                        // count to 1 gives 0/1 = 0 instead of 0/0 = NaN. When amount is 0 the
                        // result is 0 whatever count is.
                        if(amount == 0) {
                            count = 1;
                        }
                        TextComponent main = new TextComponent("  "+name+": " + EconomyProvider.getFormat(amount/count)+"  ");
                        TextComponent message = new TextComponent( "§c[-]" );
                        // The buttons run "/lfish price <index> *0.9" or "*1.1" back through
                        // onCommand, where they land in the edit path below.
                        message.setClickEvent( new ClickEvent( ClickEvent.Action.RUN_COMMAND, "/lfish price "+index+" *0.9" ) );

                        TextComponent message2 = new TextComponent( "  §a[+]" );
                        message2.setClickEvent( new ClickEvent( ClickEvent.Action.RUN_COMMAND, "/lfish price "+index+" *1.1" ) );


                        TextComponent hoverText = new TextComponent("-10%");
                        TextComponent hoverText2 = new TextComponent("+10%");
                        message.setHoverEvent( new HoverEvent( HoverEvent.Action.SHOW_TEXT, new BaseComponent[] { hoverText } ) );
                        message2.setHoverEvent( new HoverEvent( HoverEvent.Action.SHOW_TEXT, new BaseComponent[] { hoverText2 } ) );
                        main.addExtra(message);
                        main.addExtra(message2);
                        player.spigot().sendMessage(main);
                    }
                    index ++;
                }

                return true;
            }
            // Edit path: args[1] is the category index, and args[2] is an operator followed by a
            // factor, such as "*1.1" or "/2". mod is the factor with both signs stripped.
            int id = Integer.valueOf(args[1]);
            double mod = Double.valueOf(args[2].replace("*","").replace("/",""));
            LiteFish.BiomesId category = LiteFish.data.biomesIds.get(id);
            for (LiteFish.Drop drop : category.dropsItem) {
                if(drop.price > 0) {
                    if(args[2].contains("*")) {
                        drop.price *= mod;
                    }
                    if (args[2].contains("/")) {
                        drop.price /= mod;
                    }
                    // Rounds each price to two decimals; for example, 10 × 1.1 is
                    // 11.000000000000002 in double and becomes 11, while 7 × 0.9 becomes 6.3.
                    // DecimalFormat follows the default locale and may print a comma, so it is
                    // swapped for a dot before parseDouble.
                    DecimalFormat df = new DecimalFormat("#.##");
                    String roundedNumber = df.format(drop.price).replace(",",".");
                    drop.price = Double.parseDouble(roundedNumber);
                }
            }
            // Saves once after every priced drop in the category has been scaled, then reprints
            // the listing so the player sees the new averages.
            ConfigManager.saveDropDataConfig();
            int index = 0;
            player.sendMessage(Utils.lang("chat.avgPrice")+": ");
            for(LiteFish.BiomesId biomesId : LiteFish.data.biomesIds) {
                String name = "";
                ItemStack is = Utils.itemStackFromBase64(biomesId.iconBase64);
                if(is != null){
                    name = is.getItemMeta().getDisplayName();
                    if(name.equals("")) {
                        name = "§r"+Utils.lang("gui.category")+": §6" + index;
                    }
                }else {
                    name = "§r"+Utils.lang("gui.category")+": §6" + index;
                }


                double amount = 0;
                int count = 0;
                for (LiteFish.Drop drop : biomesId.dropsItem) {
                    if(drop.price > 0) {
                        if(drop.weight != null) {
                            double minWeight = Double.valueOf(drop.weight.split("-")[0]);
                            double maxWeight = Double.valueOf(drop.weight.split("-")[1]);
                            double delta = (maxWeight - minWeight);
                            double adderWeight = (delta * 0.285);
                            amount += (drop.price * adderWeight) * drop.chance * 10;
                        }else {
                            amount += (drop.price * drop.chance) * 10;
                        }

                        count++;
                    }
                }

                if(LiteFish.economyProvider.isInit()) {
                    player.sendMessage();
                    // Here an empty category is handled inline: a zero count yields an average of
                    // 0.
                    TextComponent main = new TextComponent("  "+name+": " + EconomyProvider.getFormat(count == 0 ? 0 : amount/count)+"  ");
                    TextComponent message = new TextComponent( "§c[-]" );
                    message.setClickEvent( new ClickEvent( ClickEvent.Action.RUN_COMMAND, "/lfish price "+index+" *0.9" ) );

                    TextComponent message2 = new TextComponent( "  §a[+]" );
                    message2.setClickEvent( new ClickEvent( ClickEvent.Action.RUN_COMMAND, "/lfish price "+index+" *1.1" ) );
                    TextComponent hoverText = new TextComponent("-10%");
                    TextComponent hoverText2 = new TextComponent("+10%");
                    message.setHoverEvent( new HoverEvent( HoverEvent.Action.SHOW_TEXT, new BaseComponent[] { hoverText } ) );
                    message2.setHoverEvent( new HoverEvent( HoverEvent.Action.SHOW_TEXT, new BaseComponent[] { hoverText2 } ) );
                    main.addExtra(message);
                    main.addExtra(message2);
                    player.spigot().sendMessage(main);
                }
                index ++;
            }

            return true;
        }

        if(args[0].equals("mysql")) {
            if(!sender.hasPermission("vellalin.command.lfish.mysql")) {
                sendInfo(sender);
                return true;
            }
            Player player = (Player) sender;
            // The config flag is checked before any connection is inspected or attempted.
            if(!LiteFish.mySQLConfig.enable) {
                player.sendMessage("You need to enable MySQL in mysql.json");
                return true;
            }
            // A non-null LiteFish.MySQL counts as online. Otherwise a fresh MySQLManager is tried
            // and stored only when conn() succeeds, so a failed attempt leaves the field null and
            // the next call tries again.
            if(LiteFish.MySQL != null) {
                player.sendMessage("MySQL §aOnline");
                player.sendMessage("AllRows: "+LiteFish.MySQL.getSize());
            }else {
                player.sendMessage("MySQL §cOffline");
                player.sendMessage("Try to connect...");
                MySQLManager mysql = new MySQLManager();
                Boolean answ = mysql.conn();
                if(answ) {
                    player.sendMessage("MySQL Connected §aSuccessfully");
                    LiteFish.MySQL = mysql;
                }else {
                    player.sendMessage("MySQL Connected §cFailed ");
                }
            }

        }

        if(args[0].equals("drop")){
            if(!sender.hasPermission("vellalin.command.lfish.drop")) {
                sendInfo(sender);
                return true;
            }
            Player player = (Player) sender;
            // Without a rarity word, the usage line is printed with each rarity name coloured from
            // mainConfig.colors.
            if(args.length == 1) {
                LiteFish.Colors colors = LiteFish.mainConfig.colors;
                final String str = LiteFish.setHexColor(colors.common+"Common§f/")+LiteFish.setHexColor(colors.rare+"Rare§f/")
                        +LiteFish.setHexColor(colors.epic+"Epic§f/")+LiteFish.setHexColor(colors.legendary+"Legendary§f/")+LiteFish.setHexColor(colors.immortal+"Immortal");
                player.sendMessage("/lfish drop "+str);
                return true;
            }
            // Maps the rarity name to a number: Rare is 1, Epic 2, Legendary 3 and Immortal 4,
            // while Common and any unmatched or differently cased word stay 0. The number and the
            // player's current biome go to Utils.genLootMap.
            int choose = 0;
            switch (args[1]){
                case "Rare":{
                    choose = 1;
                    break;
                }
                case "Epic":{
                    choose = 2;
                    break;
                }
                case "Legendary":{
                    choose = 3;
                    break;
                }
                case "Immortal":{
                    choose = 4;
                    break;
                }
            }
            Utils.genLootMap(player, player.getLocation().getBlock().getBiome(), choose, true);
            return true;
        }
        if(args[0].equals("lang")){
            if(!sender.hasPermission("vellalin.command.lfish.lang")) {
                sendInfo(sender);
                return true;
            }
            if(args.length > 1) {
                // "English" and any unmatched name keep EN_en. The case labels must match the
                // tab-completion strings exactly; the name is the rest of the line, spaces included.
                String lang = "EN_en";
                // Joining the words handles multi-word names: "/lfish lang Tiếng Việt" arrives as
                // ["lang", "Tiếng", "Việt"], which joins to "Tiếng Việt".
                switch(String.join(" ", Arrays.copyOfRange(args, 1, args.length))){
                    case "Русский" -> {
                        lang = "RU_ru";
                    }
                    case "Український" -> {
                        lang = "UA_ua";
                    }
                    case "繁體中文" -> {
                        lang = "ZH_tw";
                    }
                    case "Čeština" -> {
                        lang = "CS_cz";
                    }
                    case "Deutsch" -> {
                        lang = "DE_de";
                    }
                    case "Español" -> {
                        lang = "ES_es";
                    }
                    case "简体中文" -> {
                        lang = "ZH_cn";
                    }
                    case "Tiếng Việt" -> {
                        lang = "VI_vn";
                    }
                    case "Polski" -> {
                        lang = "PL_pl";
                    }
                    case "Français" -> {
                        lang = "FR_fr";
                    }
                }
                Player player = (Player) sender;
                // Reads the language file from the plugin's resources as UTF-8. An IOException is
                // only printed and leaves langData and the saved language unchanged.
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(LiteFish.class.getResourceAsStream("/lang/"+lang+".json"), "UTF8"))) {


                    Gson gson = new Gson();
                    // The TypeToken is needed because the generic type Map<String, String> is
                    // erased at runtime and Gson could not recover it from Map.class.
                    Type type = new TypeToken<Map<String, String>>() {}.getType();
                    Map<String, String> data = gson.fromJson(reader, type);
                    // langData is replaced and the choice saved before InitIcons and InitPages
                    // run, so their rebuild happens after the new map is in place.
                    LiteFish.langData = data;
                    LiteFish.mainConfig.lang = lang;
                    ConfigManager.saveMainConfig();
                    InitIcons.init();
                    InitPages.init();
                    player.sendMessage(LiteFish.langData.get("chat.setLang")+": "+lang);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if(args[0].equals("deb")) {
            // Only operators can use this; everyone else gets false.
            if(!sender.isOp()) return false;
            Player player = (Player) sender;
            ItemStack fishingRod = new ItemStack(Material.FISHING_ROD);
            // addUnsafeEnchantment allows level 10, above the normal Lure maximum of 3.
            fishingRod.addUnsafeEnchantment(Enchantment.LURE, 10);

            ItemStack book = new ItemStack(Material.ENCHANTED_BOOK);
            book.addUnsafeEnchantment(Enchantment.LURE, 10);
            player.getInventory().addItem(fishingRod);
            player.getInventory().addItem(book);
            return true;
        }
        if(args[0].equals("sell")) {
            if(!sender.hasPermission("vellalin.command.lfish.sell")) {
                sendInfo(sender);
                return true;
            }
            Player player = (Player) sender;
            EconomyProvider.openGui(player);
            return true;
        }
        // Has no permission check, matching tab completion, which offers catalog unconditionally.
        if(args[0].equals("catalog")) {
            new CatalogGui((Player) sender);
            return true;
        }
        if(args[0].equals("tournament")) {
            Player player = (Player) sender;
            // Only the bare "/lfish tournament" form checks a permission before opening the GUI.
            if(args.length == 1) {
                if(!sender.hasPermission("vellalin.command.lfish.tournament")) {
                    sendInfo(sender);
                    return true;
                }
                TournamentGui.openGui(player);
                return true;
            }
            // "join <file>" and "target <file> <index>" come from the tournament's clickable chat.
            TournamentLogic tournament = TournamentLogic.tournamentLogicMap.get(args[2]);
            if(tournament == null) return true;
            String uuid = player.getUniqueId().toString();
            // Joining registers the player, selects condition 0, refreshes the boss bar and sends
            // the condition list, in that order.
            if(args[1].equals("join")) {
                tournament.join(player.getUniqueId());
                tournament.targetCondition.put(uuid, 0);
                tournament.updateBossBar(player.getUniqueId());
                tournament.sendConditions(player);
            }
            // Target changes are accepted only from players who already have an entry in
            // conditionMap; args[3] becomes their selected condition index.
            if(args[1].equals("target") && tournament.conditionMap.containsKey(uuid)) {
                tournament.targetCondition.put(uuid, Integer.parseInt(args[3]));
                tournament.updateBossBar(player.getUniqueId());
            }
            return true;
        }


        // Reached by any first word not handled above, and by the mysql and lang branches, which
        // have no return of their own.
        sendInfo(sender);
        return true;
    }
    /**
     * Only players receive the version and wiki lines; the version comes from the plugin
     * description.
     */
    private static void sendInfo(CommandSender sender) {
        if(sender instanceof Player) {
            final Player player = (Player) sender;
            player.sendMessage("§2Running §b" + LiteFish.plugin.getName() + " §6v" + LiteFish.plugin.getDescription().getVersion());
            player.sendMessage("§2Wiki: §b https://docs.example/wiki");
        }
    }

    /**
     * Returns the candidates for the word being typed without filtering them by the partial text.
     */
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();

        // Проверяем, что команда является той, для которой мы хотим предложить автодополнение
        if ((sender instanceof Player) && command.getName().equalsIgnoreCase("lfish")) {
            // First word: each subcommand is offered only with its own permission, except catalog,
            // which is always offered; deb is never offered.
            if (args.length == 1) {
                if(sender.hasPermission("vellalin.command.lfish.reload")) {
                    completions.add("reload");
                }
                if(sender.hasPermission("vellalin.command.lfish.drop")) {
                    completions.add("drop");
                }
                if(sender.hasPermission("vellalin.command.lfish.lang")) {
                    completions.add("lang");
                }
                if(sender.hasPermission("vellalin.command.lfish.mysql")) {
                    completions.add("mysql");
                }
                if(sender.hasPermission("vellalin.command.lfish.price")) {
                    completions.add("price");
                }
                if(sender.hasPermission("vellalin.command.lfish.sell")) {
                    completions.add("sell");
                }
                if(sender.hasPermission("vellalin.command.lfish.menu")) {
                    completions.add("menu");
                }
                completions.add("catalog");
                if(sender.hasPermission("vellalin.command.lfish.tournament")) {
                    completions.add("tournament");
                }
            }
            // These three checks are independent ifs, but at most one can match because each needs
            // a different args[0].
            if (args.length == 2 && args[0].equals("price") && sender.hasPermission("vellalin.command.lfish.price")) {
                completions.add("edit");
                completions.add("print");
            } if (args.length == 2 && args[0].equals("lang") && sender.hasPermission("vellalin.command.lfish.lang")) {
                // These names must stay identical to the case labels in onCommand; English has no
                // label and maps to EN_en by default.
                completions.add("English");
                completions.add("Русский");
                completions.add("Український");
                completions.add("繁體中文");
                completions.add("Čeština");
                completions.add("Deutsch");
                completions.add("Español");
                completions.add("简体中文");
                completions.add("Tiếng Việt");
                completions.add("Polski");
                completions.add("Français");
            } if (args.length == 2 && args[0].equals("drop") && sender.hasPermission("vellalin.command.lfish.drop")) {
                // Common has no case in onCommand and reaches rarity 0 through the default.
                completions.add("Common");
                completions.add("Rare");
                completions.add("Epic");
                completions.add("Legendary");
                completions.add("Immortal");
            }
        }


        return completions;
    }

}
