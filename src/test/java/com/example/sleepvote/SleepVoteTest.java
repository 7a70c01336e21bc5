package com.example.sleepvote;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the plug-in, loaded from the built classes, through the stand-in server. */
class SleepVoteTest {

    @TempDir
    File plugins;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private Server server;

    @BeforeEach
    void start() throws Exception {
        server = new Server(plugins, new PrintStream(output, true, StandardCharsets.UTF_8));
        server.load(new File("target/classes"));
    }

    @Test
    void enablesAndAnswersTheConsoleWithHelp() {
        for (String file : List.of("config.yml", "lang/messages_tr.yml", "lang/messages_en.yml", "lang/messages_de.yml", "lang/messages_es.yml")) {
            assertTrue(new File(plugins, "SleepVote/" + file).isFile(), file);
        }
        server.command(server.console, "sleepvote");
        assertTrue(output.toString(StandardCharsets.UTF_8).contains("console | /sleepvote reload - ayarları"), output::toString);
    }
}
