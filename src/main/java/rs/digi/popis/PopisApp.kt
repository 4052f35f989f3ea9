/*
 * Creates one Prefs, DigiApi and PopisDb when the process starts and keeps them for its whole
 * life; other code reaches them through from(), which casts the application context.
 */
package rs.digi.popis

import android.app.Application
import android.content.Context
import android.webkit.CookieManager
import rs.digi.popis.api.DigiApi
import rs.digi.popis.api.Prefs

/** Mali DI kontejner: instance žive koliko i proces aplikacije. */
class PopisApp : Application() {
    lateinit var prefs: Prefs private set
    lateinit var api: DigiApi private set
    lateinit var db: PopisDb private set

    override fun onCreate() {
        super.onCreate()
        // Centralni cookie store prihvata kolačiće.
        CookieManager.getInstance().setAcceptCookie(true)
        prefs = Prefs(this)
        // Prefs must already be assigned here, because DigiApi is built from it.
        api = DigiApi(prefs)
        db = PopisDb(this)
    }

    companion object {
        /**
         * The cast throws ClassCastException unless the application context is a PopisApp.
         */
        fun from(context: Context): PopisApp =
            context.applicationContext as PopisApp
    }
}
