/*
 * Carries an HTTP call's outcome: flag, status, parsed JSON and raw text.
 */
package rs.digi.popis.api

import org.json.JSONObject

/** Rezultat HTTP poziva ka API-ju. */
data class ApiResult(
    val ok: Boolean,
    val status: Int,
    val data: JSONObject?,
    val raw: String = "",
) {
    /**
     * Null unless the JSON has a non-blank "error" value.
     */
    val error: String? get() = data?.optString("error")?.takeIf { it.isNotBlank() }
}
