/* Stand-in for Bukkit's Permission: a named permission, by default given to ops. */
package org.bukkit.permissions;

public class Permission {

    private final String name;

    public Permission(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
