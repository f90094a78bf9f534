// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): the types a persistent data container holds.
package org.bukkit.persistence;

public interface PersistentDataType<T, Z> {
    PersistentDataType<String, String> STRING = new Primitive<>(String.class);
    PersistentDataType<Long, Long> LONG = new Primitive<>(Long.class);
    PersistentDataType<Integer, Integer> INTEGER = new Primitive<>(Integer.class);
    PersistentDataType<Double, Double> DOUBLE = new Primitive<>(Double.class);

    Class<T> getPrimitiveType();
    Class<Z> getComplexType();

    class Primitive<T> implements PersistentDataType<T, T> {
        private final Class<T> type;

        Primitive(Class<T> type) { this.type = type; }

        @Override
        public Class<T> getPrimitiveType() { return type; }

        @Override
        public Class<T> getComplexType() { return type; }
    }
}
