/*
 * Drives MainActivity's user flows through views, dialogs and toasts. It covers tabs, code lookup,
 * counting, the paged catalog, result filters, new popis, clear, restore, the scanner overlay and
 * Back. Most tests first paste the three-item catalog below, then assert on view texts, list sizes
 * and database state. Counts written directly with db.upisi bypass the UI, so that filters and
 * totals can be checked in isolation.
 */
package rs.digi.popis

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The counting, catalog, result, reset, restore, scanner and Back jobs, from MainActivity. */
@RunWith(RobolectricTestRunner::class)
class JobsTest {
    /**
     * Stock 5, 2 and 0. Only A1 has a price, which the lookup test relies on for the price panel.
     */
    private val catalog = "sifra;barkod;naziv;jm;lager;cena\nA1;111;Kafa;kg;5;10.5\nA2;222;Čaj;kom;2;\nA3;333;Šećer;kg;0;\n"

    private fun withCatalog(text: String = catalog) = startApp().apply { paste(text) }

    /**
     * Number of rows currently held by a list's adapter. After paging or filtering, this is what
     * the tests compare.
     */
    private fun MainActivity.rows(id: Int) = view<RecyclerView>(id).adapter!!.itemCount

    @Test
    fun tabsShowTheirPanel() {
        val a = withCatalog()
        for ((tab, panel) in listOf(R.id.tabPopis to R.id.panelPopis, R.id.tabRezultat to R.id.panelRezultat, R.id.tabKatalog to R.id.panelKatalog)) {
            a.click(tab)
            // Exactly one panel may be visible after each tab click, and the active tab's text
            // turns white.
            assertEquals(listOf(panel), listOf(R.id.panelPopis, R.id.panelKatalog, R.id.panelRezultat).filter { a.view<View>(it).visibility == View.VISIBLE })
            assertEquals(ContextCompat.getColor(a, R.color.white), a.view<MaterialButton>(tab).currentTextColor)
        }
    }

    @Test
    fun lookUpByBarcodeOrSifra() {
        val a = withCatalog()
        a.click(R.id.tabPopis)
        // Surrounding spaces are trimmed, and sifra A1 finds item 111. The quantity field is
        // pre-filled with 1.
        a.enter(R.id.inBarkod, " A1 ")
        assertEquals(listOf("Kafa", "kg", "5", "10.5", "111", "1"), listOf(R.id.txtNaziv, R.id.txtJm, R.id.txtLager, R.id.txtCena, R.id.txtBarkodOk, R.id.inDodaj).map { a.text(it) })
        assertEquals(View.VISIBLE, a.view<View>(R.id.pnlCenaLag).visibility)
        a.enter(R.id.inBarkod, "222")
        assertEquals("Čaj", a.text(R.id.txtNaziv))
    }

    @Test
    fun unknownCodeOffersVanredno() {
        val a = withCatalog()
        a.click(R.id.tabPopis)
        a.enter(R.id.inBarkod, "999")
        assertEquals("", a.text(R.id.txtNaziv))
        // The unknown-code dialog ends with the scanned code. Its negative button records the code
        // as vanredno with quantity 1.
        assertTrue(dialog().message().endsWith("\n\n999"))
        dialog().press(AlertDialog.BUTTON_NEGATIVE)
        assertEquals("Vanredno: 999 = 1", lastToast())
        a.click(R.id.tabRezultat)
        a.click(R.id.chipVanredno)
        assertEquals(1, a.rows(R.id.resultList))
        assertTrue(a.db.nadji("999")!!.vanredno)
    }

    @Test
    fun quantityAddsOverwritesAndRefusesText() {
        val a = withCatalog()
        a.click(R.id.tabPopis)
        a.enter(R.id.inBarkod, "111")
        a.enter(R.id.inDodaj, "3")
        // Entries add up: 3 + 2,5 gives 5.50. The newest last entry holds the new total and the
        // added amount.
        a.enter(R.id.inDodaj, "2,5")
        assertEquals("5.50", a.text(R.id.txtKolicina))
        assertEquals(5.5, a.db.nadji("111")!!.kolicina, 0.0)
        assertEquals(LastEntry("Kafa", "5.50", "2.50"), a.lastEntries.first())
        assertEquals(2, a.rows(R.id.lastList))

        a.view<EditText>(R.id.inPrepis).setText("2")
        // Prepis overwrites the counted quantity with 2 instead of adding.
        a.click(R.id.btnPrepis)
        assertEquals(2.0, a.db.nadji("111")!!.kolicina, 0.0)

        a.enter(R.id.inDodaj, "dva")
        assertEquals(a.getString(R.string.pogresna_kolicina), dialog().message())
        assertEquals(2.0, a.db.nadji("111")!!.kolicina, 0.0)
        // Text input is rejected with a dialog and leaves the quantity at 2. Three entries remain:
        // two additions and the prepis.
        assertEquals(3, a.lastEntries.size)
    }

    @Test
    fun katalogPagesFiltersSearchesAndOpens() {
        // 150 items, so the first page shows 100 and scrolling to the end loads the remaining 50.
        val a = withCatalog("sifra;barkod;naziv;lager\n" + (1..150).joinToString("\n") { "S$it;${1000 + it};Artikal $it;1" })
        // Counts one item directly, so the Popisani chip shows exactly one row.
        a.db.upisi("1002", 4.0, "t")
        a.click(R.id.tabKatalog)
        assertEquals("Prikazano: 100 od 150 (ukupno 150)", a.text(R.id.selNaziv))
        a.view<RecyclerView>(R.id.catalogList).scrollBy(0, 100_000)
        idle()
        assertEquals("Prikazano: 150 od 150 (ukupno 150)", a.text(R.id.selNaziv))

        a.click(R.id.chipPopisani)
        assertEquals(1, a.rows(R.id.catalogList))
        a.click(R.id.chipNepopisani)
        // Nepopisani shows 149 items, but only the first page of 100 is loaded.
        assertEquals(100, a.rows(R.id.catalogList))
        a.click(R.id.chipSvi)

        a.view<EditText>(R.id.inSearchKatalog).setText("Artikal 14")
        // The search waits for typing to settle, so the looper is advanced 300 ms. "Artikal 14"
        // matches 14 and 140 to 149, which is 11 rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(11, a.rows(R.id.catalogList))

        val list = a.view<RecyclerView>(R.id.catalogList)
        // Measure and layout give the list real bounds. Without them,
        // findViewHolderForAdapterPosition has no bound holder to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        assertEquals(View.VISIBLE, a.view<View>(R.id.panelPopis).visibility)
        // Clicking a catalog row switches to Popis with that item loaded and the quantity reset to
        // 1.
        assertEquals(listOf("Artikal 14", "1"), listOf(a.text(R.id.txtNaziv), a.text(R.id.inDodaj)))
    }

    @Test
    fun rezultatTotalsAndFilters() {
        val a = withCatalog()
        // 111: 3 against stock 5 is a shortfall of 2. 222: 5 against stock 2 is a surplus of 3.
        // 333 stays uncounted.
        a.db.upisi("111", 3.0, "t")
        a.db.upisi("222", 5.0, "t")
        a.click(R.id.tabRezultat)
        assertEquals("3 artikala · popisano 2 · 2 sa razlikom\nmanjak Σ -2 · višak Σ +3", a.text(R.id.totals))
        val counts = listOf(R.id.chipSve, R.id.chipRazlike, R.id.chipManjak, R.id.chipVisak, R.id.chipNepopisano, R.id.chipVanredno)
            .map { a.click(it); a.rows(R.id.resultList) }
        // Filter order: all 3, two with a difference, one short, one over, one uncounted, no
        // vanredno.
        assertEquals(listOf(3, 2, 1, 1, 1, 0), counts)
    }

    @Test
    fun newPopisAndClearAll() {
        val a = withCatalog()
        a.db.upisi("111", 3.0, "t")
        a.click(R.id.btnPodesavanja)
        dialog().findViewById<View>(R.id.btnNewPopis)!!.performClick()
        idle()
        dialog().press(AlertDialog.BUTTON_POSITIVE)
        waitFor("new popis") { lastToast() == "Novi popis započet" }
        // New popis keeps the 3 catalog items, zeroes the counts, and leaves a backup.
        assertEquals(listOf(3, 0), listOf(a.db.brojArtikala(), a.db.zbir().popisano))
        assertTrue(a.db.imaBackup())

        a.click(R.id.btnPodesavanja)
        dialog().findViewById<View>(R.id.btnClearCatalog)!!.performClick()
        idle()
        dialog().press(AlertDialog.BUTTON_POSITIVE)
        // Clear all ends on the Katalog tab with an empty database. The wait covers both
        // conditions.
        waitFor("clear") { a.db.brojArtikala() == 0 && a.view<View>(R.id.panelKatalog).visibility == View.VISIBLE }
        assertEquals("Popis ${todaySr()} • 0 art.", a.text(R.id.sessionInfo))
    }

    @Test
    fun restoreBringsBackTheBackup() {
        val a = startApp()
        a.click(R.id.btnRestore)
        // Without a backup file, restore only shows an explanatory dialog.
        assertTrue(dialog().message().startsWith("Nema backup fajla."))
        dialog().press(AlertDialog.BUTTON_POSITIVE)

        a.paste(catalog)
        // Each import backs up first, so the second paste leaves the three-item catalog in the
        // backup.
        a.paste("sifra;barkod;naziv\nB1;777;Drugi katalog\n")
        assertEquals(1, a.db.brojArtikala())
        ShadowToast.reset()
        a.click(R.id.btnRestore)
        dialog().press(AlertDialog.BUTTON_POSITIVE)
        waitFor("restore") { lastToast() != null }
        assertEquals("Vracanje podataka OK", lastToast())
        // Restore brings back the three items, and the header re-reads the restored session.
        assertEquals(3, a.db.brojArtikala())
        assertEquals("Popis ${todaySr()} • 3 art.", a.text(R.id.sessionInfo))
    }

    @Test
    fun scannerPermissionCatalogCameraAndClose() {
        val a = startApp()
        a.click(R.id.btnScan)
        val asked = shadowOf(a).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        // A denied camera permission shows a toast and does not open the scanner.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(a.getString(R.string.camera_permission), lastToast())

        shadowOf(a.application).grantPermissions(Manifest.permission.CAMERA)
        a.click(R.id.btnScan)
        // Even with permission, the scanner refuses to open while the database is empty.
        assertEquals("Baza je prazna — prvo uvezi artikle", lastToast())

        a.paste(catalog)
        val overlay = a.view<View>(R.id.scanOverlay)
        a.click(R.id.btnScan)
        assertEquals(View.VISIBLE, overlay.visibility)
        a.click(R.id.btnScanClose)
        assertEquals(View.GONE, overlay.visibility)

        a.click(R.id.btnScan)
        // Back while scanning closes the overlay and keeps the activity open.
        @Suppress("DEPRECATION") a.onBackPressed()
        assertEquals(View.GONE, overlay.visibility)
        assertFalse(a.isFinishing)

        // the host has no camera: CameraX is asked for it, and the app's error path closes the scanner
        ShadowToast.reset()
        // The test host has no camera, so opening the scanner ends in the "Kamera: " error toast
        // and the overlay closes again.
        a.click(R.id.btnScan)
        waitFor("camera") { lastToast() != null }
        assertTrue(lastToast()!!.startsWith("Kamera: "))
        assertEquals(View.GONE, overlay.visibility)
    }

    @Test
    fun backAsksBeforeLeaving() {
        val a = startApp()
        @Suppress("DEPRECATION") a.onBackPressed()
        // Back outside the scanner asks for confirmation. The negative button keeps the activity
        // open.
        assertEquals("Izlaz", dialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        dialog().press(AlertDialog.BUTTON_NEGATIVE)
        assertFalse(a.isFinishing)
    }
}
