// Stand-in for MythicMobs' AbstractLocation; made only by BukkitAdapter.adapt(Location).
package io.lumine.mythic.api.adapters;

public class AbstractLocation {
}
