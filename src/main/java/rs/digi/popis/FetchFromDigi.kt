/*
 * Signs in only when both login and password are given, fetches the stock-count items for the
 * warehouse and date, and stores them on an IO thread. It then clears the form and the
 * recent-entries list, refreshes the header and price panel, and switches to the count tab. Each
 * failure shows an error toast and returns before anything is stored.
 */
package rs.digi.popis

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Povlačenje popisa robe iz Digi: opciona prijava (e-mail/PIB + lozinka),
// preuzimanje stavki za magacin/datum, upis u bazu na IO niti i osvežavanje prikaza.
suspend fun fetchFromDigi(login: String, pass: String, activity: MainActivity, mag: String, dat: String) {
    if (login.isNotBlank() && pass.isNotBlank()) {
        val lr = activity.app.api.loginEmailOrPib(login, pass)
        if (!lr.ok) {
            activity.toast(lr.error ?: "Prijava nije uspela (${lr.status})", true)
            return
        }
    }
    val (r, items) = activity.app.api.fetchPopisRobe(mag, dat)
    if (!r.ok) {
        val msg = when {
            // A 401 gets a sign-in hint instead of the server's error text.
            r.status == 401 -> "Prijavi se (e-mail/PIB + lozinka) ili token"
            else -> r.error ?: "Greška ${r.status}"
        }
        activity.toast(msg, true)
        return
    }
    if (items.isEmpty()) {
        activity.toast("Magacin nema stavki za taj datum", true)
        return
    }
    val sess = activity.app.api.sessionFromFetch(mag, dat, r.data)
    withContext(Dispatchers.IO) { activity.fetchDigiImport(items, sess) }
    // Read after the import so the price flag matches the new data.
    activity.imaCena = activity.db.imaCena()
    activity.lastEntries.clear()
    activity.lastAdapter.submit(emptyList())
    activity.clearForm()
    activity.refreshHeader()
    activity.refreshCenaPanel()
    activity.toast("Učitano ${items.size} iz Digi", false)
    activity.showTab("popis")
}
