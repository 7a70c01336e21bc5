// Stand-in for the Paper server API: a world's time is about to skip ahead.
package org.bukkit.event.world;

/**
 * Has no skip amount or world, unlike Paper's event.
 */
public class TimeSkipEvent {

    public enum SkipReason { COMMAND, CUSTOM, NIGHT_SKIP }

    private final SkipReason reason;
    private boolean cancelled;

    public TimeSkipEvent(SkipReason reason) { this.reason = reason; }

    public SkipReason getSkipReason() { return reason; }

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
