package me.renberix.corereport;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CoreReportTest {

    // the MariaDB database and user that .ci/run makes on this machine
    private static final String SQL = "SQL: true\nSQL-host: localhost\nSQL-port: 3306\nSQL-database: corereport\nSQL-user: corereport\nSQL-password: corereport\n";

    @TempDir
    File plugins;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;

    private void start(String config) throws Exception {
        File folder = new File(plugins, "CoreReport");
        folder.mkdirs();
        // Written before load, since load creates the plug-in and calls onEnable straight away; an
        // empty string gives an empty config file.
        Files.writeString(new File(folder, "config.yml").toPath(), config);
        server = new Server(new PrintStream(out, true, UTF_8));
        server.load(getClass().getClassLoader(), plugins);
    }

    private void startSql() throws Exception {
        try (Connection connection = database()) {
            // Dropping the table first makes every SQL test begin with no rows and report-ID 1,
            // and lets sqlEnableCreatesTable show that enabling makes the table again.
            connection.createStatement().executeUpdate("DROP TABLE IF EXISTS corereport");
        }
        start(SQL);
    }

    private Connection database() throws Exception {
        return DriverManager.getConnection("jdbc:mysql://localhost:3306/corereport", "corereport", "corereport");
    }

    private int rows() throws Exception {
        try (Connection connection = database()) {
            ResultSet rows = connection.createStatement().executeQuery("SELECT COUNT(*) FROM corereport");
            rows.next();
            return rows.getInt(1);
        }
    }

    /** Types the lines into the stand-in server and gives back what it printed. */
    private String type(String... lines) {
        // Without the reset, the join lines and any earlier output would be part of the returned
        // text.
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
        // Alice is op, Bob has nothing and Carol holds cr.reportdetails; the expected output shows
        // the notice reaches Alice and Carol but not Bob.
        return type("join Alice op", "join Bob", "join Carol cr.reportdetails", "Alice /report Bob spamming chat");
    }

    private YamlConfiguration stored(String name) {
        return YamlConfiguration.loadConfiguration(new File(plugins, "CoreReport/" + name));
    }

    @Test
    void reportIsStoredAndShownToStaff() throws Exception {
        start("");
        assertEquals("Alice joined the game\nBob joined the game\nCarol joined the game\n"
                + "[Alice] You've reported Bob\n"
                + "[Alice] Alice has reported Bob for spamming chat with report-ID: 1\n"
                + "[Carol] Alice has reported Bob for spamming chat with report-ID: 1\n", report());
        YamlConfiguration open = stored("openreports.yml");
        assertEquals("Bob", open.getString("1.name"));
        // The stored reason ends in a space, and view prints it the same way, so the exact string
        // is asserted.
        assertEquals("spamming chat ", open.getString("1.reason"));
        assertEquals("Alice", open.getString("1.reporter"));
    }

    @Test
    void listShowsOpenIds() throws Exception {
        start("");
        report();
        assertEquals("[Alice] All the open report-IDs: [1]\n", type("Alice /corereport list"));
    }

    @Test
    void viewShowsReport() throws Exception {
        start("");
        report();
        assertEquals("[Alice] Player: Bob\n[Alice] Reason: spamming chat \n[Alice] Reporter: Alice\n[Alice] Status: Open\n",
                type("Alice /corereport admin view 1"));
    }

    @Test
    void reviewMovesReportToReviewed() throws Exception {
        start("");
        report();
        assertEquals("[Alice] Report has been reviewed.\n", type("Alice /corereport admin review 1"));
        assertEquals("[Alice] All the open report-IDs: []\n[Alice] Status: Reviewed\n",
                type("Alice /corereport list", "Alice /corereport admin view 1").replaceAll("\\[Alice] (Player|Reason|Reporter).*\n", ""));
        // Once reviewed the report is no longer open, so a second review of ID 1 is refused.
        assertEquals("[Alice] This Report-ID does not exist\n", type("Alice /corereport admin review 1"));
        assertEquals("Bob", stored("reviewedreports.yml").getString("1.name"));
    }

    @Test
    void deleteRemovesOpenOrReviewedReport() throws Exception {
        start("");
        report();
        assertEquals("[Alice] Report has been deleted.\n[Alice] All the open report-IDs: []\n",
                type("Alice /corereport admin delete 1", "Alice /corereport list"));
        assertFalse(stored("openreports.yml").contains("1"));
        // After the delete the next report takes ID 1 again, which this review then moves to
        // reviewedreports.yml for the second delete to remove.
        type("Alice /report Bob again", "Alice /corereport admin review 1");
        assertEquals("[Alice] Report has been deleted.\n", type("Alice /corereport admin delete 1"));
        assertFalse(stored("reviewedreports.yml").contains("1"));
    }

    @Test
    void joinNoticeGoesToStaffAfterASecond() throws Exception {
        start("");
        report();
        assertEquals("", ticks(19));
        // The list appears on the twentieth tick only and only for Alice, though Carol also got
        // the report notice.
        assertEquals("[Alice] All the open report-IDs: [1]\n", ticks(1));
    }

    @Test
    void usageLines() throws Exception {
        start("");
        type("join Alice op");
        // /report without a reason, and /corereport with no subcommand or an unknown one, each
        // give the general usage; each admin subcommand without an ID gives its own line.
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
    void refusedReports() throws Exception {
        start("");
        type("join Alice op", "join Bob cr.report", "join Carol");
        // Carol's two refusals differ only in their final mark, one for /report and one for
        // /corereport list, so both are matched exactly.
        assertEquals("[Bob] Player Zed is not online!\n"
                + "[Carol] You dont have permission for this command.\n"
                + "[Carol] You dont have permission for this command!\n"
                + "[console] Only players can use this command.\n".repeat(2),
                type("Bob /report Zed cheating", "Carol /report Bob cheating", "Carol /corereport list", "console /report Bob x", "console /corereport list"));
        assertEquals("[Bob] You've reported Carol\n[Alice] Bob has reported Carol for cheating with report-ID: 1\n"
                + "[Bob] You can only report one player per minute!\n",
                type("Bob /report Carol cheating", "Bob /report Carol again"));
        // 1200 ticks is the minute the cooldown lasts, after which Bob's repeated report goes
        // through as ID 2.
        ticks(1200);
        assertEquals("[Bob] You've reported Carol\n[Alice] Bob has reported Carol for again with report-ID: 2\n", type("Bob /report Carol again"));
        // Alice, who is op, can report twice in a row without the per-minute refusal.
        assertFalse(type("Alice /report Carol a", "Alice /report Carol b").contains("You can only report"));
    }

    @Test
    void unknownReportId() throws Exception {
        start("");
        type("join Alice op");
        // View spells Exist with a capital, while review and delete use lower case.
        assertEquals("[Alice] This Report-ID does not Exist\n" + "[Alice] This Report-ID does not exist\n".repeat(2),
                type("Alice /corereport admin view 9", "Alice /corereport admin review 9", "Alice /corereport admin delete 9"));
    }

    @Test
    void sqlEnableCreatesTable() throws Exception {
        startSql();
        assertEquals(0, rows());
    }

    @Test
    void sqlReportIsOneRowThroughListViewReview() throws Exception {
        startSql();
        assertEquals("Alice joined the game\nBob joined the game\nCarol joined the game\n"
                + "[Alice] You've reported Bob\n"
                + "[Alice] Alice has reported Bob for spamming chat with report-ID: 1\n"
                + "[Carol] Alice has reported Bob for spamming chat with report-ID: 1\n", report());
        // With SQL the list prints each ID followed by a comma and a space, not the bracketed form
        // of the file-backed list.
        assertEquals("[Alice] All the open report-IDs: 1, \n", type("Alice /corereport list"));
        assertEquals("[Alice] Player: Bob\n[Alice] Reason: spamming chat \n[Alice] Reporter: Alice\n[Alice] Status: Open\n",
                type("Alice /corereport admin view 1"));
        assertEquals("[Alice] Report has been reviewed.\n[Alice] Status: Reviewed\n",
                type("Alice /corereport admin review 1", "Alice /corereport admin view 1").replaceAll("\\[Alice] (Player|Reason|Reporter).*\n", ""));
        // The review leaves exactly one row, with view now showing Reviewed.
        assertEquals(1, rows());
    }

    @Test
    void sqlJoinNoticeListsOpenIds() throws Exception {
        startSql();
        report();
        assertEquals("[Alice] All the open report-IDs: 1, \n", ticks(20));
    }

    @Test
    void sqlDelete() throws Exception {
        startSql();
        report();
        // After the delete, both a second delete and a review of ID 1 are refused, and the list
        // has nothing after its label.
        assertEquals("[Alice] Report has been deleted.\n" + "[Alice] This Report-ID does not exist\n".repeat(2) + "[Alice] All the open report-IDs: \n",
                type("Alice /corereport admin delete 1", "Alice /corereport admin delete 1", "Alice /corereport admin review 1", "Alice /corereport list"));
    }
}
