// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): a living entity.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;

/**
 * getActivePotionEffects hands back the stored list itself, where Bukkit gives a fresh copy.
 */
public class LivingEntity extends Entity {
    private final EntityEquipment equipment = new EntityEquipment();
    private final List<PotionEffect> effects = new ArrayList<>();
    private boolean ai = true, canPickupItems = true;

    public LivingEntity(EntityType type, UUID uuid, Location location) { super(type, uuid, location); }

    public EntityEquipment getEquipment() { return equipment; }
    public void setAI(boolean ai) { this.ai = ai; }
    public boolean hasAI() { return ai; }
    public void setCanPickupItems(boolean pickup) { canPickupItems = pickup; }
    public boolean getCanPickupItems() { return canPickupItems; }
    public List<PotionEffect> getActivePotionEffects() { return effects; }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.removeIf(e -> e.getType() == effect.getType());
        return effects.add(effect);
    }
}
