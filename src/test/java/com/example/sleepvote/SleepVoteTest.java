package com.example.sleepvote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the plug-in, loaded from the built classes, through the stand-in server's typed lines. Each
 * test starts in English with alice and bob in the overworld at night (time 18000).
 */
class SleepVoteTest {

    @TempDir
    File plugins;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private Server server;

    /** Starts a server that loads the plug-in from the built classes, as from its jar. */
    private void startServer() throws Exception {
        server = new Server(plugins, new PrintStream(output, true, StandardCharsets.UTF_8));
        server.load(new File("target/classes"));
    }

    @BeforeEach
    void start() throws Exception {
        startServer();
        assertHas(run("sleepvote", "sleepvote setlang en", "join alice", "join bob", "time world 18000"),
                "console | /sleepvote reload - ayarları", "console | Language set to en.");
    }

    /** Runs the lines and returns what the server printed for them. */
    private String run(String... lines) {
        output.reset();
        for (String line : lines) server.run(line);
        return output.toString(StandardCharsets.UTF_8);
    }

    private static void assertHas(String text, String... parts) {
        for (String part : parts) assertTrue(text.contains(part), () -> "no \"" + part + "\" in:\n" + text);
    }

    /** Edits a file of the data folder on disk. */
    private void edit(String file, String from, String to) throws IOException {
        Path path = new File(plugins, "SleepVote/" + file).toPath();
        String text = Files.readString(path);
        assertTrue(text.contains(from), from);
        Files.writeString(path, text.replace(from, to));
    }

    @Test
    void enableKeepsEditedFilesAndDisableLogs() throws Exception {
        edit("lang/messages_en.yml", "help:\n  header:", "help:\n  edited:");
        output.reset();
        server.stop();
        startServer();
        assertHas(output.toString(StandardCharsets.UTF_8), "SleepVote disabled!", "SleepVote enabled! Language: en");
        assertHas(run("sleepvote"), "console | Missing message: help.header", "console | /sleepvote help");
        for (String lang : new String[] {"tr", "en", "de", "es"}) assertTrue(new File(plugins, "SleepVote/lang/messages_" + lang + ".yml").isFile());
    }

    @Test
    void bedAtNightStartsAVoteForEveryoneInTheWorld() {
        assertHas(run("bed alice"), "bob |  alice went to bed and started a vote.",
                "[DAY] [click: /sleepvote day] [hover: Vote to skip to morning]", "[NIGHT] [click: /sleepvote night] [hover: Vote to keep the night]",
                "bob | On a tie", "bob | boss bar shown: Sleep Vote", "bob | title: Sleep Vote / alice wants to skip the night", "bob | sound: ENTITY_PLAYER_LEVELUP");
    }

    @Test
    void bedStartsNoVoteByClearDayInOtherWorldsOrDuringAVote() {
        assertFalse(run("join carol world_nether", "weather world_nether thunder", "bed carol", "time world 6000", "bed alice").contains("boss bar"));
        assertHas(run("weather world rain", "bed alice"), "alice | boss bar shown");
        assertFalse(run("bed bob").contains("started a vote"));
    }

    @Test
    void aTieCoolsDownItsStarterOnly() throws Exception {
        assertHas(run("bed alice", "tick 200"), "alice | It's a tie! (0 - 0)", "alice | sound: ENTITY_EXPERIENCE_ORB_PICKUP");
        assertTrue(run("bed alice").matches("(?s).*alice \\| You can start another vote in (59|60) seconds.*"));
        assertHas(run("bed bob", "tick 200"), "bob went to bed", "It's a tie!");
        edit("config.yml", "duration: 60", "duration: 0");
        run("sleepvote reload", "bed alice", "tick 200");
        assertHas(run("bed alice"), "alice went to bed");
    }

    @Test
    void onlyTheNightSkipIsHeldBackDuringAVote() {
        assertHas(run("skip world NIGHT_SKIP"), "world skipped to morning");
        assertHas(run("time world 18000", "bed alice", "skip world NIGHT_SKIP"), "The skip was cancelled.");
        assertHas(run("skip world COMMAND", "skip world CUSTOM"), "world skipped to morning");
        assertFalse(run("skip world CUSTOM").contains("cancelled"));
    }

    @Test
    void countdownShowsTimeTotalsAndColoursThenEnds() {
        String first = run("bed alice", "as alice sleepvote day", "tick 80", "look alice");
        assertHas(first, "alice | boss bar: Sleep Vote 0.60 YELLOW", "alice | action bar: Time left: 6.0s | Day: 1 | Night: 0");
        assertFalse(first.contains("BLOCK_NOTE_BLOCK_HAT"));
        assertHas(run("tick 60", "look alice"), "alice | sound: BLOCK_NOTE_BLOCK_HAT", "alice | boss bar: Sleep Vote 0.30 RED");
        assertFalse(run("tick 59").contains("The vote is over!"));
        assertHas(run("tick 1", "look alice"), "alice | The vote is over!", "alice | Day wins! (1 - 0)", "bob | boss bar hidden", "alice | action bar: \n");
    }

    @Test
    void votesAreAnnouncedWeightedAndEndTheVoteWhenAllHaveVoted() throws Exception {
        edit("config.yml", "enabled: false", "enabled: true");
        edit("config.yml", "vip: 2", "vip: 4");
        assertHas(run("sleepvote reload", "perm alice sleepvote.weight.vip", "perm alice sleepvote.weight.mvp", "bed alice", "as alice sleepvote day"),
                "bob | alice voted for day. (x4)");
        assertHas(run("as bob sleepvote night"), "alice | bob voted for night.", "Day wins! (4 - 1)");
    }

    @Test
    void aVoteIsRefusedWithoutAVoteTwiceFromAnotherWorldOrTheConsole() {
        assertHas(run("as alice sleepvote day"), "alice | There is no vote running.");
        assertHas(run("join carol world_nether", "join dave", "bed alice", "as alice sleepvote night", "as alice sleepvote day", "as carol sleepvote day", "sleepvote day"),
                "alice | You have already voted.", "carol | You are not in the voting world!", "console | Only players can vote.");
    }

    @Test
    void dayWinsSkipSmoothlyToAClearMorning() {
        run("weather world thunder", "bed alice", "as alice sleepvote day");
        assertTrue(run("as bob sleepvote day").matches("(?s).*Day wins! \\(2 - 0\\).*(Good morning!|Rise and shine!).*"));
        assertHas(run("tick 20", "time world", "bed alice"), "world: time 21000, thunder", "alice went to bed");
        assertHas(run("tick 21", "time world"), "alice | particles: 15 HAPPY_VILLAGER", "alice | sound: ENTITY_EXPERIENCE_ORB_PICKUP", "world: time 0, clear");
        // The vote started during the skip goes on after it.
        assertHas(run("as bob sleepvote night", "tick 200"), "Night wins! (0 - 1)");
    }

    @Test
    void dayWinsWithoutSmoothSkipAtOnceAndNightWinsLeaveTheTime() throws Exception {
        edit("config.yml", "smooth-skip: true", "smooth-skip: false");
        assertHas(run("sleepvote reload", "weather world rain", "bed alice", "as alice sleepvote day", "as bob sleepvote day", "time world"),
                "alice | particles: 15 HAPPY_VILLAGER", "world: time 0, clear");
        assertHas(run("time world 18000", "bed alice", "as alice sleepvote night", "as bob sleepvote night", "time world"),
                "Night wins! (0 - 2)", "bob | sound: ENTITY_EXPERIENCE_ORB_PICKUP", "world: time 18000");
    }

    @Test
    void aPlayerWhoLeavesNoLongerCounts() {
        assertHas(run("join carol", "bed alice", "as alice sleepvote day", "as bob sleepvote night", "move bob world_nether", "as carol sleepvote night"),
                "bob | boss bar hidden", "carol | It's a tie! (1 - 1)");
        assertHas(run("join dave", "bed carol", "as carol sleepvote day", "as dave sleepvote night", "quit dave", "as alice sleepvote night"),
                "alice | It's a tie! (1 - 1)");
    }

    @Test
    void helpShowsAdminLinesOnlyToAdmins() {
        String help = run("as bob sleepvote foo");
        assertHas(help, "bob | /sleepvote day|night", "bob | /sleepvote help");
        assertFalse(help.contains("reload"));
        assertEquals(2, help.split("SleepVote -").length - 1);
        assertHas(run("perm bob sleepvote.admin", "as bob sleepvote help"), "bob | /sleepvote reload", "bob | /sleepvote setlang");
    }

    @Test
    void reloadReadsTheFilesAgainForAdminsOnly() throws Exception {
        edit("lang/messages_en.yml", "SleepVote reloaded.", "Read again.");
        edit("config.yml", "vote-duration: 10", "vote-duration: 2");
        assertHas(run("as bob sleepvote reload"), "bob | You do not have permission to do that.");
        assertHas(run("perm bob sleepvote.admin", "as bob sleepvote reload", "bed alice", "tick 40"), "bob | Read again.", "The vote is over!");
    }

    @Test
    void setlangSavesTheLanguageAndFallsBackToEnglish() throws Exception {
        assertHas(run("as bob sleepvote setlang de"), "bob | You do not have permission to do that.");
        assertHas(run("perm bob sleepvote.admin", "as bob sleepvote setlang", "as bob sleepvote setlang de", "as bob sleepvote day"),
                "bob | Usage: /sleepvote setlang <tr|en|de|es>", "bob | Sprache auf de gesetzt.", "bob | Es läuft keine Abstimmung.");
        assertTrue(Files.readString(new File(plugins, "SleepVote/config.yml").toPath()).contains("language: de"));
        assertHas(run("sleepvote setlang xx"), "[WARNING] [SleepVote] Language file not found: messages_xx.yml", "console | Language set to xx.");
    }

    @Test
    void tabCompletesByPrefixAndPermission() {
        assertHas(run("tab bob sleepvote ", "perm alice sleepvote.admin", "tab alice sleepvote sE", "tab alice sleepvote setlang ", "tab bob sleepvote setlang ", "tab alice sleepvote day x"),
                "completions: [day, night, help]\ncompletions: [setlang]\ncompletions: [tr, en, de, es]\nno completions: left to the server (null)\nno completions: left to the server (null)");
    }
}
