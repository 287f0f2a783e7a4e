// Stand-in for the Paper server API: only what BanEXT calls.
package org.bukkit.scheduler;

public interface BukkitTask {
}
