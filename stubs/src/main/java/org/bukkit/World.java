// Stand-in for the Paper server API: a world of the stand-in server, with its time of day and weather.
package org.bukkit;

import java.util.List;

import org.bukkit.entity.Player;

public class World {

    public enum Environment { NORMAL, NETHER, THE_END }

    private final String name;
    private final Environment environment;
    private long time;
    private boolean storm;
    private boolean thundering;

    public World(String name, Environment environment) {
        this.name = name;
        this.environment = environment;
    }

    public String getName() { return name; }

    public Environment getEnvironment() { return environment; }

    public boolean hasStorm() { return storm; }

    public void setStorm(boolean storm) { this.storm = storm; }

    public boolean isThundering() { return thundering; }

    public void setThundering(boolean thundering) { this.thundering = thundering; }

    /** The time of day, 0 to 23999. */
    public long getTime() { return time; }

    /** A time past 23999 wraps into the next day, as a day's clock does. */
    public void setTime(long time) { this.time = Math.floorMod(time, 24000L); }

    public List<Player> getPlayers() {
        return Bukkit.server.players.values().stream().filter(p -> p.getWorld() == this).toList();
    }
}
