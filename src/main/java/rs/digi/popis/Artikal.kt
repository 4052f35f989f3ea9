/*
 * Immutable item record read by ArtikalAdapter and ImportResult; every field has a default, and
 * both treat kolicina 0.0 as empty.
 */
package rs.digi.popis

data class Artikal(
    val slogId: Int = 0,
    val barkod: String = "",
    val sifra: String = "",
    val naziv: String = "",
    val jm: String = "kom",
    val kolicina: Double = 0.0,
    val kolLager: Double = 0.0,
    val cena: String = "",
    val datum: String = "",
    val ostalo: String = "",

    val vanredno: Boolean = false,
)
