/*
 * Stand-in for the Minecraft server and Bukkit's Server: not the game, only the host's part that a plug-in
 * needs. Given a plug-in jar, it reads the jar's plugin.yml, creates its main class with the data folder
 * plugins/<name>/ and enables it, ticks the scheduler 20 times a second and takes typed lines:
 *   join <name> [op] [<permission>...]   a player comes online
 *   <name> /<command> [<args>...]        that player runs a command
 *   console /<command> [<args>...]       the server console runs a command
 *   stop                                 the plug-in is disabled and the server exits, as at the end of input
 * Each message a player or the console receives is printed after that name.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final PrintStream console;
    private final CommandSender consoleSender;
    private JavaPlugin plugin;
    private Map<?, ?> commands;

    public Server(PrintStream console) {
        this.console = console;
        this.consoleSender = message -> console.println("[console] " + message.replaceAll("\u00A7.", ""));
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(System.out);
        server.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Server.class.getClassLoader()), new File("plugins"));
        ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor();
        thread.scheduleAtFixedRate(server.scheduler::tick, 50, 50, TimeUnit.MILLISECONDS);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            String typed = line;
            thread.execute(() -> {
                try {
                    server.handle(typed);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            });
        }
        thread.submit(server.plugin::onDisable).get();
        System.exit(0);
    }

    /** Enables the plug-in whose plugin.yml the loader holds, with its data folder in the plugins folder. */
    public void load(ClassLoader loader, File pluginsFolder) throws Exception {
        Map<?, ?> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        commands = (Map<?, ?>) description.get("commands");
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(pluginsFolder, (String) description.get("name")));
        plugin.onEnable();
    }

    /** Carries out one typed line. */
    public void handle(String line) {
        String[] words = line.trim().split("\\s+");
        CommandSender sender = words[0].equals("console") ? consoleSender : players.get(words[0].toLowerCase());
        if (words[0].equals("join") && words.length > 1) {
            boolean op = words.length > 2 && words[2].equals("op");
            Player player = new Player(words[1], op, new HashSet<>(Arrays.asList(words).subList(op ? 3 : 2, words.length)), console);
            players.put(words[1].toLowerCase(), player);
            console.println(words[1] + " joined the game");
            pluginManager.callEvent(new PlayerJoinEvent(player));
        } else if (sender != null && words.length > 1 && words[1].startsWith("/")) {
            String label = words[1].substring(1);
            // Only names under commands in plugin.yml match; Bukkit would also accept the aliases
            // listed there.
            if (commands.containsKey(label.toLowerCase())) {
                // The result of onCommand is ignored, so false sends nothing, unlike Bukkit, which
                // then sends the command's usage from plugin.yml.
                plugin.onCommand(sender, new Command(label.toLowerCase()), label, Arrays.copyOfRange(words, 2, words.length));
            } else {
                sender.sendMessage("Unknown command. Type \"/help\" for help.");
            }
        } else {
            console.println("Type: join <name> [op] [<permission>...] | <name>|console /<command> [<args>...] | stop");
        }
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public Player getPlayerExact(String name) {
        return players.get(name.toLowerCase());
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }
}
