// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): a "namespace:key" id.
package org.bukkit;

import java.io.Serializable;
import java.util.Locale;
import org.bukkit.plugin.Plugin;

public final class NamespacedKey implements Serializable, Comparable<NamespacedKey> {
    private static final long serialVersionUID = 1L;
    private final String namespace;
    private final String key;

    /**
     * Lowercases instead of validating, where Bukkit throws IllegalArgumentException for
     * characters outside its allowed set, capitals included.
     */
    public NamespacedKey(String namespace, String key) {
        this.namespace = namespace.toLowerCase(Locale.ROOT);
        this.key = key.toLowerCase(Locale.ROOT);
    }

    public NamespacedKey(Plugin plugin, String key) { this(plugin.getName(), key); }

    public static NamespacedKey minecraft(String key) { return new NamespacedKey("minecraft", key); }

    public static NamespacedKey fromString(String s) {
        if (s == null || s.isEmpty()) return null;
        int i = s.indexOf(':');
        return i < 0 ? minecraft(s) : new NamespacedKey(i == 0 ? "minecraft" : s.substring(0, i), s.substring(i + 1));
    }

    public String getNamespace() { return namespace; }
    public String getKey() { return key; }

    @Override
    public boolean equals(Object o) {
        return o instanceof NamespacedKey k && k.namespace.equals(namespace) && k.key.equals(key);
    }

    @Override
    public int hashCode() { return toString().hashCode(); }

    @Override
    public int compareTo(NamespacedKey o) { return toString().compareTo(o.toString()); }

    @Override
    public String toString() { return namespace + ":" + key; }
}
