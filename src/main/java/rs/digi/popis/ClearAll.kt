/*
 * Backs up and empties the database, then clears entries, form and price state in memory.
 */
package rs.digi.popis

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Reset + povratak na Katalog. */
suspend fun MainActivity.clearAll() {
    // The UI resets below wait for this block to finish.
    withContext(Dispatchers.IO) {
        db.backup()
        db.obrisiSve()
    }
    imaCena = false
    lastEntries.clear()
    lastAdapter.submit(emptyList())
    clearForm()
    refreshHeader()
    refreshCenaPanel()
    showTab("katalog")
}
