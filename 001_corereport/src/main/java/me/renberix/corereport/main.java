/*
 * Runs a server plugin that lets players file reports against online players and lets admins list,
 * view, mark reviewed and delete those reports. Reports go either to an SQL table named corereport
 * or to two YAML files. The choice is made on each call by checking whether the SQL config value
 * is the exact string true. onEnable prepares the table or files, registers the listener and
 * permissions, and fixes bad config values. onCommand and the join handler then work through the
 * shared static connection and the two YAML configs; each database use opens the connection, does
 * its work and closes it again in finally.
 */
package me.renberix.corereport;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Serves as both the plugin entry point and the event listener, so registerEvents(this, this) in
 * onEnable is what wires up onPlayerJoin.
 */
public class main extends JavaPlugin implements Listener {

    public final Logger logger = Logger.getLogger("Minecraft");

    /**
     * Shared by every method; openConnection replaces it and closeConnection closes it, so it is
     * only usable between those two calls.
     */
    public static Connection connection;

    /**
     * Names of players on report cooldown. A name is added when a report is filed, and a delayed
     * task removes one occurrence later. Players with a bypass permission can add the same name
     * several times, and each task removes only the first match.
     */
    public ArrayList<String> report = new ArrayList<String>();

    /**
     * Top-level keys are numeric report IDs, with name, reason and reporter stored beneath each
     * one; changes stay in memory until the matching file is saved.
     */
    public static FileConfiguration openreportsConfig;
    public static FileConfiguration reviewedreportsConfig;

    /**
     * Backing files in the plugin data folder for the two configs above; set in onEnable before
     * any command can run.
     */
    public static File openreportsFile;
    public static File reviewedreportsFile;


    /**
     * Registered with the plugin manager in onEnable; cr.admin passes every check that the other
     * three nodes guard, and only cr.admin opens /corereport and the join message.
     */
    public Permission cradmin = new Permission("cr.admin");
    public Permission crnocooldown = new Permission("cr.nocooldown");
    public Permission crreport = new Permission("cr.report");
    public Permission crreportdetails = new Permission("cr.reportdetails");
    /**
     * Built from the plugin config in onEnable only when SQL is true and stays null otherwise;
     * openConnection relies on it.
     */
    public static SQLManager sqlManager;

    @Override
    public void onEnable() {

        // Only the exact string true turns on database mode. The SQL normalisation at the end of
        // onEnable runs after this check, so a value such as yes leaves database mode off for this
        // start and is then rewritten to false.
        if (this.getConfig().getString("SQL").equals("true")) {
            sqlManager = new SQLManager(this.getConfig());
            // The connection stays open just long enough to create the table; finally closes it
            // even when creation throws.
            openConnection();
            Statement statement;
            try {
                statement = connection.createStatement();
                // IF NOT EXISTS makes repeated starts harmless; the database assigns ID, and
                // Status holds the text Open or Reviewed.
                statement.executeUpdate("CREATE TABLE IF NOT EXISTS `corereport` " +
                        "(`Player` varchar(17),`Reporter` varchar(17),`Reason` text," +
                        "`ID` int not null auto_increment,`Status` text, primary key(`ID`))");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeConnection();
            }
        }

        openreportsFile = new File(this.getDataFolder(), "openreports.yml");

        try {
            // createNewFile leaves an existing file as it is, and any error here is swallowed, so
            // loading continues in either case.
            openreportsFile.createNewFile();
        } catch (Exception e) {
        }
        openreportsConfig = YamlConfiguration.loadConfiguration(openreportsFile);
        // Acts on the main config, not the reports file; the defaults reach disk through the
        // saveConfig call further down.
        this.getConfig().options().copyDefaults(true);
        try {
            // Writing back straight after loading keeps existing reports and gives a new file its
            // YAML content.
            openreportsConfig.save(openreportsFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

        reviewedreportsFile = new File(this.getDataFolder(), "reviewedreports.yml");
        try {
            reviewedreportsFile.createNewFile();
        } catch (Exception e) {
        }
        reviewedreportsConfig = YamlConfiguration.loadConfiguration(reviewedreportsFile);

        try {
            reviewedreportsConfig.save(reviewedreportsFile);
        } catch (IOException e) {
            e.printStackTrace();
        }


        // saveConfig writes the main config, and loadConfiguration then repeats copyDefaults and
        // saveConfig, so bundled defaults end up on disk.
        this.saveConfig();
        loadConfiguration();
        PluginManager manager = getServer().getPluginManager();
        manager.registerEvents(this, this);

        // All four nodes are added so the server knows them before any permission check below.
        manager.addPermission(cradmin);
        manager.addPermission(crreportdetails);
        manager.addPermission(crreport);
        manager.addPermission(crnocooldown);

        // Any Join-message value other than the exact strings true or false, including a missing
        // key, is reset to true and saved.
        if (!"true".equals(getConfig().getString("Join-message")) && !"false".equals(getConfig().getString("Join-message"))) {
            getConfig().set("Join-message", "true");
            this.saveConfig();
        }
        // Same rule for SQL, except the fallback is false; this only affects later calls, because
        // the table setup above has already run.
        if (!"true".equals(getConfig().getString("SQL")) && !"false".equals(getConfig().getString("SQL"))) {
            getConfig().set("SQL", "false");

            this.saveConfig();
        }
    }

    @Override
    public void onDisable() {
        try {
            // In file mode connection was never assigned, and after closeConnection it is already
            // closed, so both cases are skipped.
            if (connection != null && !connection.isClosed()) {
                connection.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        this.saveConfig();
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Final so that the anonymous task below can still use it after the handler returns.
        final Player p = event.getPlayer();
        if (p.hasPermission(cradmin) && "true".equals(getConfig().getString("Join-message"))) {
            // The 20-tick delay is about one second at the normal tick rate, so the list arrives
            // after joining finishes; the task runs on the main server thread.
            Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
                public void run() {
                    if (getConfig().getString("SQL").equals("true")) {
                        openConnection();
                        try {
                            PreparedStatement sql = connection.prepareStatement("SELECT ID FROM corereport WHERE Status='Open';");
                            ResultSet rs = sql.executeQuery();
                            // Builds a comma list with a trailing separator: open IDs 3 and 7 give
                            // "3, 7, ", and no open reports leave the list empty.
                            String id = "";
                            while (rs.next()) {
                                id += rs.getString("id") + ", ";
                            }
                            p.sendMessage(ChatColor.GOLD + "All the open report-IDs: " + ChatColor.RED + id);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            closeConnection();
                        }
                    } else {
                        // In file mode the open IDs are the top-level keys of the open file,
                        // printed in Java's set form, such as [3, 7].
                        p.sendMessage(ChatColor.GOLD + "All the open report-IDs: " + ChatColor.RED + openreportsConfig.getKeys(false));
                    }
                }
            }, 20L);
        }
    }

    /**
     * The branch is chosen from label, the alias actually typed, compared without case; any other
     * label falls through to the file saves at the end.
     */
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and other non-player senders are turned away at once with true, before any
        // report state is touched.
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "Only players can use this command.");
            return true;
        }
        Player player = (Player) sender;
        // Runs for every player command, whatever the storage mode. In file mode it is the next
        // free report ID, and it throws if any top-level key in either file is not a whole number.
        int newID = this.getCurrentID();
        if (label.equalsIgnoreCase("report")) {
            if (!player.hasPermission(crreport) && !player.hasPermission(cradmin)) {
                player.sendMessage(ChatColor.RED + "You dont have permission for this command.");
            } else if (args.length == 0) {
                player.sendMessage(ChatColor.GOLD + "Use: /report [Playername] [Reason]");
            } else if (args.length == 1) {
                player.sendMessage(ChatColor.GOLD + "Use: /report [Playername] [Reason]");
            } else if (args.length >= 2) {
                // Only an exact, currently online name is accepted; an offline or misspelled name
                // ends in the not-online message.
                final Player target = Bukkit.getPlayerExact(args[0]);
                // cooldown in minutes, converted to ticks
                final int cooldown = (this.getConfig().getInt("Reportcooldown") * 1200);
                if (target != null) {
                    // Players with cr.nocooldown or cr.admin skip this check. The early return
                    // leaves the report unstored and the cooldown entry unchanged.
                    if (report.contains(player.getName()) && !player.hasPermission(crnocooldown) && !player.hasPermission(cradmin)) {
                        // Uses singular wording for a one-minute cooldown and the configured
                        // minute count otherwise.
                        if (this.getConfig().getInt("Reportcooldown") == 1) {
                            player.sendMessage(ChatColor.RED + "You can only report one player per minute!");
                        } else {
                            player.sendMessage(ChatColor.RED + "You can only report one player every " + this.getConfig().getInt("Reportcooldown") + " minutes!");
                        }
                        return false;
                    }
                    // Joins every word after the target name, each followed by a space: /report
                    // Steve fly hacking gives "fly hacking ". That trailing space is what
                    // separates the reason from "with report-ID" in the messages below.
                    String reason = "";
                    for (int i = 1; i < args.length; i++) {
                        reason += args[i];
                        reason += " ";
                    }
                    // Added before the removal is scheduled, so the player is on cooldown from
                    // this point on.
                    report.add(player.getName());
                    // Reportcooldown 3 gives 3 × 1200 = 3600 ticks, three minutes at 20 ticks per
                    // second; a value of 0 removes the name on the next tick.
                    Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
                        public void run() {
                            report.remove(player.getName());
                        }
                    }, cooldown);

                    player.sendMessage(ChatColor.GOLD + "You've reported " + ChatColor.LIGHT_PURPLE + args[0]);
                    // The loop below runs once per online player, and the reporter is online, so
                    // it runs at least once. inserted makes the row be written only on the first
                    // pass, while notifications go out on every pass.
                    boolean inserted = false;
                    for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
                        if (this.getConfig().getString("SQL").equals("true")) {
                            try {
                                // Each pass opens and closes its own connection.
                                openConnection();
                                // Bound parameters keep the player names and the reason text out
                                // of the SQL string itself.
                                PreparedStatement statement = connection.prepareStatement("insert into corereport (`Player`,`Reporter`,`Reason`,`Status`) values(?,?,?,?);");
                                statement.setString(1, args[0]);
                                statement.setString(2, player.getName());
                                statement.setString(3, reason);
                                statement.setString(4, "Open");
                                if (!inserted) {
                                    statement.execute();
                                    inserted = true;
                                }
                                statement.close();

                                if (onlinePlayer.hasPermission(crreportdetails) || onlinePlayer.hasPermission(cradmin)) {
                                    // Reads the highest ID, which is the row just inserted as long
                                    // as no other insert came in between the two statements.
                                    PreparedStatement sql = connection.prepareStatement("SELECT MAX(ID) AS ID FROM corereport;");
                                    ResultSet rs = sql.executeQuery();
                                    if (rs.next()) {
                                        int ID = rs.getInt("ID");
                                        onlinePlayer.sendMessage(ChatColor.LIGHT_PURPLE + player.getName() + ChatColor.GOLD + " has reported " + ChatColor.LIGHT_PURPLE + target.getName() + ChatColor.GOLD + " for " + ChatColor.LIGHT_PURPLE + reason + ChatColor.GOLD + "with report-ID: " + ChatColor.LIGHT_PURPLE + ID);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                closeConnection();
                            }
                            this.saveConfig();
                        } else {
                            // newID was fixed before the loop: keys 1 and 4 give 5, so 5.name,
                            // 5.reason and 5.reporter are written. Each pass writes the same
                            // values again.
                            openreportsConfig.set(newID + ".name", args[0]);
                            openreportsConfig.set(newID + ".reason", reason);
                            openreportsConfig.set(newID + ".reporter", player.getName());

                            try {
                                // Both files are saved on every pass, so each report is on disk
                                // before the notifications go out.
                                openreportsConfig.save(openreportsFile);
                                reviewedreportsConfig.save(reviewedreportsFile);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // Only holders of cr.reportdetails or cr.admin see the report details;
                            // other players get no message.
                            if (onlinePlayer.hasPermission(crreportdetails) || onlinePlayer.hasPermission(cradmin)) {
                                onlinePlayer.sendMessage(ChatColor.LIGHT_PURPLE + player.getName() + ChatColor.GOLD + " has reported " + ChatColor.LIGHT_PURPLE + target.getName() + ChatColor.GOLD + " for " + ChatColor.LIGHT_PURPLE + reason + ChatColor.GOLD + "with report-ID: " + ChatColor.LIGHT_PURPLE + newID);
                            }
                        }
                    }
                } else {
                    player.sendMessage(ChatColor.RED + "Player " + ChatColor.LIGHT_PURPLE + args[0] + ChatColor.RED + " is not online!");
                }
            }
        } else if (label.equalsIgnoreCase("corereport")) {
            // All /corereport subcommands require cr.admin.
            if (player.hasPermission(cradmin)) {
                if (args.length == 0) {
                    player.sendMessage(ChatColor.GOLD + "Use: /corereport [list|admin]");
                } else if (args.length == 1) {
                    if (args[0].equalsIgnoreCase("list")) {
                        // Same lookup and list format as the join message, sent on demand.
                        if (this.getConfig().getString("SQL").equals("true")) {
                            openConnection();
                            try {
                                PreparedStatement sql = connection.prepareStatement("SELECT ID FROM corereport WHERE Status='Open';");
                                ResultSet rs = sql.executeQuery();
                                String id = "";
                                while (rs.next()) {
                                    id += rs.getString("id") + ", ";
                                }
                                player.sendMessage(ChatColor.GOLD + "All the open report-IDs: " + ChatColor.RED + id);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                closeConnection();
                            }
                        } else {
                            player.sendMessage(ChatColor.GOLD + "All the open report-IDs: " + ChatColor.RED + openreportsConfig.getKeys(false));
                        }
                    } else if (args[0].equalsIgnoreCase("admin")) {
                        player.sendMessage(ChatColor.GOLD + "Use: /corereport admin [view|review|delete]");
                    }
                    // Any single word other than list or admin gets the general usage line.
                    if (!args[0].equalsIgnoreCase("list") && !args[0].equalsIgnoreCase("admin")) {
                        player.sendMessage(ChatColor.GOLD + "Use: /corereport [list|admin]");
                    }
                } else if (args.length == 2) {
                    // With two arguments only args[1] is inspected, so /corereport foo view still
                    // prints the view usage.
                    if (args[1].equalsIgnoreCase("view")) {
                        player.sendMessage(ChatColor.GOLD + "Use: /corereport admin view [report-ID]");
                    } else if (args[1].equalsIgnoreCase("review")) {
                        player.sendMessage(ChatColor.GOLD + "Use: /corereport admin review [report-ID]");
                    } else if (args[1].equalsIgnoreCase("delete")) {
                        player.sendMessage(ChatColor.GOLD + "Use: /corereport admin delete [report-ID]");
                    }
                    if (!args[1].equalsIgnoreCase("view") && !args[1].equalsIgnoreCase("review") && !args[1].equalsIgnoreCase("delete")) {
                        player.sendMessage(ChatColor.GOLD + "Use: /corereport admin [view|review|delete]");
                    }
                } else if (args.length == 3 && args[0].equalsIgnoreCase("admin")) {
                    if (args[1].equalsIgnoreCase("view")) {
                        // Each column is fetched by its own query with the ID bound as text, and
                        // each line is printed only if a row comes back, so an unknown ID prints
                        // nothing.
                        if (this.getConfig().getString("SQL").equals("true")) {
                            openConnection();
                            try {
                                PreparedStatement statementreported = connection.prepareStatement("SELECT Player FROM corereport WHERE ID = ?");
                                statementreported.setString(1, args[2]);
                                ResultSet resultreported = statementreported.executeQuery();
                                if (resultreported.next()) {
                                    String reported = resultreported.getString("Player");
                                    player.sendMessage(ChatColor.GOLD + "Player: " + ChatColor.LIGHT_PURPLE + reported);
                                }
                                PreparedStatement statementreason = connection.prepareStatement("SELECT Reason FROM corereport WHERE ID = ?");
                                statementreason.setString(1, args[2]);
                                ResultSet resultreason = statementreason.executeQuery();
                                if (resultreason.next()) {
                                    String reason = resultreason.getString("Reason");
                                    player.sendMessage(ChatColor.GOLD + "Reason: " + ChatColor.LIGHT_PURPLE + reason);
                                }
                                PreparedStatement statementreporter = connection.prepareStatement("SELECT Reporter FROM corereport WHERE ID = ?");
                                statementreporter.setString(1, args[2]);
                                ResultSet resultreporter = statementreporter.executeQuery();
                                if (resultreporter.next()) {
                                    String reporter = resultreporter.getString("Reporter");
                                    player.sendMessage(ChatColor.GOLD + "Reporter: " + ChatColor.LIGHT_PURPLE + reporter);
                                }
                                PreparedStatement statementstatus = connection.prepareStatement("SELECT Status FROM corereport WHERE ID = ?");
                                statementstatus.setString(1, args[2]);
                                ResultSet resultstatus = statementstatus.executeQuery();
                                if (resultstatus.next()) {
                                    String status = resultstatus.getString("Status");
                                    player.sendMessage(ChatColor.GOLD + "Status: " + ChatColor.LIGHT_PURPLE + status);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                closeConnection();
                            }
                        } else {

                            // The open file is checked first and the reviewed file second; the
                            // status shown comes from which file holds the ID, not from a stored
                            // field.
                            if (openreportsConfig.contains(args[2])) {
                                player.sendMessage(ChatColor.GOLD + "Player: " + ChatColor.LIGHT_PURPLE + openreportsConfig.getString(args[2] + ".name"));
                                player.sendMessage(ChatColor.GOLD + "Reason: " + ChatColor.LIGHT_PURPLE + openreportsConfig.getString(args[2] + ".reason"));
                                player.sendMessage(ChatColor.GOLD + "Reporter: " + ChatColor.LIGHT_PURPLE + openreportsConfig.getString(args[2] + ".reporter"));
                                player.sendMessage(ChatColor.GOLD + "Status: " + ChatColor.LIGHT_PURPLE + "Open");
                                // Nothing changed in view mode, so these saves rewrite the same
                                // content.
                                try {
                                    openreportsConfig.save(openreportsFile);
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }
                                try {
                                    reviewedreportsConfig.save(reviewedreportsFile);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else if (reviewedreportsConfig.contains(args[2])) {
                                player.sendMessage(ChatColor.GOLD + "Player: " + ChatColor.LIGHT_PURPLE + reviewedreportsConfig.getString(args[2] + ".name"));
                                player.sendMessage(ChatColor.GOLD + "Reason: " + ChatColor.LIGHT_PURPLE + reviewedreportsConfig.getString(args[2] + ".reason"));
                                player.sendMessage(ChatColor.GOLD + "Reporter: " + ChatColor.LIGHT_PURPLE + reviewedreportsConfig.getString(args[2] + ".reporter"));
                                player.sendMessage(ChatColor.GOLD + "Status: " + ChatColor.LIGHT_PURPLE + "Reviewed");
                                try {
                                    openreportsConfig.save(openreportsFile);
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }
                                try {
                                    reviewedreportsConfig.save(reviewedreportsFile);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else if (!reviewedreportsConfig.contains(args[2]) && !openreportsConfig.contains(args[2])) {
                                player.sendMessage(ChatColor.RED + "This Report-ID does not Exist");
                            }
                        }
                        this.saveConfig();
                    }
                    if (args[1].equalsIgnoreCase("review")) {
                        if (this.getConfig().getString("SQL").equals("true")) {
                            openConnection();
                            try {
                                // Marks the row Reviewed; the affected-row count tells an existing
                                // ID apart from an unknown one.
                                PreparedStatement ps = connection.prepareStatement("UPDATE corereport SET Status = ? WHERE ID = ?;");
                                ps.setString(1, "Reviewed");
                                ps.setString(2, args[2]);
                                if (ps.executeUpdate() > 0) {
                                    player.sendMessage(ChatColor.GOLD + "Report has been reviewed.");
                                } else {
                                    player.sendMessage(ChatColor.RED + "This Report-ID does not exist");
                                }
                                ps.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                closeConnection();
                            }
                        } else if (openreportsConfig.contains(args[2])) {
                            // The three fields are copied before the section is removed below;
                            // removing it first would lose the values being copied.
                            reviewedreportsConfig.set(args[2] + ".name", openreportsConfig.getString(args[2] + ".name"));
                            reviewedreportsConfig.set(args[2] + ".reason", openreportsConfig.getString(args[2] + ".reason"));
                            reviewedreportsConfig.set(args[2] + ".reporter", openreportsConfig.getString(args[2] + ".reporter"));
                            // Setting the path to null removes the whole section for that ID from
                            // the open file.
                            openreportsConfig.set(args[2], null);

                            player.sendMessage(ChatColor.GOLD + "Report has been reviewed.");
                            try {
                                openreportsConfig.save(openreportsFile);
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                            try {
                                reviewedreportsConfig.save(reviewedreportsFile);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            player.sendMessage(ChatColor.RED + "This Report-ID does not exist");
                        }
                        this.saveConfig();
                    }
                    if (args[1].equalsIgnoreCase("delete")) {
                        if (this.getConfig().getString("SQL").equals("true")) {
                            openConnection();
                            try {
                                // The affected-row count decides between the deleted and
                                // does-not-exist messages, just as in review.
                                PreparedStatement ps = connection.prepareStatement("DELETE FROM corereport WHERE ID = ?;");
                                ps.setString(1, args[2]);
                                if (ps.executeUpdate() > 0) {
                                    player.sendMessage(ChatColor.GOLD + "Report has been deleted.");
                                } else {
                                    player.sendMessage(ChatColor.RED + "This Report-ID does not exist");
                                }
                                ps.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                closeConnection();
                            }
                        } else if (openreportsConfig.contains(args[2])) {
                            openreportsConfig.set(args[2], null);
                            player.sendMessage(ChatColor.GOLD + "Report has been deleted.");
                        } else if (reviewedreportsConfig.contains(args[2])) {
                            reviewedreportsConfig.set(args[2], null);
                            player.sendMessage(ChatColor.GOLD + "Report has been deleted.");
                        } else {
                            player.sendMessage(ChatColor.RED + "This Report-ID does not exist");
                        }
                        this.saveConfig();
                    }
                }
            } else {
                player.sendMessage(ChatColor.RED + "You dont have permission for this command!");
            }
        }
        // These saves run after every player command, including denied and usage-only ones, and
        // they persist any file change made above.
        try {
            openreportsConfig.save(openreportsFile);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        try {
            reviewedreportsConfig.save(reviewedreportsFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Every player path ends here with false, even after a command that succeeded.
        return false;
    }

    /**
     * Returns one more than the largest numeric key in either file, or 1 when both are empty. For
     * example, open keys 1 and 4 and reviewed key 2 give 1→2, then 5, and 2 leaves it at 5. A
     * non-numeric key makes parseInt throw NumberFormatException.
     */
    public int getCurrentID() {
        Set<String> keysOpen = openreportsConfig.getKeys(false);
        Set<String> keysReviewed = reviewedreportsConfig.getKeys(false);
        int currentMax = 1;
        for (String keyO : keysOpen) {
            int id = Integer.parseInt(keyO);
            if (id >= currentMax) {
                currentMax = id + 1;
            }
        }
        for (String keyR : keysReviewed) {
            int id = Integer.parseInt(keyR);
            if (id >= currentMax) {
                currentMax = id + 1;
            }
        }
        return currentMax;
    }

    /**
     * Always returns 0.
     */
    public int getCurrentID2() {
        int ID = 0;
        return ID;
    }

    /**
     * static synchronized, like openConnection and playerDataContainsPlayer, so these three never
     * run at the same time. Any failure, including connection being null, is printed rather than
     * thrown, and the result is always false.
     */
    public static synchronized boolean closeConnection() {
        try {
            connection.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Returns whether the player_data table has a row for the player's name. It uses the shared
     * connection as it stands, so a caller must open it first; any error is printed and gives
     * false.
     */
    public static synchronized boolean playerDataContainsPlayer(Player player) {
        try {
            PreparedStatement sql = connection.prepareStatement("SELECT logins FROM player_data WHERE player=?");
            sql.setString(1, player.getName());
            ResultSet resultSet = sql.executeQuery();
            boolean containsPlayer = resultSet.next();
            sql.close();
            resultSet.close();
            return containsPlayer;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Takes a connection from sqlManager first and then calls setupConnection. Errors are printed
     * rather than thrown, and the result is always false whether or not opening worked.
     */
    public static synchronized boolean openConnection() {
        try {
            connection = sqlManager.getConnection();
            sqlManager.setupConnection();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Copies the bundled defaults into the live config and writes it straight to disk.
     */
    public void loadConfiguration() {
        this.getConfig().options().copyDefaults(true);
        this.saveConfig();
    }
}
