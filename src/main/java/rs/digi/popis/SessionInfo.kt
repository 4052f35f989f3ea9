/*
 * Holds a session's display name, start timestamp and source tag.
 */
package rs.digi.popis

data class SessionInfo(
    val name: String = "Popis",
    val started: String = nowIso(),
    val izvor: String = "",
)
