// Stand-in for the Bukkit API (a Minecraft server is not rebuilt here): something that happens, handed to listeners.
package org.bukkit.event;

public abstract class Event {
    private final boolean async;

    public Event() { this(false); }

    public Event(boolean isAsync) { async = isAsync; }

    public String getEventName() { return getClass().getSimpleName(); }
    public final boolean isAsynchronous() { return async; }

    public abstract HandlerList getHandlers();
}
