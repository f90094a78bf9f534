/*
 * Builds the three on/off icons for the settings page, each bound to one boolean in
 * LiteFish.mainConfig: lime concrete with the "gui.on" lore when true, red concrete with "gui.off"
 * when false. Each icon is stored both in the icons map and in a static field that the settings
 * page reads. A click plays a sound, flips the flag, recolours the icon and resets its lore,
 * reopens the "settings" GUI and then saves the main config. init must run before the settings
 * page is generated.
 */
package com.vellalin.LiteFish.gui.init;

import com.vellalin.LiteFish.Gui;
import com.vellalin.LiteFish.LiteFish;
import com.vellalin.LiteFish.Utils;
import com.vellalin.LiteFish.gui.Icon;
import com.vellalin.LiteFish.gui.IconInterface;
import com.vellalin.LiteFish.managers.ConfigManager;

import java.util.HashMap;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class InitIcons {

    /**
     * Each key matches the tag string its icon writes, e.g. "setMiniGame".
     */
    public static HashMap<String, Icon> icons = new HashMap<>();

    /**
     * Null until init runs; InitPages reads these fields when it builds the settings inventory.
     */
    static Icon SET_MINI_GAME;

    static Icon SET_DROP_ENTITY;

    static Icon SET_CUSTOM_DROP;

    public static void init() {
        // Removes every earlier entry before the icons are created again.
        icons.clear();

        // Starts in the off state and switches to lime with "gui.on" only when miniGame is true.
        Material material = Material.RED_CONCRETE; String lore = Utils.lang("gui.off");
        if (LiteFish.mainConfig.miniGame) { material = Material.LIME_CONCRETE; lore = Utils.lang("gui.on"); }
        Icon setMiniGame = new Icon(material, Utils.lang("gui.setMiniGame"), List.of(lore), "setMiniGame");
        // The handler captures setMiniGame, so it changes this exact instance, which is also the
        // one held in the map and in the static field.
        setMiniGame.setIconInterface(new IconInterface() {
            @Override
            public void onClick(Player player) {
                player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1);
                // The flag is flipped before the branch: true becomes false, and the else branch
                // then paints the icon red.
                LiteFish.mainConfig.miniGame = !LiteFish.mainConfig.miniGame;
                if (LiteFish.mainConfig.miniGame) {
                    setMiniGame.setMaterial(Material.LIME_CONCRETE);
                    setMiniGame.setLore(List.of(Utils.lang("gui.on")));
                } else {
                    setMiniGame.setMaterial(Material.RED_CONCRETE);
                    setMiniGame.setLore(List.of(Utils.lang("gui.off")));
                }
                // The icon is changed before the GUI is reopened, so any stack built from it
                // afterwards shows the new state.
                new Gui().openGui(player, "settings");
                // Saving comes last; the in-memory flag has already changed even if the save
                // fails.
                ConfigManager.saveMainConfig();
            }
        });
        SET_MINI_GAME = setMiniGame;
        icons.put("setMiniGame", setMiniGame);

        // Resets the shared locals to the off state before evaluating the next flag.
        material = Material.RED_CONCRETE; lore = Utils.lang("gui.off");
        if (LiteFish.mainConfig.dropEntityFromEgg) { material = Material.LIME_CONCRETE; lore = Utils.lang("gui.on"); }
        Icon setDropEntityFromEgg = new Icon(material, Utils.lang("gui.setDropEntityFromEgg"), List.of(lore), "setDropEntityFromEgg");
        setDropEntityFromEgg.setIconInterface(new IconInterface() {
            @Override
            public void onClick(Player player) {
                player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1);
                // Same sequence as the mini-game toggle, applied to dropEntityFromEgg.
                LiteFish.mainConfig.dropEntityFromEgg = !LiteFish.mainConfig.dropEntityFromEgg;
                if (LiteFish.mainConfig.dropEntityFromEgg) {
                    setDropEntityFromEgg.setMaterial(Material.LIME_CONCRETE);
                    setDropEntityFromEgg.setLore(List.of(Utils.lang("gui.on")));
                } else {
                    setDropEntityFromEgg.setMaterial(Material.RED_CONCRETE);
                    setDropEntityFromEgg.setLore(List.of(Utils.lang("gui.off")));
                }
                new Gui().openGui(player, "settings");
                ConfigManager.saveMainConfig();
            }
        });
        SET_DROP_ENTITY = setDropEntityFromEgg;
        icons.put("setDropEntityFromEgg", setDropEntityFromEgg);

        material = Material.RED_CONCRETE; lore = Utils.lang("gui.off");
        // Third toggle, bound to customDrop and tagged "setCustomDrop".
        if (LiteFish.mainConfig.customDrop) { material = Material.LIME_CONCRETE; lore = Utils.lang("gui.on"); }
        Icon customDrop = new Icon(material, Utils.lang("gui.customDrop"), List.of(lore), "setCustomDrop");
        customDrop.setIconInterface(new IconInterface() {
            @Override
            public void onClick(Player player) {
                player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1);
                LiteFish.mainConfig.customDrop = !LiteFish.mainConfig.customDrop;
                if (LiteFish.mainConfig.customDrop) {
                    customDrop.setMaterial(Material.LIME_CONCRETE);
                    customDrop.setLore(List.of(Utils.lang("gui.on")));
                } else {
                    customDrop.setMaterial(Material.RED_CONCRETE);
                    customDrop.setLore(List.of(Utils.lang("gui.off")));
                }
                new Gui().openGui(player, "settings");
                ConfigManager.saveMainConfig();
            }
        });
        SET_CUSTOM_DROP = customDrop;
        icons.put("setCustomDrop", customDrop);


    }

}
