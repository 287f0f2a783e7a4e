/*
 * Reads messages.yml once, in the constructor, so edits to the file are only seen by a new
 * instance. formatRaw looks up a key and fills in its placeholders, and format puts the configured
 * prefix in front. send and sendRaw turn the text into a component with '&' colour codes and send
 * it to one player.
 */
package fr.renmevan.banext.managers;

import fr.renmevan.banext.BanEXT;
import fr.renmevan.banext.utils.MessageUtil;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Placeholders are passed as pairs: the placeholder, then its value.
 */
public class MessageManager {

    private final FileConfiguration messages;

    public MessageManager(BanEXT plugin) {
        messages = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "messages.yml"));
    }

    public String format(String key, String... pairs) {
        return messages.getString("prefix", "") + formatRaw(key, pairs);
    }

    /**
     * Without the prefix, for kick screens; a missing key shows the key itself.
     */
    public String formatRaw(String key, String... pairs) {
        String text = messages.getString(key, key);
        // An odd last element has no value and is skipped: ("%p%", "Steve", "%x%") replaces only
        // %p%. Pairs apply in order, so a value that contains a later placeholder gets replaced
        // too.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            text = text.replace(pairs[i], pairs[i + 1]);
        }
        return text;
    }

    public void send(Player player, String key, String... pairs) {
        sendRaw(player, format(key, pairs));
    }

    public void sendRaw(Player player, String message) {
        player.sendMessage(MessageUtil.toComponent(message));
    }
}
