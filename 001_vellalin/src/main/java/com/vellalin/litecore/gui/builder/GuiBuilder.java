/*
 * Builds a Bukkit inventory from a text map of icon ids, filling each slot with an item made from
 * the matching icon and the placeholder values held in GuiData. init creates the inventory, walks
 * the map row by row, looks up each cell with getIcon and hands it to build along with a counter
 * map kept for that call, so repeated cells of one pattern take successive queued icons. fill
 * substitutes placeholders and applies hex colors, and returns null to drop a name or lore line.
 */
package com.vellalin.litecore.gui.builder;

import com.vellalin.LiteFish.Utils;
import com.vellalin.litecore.gui.Icon;
import com.vellalin.litecore.managers.ColorManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Layout of a window: a title, its icons, and a map that by default is three rows of nine
 * space-separated cells, one per slot of a 27-slot inventory.
 */
public class GuiBuilder {
    public String title;
    public List<GuiIcons> icons = new ArrayList<>();
    /**
     * example: "0 0 0 0 0 0 0 0 0",
     * "0 0 0 0 0 0 0 0 0",
     * "0 0 0 0 0 0 0 0 0"
     */
    public List<String> map = List.of(
            "0 0 0 0 0 0 0 0 0",
            "0 0 0 0 0 0 0 0 0",
            "0 0 0 0 0 0 0 0 0");

    /**
     * The raw title, placeholders unfilled.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Each map cell is an icon id; a cell with no icon stays empty. Slots of a pattern take the
     * icons queued under it in order, then the layout's own icon.
     */
    public Inventory init(GuiData guiData, Player player) {
        // The values are copied so that guiData.values stays unchanged, and the skip and list
        // markers become empty text so that fill can never drop the title.
        Map<String, String> titleValues = new HashMap<>(guiData.values);
        titleValues.replaceAll((k, v) -> GuiData.skip.equals(v) || GuiData.list.equals(v) ? "" : v);
        // The size is the row count times nine, so the default three rows give 27 slots.
        Inventory inventory = Bukkit.createInventory(null, map.size() * 9, title == null ? "" : fill(title, titleValues));
        // Counts how many slots each pattern has filled during this call; build keys it by
        // String.valueOf, so a null pattern counts under "null".
        Map<String, Integer> placed = new HashMap<>();
        for (int row = 0; row < map.size(); row++) {
            String[] cells = map.get(row).trim().split("\\s+");
            // Cells past the ninth in a row are ignored.
            for (int column = 0; column < cells.length && column < 9; column++) {
                GuiIcons guiIcons = getIcon(cells[column]);
                // build returns null for air, which leaves the slot empty.
                if (guiIcons != null) inventory.setItem(row * 9 + column, build(guiIcons, guiData, placed));
            }
        }
        return inventory;
    }

    /**
     * The first icon with a matching id wins, so later duplicates are never used.
     */
    GuiIcons getIcon(String id) {
        for (GuiIcons icon : icons) {
            if (icon.id.equals(id)) return icon;
        }
        return null;
    }

    ItemStack build(GuiIcons guiIcons, GuiData guiData, Map<String, Integer> placed) {
        List<GuiData.Queued> queued = guiData.icons.get(guiIcons.pattern);
        // merge returns the new count, so n starts at 0. With two queued icons and three slots of
        // one pattern, n is 0 and 1 for the queued icons, and at 2 the slot falls back to the
        // configured material.
        int n = placed.merge(String.valueOf(guiIcons.pattern), 1, Integer::sum) - 1;
        boolean own = queued != null && n < queued.size();
        ItemStack item;
        Map<String, String> values;
        List<String> addedLore = new ArrayList<>();
        if (own) {
            Icon icon = queued.get(n).icon();
            item = icon.getItemStack();
            values = guiData.valuesOf(queued.get(n), n);
            addedLore = icon.getLore();
        } else {
            item = new ItemStack(guiIcons.material == null ? Material.AIR : Material.valueOf(guiIcons.material));
            values = guiData.values;
        }
        ItemMeta meta = item.getItemMeta();
        // A null material became AIR above, so it ends here with no item.
        if (meta == null || item.getType().isAir()) return null;
        if (guiIcons.displayName != null) {
            String name = fill(guiIcons.displayName, values);
            if (name != null) meta.setDisplayName(name);
        }
        // Lore already on the item comes first, then the configured lines, then the queued icon's
        // lore.
        List<String> lore = meta.hasLore() ? new ArrayList<>(meta.getLore()) : new ArrayList<>();
        for (String line : guiIcons.lore) {
            line = fill(line, values);
            if (line != null) lore.add(line);
        }
        lore.addAll(addedLore);
        if (!lore.isEmpty()) meta.setLore(lore);
        // Only fallback items get the configured model data; queued items keep their own.
        if (!own && guiIcons.custom_model_data != null) {
            meta.setCustomModelData(Integer.valueOf(guiIcons.custom_model_data));
        }
        item.setItemMeta(meta);
        if (guiIcons.pattern != null) Utils.addNbtString(item, guiIcons.pattern, "gui");
        return item;
    }

    /**
     * Null when a placeholder in the text has the value skip or list.
     */
    static String fill(String text, Map<String, String> values) {
        // Only keys that appear in the text are checked, so a skip value drops a line only when
        // that line uses its placeholder.
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (!text.contains(entry.getKey())) continue;
            if (GuiData.skip.equals(entry.getValue()) || GuiData.list.equals(entry.getValue())) return null;
            text = text.replace(entry.getKey(), entry.getValue());
        }
        return ColorManager.setMultiplyHexColor(text);
    }
}
