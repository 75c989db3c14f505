/*
 * Stand-in for Bukkit's Player: a name, op or not, the permissions granted, and a chat that the
 * stand-in server prints after the player's name, colour codes stripped.
 */
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.permissions.Permission;

public class Player implements CommandSender {

    private final String name;
    private final boolean op;
    private final Set<String> permissions;
    private final PrintStream chat;

    public Player(String name, boolean op, Set<String> permissions, PrintStream chat) {
        this.name = name;
        this.op = op;
        this.permissions = permissions;
        this.chat = chat;
    }

    public String getName() {
        return name;
    }

    public boolean isOp() {
        return op;
    }

    /** A permission made from a bare name defaults to ops; others need it granted. */
    public boolean hasPermission(Permission permission) {
        return op || permissions.contains(permission.getName());
    }

    @Override
    public void sendMessage(String message) {
        chat.println("[" + name + "] " + message.replaceAll("\u00A7.", ""));
    }
}
