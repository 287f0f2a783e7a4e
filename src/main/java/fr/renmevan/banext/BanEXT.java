/*
 * Plugin entry point: on enable it writes the default config and messages, loads the messages,
 * opens the SQLite sanctions database, then builds the Discord webhook and the ban, mute, warn,
 * staff-mode and vanish managers. Each manager is given this plugin, and the shared objects can be
 * reached through its getters. The getters return null until onEnable has run. onDisable releases
 * only the database connection.
 */
package fr.renmevan.banext;

import fr.renmevan.banext.database.DatabaseManager;
import fr.renmevan.banext.managers.BanManager;
import fr.renmevan.banext.managers.MessageManager;
import fr.renmevan.banext.managers.MuteManager;
import fr.renmevan.banext.managers.StaffModeManager;
import fr.renmevan.banext.managers.VanishManager;
import fr.renmevan.banext.managers.WarnManager;
import fr.renmevan.banext.utils.DiscordWebhook;

import java.io.File;

import org.bukkit.plugin.java.JavaPlugin;

public class BanEXT extends JavaPlugin {

    private DatabaseManager db;
    private MessageManager messages;
    private DiscordWebhook discordWebhook;
    private BanManager banManager;
    private MuteManager muteManager;
    private WarnManager warnManager;
    private StaffModeManager staffModeManager;
    private VanishManager vanishManager;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // The server owner's edited texts are kept; the jar's copy is written only the first time.
        if (!new File(getDataFolder(), "messages.yml").exists()) saveResource("messages.yml", false);
        // Messages are loaded after messages.yml has been written, so a first start reads the
        // copied defaults rather than an empty file.
        messages = new MessageManager(this);
        db = new DatabaseManager(this);
        // The connection is opened before any manager is built. If open throws, the exception
        // leaves onEnable and every later field stays null.
        db.open();
        discordWebhook = new DiscordWebhook(this);
        banManager = new BanManager(this);
        muteManager = new MuteManager(this);
        warnManager = new WarnManager(this);
        staffModeManager = new StaffModeManager(this);
        vanishManager = new VanishManager(this);
        // init is a separate call, made only once all the other managers exist.
        vanishManager.init();
    }

    @Override
    public void onDisable() {
        // db is still null if onEnable failed before it was created; the check keeps onDisable
        // from throwing in that case.
        if (db != null) db.close();
    }

    public DatabaseManager getDb() { return db; }

    public MessageManager getMessages() { return messages; }

    public DiscordWebhook getDiscordWebhook() { return discordWebhook; }

    public BanManager getBanManager() { return banManager; }

    public MuteManager getMuteManager() { return muteManager; }

    public WarnManager getWarnManager() { return warnManager; }

    public StaffModeManager getStaffModeManager() { return staffModeManager; }

    public VanishManager getVanishManager() { return vanishManager; }
}
