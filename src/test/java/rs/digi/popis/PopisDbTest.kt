/*
 * Tests PopisDb directly on a Robolectric application context. It covers lookup, import
 * replacement, counting, vanredno entries, totals, filters, new popis, and backup with restore.
 * load() imports four rows, one of which repeats barcode 100, so the database holds three items
 * after each load. Every test except backupAndRestore starts from that data.
 */
package rs.digi.popis

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PopisDbTest {
    private val db = PopisDb(RuntimeEnvironment.getApplication())

    private fun load() = db.uvezi(
        listOf(
            Artikal(barkod = "100", sifra = "200", naziv = "Prvi", kolLager = 5.0),
            Artikal(barkod = "200", sifra = "S2", naziv = "Drugi", kolLager = 2.0),
            Artikal(barkod = "100", sifra = "X", naziv = "Ponovljen"),
            Artikal(barkod = "300", sifra = "S3", naziv = "Treći", kolLager = 1.0),
        ),
        SessionInfo("Test"),
    )

    @Test
    fun lookupPrefersBarcodeToSifra() {
        load()
        assertEquals("Drugi", db.nadji("200")!!.naziv)
        assertEquals("Treći", db.nadji(" S3 ")!!.naziv)
        assertEquals(null, db.nadji("nema"))
    }

    @Test
    fun importReplacesResetsIdsAndDropsRepeats() {
        load()
        val ids = db.sve().map { it.slogId }
        // A second load replaces the first. Ids restart at 1 and match the first load, and the
        // repeat of 100 keeps Prvi.
        load()
        assertEquals(3, ids.size)
        assertEquals(1, ids.first())
        assertEquals(ids, db.sve().map { it.slogId })
        assertEquals("Prvi", db.nadji("100")!!.naziv)
        assertEquals("Test", db.session().name)
    }

    @Test
    fun countsVanrednoTotalsAndFilters() {
        load()
        db.upisi("100", 3.0, "t1")
        // upisi overwrites, so item 100 ends at 4, not 7. dodajVanredno adds, so 999 goes 2 then
        // 5.
        db.upisi("100", 4.0, "t2")
        db.upisi("200", 6.0, "t3")
        assertEquals(2.0, db.dodajVanredno("999", 2.0, "t4"), 0.0)
        assertEquals(5.0, db.dodajVanredno("999", 3.0, "t5"), 0.0)
        assertEquals(2.0, db.dodajVanredno("300", 2.0, "t6"), 0.0)
        assertEquals(4.0, db.nadji("100")!!.kolicina, 0.0)
        assertEquals(4, db.zbir().popisano)
        // Shortfall: 100 has 4 against stock 5, giving -1. Surplus: 200 gives 6-2=4, 999 gives
        // 5-0=5, 300 gives 2-1=1, for a total of 10.
        assertEquals(-1.0, db.zbir().manjak, 0.0)
        assertEquals(10.0, db.zbir().visak, 0.0)
        fun codes(f: String) = db.rezultat(f, 10).map { it.barkod }
        assertEquals(listOf("999", "200", "100", "300"), codes("sve"))
        assertEquals(listOf("100"), codes("manjak"))
        assertEquals(listOf("999", "200", "300"), codes("visak"))
        assertEquals(listOf("999"), codes("vanredno"))
        // Writing 0 makes 300 uncounted again. It also drops 300 from the surplus filter, leaving
        // only 100 as short.
        db.upisi("300", 0.0, "")
        assertEquals(listOf("300"), codes("nepopisano"))
        assertEquals(listOf("100"), codes("manjak"))
        // Export holds only the three counted items. Lookup by name is case-insensitive, so "drug"
        // finds Drugi.
        assertEquals(listOf("100", "200", "999"), db.zaIzvoz().map { it.barkod })
        assertEquals(3, db.brojArtikala("popisani", ""))
        assertEquals(listOf("Drugi"), db.artikli("svi", "drug", 10, 0).map { it.naziv })
    }

    @Test
    fun resetPopisKeepsCatalog() {
        load()
        db.upisi("100", 3.0, "t1")
        db.dodajVanredno("999", 1.0, "t2")
        // New popis keeps the three catalog items, drops all counts, and switches to the given
        // session.
        db.resetPopis(SessionInfo("Novi"))
        assertEquals(3, db.brojArtikala())
        assertEquals(0, db.zbir().popisano)
        assertEquals("Novi", db.session().name)
    }

    @Test
    fun backupAndRestore() {
        assertFalse(db.imaBackup())
        // A fresh database has no backup, and restore reports false.
        assertFalse(db.restore())
        load()
        assertTrue(db.backup())
        db.obrisiSve()
        assertTrue(db.restore())
        assertEquals(3, db.brojArtikala())
        assertEquals("Test", db.session().name)
    }
}
