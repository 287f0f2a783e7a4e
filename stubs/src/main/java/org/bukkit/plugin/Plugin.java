// Stand-in for the Paper server API: only what BanEXT calls.
package org.bukkit.plugin;

public interface Plugin {
}
