/*
 * Stores sanctions in a SQLite file through one JDBC connection that open creates and close
 * releases, so open must run before any other method. Writes go through update and reads through
 * query, and both bind their parameters in order with prepare. Any SQLException is turned into an
 * unchecked IllegalStateException. A sanction is lifted by setting its active flag to 0, never by
 * deleting its row. Timed expiry is checked at read time against the current clock and is not
 * written back.
 */
package fr.renmevan.banext.database;

import fr.renmevan.banext.BanEXT;
import fr.renmevan.banext.models.Sanction;
import fr.renmevan.banext.models.SanctionType;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Every sanction, lifted or not, is one row of the sanctions table in database.db.
 */
public class DatabaseManager {

    private final BanEXT plugin;
    private Connection connection;

    public DatabaseManager(BanEXT plugin) {
        this.plugin = plugin;
    }

    public void open() {
        try {
            // The plugin folder may not exist yet on first start, and SQLite does not create
            // missing parent folders for the file.
            plugin.getDataFolder().mkdirs();
            File file = new File(plugin.getDataFolder(), "database.db");
            connection = DriverManager.getConnection("jdbc:sqlite:" + file.getAbsolutePath());
            // IF NOT EXISTS keeps the rows of earlier runs. date is in epoch milliseconds,
            // duration is a length in milliseconds, and active holds 0 or 1.
            update("CREATE TABLE IF NOT EXISTS sanctions (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " target_uuid TEXT NOT NULL, target_name TEXT, staff_uuid TEXT, staff_name TEXT,"
                    + " type TEXT NOT NULL, reason TEXT, date INTEGER NOT NULL, duration INTEGER NOT NULL,"
                    + " active INTEGER NOT NULL)");
        } catch (SQLException e) {
            // The failure is rethrown unchecked, so it leaves open and onEnable instead of letting
            // later calls run on a null connection.
            throw new IllegalStateException("Cannot open database.db", e);
        }
    }

    public void close() {
        try {
            if (connection != null) connection.close();
        } catch (SQLException e) {
            // A failure to close is only logged, so shutdown goes on.
            plugin.getLogger().warning("Cannot close database.db: " + e.getMessage());
        }
    }

    public void addSanction(Sanction s) {
        // The id column is filled by AUTOINCREMENT, so the id inside s is not written. The boolean
        // active is stored in the INTEGER column as 1 or 0.
        update("INSERT INTO sanctions (target_uuid, target_name, staff_uuid, staff_name, type, reason, date,"
                        + " duration, active) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                s.getTargetUUID().toString(), s.getTargetName(), s.getStaffUUID().toString(), s.getStaffName(),
                s.getType().name(), s.getReason(), s.getDate(), s.getDuration(), s.isActive());
    }

    /**
     * The newest active sanction of that type; a timed one whose duration is past no longer counts.
     */
    public Sanction getActiveSanction(UUID uuid, SanctionType type) {
        // duration < 0 keeps permanent rows (-1). A timed row counts only while date + duration is
        // after now: for example, date 1 000 000 with duration 60 000 counts until the clock
        // passes 1 060 000. The newest date wins, and id breaks ties between rows written in the
        // same millisecond.
        List<Sanction> found = query("SELECT * FROM sanctions WHERE target_uuid = ? AND type = ? AND active = 1"
                        + " AND (duration < 0 OR date + duration > ?) ORDER BY date DESC, id DESC LIMIT 1",
                uuid.toString(), type.name(), System.currentTimeMillis());
        // null when no row matches.
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Changes only the flag of one row; an unknown id updates nothing and raises no error.
     */
    public void updateSanction(int id, boolean active) {
        update("UPDATE sanctions SET active = ? WHERE id = ?", active, id);
    }

    public int countActiveWarns(UUID uuid) {
        return getActiveWarns(uuid).size();
    }

    public List<Sanction> getActiveWarns(UUID uuid) {
        // Unlike getActiveSanction, warns get no expiry check: every active WARN row counts,
        // oldest first.
        return query("SELECT * FROM sanctions WHERE target_uuid = ? AND type = ? AND active = 1 ORDER BY date, id",
                uuid.toString(), SanctionType.WARN.name());
    }

    public void clearWarns(UUID uuid) {
        // Switches off every WARN row of the player at once; the rows themselves stay in the
        // table.
        update("UPDATE sanctions SET active = 0 WHERE target_uuid = ? AND type = ?",
                uuid.toString(), SanctionType.WARN.name());
    }

    /**
     * Parameters bind to the ? marks in order, with JDBC indexes starting at 1. The caller must
     * close the statement it gets back.
     */
    private PreparedStatement prepare(String sql, Object... params) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) statement.setObject(i + 1, params[i]);
        return statement;
    }

    private void update(String sql, Object... params) {
        try (PreparedStatement statement = prepare(sql, params)) {
            statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException("Database error: " + e.getMessage(), e);
        }
    }

    private List<Sanction> query(String sql, Object... params) {
        List<Sanction> sanctions = new ArrayList<>();
        // Resources close in reverse order, so the ResultSet is closed before its statement, even
        // when reading throws.
        try (PreparedStatement statement = prepare(sql, params); ResultSet rs = statement.executeQuery()) {
            while (rs.next()) {
                // Columns are read by name. A type that is not a SanctionType constant, or a
                // malformed uuid, throws IllegalArgumentException, which this catch does not turn
                // into IllegalStateException.
                sanctions.add(new Sanction(rs.getInt("id"), UUID.fromString(rs.getString("target_uuid")),
                        rs.getString("target_name"), UUID.fromString(rs.getString("staff_uuid")),
                        rs.getString("staff_name"), SanctionType.valueOf(rs.getString("type")),
                        rs.getString("reason"), rs.getLong("date"), rs.getLong("duration"),
                        rs.getBoolean("active")));
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Database error: " + e.getMessage(), e);
        }
        return sanctions;
    }
}
