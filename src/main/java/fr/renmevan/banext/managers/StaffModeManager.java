/*
 * Puts a player into a staff mode in which their inventory and game mode are set aside and
 * replaced by tool items, keeping the originals in memory by UUID until the mode is turned off.
 * enableStaffMode saves, clears, switches to creative with flight, and fills items from
 * "staffmode.items" or a built-in set; disableStaffMode clears the tools and puts the saved state
 * back. The state lives only in three in-memory collections, so nothing survives a restart.
 * cleanUp drops a player's state without restoring anything. Other staff with "banext.staffmode"
 * can be told of each change.
 */
package fr.renmevan.banext.managers;

import fr.renmevan.banext.BanEXT;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class StaffModeManager {

    private final BanEXT plugin;
    /**
     * The three collections are kept in step: enabling adds to all three, and disabling or cleanUp
     * removes from all three.
     */
    private final Set<UUID> staffModePlayers = new HashSet<>();
    private final Map<UUID, ItemStack[]> savedInventories = new HashMap<>();
    private final Map<UUID, GameMode> savedGameModes = new HashMap<>();

    public StaffModeManager(BanEXT plugin) {
        this.plugin = plugin;
    }

    public boolean isInStaffMode(UUID uuid) {
        return staffModePlayers.contains(uuid);
    }

    /**
     * Calling this while the player is already in staff mode overwrites the saved inventory and
     * game mode with the staff-mode ones.
     */
    public void enableStaffMode(Player player) {
        staffModePlayers.add(player.getUniqueId());
        // clone gives a separate array, so the clear below cannot empty the saved copy; the
        // ItemStack elements themselves are shared.
        savedInventories.put(player.getUniqueId(), player.getInventory().getContents().clone());
        savedGameModes.put(player.getUniqueId(), player.getGameMode());

        player.getInventory().clear();
        player.setGameMode(GameMode.CREATIVE);
        player.setAllowFlight(true);

        giveStaffItems(player);

        // The setting defaults to true when the key is missing, and the player who switched is
        // left out of the notice.
        if (plugin.getConfig().getBoolean("staffmode.notify-staff", true)) {
            String msg = plugin.getMessages().format("staffmode.staff-enabled", "{player}", player.getName());
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (p.hasPermission("banext.staffmode") && !p.equals(player)) {
                    plugin.getMessages().sendRaw(p, msg);
                }
            }
        }
    }

    /**
     * If the player was not in staff mode, both saved values are null: the inventory is still
     * cleared and nothing is restored.
     */
    public void disableStaffMode(Player player) {
        staffModePlayers.remove(player.getUniqueId());
        ItemStack[] savedInv = savedInventories.remove(player.getUniqueId());
        GameMode savedGm = savedGameModes.remove(player.getUniqueId());

        // Clearing first removes the staff items before the saved contents are written back.
        player.getInventory().clear();
        if (savedInv != null) player.getInventory().setContents(savedInv);
        if (savedGm != null) player.setGameMode(savedGm);

        if (plugin.getConfig().getBoolean("staffmode.notify-staff", true)) {
            String msg = plugin.getMessages().format("staffmode.staff-disabled", "{player}", player.getName());
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (p.hasPermission("banext.staffmode") && !p.equals(player)) {
                    plugin.getMessages().sendRaw(p, msg);
                }
            }
        }
    }

    /**
     * A missing "staffmode.items" section falls back to the four built-in items.
     */
    private void giveStaffItems(Player player) {
        ConfigurationSection itemsSection = plugin.getConfig().getConfigurationSection("staffmode.items");
        if (itemsSection == null) {
            setDefaultStaffItems(player);
            return;
        }
        // Each key is a slot number; for example, a key "4" with material "BLAZE_ROD" puts a blaze
        // rod in slot 4. A key that is not a number, or a slot setItem rejects, throws an
        // exception that is caught, and only that entry is skipped.
        for (String slotStr : itemsSection.getKeys(false)) {
            try {
                int slot = Integer.parseInt(slotStr);
                // Missing fields default to a compass named "&eItem".
                String matName = itemsSection.getString(slotStr + ".material", "COMPASS");
                String name = itemsSection.getString(slotStr + ".name", "&eItem");
                Material mat = Material.matchMaterial(matName);
                // Names that matchMaterial cannot resolve skip the entry silently.
                if (mat == null) continue;
                ItemStack item = new ItemStack(mat);
                ItemMeta meta = item.getItemMeta();
                // Item names use & colour codes, turned into components by the legacy ampersand
                // serializer.
                meta.displayName(LegacyComponentSerializer.legacyAmpersand().deserialize(name));
                item.setItemMeta(meta);
                player.getInventory().setItem(slot, item);
            } catch (Exception ignored) {}
        }
    }

    /**
     * Slots 0, 1, 4 and 8 are the first, second, middle and last hotbar positions.
     */
    private void setDefaultStaffItems(Player player) {
        ItemStack compass = createItem(Material.COMPASS, "&eInspecteur");
        ItemStack book = createItem(Material.BOOK, "&eHistorique");
        ItemStack rod = createItem(Material.BLAZE_ROD, "&eGeler");
        ItemStack star = createItem(Material.NETHER_STAR, "&eStaff List");
        player.getInventory().setItem(0, compass);
        player.getInventory().setItem(1, book);
        player.getInventory().setItem(4, rod);
        player.getInventory().setItem(8, star);
    }

    private ItemStack createItem(Material mat, String name) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(LegacyComponentSerializer.legacyAmpersand().deserialize(name));
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Only forgets the state; the player's current inventory and game mode are left unchanged and
     * the saved items are discarded.
     */
    public void cleanUp(UUID uuid) {
        staffModePlayers.remove(uuid);
        savedInventories.remove(uuid);
        savedGameModes.remove(uuid);
    }
}
