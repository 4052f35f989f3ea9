/*
 * Backs up, starts a new session, then clears entries and form and reloads articles.
 */
package rs.digi.popis

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Novi popis: backup + reset sesije. */
suspend fun MainActivity.resetPopis() {
    withContext(Dispatchers.IO) {
        db.backup()
        // The session title is built from today's date, and nowIso supplies its timestamp.
        db.resetPopis(SessionInfo("Popis ${todaySr()}", nowIso()))
    }
    lastEntries.clear()
    lastAdapter.submit(emptyList())
    clearForm()
    refreshHeader()
    reloadArtikli()
    toast("Novi popis započet", false)
}
