// Stand-in for WorldEdit 7 (written from its callers in LiteFish and the console): a world, known by its name.
package com.sk89q.worldedit.world;

public class World {

    private final String name;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
