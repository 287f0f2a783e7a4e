// Stand-in for a Paper server's player, online or not: keeps what it is sent, so a test can read it.
package standin;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kyori.adventure.text.Component;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;

public class StandInPlayer implements Player {

    private final StandInServer server;
    private final UUID uuid;
    private final String name;
    private final Inventory inventory = new Inventory();
    private final List<Component> received = new CopyOnWriteArrayList<>();
    private final Set<UUID> hidden = ConcurrentHashMap.newKeySet();
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean allowFlight;
    private boolean op;

    StandInPlayer(StandInServer server, UUID uuid, String name) {
        this.server = server;
        this.uuid = uuid;
        this.name = name;
    }

    public List<Component> getReceived() {
        return received;
    }

    public UUID getUniqueId() { return uuid; }

    public String getName() { return name; }

    /**
     * Compares by object, so an object from before a rejoin stays offline, unlike a Paper offline
     * player, which looks up the UUID.
     */
    public boolean isOnline() { return server.getPlayer(uuid) == this; }

    public void kick(Component message) {
        // The kick message goes into the same list as chat, so a test reads it through
        // getReceived.
        received.add(message);
        server.leave(this);
    }

    public void sendMessage(Component message) { received.add(message); }

    public PlayerInventory getInventory() { return inventory; }

    public GameMode getGameMode() { return gameMode; }

    public void setGameMode(GameMode mode) { gameMode = mode; }

    public boolean getAllowFlight() { return allowFlight; }

    public void setAllowFlight(boolean flight) { allowFlight = flight; }

    // Permissions that no plug-in grants are held by operators only.
    public boolean hasPermission(String permission) { return op; }

    public void setOp(boolean value) { op = value; }

    public void hidePlayer(Plugin plugin, Player player) { hidden.add(player.getUniqueId()); }

    public void showPlayer(Plugin plugin, Player player) { hidden.remove(player.getUniqueId()); }

    public boolean canSee(Player player) { return !hidden.contains(player.getUniqueId()); }

    // 36 storage slots, 4 armour slots and the off hand.
    private static class Inventory implements PlayerInventory {

        private ItemStack[] slots = new ItemStack[41];

        public ItemStack[] getContents() { return slots.clone(); }

        /**
         * Arrays longer than 41 are cut short here, unlike Paper, which throws
         * IllegalArgumentException.
         */
        public void setContents(ItemStack[] items) { slots = Arrays.copyOf(items, 41); }

        public ItemStack getItem(int slot) { return slots[slot]; }

        public void setItem(int slot, ItemStack item) { slots[slot] = item; }

        public void clear() { Arrays.fill(slots, null); }
    }
}
