package rs.digi.popis

/** Zbirni podaci. */
data class Zbir(
    val artikala: Int = 0,
    val popisano: Int = 0,
    val saRazlikom: Int = 0,
    val manjak: Double = 0.0,
    val visak: Double = 0.0,
)
