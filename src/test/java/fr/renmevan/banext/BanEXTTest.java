/*
 * Integration tests that run the plugin on a test server with real SQLite and real HTTP. Each test
 * gets a loaded plugin and two joined players: Modo, who is op, and Steve. Checks go through three
 * routes: the messages players receive, rendered back to '&' text by seen; the raw rows of
 * database.db, read by records; and the plugin's managers. The tests therefore also pin the French
 * texts of the default messages.yml. A local HttpServer receives the webhook posts.
 */
package fr.renmevan.banext;

import fr.renmevan.banext.managers.BanManager;
import fr.renmevan.banext.managers.MuteManager;
import fr.renmevan.banext.models.Sanction;
import fr.renmevan.banext.models.SanctionType;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import com.sun.net.httpserver.HttpServer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInServer;

import static org.junit.jupiter.api.Assertions.*;

// Each test starts the stand-in server in a fresh folder and loads BanEXT by its plugin.yml.
class BanEXTTest {

    /**
     * JUnit gives each test a new empty folder, so no database.db or yml file carries over between
     * tests.
     */
    @TempDir File dir;
    StandInServer server;
    BanEXT plugin;
    BanManager bans;
    MuteManager mutes;
    StandInPlayer staff, steve;
    UUID staffId, steveId;

    @BeforeEach
    void start() throws Exception {
        server = new StandInServer(dir);
        plugin = (BanEXT) server.load(getClass().getClassLoader());
        bans = plugin.getBanManager();
        mutes = plugin.getMuteManager();
        staff = server.join("Modo");
        staff.setOp(true);
        staffId = staff.getUniqueId();
        steve = server.join("Steve");
        steveId = steve.getUniqueId();
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /**
     * Serialising back to legacy '&' text lets assertions compare directly with the raw strings of
     * messages.yml.
     */
    static String text(Component component) {
        return LegacyComponentSerializer.legacyAmpersand().serialize(component);
    }

    static String seen(StandInPlayer player) {
        // One string holding every message the player received, in order. contains can match any
        // single message, including the \n lines inside a kick screen.
        return player.getReceived().stream().map(BanEXTTest::text).toList().toString();
    }

    // Every stored row as TYPE:active, oldest first.
    List<String> records() throws Exception {
        List<String> rows = new ArrayList<>();
        // A separate JDBC connection reads the file directly, so the checks see what was stored
        // rather than what the managers return.
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + dir + "/plugins/BanEXT/database.db");
             ResultSet rs = c.createStatement().executeQuery("SELECT type, active FROM sanctions ORDER BY id")) {
            while (rs.next()) rows.add(rs.getString(1) + ":" + rs.getInt(2));
        }
        return rows;
    }

    @Test
    void startWritesItsFiles() {
        for (String name : List.of("config.yml", "messages.yml", "vanish.yml", "database.db")) {
            assertTrue(new File(dir, "plugins/BanEXT/" + name).isFile(), name);
        }
    }

    @Test
    void banKicksBroadcastsAndIsStored() throws Exception {
        bans.ban(steve, "Modo", staffId, "Triche");
        assertTrue(bans.isBanned(steveId));
        // getPlayer gives null once Steve has been kicked.
        assertNull(server.getPlayer(steveId));
        assertTrue(seen(steve).contains("définitivement du serveur.\n\n&7Par : &fModo\n&7Raison : &fTriche"));
        assertTrue(seen(staff).contains("[&cBanEXT&8] &cSteve &7a été banni par &cModo"));
        // A single row, still active (1).
        assertEquals(List.of("BAN:1"), records());
    }

    @Test
    void tempbanShowsDurationAndEndsOncePast() {
        bans.tempban(steve, "Modo", staffId, "Spam", 3_600_000);
        assertTrue(bans.isBanned(steveId));
        assertTrue(seen(steve).contains("Durée : &f1h\n"));

        UUID alex = server.join("Alex").getUniqueId();
        // This row started 120 000 ms ago and lasted 60 000 ms, so it ended a minute ago. The
        // database query must skip it even though active is 1.
        plugin.getDb().addSanction(new Sanction(0, alex, "Alex", staffId, "Modo", SanctionType.TEMPBAN, "Spam",
                System.currentTimeMillis() - 120_000, 60_000, true));
        assertFalse(bans.isBanned(alex));
    }

    @Test
    void permanentBanWinsAndTimedScreenShowsTimeLeft() {
        bans.tempban(steve, "Modo", staffId, "Spam", 3_600_000);
        // Of the 3 600 000 ms, a few have passed by the time the screen is built. About 3 599 s
        // remain, which formats as 59min 59s.
        assertTrue(text(bans.buildBanScreen(bans.getBan(steveId))).contains("Temps restant : &f59min"));
        // A permanent ban is added while the tempban is still active; getBan must then return the
        // BAN.
        bans.ban(server.getOfflinePlayer("Steve"), "Modo", staffId, "Triche");
        assertEquals(SanctionType.BAN, bans.getBan(steveId).getType());
    }

    @Test
    void unbanClosesBothKindsOrWritesNothing() throws Exception {
        // Unbanning a player who is not banned returns false and stores no UNBAN row.
        assertFalse(bans.unban("Steve", "Modo", staffId));
        assertEquals(List.of(), records());
        bans.tempban(steve, "Modo", staffId, "Spam", 3_600_000);
        bans.ban(steve, "Modo", staffId, "Triche");
        assertTrue(bans.unban("Steve", "Modo", staffId));
        assertFalse(bans.isBanned(steveId));
        // Both earlier bans are switched off, and the UNBAN record itself is stored already
        // inactive.
        assertEquals(List.of("TEMPBAN:0", "BAN:0", "UNBAN:0"), records());
    }

    @Test
    void mutesTellTheTargetAndBlockWithReasonAndTimeLeft() {
        mutes.mute(steve, "Modo", staffId, "Insultes");
        assertTrue(seen(steve).contains("muet par &fModo&c. Raison : &fInsultes"));
        assertTrue(seen(staff).contains("&cSteve &7a été rendu muet"));
        assertTrue(mutes.getMuteBlockMessage(mutes.getMute(steveId)).endsWith("muet. Raison : &fInsultes"));

        mutes.tempmute(staff, "Admin", staffId, "Flood", 600_000);
        assertTrue(seen(staff).contains("muet &f10min &cpar &fAdmin"));
        // 600 000 ms shows as 10min on the notice. The block text built a moment later shows 9min,
        // because a few milliseconds have passed (9min 59s).
        assertTrue(mutes.getMuteBlockMessage(mutes.getMute(staffId)).contains("encore &f9min"));
    }

    @Test
    void unmuteClosesBothKindsTellsTargetOrWritesNothing() throws Exception {
        assertFalse(mutes.unmute("Steve", "Modo", staffId));
        assertEquals(List.of(), records());
        mutes.mute(steve, "Modo", staffId, "Insultes");
        mutes.tempmute(steve, "Modo", staffId, "Flood", 600_000);
        assertTrue(mutes.unmute("Steve", "Modo", staffId));
        assertFalse(mutes.isMuted(steveId));
        assertTrue(seen(steve).contains("&fModo &aa levé votre mute"));
        assertEquals(List.of("MUTE:0", "TEMPMUTE:0", "UNMUTE:0"), records());
    }

    @Test
    void warnsCountAndBanAtMax() {
        // The limit is set at runtime, so the second warn reaches 2/2 and ends in a ban whose
        // reason shows count and limit.
        plugin.getConfig().set("sanctions.warns.max-warns", 2);
        plugin.getWarnManager().warn(steve, "Modo", staffId, "Langage");
        assertTrue(seen(steve).contains("(avertissement n°1)"));
        assertTrue(seen(staff).contains("&cSteve &7a reçu un avertissement"));
        assertFalse(bans.isBanned(steveId));
        plugin.getWarnManager().warn(steve, "Modo", staffId, "Langage");
        assertEquals(2, plugin.getWarnManager().getWarns(steveId).size());
        assertEquals("Trop d'avertissements (2/2)", bans.getBan(steveId).getReason());
    }

    @Test
    void clearWarnsLeavesNoneActiveAndWritesARecord() throws Exception {
        plugin.getWarnManager().warn(steve, "Modo", staffId, "Langage");
        plugin.getWarnManager().clearWarns(steveId, "Modo", staffId, "Steve");
        assertEquals(List.of(), plugin.getWarnManager().getWarns(steveId));
        // Like UNBAN, the CLEARWARNS record is stored inactive, and the WARN row is switched off
        // rather than deleted.
        assertEquals(List.of("WARN:0", "CLEARWARNS:0"), records());
    }

    @Test
    void staffModeSwapsInventoryAndGameModeAndTellsStaff() {
        ItemStack own = new ItemStack(Material.BOOK);
        // assertSame later checks that the very same ItemStack object returns to slot 5 after
        // staff mode, not a copy.
        steve.getInventory().setItem(5, own);
        plugin.getStaffModeManager().enableStaffMode(steve);
        assertTrue(steve.getGameMode() == GameMode.CREATIVE && steve.getAllowFlight());
        assertEquals(Material.NETHER_STAR, steve.getInventory().getItem(8).getType());
        assertTrue(seen(staff).contains("&eSteve &7est passé en mode staff."));

        plugin.getStaffModeManager().disableStaffMode(steve);
        assertFalse(plugin.getStaffModeManager().isInStaffMode(steveId));
        assertEquals(GameMode.SURVIVAL, steve.getGameMode());
        assertSame(own, steve.getInventory().getItem(5));
    }

    @Test
    void staffItemsFromConfigSkipUnknownMaterialsAndBadSlots() {
        // Slot 3 is valid. Slot 4 names a material that Material.matchMaterial does not know, and
        // main is not a slot number. Only slot 3 may end up filled.
        plugin.getConfig().set("staffmode.items.3.material", "BOOK");
        plugin.getConfig().set("staffmode.items.3.name", "&bSanctions");
        plugin.getConfig().set("staffmode.items.4.material", "NOT_A_BLOCK");
        plugin.getConfig().set("staffmode.items.main.material", "COMPASS");
        plugin.getStaffModeManager().enableStaffMode(steve);
        assertEquals("&bSanctions", text(steve.getInventory().getItem(3).getItemMeta().displayName()));
        assertNull(steve.getInventory().getItem(4));
        assertNull(steve.getInventory().getItem(0));
    }

    @Test
    void vanishHidesAndLastsAcrossRestartAndJoin() throws Exception {
        plugin.getVanishManager().vanish(staff);
        assertFalse(steve.canSee(staff));
        assertTrue(seen(staff).contains("&eModo &7est maintenant invisible."));
        plugin.getVanishManager().unvanish(staff);
        assertTrue(steve.canSee(staff));
        plugin.getVanishManager().vanish(staff);

        // Stopping and reloading on the same folder checks that the vanished set survives a
        // restart.
        server.stop();
        server = new StandInServer(dir);
        plugin = (BanEXT) server.load(getClass().getClassLoader());
        assertEquals(Set.of(staffId), plugin.getVanishManager().getVanishedPlayers());
        StandInPlayer modo = server.join("Modo");
        StandInPlayer alex = server.join("Alex");
        plugin.getVanishManager().applyVanishOnJoin(modo);
        StandInPlayer late = server.join("Late");
        plugin.getVanishManager().applyVanishOnJoin(late);
        assertFalse(late.canSee(modo));
        // alex joined before applyVanishOnJoin ran for Modo. The 500 ms wait lets the check also
        // pass when the hide is applied after that call returns.
        Thread.sleep(500);
        assertFalse(alex.canSee(modo));
    }

    @Test
    void eachSanctionIsPostedToItsChannel() throws Exception {
        BlockingQueue<String> posts = new LinkedBlockingQueue<>();
        // Port 0 lets the OS pick a free port. Each request is queued as path plus body and
        // answered with 204 and no body, which is below the 300 the plugin logs as a failure.
        HttpServer discord = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        discord.createContext("/", exchange -> {
            posts.add(exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes()));
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        discord.start();
        for (String channel : List.of("bans", "mutes", "sanctions")) {
            // Each channel's URL ends in its own name, so the request path shows which channel a
            // sanction went to.
            plugin.getConfig().set("discord.webhooks." + channel, "http://127.0.0.1:" + discord.getAddress().getPort() + "/" + channel);
        }
        bans.tempban(steve, "Modo", staffId, "Spam \"x\"", 3_600_000);
        // The post is sent asynchronously, so poll waits up to five seconds; null means nothing
        // arrived.
        String post = posts.poll(5, TimeUnit.SECONDS);
        assertTrue(post.startsWith("/bans {\"embeds\"") && post.contains("Steve") && post.contains("Modo"), post);
        // The quotes in the reason must arrive backslash-escaped in the JSON, and 3 600 000 ms
        // must show as 1h.
        assertTrue(post.contains("Spam \\\"x\\\"") && post.contains("1h"), post);
        mutes.mute(staff, "Admin", staffId, "Test");
        assertTrue(posts.poll(5, TimeUnit.SECONDS).startsWith("/mutes "));
        plugin.getWarnManager().warn(staff, "Admin", staffId, "Test");
        // A warn goes to the sanctions channel.
        assertTrue(posts.poll(5, TimeUnit.SECONDS).startsWith("/sanctions "));
        discord.stop(0);
    }

    @Test
    void webhookBlankOrDownNeverStopsTheSanction() throws Exception {
        BlockingQueue<LogRecord> logged = new LinkedBlockingQueue<>();
        // Every record of that logger is queued. The filter returns add's result, true, so records
        // are still logged.
        Logger.getLogger("BanEXT").setFilter(logged::add);
        mutes.mute(steve, "Modo", staffId, "Insultes");
        assertTrue(mutes.isMuted(steveId));
        // The socket is closed before the ban, so its port refuses connections and the async send
        // fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            plugin.getConfig().set("discord.webhooks.bans", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        bans.ban(steve, "Modo", staffId, "Triche");
        assertTrue(bans.isBanned(steveId));
        assertTrue(logged.poll(5, TimeUnit.SECONDS).getMessage().contains("'bans' failed"));
        // No mutes URL was set, so the mute posted and logged nothing; the only record is the
        // failed bans post.
        assertTrue(logged.isEmpty(), "the blank mutes URL was tried");
    }
}
