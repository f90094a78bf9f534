// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): entity kinds, each with the class the world spawns for it.
package org.bukkit.entity;

public enum EntityType {
    ARMOR_STAND(ArmorStand.class), DROPPED_ITEM(Item.class), EVOKER_FANGS(EvokerFangs.class),
    FALLING_BLOCK(FallingBlock.class), FISHING_HOOK(FishHook.class), ITEM_FRAME(ItemFrame.class),
    PLAYER(Player.class), COD(LivingEntity.class), SKELETON(LivingEntity.class), ZOMBIE(LivingEntity.class);

    private final Class<? extends Entity> entityClass;

    EntityType(Class<? extends Entity> entityClass) { this.entityClass = entityClass; }

    public Class<? extends Entity> getEntityClass() { return entityClass; }
}
