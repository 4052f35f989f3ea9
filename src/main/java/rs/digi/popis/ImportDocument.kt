package rs.digi.popis

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Uvoz fajla: čitanje na Dispatchers.IO, zatim applyImport; svaka greška ide u poruku.
suspend fun importDocument(activity: MainActivity, uri: Uri) {
    try {
        val txt = withContext(Dispatchers.IO) { readDocumentText(activity, uri) }
        if (txt == null) { activity.toast("Fajl se ne može otvoriti", true); return }
        // applyImport runs on the caller's context, not IO. Its exceptions also end up in the
        // toast below.
        activity.applyImport(txt)
    } catch (e: Exception) {
        activity.toast("Greška uvoza: ${e.message}", true)
    }
}
