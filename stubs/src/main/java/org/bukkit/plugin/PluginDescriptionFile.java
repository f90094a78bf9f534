// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): a plug-in's plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {
    private final Map<String, Object> yml;

    /**
     * Nothing is validated here, so a missing name, version or main reads as "null", where Bukkit
     * throws InvalidDescriptionException.
     */
    public PluginDescriptionFile(InputStream stream) { yml = new Yaml().load(stream); }

    public PluginDescriptionFile(String name, String version, String main) {
        yml = Map.of("name", name, "version", version, "main", main);
    }

    public String getName() { return String.valueOf(yml.get("name")); }
    public String getVersion() { return String.valueOf(yml.get("version")); }
    public String getMain() { return String.valueOf(yml.get("main")); }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() { return (Map<String, Map<String, Object>>) yml.getOrDefault("commands", Map.of()); }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getPermissions() { return (Map<String, Map<String, Object>>) yml.getOrDefault("permissions", Map.of()); }

    @SuppressWarnings("unchecked")
    public List<String> getSoftDepend() { return (List<String>) yml.getOrDefault("softdepend", List.of()); }
}
