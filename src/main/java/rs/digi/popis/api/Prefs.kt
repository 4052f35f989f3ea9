/*
 * Stores connection settings in a private SharedPreferences file. Each property reads the stored
 * value on get, returning an empty string when it is missing, and writes asynchronously with
 * apply() on set.
 */
package rs.digi.popis.api

import android.content.Context
import android.content.SharedPreferences

/** Postavke konekcije: API baza, izabrani magacin, token, login i email primalac. */
class Prefs(context: Context) {
    private val sp = context.getSharedPreferences("digi-popis-conn", Context.MODE_PRIVATE)

    var apiBase: String
        get() = (sp.getString(KEY_API, "") ?: "").trim().trimEnd('/')
        set(value) { sp.edit().putString(KEY_API, value.trim().trimEnd('/')).apply() }

    var magacin: String
        get() = sp.getString(KEY_MAG, "") ?: ""
        set(value) { sp.edit().putString(KEY_MAG, value).apply() }

    var token: String
        get() = sp.getString(KEY_TOKEN, "") ?: ""
        set(value) { sp.edit().putString(KEY_TOKEN, value).apply() }

    var login: String
        get() = sp.getString(KEY_LOGIN, "") ?: ""
        set(value) { sp.edit().putString(KEY_LOGIN, value).apply() }

    var emailTo: String
        get() = sp.getString(KEY_EMAIL, "") ?: ""
        set(value) { sp.edit().putString(KEY_EMAIL, value).apply() }

    companion object {
        const val DEFAULT_API = "https://racuni.example/api"

        /**
         * These keys name the stored entries, so renaming one stops existing saved values from
         * being read.
         */
        private const val KEY_API = "api-base"
        private const val KEY_MAG = "magacin"
        private const val KEY_TOKEN = "token"
        private const val KEY_LOGIN = "login"
        private const val KEY_EMAIL = "email-to"
    }
}
