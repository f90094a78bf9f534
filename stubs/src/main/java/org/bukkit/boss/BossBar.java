// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): a boss bar shown to players; changes are printed
// to each of them.
package org.bukkit.boss;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.entity.Player;

public class BossBar {
    private final List<Player> players = new ArrayList<>();
    private String title;
    private BarColor color;
    private BarStyle style;
    private double progress = 1;

    public BossBar(String title, BarColor color, BarStyle style) {
        this.title = title;
        this.color = color;
        this.style = style;
    }

    public String getTitle() { return title; }
    public BarColor getColor() { return color; }
    public BarStyle getStyle() { return style; }
    public double getProgress() { return progress; }
    public synchronized List<Player> getPlayers() { return new ArrayList<>(players); }
    /**
     * Colour and style changes are stored without being shown to anyone, unlike Bukkit, which
     * updates the bar for its players at once.
     */
    public void setColor(BarColor color) { this.color = color; }
    public void setStyle(BarStyle style) { this.style = style; }

    public void setTitle(String title) {
        if (!title.equals(this.title)) {
            this.title = title;
            show();
        }
    }

    public void setProgress(double progress) {
        if (progress < 0 || progress > 1) throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
        if (progress != this.progress) {
            this.progress = progress;
            show();
        }
    }

    public synchronized void addPlayer(Player player) {
        if (players.contains(player)) return;
        players.add(player);
        player.getServer().print(player.getName(), "bossbar", this.toString());
    }

    public synchronized void removePlayer(Player player) { players.remove(player); }
    public synchronized void removeAll() { players.clear(); }

    private void show() {
        for (Player p : getPlayers()) p.getServer().print(p.getName(), "bossbar", this.toString());
    }

    @Override
    public String toString() { return title + " [" + Math.round(progress * 100) + "%]"; }
}
