// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): sync tasks run on the server's main thread, in
// ticks of 50 ms; async tasks run on other threads with the same delays.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final Server server;
    private final AtomicInteger ids = new AtomicInteger();
    private final List<Task> tasks = new ArrayList<>();
    private final ScheduledExecutorService async = Executors.newScheduledThreadPool(4, r -> {
        Thread t = new Thread(r, "Scheduler async");
        t.setDaemon(true);
        return t;
    });
    private long currentTick;

    public BukkitScheduler(Server server) { this.server = server; }

    public BukkitTask runTask(Plugin plugin, Runnable task) { return sync(plugin, task, 0, -1); }
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return sync(plugin, task, delay, -1); }
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return sync(plugin, task, delay, Math.max(1, period)); }
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) { return async(plugin, task, 0, -1); }
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) { return async(plugin, task, delay, -1); }
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) { return async(plugin, task, delay, Math.max(1, period)); }

    /** Runs a task of the server itself on the main thread after some ticks. */
    public void runLater(long delay, Runnable task) { sync(null, task, delay, -1); }

    public void cancelTask(int id) {
        for (Task t : snapshot()) if (t.id == id) t.cancel();
    }

    public void cancelTasks(Plugin plugin) {
        for (Task t : snapshot()) if (t.owner == plugin) t.cancel();
    }

    private synchronized List<Task> snapshot() { return new ArrayList<>(tasks); }

    /**
     * Neither this nor async checks that the plug-in is enabled, while Bukkit's scheduler throws
     * for a task from a disabled plug-in.
     */
    private synchronized Task sync(Plugin plugin, Runnable task, long delay, long period) {
        Task t = new Task(plugin, task, true, period);
        t.nextTick = currentTick + Math.max(1, delay);
        tasks.add(t);
        return t;
    }

    private synchronized Task async(Plugin plugin, Runnable task, long delay, long period) {
        Task t = new Task(plugin, task, false, period);
        tasks.add(t);
        // Async delays here are counted in 50 ms of wall clock rather than in server ticks as in
        // Bukkit, so they keep running while tick() is not called.
        t.future = period > 0 ? async.scheduleAtFixedRate(t::execute, delay * 50, period * 50, TimeUnit.MILLISECONDS)
                : async.schedule(t::execute, delay * 50, TimeUnit.MILLISECONDS);
        return t;
    }

    /** Called by the main thread once a tick: runs the sync tasks that are due. */
    public void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            for (Task t : tasks) if (t.sync && t.nextTick <= currentTick) due.add(t);
        }
        for (Task t : due) {
            if (t.cancelled) continue;
            t.execute();
            synchronized (this) {
                if (t.period > 0) t.nextTick = currentTick + t.period;
                else tasks.remove(t);
            }
        }
        synchronized (this) { tasks.removeIf(t -> t.cancelled); }
    }

    private class Task implements BukkitTask {
        final int id = ids.incrementAndGet();
        final Plugin owner;
        final Runnable runnable;
        final boolean sync;
        final long period;
        long nextTick;
        volatile boolean cancelled;
        ScheduledFuture<?> future;

        Task(Plugin owner, Runnable runnable, boolean sync, long period) {
            this.owner = owner;
            this.runnable = runnable;
            this.sync = sync;
            this.period = period;
        }

        void execute() {
            if (cancelled) return;
            try {
                runnable.run();
            } catch (Throwable e) {
                server.getLogger().log(Level.WARNING, "Task #" + id + " for " + (owner == null ? "the server" : owner.getName()) + " generated an exception", e);
            }
            if (!sync && period <= 0) synchronized (BukkitScheduler.this) { tasks.remove(this); }
        }

        @Override public int getTaskId() { return id; }
        @Override public Plugin getOwner() { return owner; }
        @Override public boolean isSync() { return sync; }
        @Override public boolean isCancelled() { return cancelled; }

        @Override
        public void cancel() {
            cancelled = true;
            if (future != null) future.cancel(false);
        }
    }
}
