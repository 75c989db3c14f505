/* Stand-in for Bukkit's Plugin: what the server hands a plug-in's listeners and tasks on for. */
package org.bukkit.plugin;

public interface Plugin {
}
