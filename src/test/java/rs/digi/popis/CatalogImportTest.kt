/*
 * Checks CatalogImport without Android: format detection, CSV parsing with and without a header,
 * the spec line format, and that CSV and JSON exports import back to the same rows. Each test
 * feeds literal text to importText or parseCsv and compares the parsed items field by field. Two
 * rules recur across the tests: a blank barcode is filled from sifra, and a repeated barcode keeps
 * only its first row.
 */
package rs.digi.popis

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class CatalogImportTest {
    /**
     * Barcodes of the parsed items, in parse order, so one assertion covers both the count and the
     * order.
     */
    private fun codes(r: ImportResult) = r.items.map { it.barkod }

    @Test
    fun detectsEachFormat() {
        // A tab header starting with Barkod selects the popisrobe format. A SPEC: prefix selects
        // spec.
        assertEquals("popisrobe", CatalogImport.importText("Barkod\tSifra\tNaziv\tJM\n1\tA\tX\tkom").format)
        assertEquals("spec", CatalogImport.importText("SPEC:7|2026-12-01|Dob~A|1|X|2|kom").format)
        assertTrue(CatalogImport.looksLikeSpec("7|2026-12-01|Dob~A|1|X|2|kom"))
        // Pipes and tildes alone are not enough. This multi-line text is not taken as a spec line.
        assertFalse(CatalogImport.looksLikeSpec("a|b~c\nd"))
        assertEquals(listOf("9"), codes(CatalogImport.importText("""{"items":[{"barkod":"9","sifra":"S"}]}""")))
        // A JSON array entry with only sifra still yields barcode "9", because the blank barcode
        // is filled from sifra.
        assertEquals(listOf("9"), codes(CatalogImport.importText("""[{"sifra":"9"}]""")))
        assertEquals("csv", CatalogImport.importText("a;1;X").format)
    }

    @Test
    fun csvDelimiterHeaderAndFallbacks() {
        // Tab-delimited input with a header row. The quoted naziv keeps its semicolon as text
        // instead of splitting on it.
        val tabs = CatalogImport.parseCsv("sifra\tbarkod\tnaziv\tkolicina\nS1\t\"11\"\t\"Ulje; 1l\"\t4\n")
        assertEquals("11", tabs[0].barkod)
        assertEquals("Ulje; 1l", tabs[0].naziv)
        // without a lager column the quantity is read as book stock
        assertEquals(4.0, tabs[0].kolLager, 0.0)
        assertEquals(0.0, tabs[0].kolicina, 0.0)

        // No header, so columns are positional: sifra, barkod, naziv, jm, quantity. Doubled quotes
        // unescape to one quote, and "3,5" reads as 3.5.
        val plain = CatalogImport.parseCsv("S2;22;\"Sir \"\"Zlatar\"\"\";kg;3,5")
        assertEquals(listOf("22", "S2", "Sir \"Zlatar\"", "kg"), plain[0].let { listOf(it.barkod, it.sifra, it.naziv, it.jm) })
        assertEquals(3.5, plain[0].kolLager, 0.0)
    }

    @Test
    fun blankBarcodeTakesSifraAndRepeatsAreDropped() {
        // S1 has an empty barcode and gets "S1". S3 repeats barcode 55 and is dropped, so the
        // first row, Drugi, stays.
        val r = CatalogImport.importText("sifra;barkod;naziv\nS1;;Prvi\nS2;55;Drugi\nS3;55;Treći")
        assertEquals(listOf("S1", "55"), codes(r))
        assertEquals("Drugi", r.items[1].naziv)
        // With no jm column, the unit defaults to "kom".
        assertEquals("kom", r.items[0].jm)
    }

    @Test
    fun specGivesSessionAndItems() {
        // The first item has sifra 1001 and barcode 860. The second has a blank barcode, so it
        // takes sifra 1002, and a blank unit, which becomes "kom".
        val r = CatalogImport.importText("SPEC:OT-17|2026-12-01|Mlekara~1001|860|Mleko|12|l~1002||Jogurt|6|")
        assertEquals("Otpremnica OT-17 • Mlekara", r.session!!.name)
        assertEquals("spec", r.session!!.izvor)
        assertEquals(listOf("860", "1002"), codes(r))
        assertEquals(listOf(12.0, 6.0), r.items.map { it.kolLager })
        assertEquals(listOf("l", "kom"), r.items.map { it.jm })
    }

    @Test
    fun exportsImportBack() {
        val rows = listOf(
            Artikal(barkod = "111", sifra = "A1", naziv = "Kafa \"Gold\"", jm = "kg", kolicina = 2.0, kolLager = 5.0, cena = "9.5", ostalo = "Napici"),
            Artikal(barkod = "222", sifra = "222", naziv = "(van kataloga)", jm = "", kolicina = 1.0, vanredno = true),
        )
        // The same assertions run on both the CSV and the JSON export. The message passes the
        // exported text, so a failure shows what was parsed.
        for (text in listOf(CatalogImport.buildCsv(rows), CatalogImport.buildJson(SessionInfo("S"), rows))) {
            val back = CatalogImport.importText(text).items
            assertEquals(text, listOf("111", "222"), back.map { it.barkod })
            assertEquals(listOf("A1", "Kafa \"Gold\"", "kg", "9.5", "Napici"), back[0].let { listOf(it.sifra, it.naziv, it.jm, it.cena, it.ostalo) })
            assertEquals(5.0, back[0].kolLager, 0.0)
        }
        // Only the CSV round trip is checked for the counted quantity, kolicina.
        assertEquals(2.0, CatalogImport.importText(CatalogImport.buildCsv(rows)).items[0].kolicina, 0.0)
    }
}
