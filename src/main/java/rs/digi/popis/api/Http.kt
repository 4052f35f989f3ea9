/*
 * Sends JSON GET and POST requests on the IO dispatcher through one shared OkHttpClient whose
 * cookie jar reads and writes Android's WebView CookieManager store, so a session cookie set by an
 * API response is also seen by WebViews, and the reverse. Both get and post go through execute,
 * which adds an optional bearer token, reads the body as text, tries to parse it as JSON and wraps
 * the outcome in ApiResult.
 */
package rs.digi.popis.api

import android.webkit.CookieManager
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * OkHttp klijent koji trajno postavlja cookie (session) i za aplikaciju i za
 * Androidov WebView, preko zajedničke CookieManager-baze.
 */
object Http {

    val client: OkHttpClient = OkHttpClient.Builder()
        .cookieJar(object : CookieJar {
            override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
                val cm = CookieManager.getInstance()
                cm.setAcceptCookie(true)
                // Each cookie is stored under the full request URL, and flush persists the store
                // to disk.
                for (c in cookies) cm.setCookie(url.toString(), c.toString())
                cm.flush()
            }

            override fun loadForRequest(url: HttpUrl): List<Cookie> {
                val cm = CookieManager.getInstance()
                // getCookie yields only "name=value; name2=value2" pairs, so each pair is
                // re-parsed against the request URL and its original attributes are not restored.
                val raw = cm.getCookie(url.toString()) ?: return emptyList()
                return raw.split(';')
                    .map { it.trim() }
                    .mapNotNull { Cookie.parse(url, it) }
            }
        })
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(90, TimeUnit.SECONDS)
        .writeTimeout(90, TimeUnit.SECONDS)
        .build()

    internal val jsonType = "application/json; charset=utf-8".toMediaType()

    suspend fun get(url: String, bearer: String? = null): ApiResult =
        execute(url, "GET", null, bearer)

    suspend fun post(url: String, body: JSONObject, bearer: String? = null): ApiResult =
        execute(url, "POST", body.toString(), bearer)

    private suspend fun execute(url: String, method: String, body: String?, bearer: String?): ApiResult =
        withContext(Dispatchers.IO) {
            val rb = Request.Builder().url(url).header("Accept", "application/json")
            if (!bearer.isNullOrBlank()) rb.header("Authorization", "Bearer $bearer")
            if (method == "POST") {
                rb.header("Content-Type", "application/json")
                // A POST with no body sends "{}".
                rb.post((body ?: "{}").toRequestBody(jsonType))
            } else {
                rb.get()
            }
            try {
                client.newCall(rb.build()).execute().use { res ->
                    val text = res.body?.string() ?: ""
                    val data = try {
                        if (text.isBlank()) null else JSONObject(text)
                    } catch (e: Exception) {
                        null
                    }
                    // A 200 response with {"ok":false} gives false, a 200 response with a non-JSON
                    // body gives true, and a 500 response gives false.
                    val logicalOk = res.isSuccessful && (data?.optBoolean("ok", true) ?: true)
                    ApiResult(logicalOk, res.code, data, text)
                }
            } catch (e: Exception) {
                // Code 0 marks a transport failure, such as a timeout or DNS error, rather than an
                // HTTP status.
                ApiResult(false, 0, JSONObject().put("error", "Mreža: ${e.message ?: e}"))
            }
        }
}
