// Stand-in for the Paper server API: only what BanEXT calls.
package org.bukkit.inventory.meta;

import net.kyori.adventure.text.Component;

public interface ItemMeta {

    Component displayName();

    void displayName(Component name);
}
