/*
 * Static helper that turns legacy '&' colour-coded text into an Adventure Component; the private
 * constructor prevents instances.
 */
package fr.renmevan.banext.utils;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

public final class MessageUtil {

    private MessageUtil() {}

    /**
     * Texts use '&' colour codes, as in messages.yml.
     */
    public static Component toComponent(String text) {
        return LegacyComponentSerializer.legacyAmpersand().deserialize(text);
    }
}
