package me.renberix.corereport;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CoreReportTest {

    @TempDir
    File plugins;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;

    /**
     * Running before every test gives each one a fresh server, a new server behind Bukkit's static
     * calls, and an empty data folder.
     */
    @BeforeEach
    void start() throws Exception {
        server = new Server(new PrintStream(out, true, UTF_8));
        server.load(getClass().getClassLoader(), plugins);
    }

    /** Types the lines into the stand-in server and gives back what it printed. */
    private String type(String... lines) {
        out.reset();
        for (String line : lines) {
            server.handle(line);
        }
        return out.toString(UTF_8);
    }

    /** Lets the server tick and gives back what it printed. */
    private String ticks(int count) {
        out.reset();
        for (int i = 0; i < count; i++) {
            server.getScheduler().tick();
        }
        return out.toString(UTF_8);
    }

    private String report() {
        // Alice is op and Bob has no permissions, so Bob's report notice goes only to Alice.
        return type("join Alice op", "join Bob", "Bob /report Alice spamming chat");
    }

    private YamlConfiguration stored(String name) {
        return YamlConfiguration.loadConfiguration(new File(plugins, "CoreReport/" + name));
    }

    @Test
    void reportIsStoredAndShownToOps() {
        assertEquals("Alice joined the game\nBob joined the game\n"
                + "[Bob] You've reported Alice\n"
                + "[Alice] Bob has reported Alice for spamming chat with report-ID: 1\n", report());
        YamlConfiguration open = stored("openreports.yml");
        assertEquals("Alice", open.getString("1.name"));
        // The stored reason ends in a space, matching what view prints.
        assertEquals("spamming chat ", open.getString("1.reason"));
        assertEquals("Bob", open.getString("1.reporter"));
    }

    @Test
    void listShowsOpenIds() {
        report();
        assertEquals("[Alice] All the open report-IDs: [1]\n", type("Alice /corereport list"));
    }

    @Test
    void viewShowsReport() {
        report();
        // View lists player, reason and reporter, and nothing more.
        assertEquals("[Alice] Player: Alice\n[Alice] Reason: spamming chat \n[Alice] Reporter: Bob\n",
                type("Alice /corereport admin view 1"));
    }

    @Test
    void reviewMovesReportToReviewed() {
        report();
        // After a review the open list is empty, and the report sits in reviewedreports.yml under
        // the same ID.
        assertEquals("[Alice] Report has been reviewed.\n[Alice] All the open report-IDs: []\n",
                type("Alice /corereport admin review 1", "Alice /corereport list"));
        assertEquals("Alice", stored("reviewedreports.yml").getString("1.name"));
    }

    @Test
    void deleteRemovesOpenReport() {
        report();
        assertEquals("[Alice] Report has been deleted.\n[Alice] All the open report-IDs: []\n",
                type("Alice /corereport admin delete 1", "Alice /corereport list"));
        assertFalse(stored("openreports.yml").contains("1"));
    }

    @Test
    void joinNoticeGoesToOpsAfterASecond() {
        report();
        assertEquals("", ticks(19));
        // The join notice arrives on the twentieth tick, one second after the joins at 20 ticks a
        // second.
        assertEquals("[Alice] All the open report-IDs: [1]\n", ticks(1));
    }

    @Test
    void usageLines() {
        type("join Alice op");
        assertEquals("[Alice] Use: /report [Playername] [Reason]\n".repeat(2)
                + "[Alice] Use: /corereport [list|admin]\n".repeat(2)
                + "[Alice] Use: /corereport admin [view|review|delete]\n"
                + "[Alice] Use: /corereport admin view [report-ID]\n"
                + "[Alice] Use: /corereport admin review [report-ID]\n"
                + "[Alice] Use: /corereport admin delete [report-ID]\n"
                + "[Alice] Use: /corereport admin [view|review|delete]\n",
                type("Alice /report", "Alice /report Bob", "Alice /corereport", "Alice /corereport foo", "Alice /corereport admin",
                        "Alice /corereport admin view", "Alice /corereport admin review", "Alice /corereport admin delete", "Alice /corereport admin foo"));
    }

    @Test
    void refusedReportsAndCommands() {
        type("join Alice op", "join Bob");
        // Bob has no permissions, yet his /report reaches the online check, while his /corereport
        // list is refused.
        assertEquals("[Bob] Player Zed is not online!\n[Bob] You don't have permission for this command!\n"
                + "[console] Only players can use this command.\n".repeat(2),
                type("Bob /report Zed cheating", "Bob /corereport list", "console /report Bob x", "console /corereport list"));
        assertEquals("[Bob] You've reported Alice\n[Alice] Bob has reported Alice for cheating with report-ID: 1\n"
                + "[Bob] You can only report one player per minute!\n",
                type("Bob /report Alice cheating", "Bob /report Alice again"));
        // 1200 ticks, one minute, ends Bob's cooldown, so the repeated report is accepted as ID 2.
        ticks(1200);
        assertEquals("[Bob] You've reported Alice\n[Alice] Bob has reported Alice for again with report-ID: 2\n", type("Bob /report Alice again"));
        // The op Alice files two reports back to back with no cooldown refusal.
        assertFalse(type("Alice /report Bob a", "Alice /report Bob b").contains("You can only report"));
    }

    @Test
    void unknownReportId() {
        type("join Alice op");
        // View says Exist with a capital; review and delete say exist.
        assertEquals("[Alice] This Report-ID does not Exist\n" + "[Alice] This Report-ID does not exist\n".repeat(2),
                type("Alice /corereport admin view 9", "Alice /corereport admin review 9", "Alice /corereport admin delete 9"));
    }
}
