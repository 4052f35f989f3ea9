package rs.digi.popis

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun emptyDatabaseOpensKatalog() {
        val a = startApp()
        assertEquals(View.VISIBLE, a.view<View>(R.id.panelKatalog).visibility)
        assertEquals(View.GONE, a.view<View>(R.id.panelPopis).visibility)
        assertEquals("Baza je prazna — uvezi TXT/CSV ili povuci iz Digi.", a.text(R.id.selNaziv))
        assertEquals("Popis ${todaySr()} • 0 art.", a.text(R.id.sessionInfo))
    }
}
