// Stand-in for the Paper server API: only what BanEXT calls.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;

import org.bukkit.GameMode;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;

public interface Player extends OfflinePlayer {

    void kick(Component message);

    void sendMessage(Component message);

    PlayerInventory getInventory();

    GameMode getGameMode();

    void setGameMode(GameMode mode);

    boolean getAllowFlight();

    void setAllowFlight(boolean flight);

    boolean hasPermission(String name);

    void setOp(boolean value);

    void hidePlayer(Plugin plugin, Player player);

    void showPlayer(Plugin plugin, Player player);

    boolean canSee(Player player);
}
