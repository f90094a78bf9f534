package com.vellalin.litecore.gui.builder;

import java.util.ArrayList;
import java.util.List;

/**
 * One configured icon. material and custom_model_data are held as strings. lore starts empty,
 * while modification starts null.
 */
public class GuiIcons {
    /**
     * Icon id
     */
    public String id;
    /**
     * Pattern of the icon: its "gui" tag, and the key its queued icons are put under in GuiData
     */
    public String pattern;
    /**
     * Possible material for icon
     */
    public String material;
    /**
     * Custom model data for icon
     */
    public String custom_model_data;
    /**
     * Icon name
     */
    public String displayName;
    /**
     * Filling item lore
     */
    public List<String> lore = new ArrayList<>();
    /**
     * Action after clicking on item
     */
    public String action;
    /**
     * Modifications applied by the icon
     */
    public List<String> modification;
}
