// Stand-in for the Paper server API: only what BanEXT calls.
package org.bukkit;

/**
 * Bukkit also has ADVENTURE and SPECTATOR.
 */
public enum GameMode {
    SURVIVAL, CREATIVE
}
