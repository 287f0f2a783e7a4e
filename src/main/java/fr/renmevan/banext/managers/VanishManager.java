/*
 * Keeps a set of vanished player UUIDs, hides those players from anyone lacking
 * "banext.vanish.see", and rewrites vanish.yml after each vanish or unvanish. init has to run
 * before vanish or unvanish, because save uses the file and the YAML object that init sets up. The
 * file is read back only when "vanish.save-on-quit" is true (the default), although save writes it
 * either way. applyVanishOnJoin vanishes returning players again and hides already vanished
 * players from each newcomer.
 */
package fr.renmevan.banext.managers;

import fr.renmevan.banext.BanEXT;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class VanishManager {

    private final BanEXT plugin;
    private final Set<UUID> vanishedPlayers = new HashSet<>();
    private File vanishFile;
    private FileConfiguration vanishData;

    public VanishManager(BanEXT plugin) {
        this.plugin = plugin;
    }

    /**
     * Creates an empty file if none exists; entries that are not valid UUIDs are skipped one by
     * one.
     */
    public void init() {
        vanishFile = new File(plugin.getDataFolder(), "vanish.yml");
        if (!vanishFile.exists()) {
            try { vanishFile.createNewFile(); } catch (IOException e) { e.printStackTrace(); }
        }
        vanishData = YamlConfiguration.loadConfiguration(vanishFile);
        if (plugin.getConfig().getBoolean("vanish.save-on-quit", true)) {
            if (vanishData.contains("vanished")) {
                for (String uuidStr : vanishData.getStringList("vanished")) {
                    try { vanishedPlayers.add(UUID.fromString(uuidStr)); } catch (Exception ignored) {}
                }
            }
        }
    }

    public boolean isVanished(UUID uuid) { return vanishedPlayers.contains(uuid); }

    /**
     * Players who hold the see permission keep seeing the vanished player, and they are the only
     * ones sent the staff notice.
     */
    public void vanish(Player player) {
        vanishedPlayers.add(player.getUniqueId());
        for (Player other : Bukkit.getOnlinePlayers()) {
            if (!other.hasPermission("banext.vanish.see")) {
                other.hidePlayer(plugin, player);
            }
        }
        save();
        if (plugin.getConfig().getBoolean("vanish.notify-staff", true)) {
            String msg = plugin.getMessages().format("vanish.staff-vanished", "{player}", player.getName());
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (p.hasPermission("banext.vanish.see")) plugin.getMessages().sendRaw(p, msg);
            }
        }
    }

    /**
     * Shows the player to everyone online, with no permission check, since seeing them is no
     * longer restricted.
     */
    public void unvanish(Player player) {
        vanishedPlayers.remove(player.getUniqueId());
        for (Player other : Bukkit.getOnlinePlayers()) {
            other.showPlayer(plugin, player);
        }
        save();
        if (plugin.getConfig().getBoolean("vanish.notify-staff", true)) {
            String msg = plugin.getMessages().format("vanish.staff-unvanished", "{player}", player.getName());
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (p.hasPermission("banext.vanish.see")) plugin.getMessages().sendRaw(p, msg);
            }
        }
    }

    public void applyVanishOnJoin(Player player) {
        if (isVanished(player.getUniqueId())) {
            // Already vanished before — vanish them again after 5 ticks
            Bukkit.getScheduler().runTaskLater(plugin, () -> vanish(player), 5L);
        }
        // Hide all vanished players from the newcomer
        for (UUID uid : vanishedPlayers) {
            // getPlayer returns null for anyone offline, so only vanished players who are online
            // get hidden.
            Player vp = Bukkit.getPlayer(uid);
            if (vp != null && !player.hasPermission("banext.vanish.see")) {
                player.hidePlayer(plugin, vp);
            }
        }
    }

    /**
     * Returns the live set itself, so changes made by callers alter the state without being saved.
     */
    public Set<UUID> getVanishedPlayers() { return vanishedPlayers; }

    private void save() {
        // The UUIDs are written as a list of strings under "vanished", in the set's iteration
        // order.
        vanishData.set("vanished", vanishedPlayers.stream().map(UUID::toString).toList());
        try { vanishData.save(vanishFile); } catch (IOException e) { e.printStackTrace(); }
    }
}
