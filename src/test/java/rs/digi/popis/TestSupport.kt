package rs.digi.popis

import android.view.View
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper

/** MainActivity as the launcher starts it, with the app's own PopisApp. */
fun startApp(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

fun <T : View> MainActivity.view(id: Int): T = findViewById<T>(id)!!

fun MainActivity.text(id: Int): String = view<TextView>(id).text.toString()

/** Runs what the main looper and the coroutines have queued. */
fun idle() = ShadowLooper.idleMainLooper()
