// Stand-in for the Paper server API: only what BanEXT calls.
package org.bukkit;

import java.util.Locale;

public enum Material {
    COMPASS, BOOK, BLAZE_ROD, NETHER_STAR;

    /**
     * Unlike Bukkit, a "minecraft:" prefix gives null here.
     */
    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.trim().toUpperCase(Locale.ROOT).replace(' ', '_'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
