package rs.digi.popis

import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** MainActivity as the launcher starts it, with the app's own PopisApp. */
fun startApp(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

fun <T : View> MainActivity.view(id: Int): T = findViewById<T>(id)!!

fun MainActivity.text(id: Int): String = view<TextView>(id).text.toString()

fun MainActivity.click(id: Int) { view<View>(id).performClick(); idle() }

/** Types into a field and presses its keyboard action (ENTER). */
fun MainActivity.enter(id: Int, text: String) {
    view<EditText>(id).setText(text)
    view<EditText>(id).onEditorAction(EditorInfo.IME_ACTION_DONE)
    idle()
}

/** Runs what the main looper has queued. */
fun idle() = ShadowLooper.idleMainLooper()

/** Lets the app's coroutines finish their background work and come back to the main thread. */
fun waitFor(what: String = "condition", cond: () -> Boolean) {
    repeat(1200) { idle(); if (cond()) return; Thread.sleep(25) }
    throw AssertionError("timed out waiting for $what (last toast: ${lastToast()})")
}

fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

fun dialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

fun AlertDialog.press(which: Int) { getButton(which).performClick(); idle() }

fun AlertDialog.message(): String = findViewById<TextView>(android.R.id.message)!!.text.toString()

fun <T : View> AlertDialog.find(type: Class<T>): T = all(window!!.decorView).filterIsInstance(type).first()

private fun all(v: View): List<View> =
    listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()

/** Imports a catalog through the paste dialog, as a user would, and waits for it to land. */
fun MainActivity.paste(text: String) {
    ShadowToast.reset()
    click(R.id.btnPaste)
    dialog().find(EditText::class.java).setText(text)
    dialog().press(AlertDialog.BUTTON_POSITIVE)
    waitFor("import") { view<View>(R.id.btnImport).isEnabled && lastToast() != null }
}
