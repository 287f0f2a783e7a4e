/*
 * Immutable value for one row of the sanctions table. DatabaseManager builds it for each row it
 * reads, and callers build it before an insert. date is the epoch millisecond at which the
 * sanction started, and duration its length in milliseconds.
 */
package fr.renmevan.banext.models;

import java.util.UUID;

/**
 * One stored sanction; a duration of -1 marks it as permanent.
 */
public class Sanction {

    private final int id;
    private final UUID targetUUID;
    private final String targetName;
    private final UUID staffUUID;
    private final String staffName;
    private final SanctionType type;
    private final String reason;
    private final long date;
    private final long duration;
    private final boolean active;

    public Sanction(int id, UUID targetUUID, String targetName, UUID staffUUID, String staffName,
                    SanctionType type, String reason, long date, long duration, boolean active) {
        this.id = id;
        this.targetUUID = targetUUID;
        this.targetName = targetName;
        this.staffUUID = staffUUID;
        this.staffName = staffName;
        this.type = type;
        this.reason = reason;
        this.date = date;
        this.duration = duration;
        this.active = active;
    }

    public int getId() { return id; }

    public UUID getTargetUUID() { return targetUUID; }

    public String getTargetName() { return targetName; }

    public UUID getStaffUUID() { return staffUUID; }

    public String getStaffName() { return staffName; }

    public SanctionType getType() { return type; }

    public String getReason() { return reason; }

    public long getDate() { return date; }

    public long getDuration() { return duration; }

    public boolean isActive() { return active; }

    /**
     * Clamped at zero, so an expired sanction gives 0. For example, date 1 000 000, duration 60
     * 000 and now 1 030 000 give 30 000. With duration -1 the sum lies before now unless date is
     * in the future, so a permanent sanction also gives 0.
     */
    public long getTimeLeft() {
        return Math.max(0, date + duration - System.currentTimeMillis());
    }
}
