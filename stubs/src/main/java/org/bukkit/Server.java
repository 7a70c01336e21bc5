// Stand-in for the Paper server, which no registry reachable here serves. It plays the server's part
// for one plug-in: loads its jar as a server does, enables it, delivers events and commands, runs the
// scheduler tick by tick (20 a second) and prints what players receive. Started with the jar's path, it
// takes the lines that README.md lists from standard input, as a console and its players' chat, until "stop".
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.event.ClickEvent;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.TimeSkipEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class Server implements PluginManager, BukkitScheduler {

    private record Handler(Object listener, Method method) {}

    private static class Task implements BukkitTask {
        private final Runnable runnable;
        private final long period;
        private long next;
        private boolean cancelled;

        Task(Runnable runnable, long next, long period) {
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }

        @Override public void cancel() { cancelled = true; }

        @Override public boolean isCancelled() { return cancelled; }
    }

    public final PrintStream out;
    final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final File pluginsFolder;
    private JavaPlugin plugin;
    private long currentTick;

    /** The console: not a player, and it holds every permission. */
    public final CommandSender console = new CommandSender() {
        @Override public boolean hasPermission(String name) { return true; }

        @Override public void sendMessage(Component message) { out.println("console | " + plain(message)); }
    };

    public Server(File pluginsFolder, PrintStream out) {
        this.pluginsFolder = pluginsFolder;
        this.out = out;
        Bukkit.server = this;
        for (World world : List.of(new World("world", World.Environment.NORMAL),
                new World("world_nether", World.Environment.NETHER), new World("world_the_end", World.Environment.THE_END))) {
            worlds.put(world.getName(), world);
        }
    }

    /** Loads the plug-in from its jar (or classes folder) by its plugin.yml, gives it plugins/<name>/ and enables it. */
    public void load(File jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        plugin = (JavaPlugin) loader.loadClass(description.get("main").toString()).getDeclaredConstructor().newInstance();
        plugin.init(this, loader, description, new File(pluginsFolder, description.get("name").toString()));
        plugin.onEnable();
    }

    public void stop() {
        plugin.onDisable();
        tasks.clear();
    }

    public PluginManager getPluginManager() { return this; }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) handlers.add(new Handler(listener, method));
        }
    }

    /** Calls every handler that takes the event's type, and returns the event. */
    public <E> E fire(E event) {
        for (Handler handler : handlers) {
            if (!handler.method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                handler.method.invoke(handler.listener, event);
            } catch (ReflectiveOperationException e) {
                out.println("Could not pass " + event.getClass().getSimpleName() + ": " + e.getCause());
            }
        }
        return event;
    }

    /** A task never runs inside the call that schedules it: the earliest is the next tick. */
    private Task schedule(Runnable runnable, long delay, long period) {
        Task task = new Task(runnable, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    @Override
    public BukkitTask runTaskLater(Plugin owner, Runnable task, long delay) { return schedule(task, delay, 0); }

    @Override
    public BukkitTask runTaskTimer(Plugin owner, Runnable task, long delay, long period) { return schedule(task, delay, Math.max(1, period)); }

    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            currentTick++;
            for (Task task : List.copyOf(tasks)) {
                if (task.cancelled || task.next != currentTick) continue;
                if (task.period > 0) task.next += task.period;
                else tasks.remove(task);
                try {
                    task.runnable.run();
                } catch (RuntimeException e) {
                    out.println("A task threw " + e);
                }
            }
            tasks.removeIf(Task::isCancelled);
        }
    }

    /** Runs a command through the executor that the plug-in set. */
    public void command(CommandSender sender, String label, String... args) {
        PluginCommand command = plugin.getCommand(label);
        if (command == null) out.println("Unknown command: " + label);
        else command.execute(sender, label, args);
    }

    /** The plug-in's completions, or null where it leaves them to the server. */
    public List<String> tabComplete(CommandSender sender, String label, String... args) {
        PluginCommand command = plugin.getCommand(label);
        if (command == null) throw new IllegalArgumentException("Unknown command: " + label);
        return command.tabComplete(sender, label, args);
    }

    /** A message as plain text; a part that runs a command on click is followed by that command and its hover text. */
    public static String plain(Component component) {
        StringBuilder text = new StringBuilder(component instanceof TextComponent part ? part.content() : "");
        for (Component child : component.children()) text.append(plain(child));
        ClickEvent click = component.clickEvent();
        if (click != null && click.action() == ClickEvent.Action.RUN_COMMAND) text.append(" [click: ").append(click.value()).append(']');
        if (component.hoverEvent() != null && component.hoverEvent().value() instanceof Component hover) text.append(" [hover: ").append(plain(hover)).append(']');
        return text.toString();
    }

    /** Runs one typed line of README.md; a wrong one gets a one-line answer. */
    public void run(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "" -> { }
                case "join" -> {
                    Player player = new Player(words[1], world(words.length > 2 ? words[2] : "world"), out);
                    players.put(player.getName(), player);
                    out.println(player.getName() + " joined " + player.getWorld().getName());
                }
                case "quit" -> {
                    fire(new PlayerQuitEvent(player(words[1])));
                    players.remove(words[1]);
                    out.println(words[1] + " left");
                }
                case "move" -> {
                    Player player = player(words[1]);
                    World from = player.getWorld();
                    player.setWorld(world(words[2]));
                    fire(new PlayerChangedWorldEvent(player, from));
                    out.println(player.getName() + " moved to " + words[2]);
                }
                case "perm" -> player(words[1]).addPermission(words[2]);
                case "time" -> {
                    World world = world(words[1]);
                    if (words.length > 2) world.setTime(Long.parseLong(words[2]));
                    describe(world);
                }
                case "weather" -> {
                    World world = world(words[1]);
                    if (!List.of("clear", "rain", "thunder").contains(words[2])) throw new IllegalArgumentException("Weather is clear, rain or thunder.");
                    world.setStorm(!words[2].equals("clear"));
                    world.setThundering(words[2].equals("thunder"));
                    describe(world);
                }
                case "bed" -> {
                    Player player = player(words[1]);
                    long time = player.getWorld().getTime();
                    boolean canSleep = time >= 12542 && time <= 23459 || player.getWorld().isThundering();
                    PlayerBedEnterEvent.BedEnterResult result = canSleep ? PlayerBedEnterEvent.BedEnterResult.OK : PlayerBedEnterEvent.BedEnterResult.NOT_POSSIBLE_NOW;
                    out.println(player.getName() + " enters a bed: " + result);
                    fire(new PlayerBedEnterEvent(player, result));
                }
                case "skip" -> {
                    World world = world(words[1]);
                    if (fire(new TimeSkipEvent(TimeSkipEvent.SkipReason.valueOf(words[2]))).isCancelled()) {
                        out.println("The skip was cancelled.");
                    } else {
                        world.setTime(0);
                        out.println(world.getName() + " skipped to morning (time 0)");
                    }
                }
                case "tick" -> tick(Integer.parseInt(words[1]));
                case "as" -> command(player(words[1]), words[2], Arrays.copyOfRange(words, 3, words.length));
                case "tab" -> {
                    CommandSender sender = words[1].equals("console") ? console : player(words[1]);
                    List<String> args = new ArrayList<>(Arrays.asList(words).subList(3, words.length));
                    if (args.isEmpty() || Character.isWhitespace(line.charAt(line.length() - 1))) args.add("");
                    List<String> completions = tabComplete(sender, words[2], args.toArray(String[]::new));
                    out.println(completions == null ? "no completions: left to the server (null)" : "completions: " + completions);
                }
                case "look" -> player(words[1]).look();
                default -> command(console, words[0], Arrays.copyOfRange(words, 1, words.length));
            }
        } catch (IndexOutOfBoundsException e) {
            out.println("A word is missing: " + line);
        } catch (RuntimeException e) {
            out.println(e.getMessage());
        }
    }

    private Player player(String name) {
        Player player = players.get(name);
        if (player == null) throw new IllegalArgumentException("No player " + name + " is online.");
        return player;
    }

    private World world(String name) {
        World world = worlds.get(name);
        if (world == null) throw new IllegalArgumentException("No world " + name + "; there are " + worlds.keySet());
        return world;
    }

    private void describe(World world) {
        out.println(world.getName() + ": time " + world.getTime() + ", " + (world.isThundering() ? "thunder" : world.hasStorm() ? "rain" : "clear"));
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("plugins"), System.out);
        server.load(new File(args[0]));
        server.out.println("Worlds: " + server.worlds.keySet() + ". Type the lines of README.md, or stop.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            // Typed input shows on a terminal already; piped input is echoed so that a session reads as one.
            if (System.console() == null) server.out.println("> " + line);
            server.run(line);
        }
        server.stop();
    }
}
