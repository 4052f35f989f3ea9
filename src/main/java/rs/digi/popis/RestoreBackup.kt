/*
 * Restores the database from backup and, only if that succeeds, rebuilds state and screen from it.
 */
package rs.digi.popis

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Restore iz backupa + reload kataloga. */
suspend fun MainActivity.restoreBackup() {
    val ok = withContext(Dispatchers.IO) { db.restore() }
    if (!ok) {
        toast("Restore greska", true)
        return
    }
    // imaCena is read from the restored data instead of being reset.
    imaCena = db.imaCena()
    lastEntries.clear()
    lastAdapter.submit(emptyList())
    clearForm()
    refreshHeader()
    refreshCenaPanel()
    reloadArtikli()
    toast("Vracanje podataka OK", false)
}
