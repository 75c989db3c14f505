/* Stand-in for Bukkit's Command: the command from plugin.yml that a player ran. */
package org.bukkit.command;

public class Command {

    private final String name;

    public Command(String name) {
        this.name = name;
    }
}
