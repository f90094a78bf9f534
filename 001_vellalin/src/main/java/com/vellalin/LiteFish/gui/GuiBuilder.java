package com.vellalin.LiteFish.gui;

import java.util.ArrayList;
import java.util.List;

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
}
