package com.vellalin.litecore.randomutil;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public class RandomUtil {
    /**
     * A random element, or null for a null or empty list.
     */
    public static <T> T getRandomElement(List<T> list) {
        if (list == null || list.isEmpty()) return null;
        return list.get(ThreadLocalRandom.current().nextInt(list.size()));
    }
}
