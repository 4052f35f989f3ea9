package rs.digi.popis

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app as Android would (PopisApp, then MainActivity from the manifest) on Robolectric
 * and prints what its first screen shows. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val activity = startApp()
        val root = activity.findViewById<ViewGroup>(android.R.id.content)!!
        val tab = listOf(R.id.panelPopis to "Popis", R.id.panelKatalog to "Katalog", R.id.panelRezultat to "Rezultat")
            .first { activity.findViewById<View>(it.first)!!.visibility == View.VISIBLE }.second
        println("${activity.title} — tab: $tab")
        println("Header: " + activity.findViewById<TextView>(R.id.sessionInfo)!!.text)
        print(root, 0)
    }

    private fun print(v: View, depth: Int) {
        if (v.visibility != View.VISIBLE) return
        if (v is TextView && (v.text.isNotEmpty() || v.hint != null)) {
            println("  ".repeat(depth) + (if (v.text.isNotEmpty()) v.text else "[${v.hint}]"))
        }
        if (v is ViewGroup) for (i in 0 until v.childCount) print(v.getChildAt(i), depth + 1)
    }
}
