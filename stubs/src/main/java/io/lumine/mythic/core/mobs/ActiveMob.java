// Stand-in for MythicMobs' ActiveMob: a spawned mob.
package io.lumine.mythic.core.mobs;

import io.lumine.mythic.api.adapters.AbstractEntity;

import org.bukkit.entity.Entity;

public class ActiveMob {

    private final AbstractEntity entity;

    ActiveMob(Entity entity) {
        this.entity = () -> entity;
    }

    public AbstractEntity getEntity() {
        return entity;
    }
}
