/*
 * Checks how config values are clamped on start and reload, how an unreadable or wrongly typed
 * config file is backed up and rewritten, which admin commands report failure, and what Tab
 * completion offers. Each test starts a server through HostTest.start with extra config pairs and
 * then drives it by console lines or by runAll. runAll runs commands on the server thread through
 * a source with a chosen permission level and collects what that source is told.
 */
package com.cysalin.joinqueue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;

import org.junit.jupiter.api.Test;

/** Config clamps and resets, and the command failures and completions. */
class ConfigCommandRulesTest extends HostTest {

    @Test
    void configValuesAreClamped() throws Exception {
        start(5, "max_queue_size", "-5", "chunk_preload_radius", "12", "hold_back_ms", "100", "min_queue_seconds", "-3");
        // The expected values trace each clamp: -5 becomes 0, a radius of 12 is cut to 8, a
        // hold-back of 100 is raised to 500 and -3 becomes 0.
        assertEquals(List.of(0, 8, 500L, 0), List.of(QueueConfig.maxQueueSize, QueueConfig.chunkPreloadRadius,
                QueueConfig.holdBackMs, QueueConfig.minQueueSeconds));
        // A reload must clamp as well, so a negative radius read from the file also ends at 0.
        writeConfig("{\"chunk_preload_radius\": -1}");
        line("joinqueue reload");
        assertEquals(0, QueueConfig.chunkPreloadRadius);
    }

    @Test
    void brokenConfigIsBackedUpAndWrongTypesResetTheFile() throws Exception {
        Path config = dir.resolve("config/joinqueue.json");
        writeConfig("max_queue_size = 3\n");
        // The file is not JSON, so the expected result is that its exact text is saved to
        // joinqueue.json.bak and a fresh file with the header comment replaces it.
        launch(false);
        assertEquals("max_queue_size = 3\n", Files.readString(dir.resolve("config/joinqueue.json.bak")));
        assertTrue(Files.readString(config).startsWith("// JoinQueue Configuration"));

        String wrongType = "{\"max_queue_size\": \"lots\", \"staff\": [\"sam\"]}";
        writeConfig(wrongType);
        line("joinqueue reload");
        String reset = Files.readString(config);
        // A string where a number belongs resets the whole file to defaults, so the staff name
        // "sam" goes too and the example name "steve" comes back.
        assertTrue(reset.startsWith("// JoinQueue Configuration") && reset.contains("\"steve\"") && !reset.contains("lots"));
        assertEquals(wrongType, Files.readString(dir.resolve("config/joinqueue.json.bak")));
    }

    @Test
    void commandsFailWhenNothingChangesOrTheSourceIsNotAnOperator() throws Exception {
        start(5);
        List<String> said = new ArrayList<>();
        // The results are 1 for a command that changed something and 0 for a repeat that did not,
        // and said.get(1) and said.get(3) are the messages of those repeats.
        assertEquals(List.of(1, 0, 1, 0), runAll(4, said, "joinqueue pause", "joinqueue pause", "joinqueue resume", "joinqueue resume"));
        assertEquals(List.of("Queue is already paused.", "Queue is not paused."), List.of(said.get(1), said.get(3)));
        said.clear();
        // Adding "SAM" after "sam" fails, so names are compared without case, yet the message
        // echoes the name as it was typed.
        assertEquals(List.of(1, 0, 0, 1, 0, 0), runAll(4, said, "joinqueue staff add sam", "joinqueue staff add SAM",
                "joinqueue staff remove tom", "joinqueue vip add vera", "joinqueue vip add vera", "joinqueue vip remove tom"));
        assertEquals(List.of("SAM is already on the staff list.", "tom is not on the staff list.",
                "vera is already on the VIP list.", "tom is not on the VIP list."),
                List.of(said.get(1), said.get(2), said.get(4), said.get(5)));
        said.clear();
        // At level 1 the requirement hides the node, so the line fails as unknown rather than as a
        // permission error.
        assertEquals(List.of(0), runAll(1, said, "joinqueue status"));
        assertTrue(said.get(0).startsWith("Unknown or incomplete command"));
    }

    @Test
    void addSuggestsOnlinePlayersAndRemoveTheListedNames() throws Exception {
        start(5, "staff", "[\"sam\"]", "fast_queue", "[\"vera\"]");
        line("join sam");
        // "add" suggests online players whose names start with the typed prefix, so only sam, who
        // has joined, is offered.
        assertEquals("sam", complete("joinqueue vip add s"));
        assertEquals("vera", complete("joinqueue vip remove "));
        // "remove" offers only names already on the list, and "x" starts none of them.
        assertEquals("(no completions)", complete("/joinqueue staff remove x"));
    }

    /** The line the console prints for a Tab after the text. */
    private String complete(String text) throws Exception {
        // The trailing tab asks the console for completions, and the last printed line holds them.
        line(text + "\t");
        return OUT.get(OUT.size() - 1);
    }

    private List<Integer> runAll(int level, List<String> said, String... lines) throws Exception {
        // The regex drops each section sign with the character after it, so "§cQueue is not
        // paused." is recorded as "Queue is not paused.".
        CommandSourceStack source = new CommandSourceStack(server, level, c -> said.add(c.getString().replaceAll("§.", "")));
        List<Integer> results = new ArrayList<>();
        // Each command runs on the server thread through onServer, which waits at most 5 s for
        // each result.
        for (String line : lines) results.add(onServer(() -> server.getCommands().performPrefixedCommand(source, line)));
        return results;
    }
}
