package com.vellalin.litecore.gui.builder;

import com.vellalin.litecore.gui.Icon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Values for one build of a layout: "%placeholder%" values and icons queued per pattern. A queued
 * icon takes the placeholder values current when it was queued; the title and the layout's own
 * icons take the last ones.
 */
public class GuiData {
    /**
     * Value that drops the lore line holding its placeholder. In a name it keeps the item's own
     * name, in the title it is blank.
     */
    public static final String skip = "%litecore_skip%";
    /**
     * Put after the values of a placeholder: its values go one per queued icon, the n-th queued
     * icon of a pattern gets the n-th value. Elsewhere the placeholder counts as skip.
     */
    public static final String list = "%litecore_list%";

    Map<String, String> values = new HashMap<>();
    Map<String, List<String>> queue = new HashMap<>();
    Map<String, List<Queued>> icons = new HashMap<>();

    record Queued(Icon icon, Map<String, String> values) {}

    public void put(String key, String value) {
        if (!list.equals(value)) queue.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        values.put(key, value);
    }

    public void put(String pattern, Icon icon) {
        icons.computeIfAbsent(pattern, k -> new ArrayList<>()).add(new Queued(icon, new HashMap<>(values)));
    }

    /**
     * Placeholder values for the n-th queued icon of a pattern.
     */
    Map<String, String> valuesOf(Queued queued, int n) {
        Map<String, String> result = new HashMap<>(queued.values());
        for (Map.Entry<String, List<String>> entry : queue.entrySet()) {
            if (!list.equals(values.get(entry.getKey()))) continue;
            result.put(entry.getKey(), n < entry.getValue().size() ? entry.getValue().get(n) : skip);
        }
        return result;
    }
}
