/*
 * Runs one day-or-night vote at a time, in the world of the player who started it. startVote
 * resets state, shows a boss bar, a title and a clickable message, and schedules two tasks: a
 * one-shot end after the configured duration, and a per-tick timer that updates the countdown, the
 * bar and the action bar. castVote records weighted votes. Both castVote and player departures can
 * end the vote early once every player in the world has voted. endVote tallies the votes and
 * announces the result, moves to morning on a day win, and puts the initiator on cooldown after a
 * tie. All of this state sits in fields shared by these methods.
 */
package com.example.sleepvote;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

public class VoteManager implements Listener {

    private final Plugin plugin;
    private final LanguageManager languageManager;

    /**
     * True from startVote until endVote. While it is true, votingWorld, activeBossBar and both
     * tasks are set.
     */
    private boolean isVoting = false;
    private World votingWorld;

    /**
     * Keyed by player UUID, with the vote weight as the value. castVote refuses a second vote, so
     * a UUID is in at most one of the two maps.
     */
    private final Map<UUID, Integer> dayVotes = new HashMap<>();
    private final Map<UUID, Integer> nightVotes = new HashMap<>();

    private BukkitTask voteTask;
    private BukkitTask timerTask;

    private BossBar activeBossBar;
    /**
     * Both values are in seconds. The timer subtracts 0.05 each tick, which matches 20 ticks per
     * second.
     */
    private float timeLeft;
    private float totalDuration;

    // Cooldown ve Başlatan Takibi
    private UUID currentInitiator;
    /**
     * Only one player can be on cooldown at a time. A later tie replaces them, and a day win
     * clears the slot.
     */
    private UUID cooldownPlayer;
    private long cooldownExpiry;

    public VoteManager(Plugin plugin, LanguageManager languageManager) {
        this.plugin = plugin;
        this.languageManager = languageManager;
    }

    public boolean isVoting() { return isVoting; }

    // --- OLAY DİNLEYİCİLERİ ---
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) { removeVote(event.getPlayer()); }

    /**
     * Only leaving the voting world removes a vote and the bar. A player who enters the world
     * mid-vote gets no bar, but can still vote and is counted by the early-end check.
     */
    @EventHandler
    public void onWorldChange(PlayerChangedWorldEvent event) {
        if (isVoting && event.getFrom().equals(votingWorld)) {
            removeVote(event.getPlayer());
            event.getPlayer().hideBossBar(activeBossBar);
        }
    }

    private void removeVote(Player player) {
        if (!isVoting) return;
        UUID uuid = player.getUniqueId();
        // A UUID is in at most one map, so the night map is tried only when the day map had none.
        if (dayVotes.remove(uuid) == null) nightVotes.remove(uuid);
        // A departure, whether or not the leaver had voted, can leave every remaining player voted,
        // which ends the vote early. A quitter still counts, as they are in the world until the
        // quit event is over.
        checkEarlyEnd();
    }

    // --- OYLAMAYI BAŞLAT ---
    public void startVote(Player initiator) {
        // Callers in the bed listener already check this. The guard also covers any direct call.
        if (isVoting) return;

        // Cooldown Kontrolü
        if (plugin.getConfig().getBoolean("cooldown.enabled", true) && cooldownPlayer != null) {
            // The cooldown applies only to the player who started the tied vote, so other players
            // can start a vote freely.
            if (cooldownPlayer.equals(initiator.getUniqueId())) {
                // Integer division truncates. With 900 ms left this gives 0, which is not above 0,
                // so the cooldown is treated as over and cleared.
                long timeLeftSeconds = (cooldownExpiry - System.currentTimeMillis()) / 1000;
                if (timeLeftSeconds > 0) {
                    // Cooldown mesajı dilden gelsin
                    String msg = languageManager.getRawMessage("vote.cooldown_active").replace("%time%", String.valueOf(timeLeftSeconds));
                    initiator.sendMessage(deserialize(msg));
                    return;
                } else {
                    cooldownPlayer = null; // Cooldown bitti
                }
            }
        }

        isVoting = true;
        currentInitiator = initiator.getUniqueId();
        votingWorld = initiator.getWorld();
        dayVotes.clear();
        nightVotes.clear();

        // The duration is in seconds. The default of 10 gives a 200-tick end task, and with
        // totalDuration 10.0 the bar falls by 0.005 each tick.
        long durationSeconds = plugin.getConfig().getLong("settings.vote-duration", 10);
        totalDuration = durationSeconds;
        timeLeft = totalDuration;

        // BossBar oluştur (Dilden başlık al)
        Component title = deserialize(languageManager.getRawMessage("vote.title"));
        // A new bar is made for each vote. endVote hides it from the players in the world when the
        // vote ends.
        activeBossBar = BossBar.bossBar(title, 1.0f, BossBar.Color.PURPLE, BossBar.Overlay.PROGRESS);

        // Mesajları oluştur
        Component message = createVoteMessage(initiator.getName());

        // Ses ve Başlıkları gönder
        boolean playSound = plugin.getConfig().getBoolean("sounds.enabled", true);
        // The sound name is resolved with Sound.valueOf for each player. An unknown name throws,
        // and the empty catch swallows it so the message, bar and title still arrive.
        String startSound = plugin.getConfig().getString("sounds.on-start", "ENTITY_PLAYER_LEVELUP");
        boolean showTitle = plugin.getConfig().getBoolean("title.enabled", true);

        // Başlık metinleri (Dilden al)
        Component titleMain = languageManager.getMessage("vote.title");
        Component titleSub = deserialize(languageManager.getRawMessage("vote.subtitle").replace("%player%", initiator.getName()));

        // Only players in the world at this moment get the message, bar and title.
        for (Player p : votingWorld.getPlayers()) {
            p.sendMessage(message);
            p.showBossBar(activeBossBar);

            if (playSound) {
                try { p.playSound(p.getLocation(), Sound.valueOf(startSound), 1.0f, 1.0f); } catch (Exception ignored) {}
            }

            if (showTitle) {
                Title t = Title.title(titleMain, titleSub, Title.Times.times(Duration.ofMillis(500), Duration.ofMillis(3000), Duration.ofMillis(1000)));
                p.showTitle(t);
            }
        }

        // ZAMANLAYICI (Action Bar ve Geri Sayım)
        voteTask = Bukkit.getScheduler().runTaskLater(plugin, this::endVote, durationSeconds * 20);

        // Runs every tick from tick 0 until cancelTasks stops it.
        timerTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            timeLeft -= 0.05f;
            if (timeLeft < 0) timeLeft = 0;

            // Son 5 saniye tik sesleri
            if (timeLeft <= 5.0 && timeLeft > 0) {
                // Rounding to tenths fires roughly once per second in the last five: timeLeft near
                // 4.0 gives 40, and 40 % 10 is 0.
                if (Math.round(timeLeft * 10) % 10 == 0 && plugin.getConfig().getBoolean("sounds.enabled", true)) {
                    try {
                        for (Player p : votingWorld.getPlayers()) p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_HAT, 1.0f, 2.0f);
                    } catch (Exception ignored) {}
                }
            }

            float progress = timeLeft / totalDuration;
            if (progress < 0) progress = 0; if (progress > 1) progress = 1;
            activeBossBar.progress(progress);

            // Progress only falls, so the bar never goes back to purple. In a 10-second vote it
            // turns yellow with 6.6 s left and red with 3.3 s left.
            if (progress < 0.33) activeBossBar.color(BossBar.Color.RED);
            else if (progress < 0.66) activeBossBar.color(BossBar.Color.YELLOW);

            // Action Bar Güncelle
            int dayTotal = dayVotes.values().stream().mapToInt(Integer::intValue).sum();
            int nightTotal = nightVotes.values().stream().mapToInt(Integer::intValue).sum();

            String abMsg = languageManager.getRawMessage("vote.actionbar")
                    .replace("%time%", String.format("%.1f", timeLeft))
                    .replace("%day%", String.valueOf(dayTotal))
                    .replace("%night%", String.valueOf(nightTotal));

            for (Player p : votingWorld.getPlayers()) {
                p.sendActionBar(deserialize(abMsg));
            }
        }, 0L, 1L);
    }

    // --- OY VERME MANTIĞI ---
    public void castVote(Player player, boolean wantDay) {
        if (!isVoting) {
            player.sendMessage(languageManager.getMessage("vote.cast.no_vote_active"));
            return;
        }
        if (!player.getWorld().equals(votingWorld)) {
            player.sendMessage(deserialize("&cYou are not in the voting world!"));
            return;
        }

        UUID uuid = player.getUniqueId();
        if (dayVotes.containsKey(uuid) || nightVotes.containsKey(uuid)) {
            player.sendMessage(languageManager.getMessage("vote.cast.already_voted"));
            return;
        }

        // The weight is the largest value among the configured groups whose sleepvote.weight
        // permission the player holds, and it never drops below 1. With groups vip: 2 and admin: 5
        // and both permissions, the weight is 5. A group value of 0 or less cannot lower it.
        int weight = 1;
        if (plugin.getConfig().getBoolean("weights.enabled", false)) {
            ConfigurationSection groups = plugin.getConfig().getConfigurationSection("weights.groups");
            if (groups != null) {
                for (String key : groups.getKeys(false)) {
                    if (player.hasPermission("sleepvote.weight." + key)) {
                        int w = groups.getInt(key);
                        if (w > weight) weight = w;
                    }
                }
            }
        }

        // Oy verme mesajı (Dilden al)
        String msgKey = wantDay ? "vote.cast.day" : "vote.cast.night";
        String msg = languageManager.getRawMessage(msgKey).replace("%player%", player.getName());
        // The tag is added to the raw text before deserializing, so its &e becomes a colour.
        if (weight > 1) msg += " &e(x" + weight + ")";

        // The vote is stored before the broadcast and before checkEarlyEnd, so the early-end count
        // includes it.
        if (wantDay) dayVotes.put(uuid, weight);
        else nightVotes.put(uuid, weight);

        broadcastToWorld(deserialize(msg));

        if (plugin.getConfig().getBoolean("sounds.enabled", true)) {
            try {
                Sound sound = Sound.valueOf(plugin.getConfig().getString("sounds.on-vote", "UI_BUTTON_CLICK"));
                player.playSound(player.getLocation(), sound, 1.0f, 1.0f);
            } catch (Exception ignored) {}
        }

        checkEarlyEnd();
    }

    private void checkEarlyEnd() {
        if (!isVoting || votingWorld == null) return;
        // Compares the number of voters with the world's current population. With 3 players and 3
        // votes, the vote ends at once.
        int votedCount = dayVotes.size() + nightVotes.size();
        int playersInWorld = votingWorld.getPlayers().size();

        // Without the second check, an empty world would give 0 >= 0 and end the vote. With nobody
        // left, the vote waits for the end task.
        if (votedCount >= playersInWorld && playersInWorld > 0) {
            cancelTasks();
            endVote();
        }
    }

    private void endVote() {
        // Both the scheduled end task and checkEarlyEnd lead here, and this guard makes any second
        // arrival do nothing.
        if (!isVoting) return;
        cancelTasks();
        isVoting = false;

        int dayTotal = dayVotes.values().stream().mapToInt(Integer::intValue).sum();
        int nightTotal = nightVotes.values().stream().mapToInt(Integer::intValue).sum();

        for (Player p : votingWorld.getPlayers()) {
            p.hideBossBar(activeBossBar);
            // An empty component clears the action bar, which the timer last filled with a
            // countdown.
            p.sendActionBar(Component.empty());
        }

        // Sonuç Başlığı (Dilden al)
        broadcastToWorld(languageManager.getMessage("vote.result.header"));

        // Weighted totals decide the result. Equal totals, including 0 to 0 when nobody voted,
        // fall to the tie branch.
        if (dayTotal > nightTotal) {
            // GÜNDÜZ KAZANDI
            String msg = languageManager.getRawMessage("vote.result.day_won")
                    .replace("%day%", String.valueOf(dayTotal))
                    .replace("%night%", String.valueOf(nightTotal));
            broadcastToWorld(deserialize(msg));

            List<String> morningMsgs = plugin.getConfig().getStringList("morning-messages");
            if (morningMsgs != null && !morningMsgs.isEmpty()) {
                // One message is picked at random from the configured list.
                String randomMsg = morningMsgs.get(new Random().nextInt(morningMsgs.size()));
                broadcastToWorld(deserialize(randomMsg));
            }

            if (votingWorld != null) {
                boolean smooth = plugin.getConfig().getBoolean("animation.smooth-skip", true);
                if (smooth) startSmoothSkip();
                else {
                    votingWorld.setTime(0);
                    votingWorld.setStorm(false);
                    votingWorld.setThundering(false);
                    playMorningEffects(votingWorld);
                }
            }
            // A day win lifts any cooldown, including one held by another player.
            cooldownPlayer = null;

        } else if (nightTotal > dayTotal) {
            // GECE KAZANDI
            String msg = languageManager.getRawMessage("vote.result.night_won")
                    .replace("%day%", String.valueOf(dayTotal))
                    .replace("%night%", String.valueOf(nightTotal));
            broadcastToWorld(deserialize(msg));
            playResultSound();

        } else {
            // BERABERLİK
            String msg = languageManager.getRawMessage("vote.result.tie")
                    .replace("%day%", String.valueOf(dayTotal))
                    .replace("%night%", String.valueOf(nightTotal));
            broadcastToWorld(deserialize(msg));
            playResultSound();

            // Only a tie sets a cooldown; a night win leaves it as it is. With the default of 60
            // s, the expiry is 60000 ms from now.
            if (plugin.getConfig().getBoolean("cooldown.enabled", true) && currentInitiator != null) {
                cooldownPlayer = currentInitiator;
                long seconds = plugin.getConfig().getLong("cooldown.duration", 60);
                cooldownExpiry = System.currentTimeMillis() + (seconds * 1000);
            }
        }

        dayVotes.clear();
        nightVotes.clear();
        currentInitiator = null;

        // A running smooth skip holds its own world, so the vote's world is always cleared here.
        votingWorld = null;
    }

    // --- ANİMASYONLAR VE SESLER ---
    private void startSmoothSkip() {
        // Each tick adds speed to the time until getTime reports daytime (0 to 11999). From 13000
        // with the default of 150, that takes 74 ticks (11000 / 150, rounded up). A rainy-day vote
        // that is already in daytime finishes on the first tick and only clears the weather.
        long speed = plugin.getConfig().getLong("animation.skip-speed", 150);
        // The task keeps its own world and task, because a new vote can start while it runs.
        World world = votingWorld;
        // A one-element array lets the lambda cancel its own task, because the lambda cannot refer
        // to a local variable before it has been assigned.
        BukkitTask[] task = new BukkitTask[1];
        task[0] = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            long current = world.getTime();
            if (current >= 0 && current < 12000) {
                world.setStorm(false);
                world.setThundering(false);
                playMorningEffects(world);
                task[0].cancel();
            } else {
                world.setTime(current + speed);
            }
        }, 0L, 1L);
    }

    private void playMorningEffects(World world) {
        // The particle setting gates the morning sound as well as the particles.
        if (!plugin.getConfig().getBoolean("animation.morning-particles", true) || world == null) return;
        try {
            Sound sound = Sound.valueOf(plugin.getConfig().getString("sounds.on-result", "ENTITY_EXPERIENCE_ORB_PICKUP"));
            for (Player p : world.getPlayers()) {
                p.playSound(p.getLocation(), sound, 1.0f, 1.0f);
                p.spawnParticle(Particle.HAPPY_VILLAGER, p.getLocation().add(0, 1, 0), 15, 0.5, 0.5, 0.5);
            }
        } catch (Exception ignored) {}
    }

    private void playResultSound() {
        // This reads votingWorld, so endVote must call it before it clears the world.
        if (plugin.getConfig().getBoolean("sounds.enabled", true) && votingWorld != null) {
            try {
                Sound sound = Sound.valueOf(plugin.getConfig().getString("sounds.on-result", "ENTITY_EXPERIENCE_ORB_PICKUP"));
                for (Player p : votingWorld.getPlayers()) p.playSound(p.getLocation(), sound, 1.0f, 1.0f);
            } catch (Exception ignored) {}
        }
    }

    private void cancelTasks() {
        // The smooth skip task is left running on purpose; it outlives the vote.
        if (voteTask != null && !voteTask.isCancelled()) voteTask.cancel();
        if (timerTask != null && !timerTask.isCancelled()) timerTask.cancel();
    }

    private void broadcastToWorld(Component message) {
        // Does nothing when no voting world is set.
        if (votingWorld != null) for (Player p : votingWorld.getPlayers()) p.sendMessage(message);
    }

    // Oylama Mesajını Oluşturan Yardımcı
    private Component createVoteMessage(String playerName) {
        // %player% is replaced in the raw text before deserializing, so the name picks up the
        // message's formatting.
        Component startMsg = deserialize(languageManager.getRawMessage("vote.start").replace("%player%", playerName));

        // The lines go in order: header, start line, subtext, a blank line, two buttons, a blank
        // line, warning, header. Clicking a button runs /sleepvote day or night as the player,
        // which reaches castVote through the command handler.
        return languageManager.getMessage("vote.header")
                .append(Component.newline())
                .append(Component.text(" ").append(startMsg))
                .append(Component.newline())
                .append(Component.text(" ").append(languageManager.getMessage("vote.subtext")))
                .append(Component.newline())
                .append(Component.newline())
                .append(Component.text("      "))
                .append(languageManager.getMessage("vote.buttons.day")
                        .clickEvent(ClickEvent.runCommand("/sleepvote day"))
                        .hoverEvent(HoverEvent.showText(languageManager.getMessage("vote.buttons.day_hover"))))
                .append(Component.text("      "))
                .append(languageManager.getMessage("vote.buttons.night")
                        .clickEvent(ClickEvent.runCommand("/sleepvote night"))
                        .hoverEvent(HoverEvent.showText(languageManager.getMessage("vote.buttons.night_hover"))))
                .append(Component.newline())
                .append(Component.newline())
                .append(languageManager.getMessage("vote.warning"))
                .append(Component.newline())
                .append(languageManager.getMessage("vote.header"));
    }

    /**
     * Turns &-prefixed legacy colour codes into a component, so "&cText" becomes red text.
     */
    private Component deserialize(String text) {
        return LegacyComponentSerializer.legacyAmpersand().deserialize(text);
    }
}
