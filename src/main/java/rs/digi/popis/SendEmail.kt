/*
 * Builds the CSV of all items on an IO thread and sends it through the API with a timestamped file
 * name and the session name, reporting the outcome in a toast.
 */
package rs.digi.popis

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Slanje CSV-a na e-poštu kroz Digi server; CSV se pravi na IO niti.
suspend fun sendEmail(activity: MainActivity, to: String) {
    val csv = withContext(Dispatchers.IO) { emailContent(activity) }
    if (csv.isBlank()) {
        activity.toast("Nema stavki za slanje", true)
        return
    }
    val filename = "popis-${System.currentTimeMillis()}.csv"
    val r = activity.app.api.sendEmail(to, "csv", filename, csv, activity.db.session().name)
    if (r.ok) {
        activity.toast("Poslato na $to", false)
    } else {
        val msg = when {
            // A 401 tells the user to sign in first.
            r.status == 401 -> "Prijavi se u Digi pa pokušaj ponovo"
            else -> r.error ?: "Greška ${r.status}"
        }
        activity.toast(msg, true)
    }
}
