package rs.digi.popis

import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/**
 * Upisuje sadržaj u fajl `share/<name>` u keš direktorijumu, poziva bekap baze
 * i vraća URI fajla preko FileProvider-a.
 */
suspend fun MainActivity.writeShareFile(name: String, content: String): Uri {
    // mkdirs does nothing if the directory exists; reusing a name overwrites the earlier file.
    val dir = File(cacheDir, "share").also { it.mkdirs() }
    val file = File(dir, name)
    file.writeText(content, Charsets.UTF_8)
    db.backup()
    return FileProvider.getUriForFile(
        this, "$packageName.fileprovider", file,
    )
}
