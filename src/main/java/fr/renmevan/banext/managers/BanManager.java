/*
 * Records permanent and timed bans as sanctions in the plugin's database, kicks the target if they
 * are online, broadcasts the ban to the server and sends it to the webhook sender under "bans".
 * Lookups check the BAN type first and fall back to TEMPBAN, so a player holding both is reported
 * with the permanent one. Unbanning deactivates every active ban row found and stores a separate
 * UNBAN record. buildBanScreen rebuilds the kick text from a stored sanction, using the same
 * message keys as a fresh ban.
 */
package fr.renmevan.banext.managers;

import fr.renmevan.banext.BanEXT;
import fr.renmevan.banext.models.Sanction;
import fr.renmevan.banext.models.SanctionType;
import fr.renmevan.banext.utils.MessageUtil;
import fr.renmevan.banext.utils.TimeUtil;

import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class BanManager {

    private final BanEXT plugin;

    public BanManager(BanEXT plugin) {
        this.plugin = plugin;
    }

    /**
     * Runs up to two queries: the TEMPBAN lookup only happens when no BAN sanction is active.
     */
    public boolean isBanned(UUID uuid) {
        Sanction s = plugin.getDb().getActiveSanction(uuid, SanctionType.BAN);
        if (s != null) return true;
        return plugin.getDb().getActiveSanction(uuid, SanctionType.TEMPBAN) != null;
    }

    /**
     * Uses the same order as isBanned, so callers get the permanent ban when both kinds are active
     * at once.
     */
    public Sanction getBan(UUID uuid) {
        Sanction s = plugin.getDb().getActiveSanction(uuid, SanctionType.BAN);
        if (s != null) return s;
        return plugin.getDb().getActiveSanction(uuid, SanctionType.TEMPBAN);
    }

    /**
     * Duration -1 marks a ban with no length, in contrast to tempban, which stores the given
     * duration.
     */
    public void ban(OfflinePlayer target, String staffName, UUID staffUUID, String reason) {
        Sanction sanction = new Sanction(0, target.getUniqueId(), target.getName(),
                staffUUID, staffName, SanctionType.BAN, reason,
                System.currentTimeMillis(), -1, true);
        // The sanction is stored before the kick, broadcast and webhook call, so the record exists
        // even if one of those later steps throws.
        plugin.getDb().addSanction(sanction);

        // The kick screen goes through formatRaw while the broadcast below goes through format, so
        // the two use different formatting paths for their message keys.
        String screen = plugin.getMessages().formatRaw("ban.screen",
                "{target}", target.getName(),
                "{staff}", staffName,
                "{reason}", reason,
                "{date}", TimeUtil.formatDate(System.currentTimeMillis()));

        if (target.isOnline()) {
            // The cast is only reached after isOnline() has returned true.
            Player p = (Player) target;
            p.kick(MessageUtil.toComponent(screen));
        }

        String broadcast = plugin.getMessages().format("ban.broadcast",
                "{target}", target.getName(),
                "{staff}", staffName,
                "{reason}", reason);
        plugin.getServer().broadcast(MessageUtil.toComponent(broadcast));
        plugin.getDiscordWebhook().sendSanction(sanction, "bans");
    }

    public void tempban(OfflinePlayer target, String staffName, UUID staffUUID, String reason, long duration) {
        Sanction sanction = new Sanction(0, target.getUniqueId(), target.getName(),
                staffUUID, staffName, SanctionType.TEMPBAN, reason,
                System.currentTimeMillis(), duration, true);
        plugin.getDb().addSanction(sanction);

        // Both {duration} and {time_left} get the full duration, because the ban has only just
        // started; buildBanScreen uses the remaining time instead.
        String screen = plugin.getMessages().formatRaw("tempban.screen",
                "{target}", target.getName(),
                "{staff}", staffName,
                "{reason}", reason,
                "{duration}", TimeUtil.formatDuration(duration),
                "{time_left}", TimeUtil.formatDuration(duration),
                "{date}", TimeUtil.formatDate(System.currentTimeMillis()));

        if (target.isOnline()) {
            Player p = (Player) target;
            p.kick(MessageUtil.toComponent(screen));
        }

        String broadcast = plugin.getMessages().format("tempban.broadcast",
                "{target}", target.getName(),
                "{staff}", staffName,
                "{reason}", reason,
                "{duration}", TimeUtil.formatDuration(duration));
        plugin.getServer().broadcast(MessageUtil.toComponent(broadcast));
        plugin.getDiscordWebhook().sendSanction(sanction, "bans");
    }

    /**
     * The UUID comes from the server's name lookup, and the method returns false without writing
     * anything when neither kind of ban is active.
     */
    public boolean unban(String targetName, String staffName, UUID staffUUID) {
        OfflinePlayer op = plugin.getServer().getOfflinePlayer(targetName);
        UUID uuid = op.getUniqueId();
        Sanction ban = plugin.getDb().getActiveSanction(uuid, SanctionType.BAN);
        Sanction tempban = plugin.getDb().getActiveSanction(uuid, SanctionType.TEMPBAN);

        if (ban == null && tempban == null) return false;

        // Both rows are deactivated when both kinds of ban are active, so no leftover ban keeps
        // the player out.
        if (ban != null) plugin.getDb().updateSanction(ban.getId(), false);
        if (tempban != null) plugin.getDb().updateSanction(tempban.getId(), false);

        // The UNBAN entry only records who lifted the ban; it has duration -1 and is stored with
        // the flag set to false, like the deactivated bans.
        Sanction unbanRecord = new Sanction(0, uuid, targetName, staffUUID, staffName,
                SanctionType.UNBAN, "Débannissement", System.currentTimeMillis(), -1, false);
        plugin.getDb().addSanction(unbanRecord);
        return true;
    }

    /**
     * Any type other than BAN is rendered with the tempban template, which fills {time_left} from
     * getTimeLeft.
     */
    public Component buildBanScreen(Sanction sanction) {
        String screen;
        if (sanction.getType() == SanctionType.BAN) {
            screen = plugin.getMessages().formatRaw("ban.screen",
                    "{target}", sanction.getTargetName(),
                    "{staff}", sanction.getStaffName(),
                    "{reason}", sanction.getReason(),
                    "{date}", TimeUtil.formatDate(sanction.getDate()));
        } else {
            screen = plugin.getMessages().formatRaw("tempban.screen",
                    "{target}", sanction.getTargetName(),
                    "{staff}", sanction.getStaffName(),
                    "{reason}", sanction.getReason(),
                    "{duration}", TimeUtil.formatDuration(sanction.getDuration()),
                    "{time_left}", TimeUtil.formatDuration(sanction.getTimeLeft()),
                    "{date}", TimeUtil.formatDate(sanction.getDate()));
        }
        return MessageUtil.toComponent(screen);
    }
}
