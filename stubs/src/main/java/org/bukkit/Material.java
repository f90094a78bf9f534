// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): the materials LiteFish and
// the console name, each with whether it is a block or air and its durability.
package org.bukkit;

import org.bukkit.block.data.BlockData;

public enum Material {
    AIR(2, 0), ANDESITE(1, 0), ARROW(0, 0), BARREL(1, 0), BARRIER(1, 0), BEACON(1, 0), CHAIN_COMMAND_BLOCK(1, 0),
    CHEST(1, 0), COMPOSTER(1, 0), DAMAGED_ANVIL(1, 0), ANVIL(1, 0), DARK_OAK_SAPLING(1, 0), DIRT(1, 0),
    END_STONE(1, 0), GRASS_BLOCK(1, 0), GRAVEL(1, 0), ICE(1, 0), LIME_CONCRETE(1, 0), NETHERRACK(1, 0),
    OAK_SAPLING(1, 0), RED_CONCRETE(1, 0), SAND(1, 0), SNOW_BLOCK(1, 0), STRUCTURE_VOID(1, 0), SUNFLOWER(1, 0),
    ZOMBIE_HEAD(1, 0), PLAYER_HEAD(1, 0), STONE(1, 0), OAK_PLANKS(1, 0), LILY_PAD(1, 0), SPONGE(1, 0),
    PRISMARINE(1, 0), SEA_LANTERN(1, 0), FISHING_ROD(0, 64), NETHERITE_AXE(0, 2031), WOODEN_AXE(0, 59), DIAMOND_SWORD(0, 1561),
    IRON_SWORD(0, 250), BOW(0, 384), TRIDENT(0, 250), LEATHER_BOOTS(0, 65), CARROT_ON_A_STICK(0, 25), BUNDLE(0, 0),
    COD(0, 0), COOKED_COD(0, 0), SALMON(0, 0), TROPICAL_FISH(0, 0), PUFFERFISH(0, 0), PUFFERFISH_BUCKET(0, 0),
    DIAMOND(0, 0), EMERALD(0, 0), ENCHANTED_BOOK(0, 0), BOOK(0, 0), EXPERIENCE_BOTTLE(0, 0), FERMENTED_SPIDER_EYE(0, 0),
    FIREWORK_ROCKET(0, 0), FLINT(0, 0), GOLD_INGOT(0, 0), GOLD_NUGGET(0, 0), HEART_OF_THE_SEA(0, 0), NAME_TAG(0, 0),
    NAUTILUS_SHELL(0, 0), PAPER(0, 0), STRING(0, 0), SUGAR(0, 0), WATER_BUCKET(0, 0), WRITABLE_BOOK(0, 0),
    WRITTEN_BOOK(0, 0), BONE(0, 0), STICK(0, 0), ROTTEN_FLESH(0, 0), INK_SAC(0, 0), LEATHER(0, 0),
    BOWL(0, 0), SADDLE(0, 0), ITEM_FRAME(0, 0), SPIDER_EYE(0, 0), ZOMBIE_SPAWN_EGG(0, 0), SKELETON_SPAWN_EGG(0, 0),
    COD_SPAWN_EGG(0, 0);

    private final int kind;
    private final short maxDurability;

    Material(int kind, int maxDurability) {
        this.kind = kind;
        this.maxDurability = (short) maxDurability;
    }

    public boolean isAir() { return kind == 2; }
    public boolean isBlock() { return kind != 0; }
    public short getMaxDurability() { return maxDurability; }
    /**
     * Only items with durability and these three give 1, and the rest give 64, but vanilla also
     * caps SADDLE, ENCHANTED_BOOK and WRITABLE_BOOK at 1 and WRITTEN_BOOK at 16.
     */
    public int getMaxStackSize() { return maxDurability > 0 || this == WATER_BUCKET || this == PUFFERFISH_BUCKET || this == BUNDLE ? 1 : 64; }

    public BlockData createBlockData() { return () -> this; }
}
