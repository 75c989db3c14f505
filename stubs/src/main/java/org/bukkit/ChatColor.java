/* Stand-in for Bukkit's ChatColor: the colours CoreReport uses; toString is the colour code. */
package org.bukkit;

public enum ChatColor {
    GOLD('6'), RED('c'), LIGHT_PURPLE('d');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00A7" + code;
    }
}
