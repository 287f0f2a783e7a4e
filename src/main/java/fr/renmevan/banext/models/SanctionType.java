/*
 * Stored by name in the type column, so renaming a constant breaks reading older rows.
 */
package fr.renmevan.banext.models;

public enum SanctionType {
    BAN, TEMPBAN, UNBAN, MUTE, TEMPMUTE, UNMUTE, WARN, CLEARWARNS
}
