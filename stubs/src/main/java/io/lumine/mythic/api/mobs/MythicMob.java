// Stand-in for MythicMobs' MythicMob: a mob type that can be spawned.
package io.lumine.mythic.api.mobs;

import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.core.mobs.ActiveMob;

public interface MythicMob {

    ActiveMob spawn(AbstractLocation location, double level);
}
