// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): a world holding entities and the blocks placed
// in it, one biome, weather and time. What happens in it is printed by the server.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.EvokerFangs;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Item;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class World {
    private final Server server;
    private final String name;
    private final List<Entity> entities = new ArrayList<>();
    private final Map<String, Block> blocks = new HashMap<>();
    private Biome biome = Biome.RIVER;
    private boolean storm, thundering;
    private long fullTime = 6000;

    public World(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public String getName() { return name; }
    public Server getServer() { return server; }
    /**
     * Every position reports the one world-wide biome, unlike Bukkit, which gives the biome at
     * that position.
     */
    public Biome getBiome(int x, int y, int z) { return biome; }
    public void setBiome(Biome biome) { this.biome = biome; }
    public boolean hasStorm() { return storm; }
    public void setStorm(boolean storm) { this.storm = storm; }
    public boolean isThundering() { return thundering; }
    public void setThundering(boolean thundering) { this.thundering = thundering; }
    public long getTime() { return fullTime % 24000; }
    public long getFullTime() { return fullTime; }
    public void setFullTime(long time) { fullTime = time; }
    public synchronized List<Entity> getEntities() { return new ArrayList<>(entities); }

    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Entity e : getEntities()) if (e instanceof Player p) players.add(p);
        return players;
    }

    public synchronized Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(x + "," + y + "," + z, k -> new Block(this, x, y, z));
    }

    public <T extends Entity> T addEntity(T entity) {
        synchronized (this) { entities.add(entity); }
        if (!(entity instanceof Player)) server.print("world", "spawn", entity.toString());
        return entity;
    }

    public void removeEntity(Entity entity) {
        boolean was;
        synchronized (this) { was = entities.remove(entity); }
        if (was) server.print("world", "remove", entity.toString());
    }

    public Entity spawnEntity(Location location, EntityType type) {
        UUID id = UUID.randomUUID();
        // Any type without a case here becomes a plain LivingEntity, unlike Bukkit, where the
        // result is of the type's own entity class.
        return addEntity(switch (type) {
            case ARMOR_STAND -> new ArmorStand(id, location);
            case EVOKER_FANGS -> new EvokerFangs(id, location);
            case ITEM_FRAME -> new ItemFrame(id, location);
            default -> new LivingEntity(type, id, location);
        });
    }

    public FallingBlock spawnFallingBlock(Location location, BlockData data) {
        return addEntity(new FallingBlock(UUID.randomUUID(), location, data));
    }

    /** The item is picked up by the nearest player within 16 blocks half a second later. */
    public Item dropItem(Location location, ItemStack stack) {
        Item item = addEntity(new Item(UUID.randomUUID(), location, stack));
        server.getScheduler().runLater(10, () -> {
            Player nearest = null;
            for (Player p : getPlayers()) {
                if (p.isOnline() && p.getLocation().distance(item.getLocation()) <= 16
                        && (nearest == null || p.getLocation().distance(item.getLocation()) < nearest.getLocation().distance(item.getLocation()))) nearest = p;
            }
            if (nearest == null || item.isDead()) return;
            server.print(nearest.getName(), "pickup", item.getItemStack().toString());
            // What does not fit is dropped again as a new item at the player, whereas in the game
            // the rest stays in the original item.
            for (ItemStack left : nearest.getInventory().addItem(item.getItemStack()).values()) {
                dropItem(nearest.getLocation(), left);
            }
            item.remove();
        });
        return item;
    }

    /**
     * Location, offsets and speed are ignored here and nothing appears; only the type and count
     * are printed.
     */
    public void spawnParticle(Particle particle, Location location, int count, double dx, double dy, double dz) {
        server.print("world", "particle", particle + " x" + count);
    }

    public void spawnParticle(Particle particle, Location location, int count, double dx, double dy, double dz, double speed) {
        spawnParticle(particle, location, count, dx, dy, dz);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        for (Player p : getPlayers()) p.playSound(location, sound, volume, pitch);
    }
}
