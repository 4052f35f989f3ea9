package rs.digi.popis

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

val Artikal.raz: Double get() = kolicina - kolLager

/** OK | MANJAK | VISAK | NEPOPISANO | VANREDNO */
fun Artikal.status(): String = when {
    vanredno -> "VANREDNO"
    // Order matters: VANREDNO wins first, and a quantity of exactly 0.0 counts as uncounted even
    // when stock is also zero.
    kolicina == 0.0 -> "NEPOPISANO"
    raz < 0 -> "MANJAK"
    raz > 0 -> "VISAK"
    else -> "OK"
}

fun nowIso(): String =
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(Date())

/** Datum u srpskoj latinici, npr. "14.7.2026.". */
fun todaySr(): String =
    SimpleDateFormat("d.M.yyyy.", Locale("sr", "Latn")).format(Date())

fun todayIso(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

fun nowStamp(): String =
    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())

/** Sigurna konverzija (zarez→tačka, prazno/nevažeće→0). */
fun num(v: Any?): Double {
    // Null gives 0.0; "1,5" becomes 1.5, "abc" becomes 0.0.
    val s = v?.toString()?.trim()?.replace(',', '.') ?: return 0.0
    return s.toDoubleOrNull() ?: 0.0
}

/** Prikaz količine: do 3 decimale, bez nepotrebnih nula (5.349 ostalo, 4.000 → 4). */
fun fmt(n: Double): String {
    // Rounds to thousandths, e.g. 5.3494 → 5.349, 3.9999 → 4.
    val r = Math.round(n * 1000.0) / 1000.0
    return if (r == r.toLong().toDouble()) r.toLong().toString() else r.toString()
}

@JvmName("fmtExt")
fun Double.fmt(): String = fmt(this)

/** Prikaz količine uz unos: do 2 decimale, bez nula (2.35 ostalo, 4.00 → 4). */
fun fmtKol(n: Double): String {
    val s = "%.2f".format(Locale.US, Math.round(n * 100.0) / 100.0)
    // Only ".00" is dropped, so 2.5 shows as "2.50".
    return if (s.endsWith(".00")) s.dropLast(3) else s
}

@JvmName("fmtKolExt")
fun Double.fmtKol(): String = fmtKol(this)
