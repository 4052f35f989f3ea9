/*
 * Parsed items with an optional session; saKolicinom recounts non-zero quantities on each access.
 */
package rs.digi.popis

data class ImportResult(
    val session: SessionInfo? = null,
    val items: List<Artikal> = emptyList(),
    val format: String = "",
) {
    val saKolicinom get() = items.count { it.kolicina != 0.0 }
}
