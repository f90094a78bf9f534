/*
 * Callback that an Icon hands the clicking player to.
 */
package com.vellalin.LiteFish.gui;

import org.bukkit.entity.Player;

public interface IconInterface {
    void onClick(Player player);
}
