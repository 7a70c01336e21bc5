// Stand-in for the Paper server API: a player of the stand-in server, who prints what reaches them.
package org.bukkit.entity;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {

    private final String name;
    private final UUID uniqueId;
    private final PrintStream out;
    private final Set<String> permissions = new HashSet<>();
    private final Set<BossBar> bossBars = new LinkedHashSet<>();
    private World world;
    private String actionBar = "";
    private String title = "";
    private String sound = "";

    public Player(String name, World world, PrintStream out) {
        this.name = name;
        this.world = world;
        this.out = out;
        // An offline-mode server derives the UUID from the name.
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getName() { return name; }

    public UUID getUniqueId() { return uniqueId; }

    public World getWorld() { return world; }

    public void setWorld(World world) { this.world = world; }

    public Location getLocation() { return new Location(world, 0.5, 64, 0.5); }

    public void addPermission(String permission) { permissions.add(permission); }

    @Override
    public boolean hasPermission(String permission) { return permissions.contains(permission); }

    @Override
    public void sendMessage(Component message) { print(Server.plain(message)); }

    /** Kept for look only, so that a countdown does not flood the screen. */
    @Override
    public void sendActionBar(Component message) { actionBar = Server.plain(message); }

    @Override
    public void showTitle(Title shown) {
        title = Server.plain(shown.title()) + " / " + Server.plain(shown.subtitle());
        print("title: " + title);
    }

    @Override
    public void showBossBar(BossBar bar) { if (bossBars.add(bar)) print("boss bar shown: " + Server.plain(bar.name())); }

    @Override
    public void hideBossBar(BossBar bar) { if (bossBars.remove(bar)) print("boss bar hidden: " + Server.plain(bar.name())); }

    public void playSound(Location location, Sound played, float volume, float pitch) {
        sound = played.name();
        print("sound: " + sound);
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ) {
        print("particles: " + count + " " + particle);
    }

    /** Prints what the player sees now: boss bars with progress and colour, the last action bar, title and sound. */
    public void look() {
        for (BossBar bar : bossBars) print(String.format("boss bar: %s %.2f %s", Server.plain(bar.name()), bar.progress(), bar.color()));
        print("action bar: " + actionBar + "\ntitle: " + title + "\nsound: " + sound);
    }

    private void print(String text) { out.println(name + " | " + text.replace("\n", "\n" + name + " | ")); }
}
