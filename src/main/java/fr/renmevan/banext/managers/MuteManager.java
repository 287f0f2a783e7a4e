/*
 * Handles chat mutes in the same way bans are handled: mute and tempmute store a sanction, notify
 * the target if online, broadcast, and send it to the webhook sender under "mutes". Lookups check
 * MUTE before TEMPMUTE, so an active permanent mute takes precedence. unmute deactivates the
 * active mute rows, stores an UNMUTE record and messages the target. getMuteBlockMessage turns a
 * mute returned by getMute into the text for a blocked message.
 */
package fr.renmevan.banext.managers;

import fr.renmevan.banext.BanEXT;
import fr.renmevan.banext.models.Sanction;
import fr.renmevan.banext.models.SanctionType;
import fr.renmevan.banext.utils.MessageUtil;
import fr.renmevan.banext.utils.TimeUtil;

import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class MuteManager {

    private final BanEXT plugin;

    public MuteManager(BanEXT plugin) {
        this.plugin = plugin;
    }

    /**
     * The TEMPMUTE query only runs when no permanent mute is found.
     */
    public boolean isMuted(UUID uuid) {
        Sanction s = plugin.getDb().getActiveSanction(uuid, SanctionType.MUTE);
        if (s != null) return true;
        return plugin.getDb().getActiveSanction(uuid, SanctionType.TEMPMUTE) != null;
    }

    public Sanction getMute(UUID uuid) {
        Sanction s = plugin.getDb().getActiveSanction(uuid, SanctionType.MUTE);
        if (s != null) return s;
        return plugin.getDb().getActiveSanction(uuid, SanctionType.TEMPMUTE);
    }

    /**
     * Duration -1 marks a mute with no end; the record is stored before any message is sent.
     */
    public void mute(OfflinePlayer target, String staffName, UUID staffUUID, String reason) {
        Sanction sanction = new Sanction(0, target.getUniqueId(), target.getName(),
                staffUUID, staffName, SanctionType.MUTE, reason,
                System.currentTimeMillis(), -1, true);
        plugin.getDb().addSanction(sanction);

        if (target.isOnline()) {
            Player p = (Player) target;
            // The target's notice carries the staff name and reason but not their own name.
            plugin.getMessages().send(p, "mute.notify", "{staff}", staffName, "{reason}", reason);
        }

        String broadcast = plugin.getMessages().format("mute.broadcast",
                "{target}", target.getName(), "{staff}", staffName, "{reason}", reason);
        plugin.getServer().broadcast(MessageUtil.toComponent(broadcast));
        plugin.getDiscordWebhook().sendSanction(sanction, "mutes");
    }

    public void tempmute(OfflinePlayer target, String staffName, UUID staffUUID, String reason, long duration) {
        Sanction sanction = new Sanction(0, target.getUniqueId(), target.getName(),
                staffUUID, staffName, SanctionType.TEMPMUTE, reason,
                System.currentTimeMillis(), duration, true);
        plugin.getDb().addSanction(sanction);

        if (target.isOnline()) {
            Player p = (Player) target;
            // Unlike the permanent mute notice, this one carries the duration instead of the
            // reason.
            plugin.getMessages().send(p, "tempmute.notify",
                    "{staff}", staffName, "{duration}", TimeUtil.formatDuration(duration));
        }

        String broadcast = plugin.getMessages().format("tempmute.broadcast",
                "{target}", target.getName(), "{staff}", staffName,
                "{reason}", reason, "{duration}", TimeUtil.formatDuration(duration));
        plugin.getServer().broadcast(MessageUtil.toComponent(broadcast));
        plugin.getDiscordWebhook().sendSanction(sanction, "mutes");
    }

    /**
     * Returns false and writes nothing when neither kind of mute is active; otherwise every active
     * row found is deactivated.
     */
    public boolean unmute(String targetName, String staffName, UUID staffUUID) {
        OfflinePlayer op = plugin.getServer().getOfflinePlayer(targetName);
        UUID uuid = op.getUniqueId();
        Sanction mute = plugin.getDb().getActiveSanction(uuid, SanctionType.MUTE);
        Sanction tempmute = plugin.getDb().getActiveSanction(uuid, SanctionType.TEMPMUTE);
        if (mute == null && tempmute == null) return false;
        if (mute != null) plugin.getDb().updateSanction(mute.getId(), false);
        if (tempmute != null) plugin.getDb().updateSanction(tempmute.getId(), false);
        // The UNMUTE entry is stored as a history record with duration -1 and the flag set to
        // false.
        Sanction unmuteRecord = new Sanction(0, uuid, targetName, staffUUID, staffName,
                SanctionType.UNMUTE, "Démutage", System.currentTimeMillis(), -1, false);
        plugin.getDb().addSanction(unmuteRecord);
        // Notify the target player if they are online
        if (op.isOnline()) {
            Player p = (Player) op;
            plugin.getMessages().send(p, "unmute.success", "{target}", targetName, "{staff}", staffName);
        }
        return true;
    }

    /**
     * Any type other than MUTE is treated as a timed mute, and its remaining time comes from
     * getTimeLeft.
     */
    public String getMuteBlockMessage(Sanction mute) {
        if (mute.getType() == SanctionType.MUTE) {
            return plugin.getMessages().format("mute.blocked", "{reason}", mute.getReason());
        } else {
            return plugin.getMessages().format("tempmute.blocked",
                    "{reason}", mute.getReason(),
                    "{time_left}", TimeUtil.formatDuration(mute.getTimeLeft()));
        }
    }
}
