/*
 * Pins number parsing, display formatting and item status. Each test compares a list of inputs
 * with a list of expected outputs.
 */
package rs.digi.popis

import org.junit.Assert.assertEquals
import org.junit.Test

class ModelsTest {
    @Test
    fun num() {
        // Comma decimals and surrounding spaces are accepted. Text and null give 0.
        assertEquals(listOf(1.5, 2.0, 0.0, 0.0), listOf(num("1,5"), num(" 2 "), num("abc"), num(null)))
    }

    @Test
    fun fmtAndFmtKol() {
        assertEquals(listOf("5.349", "4", "-2.5"), listOf(5.3494.fmt(), fmt(3.9999), (-2.5).fmt()))
        // fmt keeps up to three decimals and drops trailing zeros. fmtKol shows two decimals,
        // except whole numbers.
        assertEquals(listOf("2.50", "4", "2.35"), listOf(2.5.fmtKol(), fmtKol(4.0), fmtKol(2.349)))
    }

    @Test
    fun status() {
        // Vanredno wins over any quantities. Zero counted means uncounted. Otherwise counted
        // against stock gives short, over or OK.
        assertEquals(
            listOf("VANREDNO", "NEPOPISANO", "MANJAK", "VISAK", "OK"),
            listOf(
                Artikal(kolicina = 3.0, vanredno = true), Artikal(kolLager = 0.0),
                Artikal(kolicina = 1.0, kolLager = 2.0), Artikal(kolicina = 3.0, kolLager = 2.0),
                Artikal(kolicina = 2.0, kolLager = 2.0),
            ).map { it.status() },
        )
    }
}
