/*
 * Display strings for one recent entry; extra selects the alternate background.
 */
package rs.digi.popis

data class LastEntry(val naziv: String, val ukupno: String, val stavka: String, val extra: Boolean = false)
