/*
 * Posts a sanction as a one-embed JSON message to the URL under discord.webhooks.<channel> in
 * config.yml. The URL is read anew on each call, so config changes apply at once. The body is
 * built by hand, and escape keeps each text a valid JSON string. It is sent asynchronously on the
 * shared HttpClient. Transport errors and statuses of 300 or above are only logged.
 */
package fr.renmevan.banext.utils;

import fr.renmevan.banext.BanEXT;
import fr.renmevan.banext.models.Sanction;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/**
 * A blank URL in config.yml turns a channel off.
 */
public class DiscordWebhook {

    private final BanEXT plugin;
    private final HttpClient client = HttpClient.newHttpClient();

    public DiscordWebhook(BanEXT plugin) {
        this.plugin = plugin;
    }

    public void sendSanction(Sanction sanction, String channel) {
        String url = plugin.getConfig().getString("discord.webhooks." + channel, "");
        if (url == null || url.isBlank()) return;

        // The duration line appears only when duration is positive, so permanent (-1) sanctions
        // have none. For example, 3 600 000 shows as 1h.
        String description = "**Joueur :** " + sanction.getTargetName()
                + "\n**Staff :** " + sanction.getStaffName()
                + "\n**Raison :** " + sanction.getReason()
                + (sanction.getDuration() > 0 ? "\n**Durée :** " + TimeUtil.formatDuration(sanction.getDuration()) : "");
        String json = "{\"embeds\":[{\"title\":\"" + escape(sanction.getType().name())
                + "\",\"description\":\"" + escape(description) + "\"}]}";

        // Sent in the background, so a slow or failing webhook never holds up the sanction.
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(url.trim()))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(json))
                    .build();
            // A failed send gives a non-null error and a null response, so error must be tested
            // before statusCode is read.
            client.sendAsync(request, HttpResponse.BodyHandlers.discarding()).whenComplete((response, error) -> {
                if (error != null || response.statusCode() >= 300) {
                    plugin.getLogger().warning("Discord webhook '" + channel + "' failed: "
                            + (error != null ? error : "HTTP " + response.statusCode()));
                }
            });
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Discord webhook '" + channel + "' has a bad URL: " + e.getMessage());
        }
    }

    private static String escape(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.toString();
    }
}
