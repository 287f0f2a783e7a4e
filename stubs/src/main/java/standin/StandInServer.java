// Stand-in for a Paper server, not the real one: loads plug-ins by their plugin.yml, lets players
// join by name, and runs from a server folder until "stop" is typed on the console.
package standin;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, BukkitScheduler {

    private final File folder;
    private final Map<UUID, StandInPlayer> online = new ConcurrentHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final ScheduledExecutorService ticks = Executors.newSingleThreadScheduledExecutor();

    public StandInServer(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
    }

    public JavaPlugin load(ClassLoader loader) throws Exception {
        Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main"))
                .getDeclaredConstructor().newInstance();
        plugin.init(this, new File(folder, "plugins/" + name), name);
        System.out.println("[Server] Enabling " + name);
        plugin.onEnable();
        plugins.add(plugin);
        return plugin;
    }

    public void stop() {
        for (JavaPlugin plugin : plugins) plugin.onDisable();
        plugins.clear();
        ticks.shutdownNow();
    }

    // An offline-mode server makes the UUID from the name, so a player keeps it across joins.
    private static UUID offlineUUID(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public StandInPlayer join(String name) {
        StandInPlayer player = new StandInPlayer(this, offlineUUID(name), name);
        online.put(player.getUniqueId(), player);
        return player;
    }

    void leave(StandInPlayer player) {
        online.remove(player.getUniqueId());
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(online.values());
    }

    public Player getPlayer(UUID uuid) {
        return online.get(uuid);
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        // Always uses the offline-mode UUID, even for a name never seen, where Paper may look the
        // name up.
        UUID uuid = offlineUUID(name);
        return online.containsKey(uuid) ? online.get(uuid) : new StandInPlayer(this, uuid, name);
    }

    public int broadcast(Component message) {
        System.out.println(LegacyComponentSerializer.legacyAmpersand().serialize(message));
        // Sends to every online player with no permission check, unlike Paper, which sends only to
        // holders of bukkit.broadcast.user.
        online.values().forEach(player -> player.sendMessage(message));
        return online.size();
    }

    public BukkitScheduler getScheduler() {
        return this;
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        // Runs on a separate timer thread after delay times 50 ms, rather than on the server's
        // main thread at a tick.
        ticks.schedule(task, delay * 50, TimeUnit.MILLISECONDS);
        return new BukkitTask() {};
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."));
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader()));
        }
        Scanner console = new Scanner(System.in);
        while (console.hasNextLine() && !console.nextLine().trim().equals("stop")) {
            System.out.println("[Server] Unknown command; type stop to end.");
        }
        server.stop();
    }
}
