/*
 * Turns catalog text into deduplicated lists of Artikal and writes counted results back out.
 * importText strips a leading BOM, then picks a parser by content: a tab header that starts with
 * Barkod/Sifra goes to parsePopisRobeTxt, a SPEC:/OTP: prefix or a single line with both | and ~
 * goes to parseSpec, text opening with [ or { goes to parseJson, and anything else goes to
 * parseCsv. Spec, JSON and CSV rows pass through normalize to get one field layout, and every
 * import path ends in dedupe keyed by barkod. The build functions do the reverse, writing rows as
 * fixed-width tab text, fully quoted semicolon CSV, or JSON with session data.
 */
package rs.digi.popis

import java.util.HashSet
import java.util.LinkedHashMap
import org.json.JSONArray
import org.json.JSONObject

/**
 * Uvoz kataloga i izvoz rezultata.
 *
 * • importText: prepoznaje popisrobe.txt, spec, CSV (auto ; ili tab) ili JSON [] / {items:[]}.
 * • buildPopisRobeTxt / buildCsv / buildJson: izlaz za rezultate.
 *
 * Normalize uvek vraća isti oblik.
 */
object CatalogImport {

    /**
     * Column indexes of popisrobe.txt, shared by header detection and row parsing; for example
     * C_KOLICINA = 4 is the fifth tab-separated cell.
     */
    private const val C_BARKOD = 0
    private const val C_SIFRA = 1
    private const val C_NAZIV = 2
    private const val C_JM = 3
    private const val C_KOLICINA = 4
    private const val C_KOLLAGER = 5
    private const val C_CENA = 6
    private const val C_OSTALO = 7

    /** Automatsko mapiranje zaglavlja CSV-a (alias → ključ). */
    private val headerMap: Map<String, List<String>> = mapOf(
        "sifra" to listOf("sifra", "\u0161ifra", "sif", "code", "kod", "artikal"),
        "barkod" to listOf("barkod", "barcode", "ean", "gtin", "bar"),
        "naziv" to listOf("naziv", "name", "naziv artikla", "opis", "description"),
        "jm" to listOf("jm", "jmere", "jedinica", "unit", "j.m."),
        "lager" to listOf("kollager", "kol lager", "lager", "stanje", "knjigovodstveno", "stock", "zaliha"),
        "cena" to listOf("cena", "price", "mpc", "vpc"),
        "ostalo" to listOf("ostalo", "grupa", "p.grupa", "pgrupa"),
        // popisano = prebrojana količina
        "kolicina" to listOf("kolicina", "količina", "qty", "popisano"),
    )

    // ---- NORMALIZE ----
    private fun normalizeField(o: Map<String, Any?>, k: String): String =
        o[k]?.toString()?.trim() ?: ""

    /**
     * Missing keys and null values become "" through normalizeField. Barkod and sifra fill each
     * other, so a row with only sifra "1001" gets barkod "1001" too and is not dropped by dedupe.
     * A blank jm becomes "kom".
     */
    fun normalize(o: Map<String, Any?>): Artikal {
        val barkod = normalizeField(o, "barkod")
        val sifra = normalizeField(o, "sifra")
        // prazan barkod se popunjava šifrom i obrnuto
        val code = if (barkod.isNotBlank()) barkod else sifra
        val sifraN = if (sifra.isNotBlank()) sifra else barkod
        val naziv = normalizeField(o, "naziv")
        val jm = normalizeField(o, "jm")
        return Artikal(
            barkod = code,
            sifra = sifraN,
            naziv = naziv,
            jm = if (jm.isBlank()) "kom" else jm,
            kolicina = num(o["kolicina"]),
            kolLager = num(o["lager"]),
            cena = normalizeField(o, "cena"),
            ostalo = normalizeField(o, "ostalo"),
        )
    }

    // ---- detekcija ulaza ----
    fun looksLikeSpec(text: String): Boolean {
        // The prefix test ignores case; without a prefix the text must be one line that holds both
        // separators parseSpec splits on.
        val t = text.trim()
        if (t.startsWith("SPEC:", true) || t.startsWith("OTP:", true)) return true
        return !t.contains('\n') && t.contains('|') && t.contains('~')
    }

    fun looksLikePopisRobeTxt(text: String): Boolean {
        // Only the first non-blank line is checked. It needs at least four tab cells, and the
        // first two, with surrounding parentheses stripped and case ignored, must read Barkod and
        // Sifra or Šifra, so "(Barkod)" also matches.
        val head = text.lineSequence().firstOrNull { it.isNotBlank() } ?: return false
        if (!head.contains('\t')) return false
        val c = head.split('\t')
        if (c.size < 4) return false
        fun cell(i: Int) = c[i].trim().trim('(', ')').trim()
        return cell(C_BARKOD).equals("Barkod", true) && (cell(C_SIFRA).equals("Sifra", true) || cell(C_SIFRA).equals("Šifra", true))
    }

    // IMPORT — popisrobe.txt; prva linija je zaglavlje.
    fun parsePopisRobeTxt(text: String): ImportResult {
        // The first line is always dropped as the header, and \r is removed so CRLF files leave no
        // trailing \r in the last cell.
        val lines = text.replace("\r", "").split('\n').drop(1)
        val out = ArrayList<Artikal>()
        for (l in lines) {
            if (l.isBlank()) continue
            val c = l.split('\t')
            // Unlike normalize, this parser does not fill barkod and sifra from each other: rows
            // of four cells or fewer, or rows missing either code, are skipped.
            if (c.size <= 3) continue
            val code = c.getOrElse(C_BARKOD) { "" }.trim()
            val sifra = c.getOrElse(C_SIFRA) { "" }.trim()
            if (code.isEmpty() || sifra.isEmpty()) continue
            val naziv = c.getOrElse(C_NAZIV) { "" }.trim()
            // The unit is cut to 30 characters, and a blank unit defaults to "kom".
            val jm = c.getOrElse(C_JM) { "" }.trim().take(30).ifBlank { "kom" }
            val kol = num(c.getOrElse(C_KOLICINA) { "" })
            val lager = num(c.getOrElse(C_KOLLAGER) { "" })
            // A decimal comma becomes a point, so "129,99" becomes "129.99"; the price stays a
            // string.
            val cena = c.getOrElse(C_CENA) { "" }.trim().replace(',', '.')
            val grupa = c.getOrElse(C_OSTALO) { "" }.trim()
            out += Artikal(
                barkod = code, sifra = sifra, naziv = naziv, jm = jm, kolicina = kol,
                kolLager = lager, cena = cena, ostalo = grupa
            )
        }
        // dedupe keeps only the first row for each barkod.
        return ImportResult(items = dedupe(out), format = "popisrobe")
    }

    /** Spec otpremnica → sesija + stavke. */
    fun parseSpec(text: String): Pair<SessionInfo, List<Artikal>> {
        var t = text.trim()
        if (t.startsWith("SPEC:", true) || t.startsWith("OTP:", true)) {
            // Removes the prefix and any whitespace after it, ignoring case like looksLikeSpec
            // does.
            t = t.replace(Regex("^(SPEC|OTP):\\s*", RegexOption.IGNORE_CASE), "")
        }
        // The segment before the first ~ is the header, where | field 0 is the number and field 2
        // is the label; field 1 is not read. For "OTP: 15|x|Dobavljac~1001|860|Mleko|24|kom" the
        // session is "Otpremnica 15 • Dobavljac", with one item whose sifra is 1001, barkod 860
        // and lager "24".
        val parts = t.split('~').toMutableList()
        val head = (parts.removeFirstOrNull() ?: "").split('|')
        val broj = head.getOrNull(0)?.trim().orEmpty()
        val dob = head.getOrNull(2)?.trim().orEmpty()

        // Blank segments, such as one left by a trailing ~, are skipped.
        val items = parts.filter { it.isNotBlank() }.map { seg ->
            val c = seg.split('|')
            normalize(
                mapOf(
                    "sifra" to c.getOrNull(0),
                    "barkod" to c.getOrNull(1),
                    "naziv" to c.getOrNull(2),
                    "lager" to c.getOrNull(3),
                    "jm" to c.getOrNull(4),
                )
            )
        }

        // The " • " suffix is added only when the label is non-blank.
        val session = SessionInfo(
            name = "Otpremnica $broj" + if (dob.isNotBlank()) " • " + dob else "",
            started = nowIso(),
            izvor = "spec",
        )
        return session to dedupe(items)
    }

    /**
     * Univerzalni ulaz: popisrobe.txt, spec, JSON ili CSV — format se bira po sadržaju.
     */
    fun importText(text: String): ImportResult {
        // The BOM that buildCsv writes would otherwise hide the first header cell.
        val t = text.removePrefix("\uFEFF").trim()
        // Input that is empty after trimming returns ImportResult() without being parsed.
        if (t.isEmpty()) return ImportResult()

        // Checks go from the most specific format to the CSV fallback. JSON is chosen only by the
        // first character.
        if (looksLikePopisRobeTxt(t)) return parsePopisRobeTxt(t)
        if (looksLikeSpec(t)) {
            val (h, items) = parseSpec(t)
            return ImportResult(h, items, "spec")
        }
        val items = if (t.startsWith("[") || t.startsWith("{")) parseJson(t) else parseCsv(t)
        // JSON input is reported as format "csv" too.
        return ImportResult(items = dedupe(items), format = "csv")
    }

    private fun parseJson(text: String): List<Artikal> {
        // For a top-level object, the items array is used, or else stavke; if neither exists the
        // result is empty. Entries that are not objects are skipped.
        val arr = if (text.trimStart().startsWith("["))
            JSONArray(text)
        else
            JSONObject(text).let { it.optJSONArray("items") ?: it.optJSONArray("stavke") } ?: JSONArray()
        val out = ArrayList<Artikal>(arr.length())
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            // kolicina is not mapped here, so normalize gets no counted quantity from JSON. lager
            // is passed raw, from lager or else stanje, so numeric values reach num without being
            // turned into strings.
            out += normalize(
                mapOf(
                    "sifra" to o.optString("sifra"),
                    "barkod" to o.optString("barkod"),
                    "naziv" to o.optString("naziv"),
                    "jm" to o.optString("jm"),
                    "lager" to (o.opt("lager") ?: o.opt("stanje")),
                    "cena" to o.optString("cena"),
                    "ostalo" to o.optString("ostalo"),
                )
            )
        }
        return out
    }

    fun parseCsv(text: String): List<Artikal> {
        val lines = text.replace("\r", "").split('\n').filter { it.trim().isNotEmpty() }
        if (lines.isEmpty()) return emptyList()
        // The delimiter is chosen from the first line only: tab if it has more tabs than
        // semicolons, else ';', which also covers a line with neither.
        val semis = lines[0].count { it == ';' }
        val tabs = lines[0].count { it == '\t' }
        val delim = if (tabs > semis) '\t' else ';'
        val headers = splitLine(delim, lines[0]).map { mapHeader(it) }
        // A header is assumed if any cell matches an alias; otherwise the first line is read as
        // data in fixed columns. Header cells with no alias are ignored.
        val hasHeader = headers.any { it != null }
        val start = if (hasHeader) 1 else 0
        val rows = ArrayList<Artikal>(lines.size)
        for (li in start until lines.size) {
            val cells = splitLine(delim, lines[li])
            val obj = LinkedHashMap<String, String?>()
            if (hasHeader) {
                headers.forEachIndexed { idx, key ->
                    if (key != null) obj[key] = cells.getOrNull(idx)
                }
                // bez kolone lagera, količina se čita kao lager
                if (obj["lager"] == null) {
                    obj["lager"] = obj["kolicina"]
                    obj["kolicina"] = null
                }
            } else {
                // BEZ zaglavlja — fiksne kolone
                obj["sifra"] = cells.getOrNull(0)
                obj["barkod"] = cells.getOrNull(1)
                obj["naziv"] = cells.getOrNull(2)
                obj["jm"] = cells.getOrNull(3)
                obj["lager"] = cells.getOrNull(4)
            }
            rows += normalize(obj)
        }
        return rows
    }

    /** Polja razdvojena sa ; ili TAB, sa "" - quote-om (CSV stil). */
    private fun splitLine(delim: Char, line: String): List<String> {
        // A quote switches quoted mode on or off; inside quotes the delimiter is kept, and a
        // doubled quote becomes one quote. For example "a;b";"x""y" gives [a;b, x"y]. A trailing
        // delimiter adds an empty last cell.
        val out = ArrayList<String>()
        val cur = StringBuilder()
        var q = false
        var i = 0
        while (i < line.length) {
            val c = line[i]
            when {
                q -> if (c == '"' && i + 1 < line.length && line[i + 1] == '"') {
                    cur.append('"'); i++
                } else if (c == '"') q = false else cur.append(c)
                c == '"' -> q = true
                c == delim -> {
                    out.add(cur.toString()); cur.setLength(0)
                }
                else -> cur.append(c)
            }
            i++
        }
        out.add(cur.toString())
        return out
    }

    private fun mapHeader(h: String): String? {
        // The header is normalized the same way as in looksLikePopisRobeTxt, lowercased, and
        // matched exactly. The first key in headerMap order whose aliases contain it wins.
        val s = h.trim().trim('(', ')').trim().lowercase()
        for ((key, aliases) in headerMap) if (s in aliases) return key
        return null
    }

    fun dedupe(items: List<Artikal>): List<Artikal> {
        // Rows with a blank barkod are dropped. Matching is exact on the already trimmed barkod,
        // and the first occurrence keeps its position.
        val seen = HashSet<String>(items.size * 2 + 16)
        val out = ArrayList<Artikal>(items.size)
        for (it in items) {
            if (it.barkod.isBlank()) continue
            if (seen.add(it.barkod)) out += it
        }
        return out
    }

    // ============ IZVOZ ============
    fun samplePopisRobeTxt(): String = listOf(
        "Barkod\tSifra\tNaziv\tJM\tKolicina\tKolLager\tCena\tOstalo",
        "8600000000011\t1001\tMleko 2,8% 1l\tkom\t0\t24\t129,99\tMlečni",
        "8600000000028\t1002\tJogurt 1,5kg\tkom\t0\t12\t219,00\tMlečni",
        "8600000000035\t1003\tHleb beli 500g\tkom\t5\t30\t\tPekara",
        "8600000000042\t1004\tBrašno T-400\tkg\t0\t50\t\tNamirnice",
        "8600000000059\t1005\tŠećer kristal\tkg\t0\t40\t\tNamirnice",
        "8600000000066\t1006\tUlje suncokret 1l\tl\t0\t18\t\tNamirnice",
    ).joinToString("\r\n")

    /** popisrobe.txt — kolone razdvojene TAB-om, CRLF. */
    fun buildPopisRobeTxt(rows: List<Artikal>, saCenom: Boolean): String {
        // An empty list gives an empty string, with no header line.
        if (rows.isEmpty()) return ""
        val sb = StringBuilder(rows.size * 120)
        // Header labels are padded to the same widths as data cells. saCenom adds the naziv, cena
        // and grupa columns.
        sb.append("R.br.".padEnd(6))
        sb.append('\t').append("Barkod".padEnd(15))
        sb.append('\t').append("Sifra".padEnd(15))
        if (saCenom) {
            sb.append('\t').append("Naziv".padEnd(30))
            sb.append('\t').append("Kolicina".padEnd(10))
            sb.append('\t').append("DatumPopisa".padEnd(20))
            sb.append('\t').append("Cena".padStart(20))
            sb.append('\t').append("P.Grupa".padStart(10))
        } else {
            sb.append('\t').append("Kolicina".padEnd(10))
            sb.append('\t').append("DatumPopisa".padEnd(20))
        }
        sb.append("\r\n")
        rows.forEachIndexed { i, r ->
            sb.append((i + 1).toString().padEnd(6))
            sb.append('\t').append(r.barkod.padEnd(15))
            sb.append('\t').append(r.sifra.padEnd(15))
            if (saCenom) {
                // naziv is padded and then cut to exactly 30 characters. Other cells are only
                // padded, so longer values push later columns right. Price and group are
                // right-aligned.
                sb.append('\t').append(r.naziv.padEnd(30).substring(0, 30))
                sb.append('\t').append(fmtKol(r.kolicina).padEnd(10))
                sb.append('\t').append(r.datum.padEnd(20))
                sb.append('\t').append(r.cena.trim().padStart(20))
                sb.append('\t').append(r.ostalo.trim().padStart(10))
            } else {
                sb.append('\t').append(fmtKol(r.kolicina).padEnd(10))
                sb.append('\t').append(r.datum.padEnd(20))
            }
            sb.append("\r\n")
        }
        return sb.toString()
    }

    fun buildCsv(rows: List<Artikal>): String {
        // knjigovodstveno, popisano and grupa are import aliases for lager, kolicina and ostalo,
        // so parseCsv detects this header when the file is read back.
        val head = "barkod;sifra;naziv;jm;knjigovodstveno;popisano;razlika;cena;grupa;datum;status"
        val sb = StringBuilder(rows.size * 90)
        // importText removes this BOM before detecting the format.
        sb.append('\uFEFF').append(head).append("\r\n")       // BOM
        for (r in rows) {
            val fields = listOf(
                r.barkod, r.sifra, r.naziv, r.jm,
                if (r.vanredno) "" else fmt(r.kolLager),
                fmt(r.kolicina), fmt(r.raz),
                r.cena, r.ostalo, r.datum, r.status(),
            )
            // Every field is quoted and inner quotes are doubled, so Mleko "A" becomes "Mleko
            // ""A""", which splitLine reverses.
            fields.joinTo(sb, separator = ";") { "\"" + it.replace("\"", "\"\"") + "\"" }
            sb.append("\r\n")
        }
        return sb.toString()
    }

    /**
     * For vanredno rows, lager is written as JSON null and tip as "extra".
     */
    fun buildJson(session: SessionInfo, rows: List<Artikal>): String {
        val stavke = JSONArray()
        for (r in rows) {
            stavke.put(
                JSONObject()
                    .put("barkod", r.barkod)
                    .put("sifra", r.sifra)
                    .put("naziv", r.naziv)
                    .put("jm", r.jm)
                    .put("lager", if (r.vanredno) JSONObject.NULL else r.kolLager)
                    .put("pop", r.kolicina)
                    .put("razlika", r.raz)
                    .put("cena", r.cena)
                    .put("ostalo", r.ostalo)
                    .put("datum", r.datum)
                    .put("tip", if (r.vanredno) "extra" else "")
                    .put("status", r.status())
            )
        }
        // izvezeno records the build time from nowIso, separate from the session's started value.
        // toString(2) indents the output by two spaces.
        return JSONObject()
            .put("session", JSONObject().put("name", session.name).put("started", session.started).put("izvor", session.izvor))
            .put("izvezeno", nowIso())
            .put("stavke", stavke)
            .toString(2)
    }
}
