package rs.digi.popis

import android.net.Uri
import java.io.BufferedReader
import java.io.InputStreamReader

// Tekst izabranog dokumenta (UTF-8); null ako se ne može otvoriti.
suspend fun readDocumentText(activity: MainActivity, uri: Uri): String? {
    // Null when the resolver gives no stream. `use` closes the stream even if reading throws.
    return activity.contentResolver.openInputStream(uri)?.use {
        BufferedReader(InputStreamReader(it, Charsets.UTF_8), 8192).readText()
    }
}
