package com.example.sleepvote;

import org.bukkit.World;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.world.TimeSkipEvent;

/**
 * Listens for bed entry to start a vote, and holds back the vanilla night skip while a vote is
 * running.
 */
public class BedListener implements Listener {

    private final VoteManager voteManager;

    public BedListener(VoteManager voteManager) {
        this.voteManager = voteManager;
    }

    // Oyuncu yatağa girdiğinde
    @EventHandler
    public void onBedEnter(PlayerBedEnterEvent event) {

        // OK means the bed accepted the player. NOT_POSSIBLE_NOW is the daytime refusal, which
        // still starts a vote here when the weather is bad.
        PlayerBedEnterEvent.BedEnterResult result = event.getBedEnterResult();

        // 1️⃣ Normal uyku başarılıysa
        boolean normalSleep = result == PlayerBedEnterEvent.BedEnterResult.OK;

        // 2️⃣ Şu an uyunamıyorsa (gün ortasında yatak)
        boolean daySleep = result == PlayerBedEnterEvent.BedEnterResult.NOT_POSSIBLE_NOW;

        // Bu dünya
        World world = event.getPlayer().getWorld();

        // Sadece normal (overworld) dünyalarda çalış
        if (world.getEnvironment() != World.Environment.NORMAL) return;

        // Either flag is enough, so a thunderstorm or plain rain both allow a daytime vote.
        boolean isRainy = world.hasStorm() || world.isThundering();

        // Eğer normal gece uykusu başarılıysa → oylama başlat
        // VEYA henüz geç saat gelmediyse AMA yağmur yağıyorsa → oylama başlat
        if (normalSleep || (daySleep && isRainy)) {

            // Eğer zaten oylama varsa yeniden başlatma
            if (voteManager.isVoting()) return;

            // Oylamayı başlat
            voteManager.startVote(event.getPlayer());
        }
    }

    // Oylama sürerken gece atlanmasını engelle
    @EventHandler
    public void onTimeSkip(TimeSkipEvent event) {
        if (!voteManager.isVoting()) return;

        // Only NIGHT_SKIP is cancelled, so sleeping players cannot skip the night before the vote
        // decides. Command and custom skips still pass.
        if (event.getSkipReason() == TimeSkipEvent.SkipReason.NIGHT_SKIP) {
            event.setCancelled(true);
        }
    }
}
