// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): how an inventory slot was clicked.
package org.bukkit.event.inventory;

public enum ClickType {
    LEFT, SHIFT_LEFT, RIGHT, SHIFT_RIGHT, MIDDLE, NUMBER_KEY, DOUBLE_CLICK, DROP, CREATIVE;

    public boolean isLeftClick() { return this == LEFT || this == SHIFT_LEFT || this == CREATIVE; }
    public boolean isRightClick() { return this == RIGHT || this == SHIFT_RIGHT; }
    public boolean isShiftClick() { return this == SHIFT_LEFT || this == SHIFT_RIGHT; }
    public boolean isCreativeAction() { return this == MIDDLE || this == CREATIVE; }
}
