/*
 * Records warnings as sanctions, counts the target's active warns after saving the new one, uses
 * that count in the target's notice and the broadcast, and sends the warning to the webhook sender
 * under "sanctions". When auto-ban is enabled (the default) and the count reaches
 * "sanctions.warns.max-warns" (default 5), the warning leads to a permanent ban through
 * BanManager. clearWarns leaves the removal to the database and logs a CLEARWARNS record.
 */
package fr.renmevan.banext.managers;

import fr.renmevan.banext.BanEXT;
import fr.renmevan.banext.models.Sanction;
import fr.renmevan.banext.models.SanctionType;
import fr.renmevan.banext.utils.MessageUtil;

import java.util.List;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class WarnManager {

    private final BanEXT plugin;

    public WarnManager(BanEXT plugin) {
        this.plugin = plugin;
    }

    public void warn(OfflinePlayer target, String staffName, UUID staffUUID, String reason) {
        Sanction sanction = new Sanction(0, target.getUniqueId(), target.getName(),
                staffUUID, staffName, SanctionType.WARN, reason,
                System.currentTimeMillis(), -1, true);
        plugin.getDb().addSanction(sanction);

        // The count is taken after the insert, so it includes this warning: with four earlier
        // active warns it is 5, which meets the default max of 5.
        int warnCount = plugin.getDb().countActiveWarns(target.getUniqueId());
        int maxWarns = plugin.getConfig().getInt("sanctions.warns.max-warns", 5);

        if (target.isOnline()) {
            Player p = (Player) target;
            plugin.getMessages().send(p, "warn.notify", "{staff}", staffName, "{reason}", reason, "{warn_count}", String.valueOf(warnCount));
        }

        String broadcast = plugin.getMessages().format("warn.broadcast",
                "{target}", target.getName(), "{staff}", staffName, "{reason}", reason, "{warn_count}", String.valueOf(warnCount));
        plugin.getServer().broadcast(MessageUtil.toComponent(broadcast));
        plugin.getDiscordWebhook().sendSanction(sanction, "sanctions");

        // Auto ban if max warns reached
        if (plugin.getConfig().getBoolean("sanctions.warns.auto-ban-on-max", true) && warnCount >= maxWarns) {
            // The placeholders are filled in directly, so with 5 warns and a max of 5 the default
            // reason reads "Trop d'avertissements (5/5)".
            String autoReason = plugin.getConfig().getString("sanctions.warns.auto-ban-reason",
                    "Trop d'avertissements ({warn_count}/{max_warns})")
                    .replace("{warn_count}", String.valueOf(warnCount))
                    .replace("{max_warns}", String.valueOf(maxWarns));
            // Each automatic ban gets a fresh random staff UUID. Because the count is not reset
            // here, every later warn at or above the max leads to another ban.
            plugin.getBanManager().ban(target, "BanEXT Auto", UUID.randomUUID(), autoReason);
        }
    }

    public List<Sanction> getWarns(UUID uuid) {
        return plugin.getDb().getActiveWarns(uuid);
    }

    /**
     * The database call removes the warns before the CLEARWARNS entry is stored; that entry has
     * duration -1 and the flag set to false.
     */
    public void clearWarns(UUID uuid, String staffName, UUID staffUUID, String targetName) {
        plugin.getDb().clearWarns(uuid);
        Sanction record = new Sanction(0, uuid, targetName, staffUUID, staffName,
                SanctionType.CLEARWARNS, "Suppression des warns", System.currentTimeMillis(), -1, false);
        plugin.getDb().addSanction(record);
    }
}
