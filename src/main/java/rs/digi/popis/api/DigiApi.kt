/*
 * Builds requests for login, the stocktake catalog fetch and emailing a stocktake, sending each
 * through Http with the base address and token read from Prefs at call time. The catalog fetch
 * turns JSON rows into normalized, deduplicated Artikal entries. sessionFromFetch then derives a
 * SessionInfo from that same response's data.
 */
package rs.digi.popis.api

import java.net.URLEncoder

import org.json.JSONObject

import rs.digi.popis.Artikal
import rs.digi.popis.CatalogImport
import rs.digi.popis.SessionInfo
import rs.digi.popis.nowIso

/**
 * Sloj poziva ka API-ju; adresa i token se čitaju iz Prefs-a.
 */
class DigiApi(private val prefs: Prefs) {

    /**
     * Strips every trailing slash, so "…/api//" becomes "…/api" and appended paths don't produce a
     * double slash.
     */
    private fun base() = prefs.apiBase.trimEnd('/')
    /**
     * A blank token becomes null, so Http gets null rather than an empty string.
     */
    private fun token(): String? = prefs.token.ifBlank { null }

    // ------------------------------------------------------------ auth

    /** POST /login/login-email.php  { email, lozinka }. */
    suspend fun loginEmailOrPib(login: String, password: String): ApiResult {
        // The login value goes under "email" whatever it holds; the password goes under "lozinka".
        val body = JSONObject().put("email", login).put("lozinka", password)
        return Http.post("${base()}/login/login-email.php", body, token())
    }

    // ------------------------------------------------------------ popis robe

    /**
     * GET /robno/popis-robe?...&kolona=barcode → normalizovan katalog.
     */
    suspend fun fetchPopisRobe(magacin: String, datum: String): Pair<ApiResult, List<Artikal>> {
        // dOd and dDo both get the same encoded datum. Only user values are URL-encoded; format
        // and kolona are fixed.
        val q = listOf(
            "dOd=${URLEncoder.encode(datum, "UTF-8")}",
            "dDo=${URLEncoder.encode(datum, "UTF-8")}",
            "magacin=${URLEncoder.encode(magacin, "UTF-8")}",
            "format=json",
            "kolona=barcode",
        ).joinToString("&")

        val res = Http.get("${base()}/robno/popis-robe?$q", token())
        // A failed call still returns its result, paired with an empty list, so callers should
        // check ok, not list size.
        if (!res.ok) return res to emptyList()
        // Missing data or a missing "rows" array also gives an empty list, even when res is ok.
        val rows = res.data?.optJSONArray("rows")
            ?: return res to emptyList()

        // Each row is mapped to the keys normalize reads. barkod falls back to "code" when
        // "barcode" is blank, and lager passes the raw "stanje" value unconverted.
        val articles = buildList {
            for (i in 0 until rows.length()) {
                // Entries that aren't JSON objects are skipped, not fatal.
                val o = rows.optJSONObject(i) ?: continue
                // Grupa artikla ide u katalog kao "ostalo".
                add(
                    CatalogImport.normalize(
                        mapOf(
                            "sifra" to o.optString("sifra"),
                            "barkod" to o.optString("barcode").ifBlank { o.optString("code") },
                            "naziv" to o.optString("naziv"),
                            "jm" to o.optString("jmere"),
                            "lager" to o.opt("stanje"),
                            "cena" to o.optString("cena"),
                            "ostalo" to o.optString("grupa"),
                        ),
                    ),
                )
            }
        }
        // Uklanjanje duplikata iz kataloga.
        return res to CatalogImport.dedupe(articles)
    }

    /**
     * No network call is made here. For example, magacinMeta.naziv "Centralni" with datum d gives
     * "Magacin Centralni • d"; otherwise magacin is used.
     */
    fun sessionFromFetch(magacin: String, datum: String, data: JSONObject?): SessionInfo {
        // Ime magacina sa servera (magacinMeta.naziv), inače prosleđeni magacin.
        val naziv = (data?.optJSONObject("magacinMeta")?.optString("naziv"))
            ?.takeIf { it.isNotBlank() } ?: magacin
        // started is the current time, not a server value; izvor is always "digi".
        return SessionInfo(name = "Magacin $naziv • $datum", started = nowIso(), izvor = "digi")
    }

    // ------------------------------------------------------------ mail

    /**
     * POST /robno/popis-email → šalje popis na email primaoca.
     * Telo: { to, format, filename, content, sessionName }.
     */
    suspend fun sendEmail(
        to: String,
        format: String,
        filename: String,
        content: String,
        sessionName: String,
    ): ApiResult {
        val body = JSONObject()
            .put("to", to)
            .put("format", format)
            .put("filename", filename)
            .put("content", content)
            .put("sessionName", sessionName)
        // Returns the ApiResult as is; callers read ok or error.
        return Http.post("${base()}/robno/popis-email", body, token())
    }
}
