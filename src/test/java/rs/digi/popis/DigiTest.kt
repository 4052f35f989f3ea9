/*
 * Runs the fetch, sign-in and e-mail flows end to end against a local HTTP server. That server is
 * a separate process launched from stubs/DigiServer.java. The server starts once per class and
 * writes each sent mail as a file into a temporary outbox directory. Each test drives the Settings
 * dialog through the fetch helper, which points the app's API base setting at that port. The tests
 * then assert on the last toast, the database and the outbox.
 */
package rs.digi.popis

import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The fetch, sign-in and e-mail jobs against the Digi stand-in (stubs/DigiServer.java). */
@RunWith(RobolectricTestRunner::class)
class DigiTest {
    companion object {
        /**
         * Free port found by binding a socket to port 0 and closing it. It is then passed to the
         * server process on its command line.
         */
        private var port = 0
        private lateinit var server: Process
        /**
         * Directory the server writes mail files into. The e-mail test counts and reads its files.
         */
        private lateinit var outbox: File

        @BeforeClass @JvmStatic
        fun startServer() {
            port = ServerSocket(0).use { it.localPort }
            outbox = Files.createTempDirectory("outbox").toFile()
            // Launches the server source file with the same Java runtime that runs the tests. Its
            // output goes to a log file beside the outbox.
            val java = File(System.getProperty("java.home"), "bin/java").path
            server = ProcessBuilder(java, "stubs/DigiServer.java", "$port", outbox.path)
                .redirectErrorStream(true).redirectOutput(File(outbox.parentFile, "digi-server-$port.log")).start()
            // Polls for a TCP connect up to 200 times, 100 ms apart, so about 20 seconds. The
            // setup then fails instead of letting tests run with no server.
            repeat(200) {
                if (runCatching { Socket("127.0.0.1", port).close() }.isSuccess) return
                Thread.sleep(100)
            }
            error("the Digi stand-in did not start")
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.destroy()
    }

    /** Podešavanja → Povuci iz Digi, the app pointed at the stand-in through its own setting. */
    private fun MainActivity.fetch(login: String, pass: String, magacin: String, token: String = "") {
        // Reset first, so lastToast only sees toasts from this fetch.
        ShadowToast.reset()
        click(R.id.btnPodesavanja)
        val d = dialog()
        fun field(id: Int, value: String) = d.findViewById<EditText>(id)!!.setText(value)
        field(R.id.inApiBase, "http://127.0.0.1:$port/")
        field(R.id.inLogin, login)
        field(R.id.inPass, pass)
        field(R.id.inToken, token)
        field(R.id.inMagacin, magacin)
        field(R.id.inDatum, "2026-12-15")
        d.findViewById<View>(R.id.btnFetchDigi)!!.performClick()
        // The progress toast is skipped, so the wait ends on the final success or error message.
        waitFor("fetch") { lastToast() != null && lastToast() != "Povlačim stanje iz Digi…" }
    }

    @Test
    fun fetchAfterSignIn() {
        val a = startApp()
        a.fetch("101234567", "tajna123", "MP1")
        assertEquals("Učitano 4 iz Digi", lastToast())
        assertEquals("Magacin Maloprodaja Centar • 2026-12-15", a.db.session().name)
        assertEquals(View.VISIBLE, a.view<View>(R.id.panelPopis).visibility)
        // Stock values for the four fetched items, looked up by barcode, and one by a short code.
        assertEquals(listOf(18.0, 12.0, 25.0, 12.5), listOf("8600000000011", "8600000000028", "8600000000035", "2001").map { a.db.nadji(it)!!.kolLager })
        assertEquals("Magacin Maloprodaja Centar • 2026-12-15 • 4 art.", a.text(R.id.sessionInfo))
    }

    @Test
    fun refusals() {
        val a = startApp()
        // A wrong password must stop at sign-in with the error text returned by the server.
        a.fetch("101234567", "pogresna", "MP1")
        assertEquals("Pogrešan e-mail/PIB ili lozinka", lastToast())
        // Blank login and password skip sign-in. The fetch then gets 401, which maps to the
        // sign-in hint.
        a.fetch("", "", "MP1")
        assertEquals("Prijavi se (e-mail/PIB + lozinka) ili token", lastToast())
        // A token alone gets past authorization. The unknown warehouse then yields the server's
        // error text.
        a.fetch("", "", "XX", token = "tok-3f9a1c77")
        assertEquals("Nepoznat magacin XX", lastToast())
        a.fetch("101234567", "tajna123", " ")
        assertEquals("Unesi šifru magacina", lastToast())
        // None of the four refusals may write rows.
        assertEquals(0, a.db.brojArtikala())
    }

    @Test
    fun emailSendsTheCsv() {
        val a = startApp()
        // The token path loads the same four items that the e-mail test then sends.
        a.fetch("", "", "MP1", token = "tok-3f9a1c77")
        a.click(R.id.tabRezultat)
        fun send(to: String) {
            ShadowToast.reset()
            a.click(R.id.btnEmail)
            dialog().find(EditText::class.java).setText(to)
            dialog().press(AlertDialog.BUTTON_POSITIVE)
            waitFor("send") { lastToast() != null }
        }
        // An address without @ is refused in the app. The empty outbox proves no request reached
        // the server.
        send("bez-majmuna.example")
        assertEquals("Unesi ispravan e-mail", lastToast())
        assertEquals(0, outbox.listFiles()!!.size)

        send("sef@primer.example")
        assertEquals("Poslato na sef@primer.example", lastToast())
        val mail = outbox.listFiles()!!.single().readText()
        assertTrue(mail, mail.contains("To: sef@primer.example\nSubject: Popis — Magacin Maloprodaja Centar • 2026-12-15"))
        // The mail body starts after the first blank line. It must hold five non-blank lines for
        // the four fetched items.
        assertEquals(5, mail.substringAfter("\n\n").lines().count { it.isNotBlank() })
        assertTrue(mail, mail.contains("\"8600000000011\";\"1001\";\"Mleko 2,8% 1l\";\"kom\";\"18\""))
    }
}
