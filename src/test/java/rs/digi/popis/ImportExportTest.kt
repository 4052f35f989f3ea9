/*
 * Covers file import through the document picker, pasted CSV, the sample catalog, and the TXT,
 * JSON and CSV share exports. Exports are checked by following the chooser intent to its
 * FileProvider stream URI. The test then reads the shared file back from the cache directory and
 * compares names and contents.
 */
package rs.digi.popis

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ImportExportTest {
    /**
     * Two items: 111 with counted quantity 2, and 222 with 0 and a blank unit. This split drives
     * the "1 sa zatečenom količinom" figure in the import toast.
     */
    private val txt = "Barkod\tSifra\tNaziv\tJM\tKolicina\tKolLager\tCena\tOstalo\n" +
        "111\tA1\tKafa\tkg\t2\t5\t\tNapici\n222\tA2\tČaj\t\t0\t3\t\t\n"

    @Test
    fun importFilePopisRobeTxt() {
        val a = startApp()
        val file = File(a.cacheDir, "popisrobe.txt").apply { writeText(txt) }
        a.click(R.id.btnImport)
        val request = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        // Returns the file URI as the picker result. This triggers the same import path a real
        // pick would.
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        waitFor("import") { lastToast() != null }
        assertEquals("Uvezeno: 2 stavki (1 sa zatečenom količinom)", lastToast())
        val kafa = a.db.nadji("111")!!
        assertEquals(listOf("A1", "Kafa", "kg", "2.0", "5.0"), listOf(kafa.sifra, kafa.naziv, kafa.jm, "${kafa.kolicina}", "${kafa.kolLager}"))
        // A blank JM column on import becomes "kom".
        assertEquals("kom", a.db.nadji("222")!!.jm)
        assertEquals(View.VISIBLE, a.view<View>(R.id.panelKatalog).visibility)
    }

    @Test
    fun pasteCsvWithHeader() {
        val a = startApp()
        a.paste("sifra;barkod;naziv;jm;lager\nS1;333;Šećer;kg;12,5\nS2;444;So;kom;7\n")
        assertEquals(2, a.db.brojArtikala())
        assertEquals(12.5, a.db.nadji("333")!!.kolLager, 0.0)
        // A paste with no session info in its text names the session after today's date.
        assertEquals("Popis ${todaySr()} • 2 art.", a.text(R.id.sessionInfo))
    }

    @Test
    fun emptyPasteFindsNothing() {
        val a = startApp()
        a.paste("   \n")
        assertEquals("Nije pronađena nijedna stavka", lastToast())
    }

    @Test
    fun sampleCatalogFromSettings() {
        val a = startApp()
        a.click(R.id.btnPodesavanja)
        dialog().findViewById<View>(R.id.btnSample)!!.performClick()
        waitFor("sample") { lastToast() != null }
        assertEquals(6, a.db.brojArtikala())
        assertTrue(a.db.imaCena())
        // The sample catalog has six items with prices, and exactly one item is already counted.
        assertEquals(1, a.db.sve().count { it.kolicina > 0 })
    }

    /**
     * Follows chooser, then EXTRA_INTENT, then EXTRA_STREAM. It returns the file name, a newline,
     * then the file's text from cache/share, so callers can check the name and the content
     * together.
     */
    private fun shared(a: MainActivity): String {
        val chooser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("rs.digi.popis.fileprovider", uri.authority)
        return uri.lastPathSegment!! + "\n" + File(File(a.cacheDir, "share"), uri.lastPathSegment!!).readText()
    }

    @Test
    fun exportsShareTheCountedRows() {
        val a = startApp()
        a.click(R.id.tabRezultat)
        a.click(R.id.btnExportCsv)
        // CSV export with an empty database only shows a refusal toast.
        waitFor("refusal") { lastToast() != null }
        assertEquals("Nema popisanih artikala", lastToast())

        a.paste(txt)
        a.click(R.id.tabPopis)
        a.enter(R.id.inBarkod, "111")
        // Counts 3 for item 111, so only 111 has a counted quantity before the exports.
        a.enter(R.id.inDodaj, "3")
        a.click(R.id.tabRezultat)
        a.view<EditText>(R.id.inIzvozIme).setText("Marko")
        a.click(R.id.btnIzvozTxt)
        waitFor("txt") { shadowOf(a).peekNextStartedActivity() != null }
        val out = shared(a)
        // A non-empty export name is appended after a dash.
        assertTrue(out, out.startsWith("PopisArtikala-Marko.txt\n"))
        // TXT export includes only counted items, so 111 appears and the uncounted 222 does not.
        assertTrue(out, out.contains("111") && out.contains("\t5 ") && !out.contains("222"))

        a.click(R.id.btnExportJson)
        waitFor("json") { shadowOf(a).peekNextStartedActivity() != null }
        val json = shared(a).substringAfter('\n')
        // JSON exports every item, counted or not, so importing it back gives both barcodes.
        assertEquals(listOf("111", "222"), CatalogImport.importText(json).items.map { it.barkod })

        a.click(R.id.btnShare)
        waitFor("share") { shadowOf(a).peekNextStartedActivity() != null }
        assertTrue(shared(a).contains("111"))
    }
}
