/*
 * Runs the single screen of a stock-count app, switching between three panels: count entry,
 * catalog browsing and results. Typed or camera-scanned codes are looked up through db, and the
 * matched item fills the form. A typed or scanned quantity is then either added to or written over
 * the stored count, and each write is pushed onto a capped list of recent entries. The catalog
 * list loads PAGE_SIZE rows at a time as the user scrolls, and search typing is debounced on the
 * main handler. Scanning binds a CameraX preview and an analysis stream, feeds frames one at a
 * time to an ML Kit scanner, and uses two atomic flags so that only one decoded code is handled
 * before a short pause reopens the gate; imports, exports, restore, reset and the Digi fetch run
 * in lifecycleScope coroutines.
 */
package rs.digi.popis

import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.camera2.CaptureRequest
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Size
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.camera2.interop.Camera2Interop
import androidx.camera.camera2.interop.ExperimentalCamera2Interop
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.MeteringPoint
import androidx.camera.core.Preview
import androidx.camera.core.resolutionselector.AspectRatioStrategy
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.core.resolutionselector.ResolutionStrategy
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.ZoomSuggestionOptions
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import rs.digi.popis.api.Prefs
import rs.digi.popis.databinding.ActivityMainBinding
import rs.digi.popis.databinding.DialogSettingsBinding

/**
 * Glavni ekran: tabovi popis/katalog/rezultat, pretraga barkoda → prikaz
 * artikla → ENTER upisuje kolicinu. Skeniranje: ML Kit barkod (CameraX,
 * beep+vibracija); nepoznat artikal nudi vanredni unos. Import TXT/CSV/JSON
 * (iz fajla ili paste), izvoz TXT/CSV/JSON, podeli/e-mail, vrati backup.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Inflated in onCreate; every view access goes through it, so nothing that touches the UI may
     * run before onCreate has set it.
     */
    private lateinit var binding: ActivityMainBinding
    /**
     * Set from app.db in onCreate; every lookup, count write, totals query and catalog page in
     * this screen goes through it.
     */
    lateinit var db: PopisDb
    lateinit var app: PopisApp
    /**
     * Main-looper handler used for the search debounce and for reopening scanGate SCAN_GATE_MS
     * after a scanned code is handled.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // Artikli (katalog tab - paginirana lista, RecyclerView)
    val artikalAdapter = ArtikalAdapter { openInForm(it) }
    /**
     * Number of catalog rows matching the current filter and search text, stored by reloadArtikli;
     * loadMoreArtikli stops appending once the adapter has loaded this many.
     */
    private var artUkupno = 0
    /**
     * Checked and set by loadMoreArtikli around a page append; while true, further scroll
     * callbacks return without loading.
     */
    private var artLoading = false

    // Poslednji upisi
    val lastEntries = ArrayDeque<LastEntry>()
    /**
     * Displays lastEntries; pushLast resubmits a copy after every change, newest entry first.
     */
    val lastAdapter = LastAdapter()

    // Rezultat
    private val resultAdapter = ResultAdapter()

    // Stanje popisa
    private var selected: Artikal? = null
    /**
     * Whether the catalog carries prices. It is read from db at start and after an import, shows
     * or hides the price/stock panel, and is passed to artikalAdapter.reset.
     */
    var imaCena = false
    /**
     * One of "popis", "katalog" or "rezultat"; stopScan reads it to refresh whichever list is
     * visible when the scanner closes.
     */
    private var curTab = "popis"
    /**
     * Tag of the active result chip, passed as the filter to db.rezultat.
     */
    private var curFilter = "sve"
    private var artFilter = "svi"   // filter kataloga (tag chipa)

    // Skeniranje
    private var scanning = false
    /**
     * Kept so that stopScan can unbind every use case, even after camera has been cleared.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Non-null only while the camera is bound; focus, torch and zoom-suggestion calls do nothing
     * when it is null.
     */
    private var camera: Camera? = null
    private lateinit var cameraExecutor: ExecutorService
    private var barcodeScanner: BarcodeScanner? = null
    /**
     * Zoom cap that the current barcodeScanner was built with; ensureScanner compares against it
     * to avoid rebuilding the client.
     */
    private var scannerZoomCap = 0f
    private var torchOn = false
    /**
     * Time of the last focus request, whether from a tap, focusCenter or nudgeFocus; nudgeFocus
     * uses it to allow at most one automatic refocus per REFOCUS_MS.
     */
    private var lastFocusAt = 0L
    /**
     * Null when ToneGenerator creation threw; beep then gives vibration only.
     */
    private var tone: ToneGenerator? = null
    /**
     * True means the next decoded code may be handled. analyzeFrame flips it to false with
     * compareAndSet, so only one result reaches processScanned, and processScanned reopens it
     * after SCAN_GATE_MS.
     */
    private val scanGate = AtomicBoolean(true)
    /**
     * True while a frame is inside ML Kit; frames that arrive meanwhile are closed unprocessed, so
     * at most one detection is in flight.
     */
    private val analyzing = AtomicBoolean(false)
    /**
     * Last handled code and the time it was handled, used to drop repeats within DUPLICATE_MS. For
     * example, the same code at 1000 ms and again at 2200 ms gives 1200 < 1500 and is ignored,
     * while a repeat at 2600 ms is counted again.
     */
    private var lastCode = ""
    private var lastAt = 0L

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity is started. A grant continues straight into the camera setup; a denial shows a long
     * toast.
     */
    private val requestCamera = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) startScanInternal()
        else toast(getString(R.string.camera_permission), true)
    }

    // Rucni import fajla (TXT/CSV/JSON)
    private val openDocument = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { lifecycleScope.launch { importDocument(this@MainActivity, it) } }
    }

    /**
     * Order matters here: binding must exist before any view access, db before clearForm and the
     * header reads, and the listeners must be attached before showTab may call reloadArtikli.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        app = PopisApp.from(this)
        db = app.db
        // Single background thread on which analyzeFrame runs for every camera frame; it is shut
        // down in onDestroy.
        cameraExecutor = Executors.newSingleThreadExecutor()

        // The ToneGenerator constructor can throw when audio is unavailable; catching here keeps
        // the activity usable with a null tone.
        tone = try { ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80) } catch (e: Exception) { null }

        setupLists()
        setupClicks()
        clearForm()

        imaCena = db.imaCena()
        refreshHeader()
        refreshCenaPanel()

        // Prazna baza → katalog (za uvoz), inace popis.
        showTab(if (db.brojArtikala() == 0) "katalog" else "popis")
    }

    // ── RecyclerView liste ────────────────────────

    private fun setupLists() {
        // Kept in a local so that the scroll listener can read its child count and positions.
        val lm = LinearLayoutManager(this)
        binding.catalogList.layoutManager = lm
        binding.catalogList.adapter = artikalAdapter
        binding.catalogList.setHasFixedSize(true)
        binding.catalogList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                // Upward scrolls and zero-delta layout callbacks never trigger paging.
                if (dy <= 0) return
                val onScreen = lm.childCount
                val total = lm.itemCount
                val first = lm.findFirstVisibleItemPosition()
                // Loads the next page once the last visible row is within PAGE_AHEAD of the end.
                // For example, with 100 rows loaded, 10 on screen and the first visible at 71, 10
                // + 71 = 81 >= 100 - 20 = 80, so loadMoreArtikli runs.
                if (onScreen + first >= total - PAGE_AHEAD) loadMoreArtikli()
            }
        })

        binding.lastList.layoutManager = LinearLayoutManager(this)
        binding.lastList.adapter = lastAdapter

        binding.resultList.layoutManager = LinearLayoutManager(this)
        binding.resultList.adapter = resultAdapter
        binding.resultList.setHasFixedSize(true)

        // Pretraga kataloga sa debounce-om
        binding.inSearchKatalog.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Each keystroke cancels the pending reload and reschedules it, so reloadArtikli
                // runs once, SEARCH_DEBOUNCE_MS after the last change.
                mainHandler.removeCallbacks(searchDebounce)
                mainHandler.postDelayed(searchDebounce, SEARCH_DEBOUNCE_MS)
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    /**
     * A single Runnable instance is held so that removeCallbacks, both here and in onDestroy, can
     * find and cancel the posted one.
     */
    private val searchDebounce = Runnable { reloadArtikli() }

    private fun setupClicks() {
        // Tabovi
        binding.tabPopis.setOnClickListener { showTab("popis") }
        binding.tabKatalog.setOnClickListener { showTab("katalog") }
        binding.tabRezultat.setOnClickListener { showTab("rezultat") }

        // Popis
        binding.inBarkod.setOnEditorActionListener { _, _, _ ->
            trazi(binding.inBarkod.text?.toString().orEmpty()); true
        }
        binding.btnScan.setOnClickListener { startScan() }
        binding.btnScanClose.setOnClickListener { stopScan() }
        binding.btnTorch.setOnClickListener { setTorch(!torchOn) }
        // Tap-to-focus fires only on ACTION_UP, at the touched point. Returning true consumes
        // every touch event, and performClick keeps accessibility click handling working.
        binding.previewView.setOnTouchListener { v, e ->
            if (e.actionMasked == MotionEvent.ACTION_UP) {
                focusAt(binding.previewView.meteringPointFactory.createPoint(e.x, e.y))
                v.performClick()
            }
            true
        }

        // The Dodaj path adds the typed amount to the current count, from either the button or the
        // keyboard action.
        binding.btnDodaj.setOnClickListener { upis(binding.inDodaj.text?.toString().orEmpty(), dodaj = true) }
        binding.inDodaj.setOnEditorActionListener { _, _, _ ->
            upis(binding.inDodaj.text?.toString().orEmpty(), dodaj = true); true
        }
        // The Prepis path replaces the current count with the typed amount.
        binding.btnPrepis.setOnClickListener { upis(binding.inPrepis.text?.toString().orEmpty(), dodaj = false) }
        binding.inPrepis.setOnEditorActionListener { _, _, _ ->
            upis(binding.inPrepis.text?.toString().orEmpty(), dodaj = false); true
        }

        // Katalog - chips za filter (svi / popisani / nepopisani), klik na red otvara popis
        listOf(binding.chipSvi, binding.chipPopisani, binding.chipNepopisani).forEach { chip ->
            chip.setOnClickListener { setArtFilter(chip.tag as String) }
        }
        binding.btnImport.setOnClickListener {
            openDocument.launch(arrayOf("text/*", "application/json", "text/csv", "*/*"))
        }
        binding.btnPaste.setOnClickListener { showPasteDialog() }
        binding.btnRestore.setOnClickListener { confirmRestore() }

        // Podesavanja - Izvoz za prenos podataka
        binding.btnPodesavanja.setOnClickListener { showSettings() }
        // Settings-screen shortcut to the same TXT export that the result tab offers.
        binding.btnIzvozTxt.setOnClickListener { shareExport("txt") }

        // Rezultat - chips + izvoz
        listOf(binding.chipSve, binding.chipRazlike, binding.chipManjak, binding.chipVisak,
            binding.chipNepopisano, binding.chipVanredno).forEach { chip ->
            chip.setOnClickListener { setFilter(chip.tag as String) }
        }
        binding.btnExportTxt.setOnClickListener { shareExport("txt") }
        binding.btnExportCsv.setOnClickListener { shareExport("csv") }
        binding.btnExportJson.setOnClickListener { shareExport("json") }
        // Share reuses the TXT export; only the e-mail button takes a separate path.
        binding.btnShare.setOnClickListener { shareExport("txt") }
        binding.btnEmail.setOnClickListener { sendEmailDialog() }
    }

    // ── Tabovi ────────────────────────────────────

    fun showTab(name: String) {
        curTab = name
        binding.panelPopis.visibility = if (name == "popis") View.VISIBLE else View.GONE
        binding.panelKatalog.visibility = if (name == "katalog") View.VISIBLE else View.GONE
        binding.panelRezultat.visibility = if (name == "rezultat") View.VISIBLE else View.GONE
        styleTab(binding.tabPopis, name == "popis")
        styleTab(binding.tabKatalog, name == "katalog")
        styleTab(binding.tabRezultat, name == "rezultat")
        // Reloads on every switch to these tabs, so they reflect counts written from the popis tab
        // in the meantime.
        if (name == "katalog") reloadArtikli()
        if (name == "rezultat") refreshResults()
    }

    /**
     * The active tab gets the accent background and white text; the others become transparent with
     * muted text.
     */
    private fun styleTab(btn: MaterialButton, active: Boolean) {
        btn.setBackgroundColor(
            ContextCompat.getColor(this, if (active) R.color.accent else android.R.color.transparent)
        )
        btn.setTextColor(ContextCompat.getColor(this, if (active) R.color.white else R.color.muted))
    }

    // ── Forma artikla ─────────────────────────────

    fun clearForm() {
        // With selected cleared, upis returns immediately until trazi, a scan or a catalog click
        // fills the form again.
        selected = null
        binding.txtBarkodOk.setText("")
        binding.txtSifra.setText("")
        binding.txtSlogId.setText("")
        binding.txtNaziv.setText("")
        binding.txtJm.setText("")
        binding.txtKolicina.setText("")
        binding.txtLager.setText("")
        binding.txtCena.setText("")
        binding.inDodaj.setText("")
        binding.inPrepis.setText("")
    }

    /**
     * Makes a the item that upis will write to, then shows its fields; the count uses fmtKol and
     * the stock uses fmt.
     */
    private fun fillForm(a: Artikal) {
        selected = a
        binding.txtBarkodOk.setText(a.barkod)
        binding.txtSifra.setText(a.sifra)
        binding.txtSlogId.setText(a.slogId.toString())
        binding.txtNaziv.setText(a.naziv)
        binding.txtJm.setText(a.jm)
        binding.txtKolicina.setText(fmtKol(a.kolicina))
        binding.txtLager.setText(a.kolLager.fmt())
        binding.txtCena.setText(a.cena)
    }

    // ── Pretraga ──────────────────────────────────

    private fun trazi(code: String) {
        // Writes the trimmed text back so the field shows exactly what was searched; blank input
        // does nothing.
        val trimmed = code.trim()
        binding.inBarkod.setText(trimmed)
        if (trimmed.isEmpty()) return

        // Clears any leftover replace value so it cannot be applied to the newly found item.
        binding.inPrepis.setText("")
        val a = db.nadji(trimmed)
        if (a == null) {
            clearForm()
            // For an unknown code the form is emptied, an error beep sounds and a dialog offers to
            // record the code outside the catalog.
            beep(false)
            nemaArtikla(trimmed)
            binding.inBarkod.requestFocus()
            // Selecting the code means the next scan or typed code replaces it instead of being
            // appended.
            binding.inBarkod.selectAll()
            return
        }
        fillForm(a)
        // Pre-fills and selects 1, so ENTER on its own adds one unit and typing a number
        // overwrites it.
        binding.inDodaj.setText("1")
        binding.inDodaj.requestFocus()
        binding.inDodaj.selectAll()
    }

    // Nema artikla u katalogu → ponudi vanredni unos
    private fun nemaArtikla(code: String) {
        // The negative button, "Vanredno", records the unknown code as an out-of-catalog entry
        // through dodajVanredno; the positive button only closes the dialog.
        AlertDialog.Builder(this)
            .setTitle("Greška")
            .setMessage(getString(R.string.nema_artikla) + "\n\n" + code)
            .setPositiveButton("U redu", null)
            .setNegativeButton("Vanredno") { _, _ -> dodajVanredno(code) }
            .show()
    }

    private fun dodajVanredno(code: String) {
        // Accepts a comma decimal, so "2,5" becomes 2.5. Empty or unparseable text falls back to
        // 1.0, which is the usual case after trazi, since clearForm has just emptied inDodaj.
        val qty = binding.inDodaj.text.toString().trim().replace(',', '.').toDoubleOrNull() ?: 1.0
        // The value returned by db.dodajVanredno is treated as the running total for this code and
        // is shown in both the recent list and the toast.
        val ukupno = db.dodajVanredno(code, qty, nowStamp())
        // The fourth argument marks this entry as out-of-catalog in the recent list.
        pushLast(LastEntry("(van kataloga) $code", fmtKol(ukupno), fmtKol(qty), true))
        // Fills the form only if the code can now be found; otherwise the form stays empty.
        db.nadji(code)?.let { fillForm(it) }
        toast("Vanredno: $code = ${fmtKol(ukupno)}", false)
    }

    // ── Upis kolicine ─────────────────────────────

    private fun upis(raw: String, dodaj: Boolean) {
        // Without a selected item there is nothing to write, so input is ignored.
        val a = selected ?: return
        val trimmed = raw.trim()
        if (trimmed.isEmpty()) return

        // A comma is read as a decimal point, so "1,5" becomes 1.5, while "abc" gives null and
        // shows the error dialog without touching the stored count.
        val uneta = trimmed.replace(',', '.').toDoubleOrNull()
        if (uneta == null) {
            AlertDialog.Builder(this)
                .setTitle("Greška")
                .setMessage(getString(R.string.pogresna_kolicina))
                .setPositiveButton("U redu", null)
                .show()
            return
        }

        // With a stored count of 3 and an entry of 2, Dodaj gives 5 and Prepis gives 2. Negative
        // entries are used as given, so Dodaj with -1 gives 2.
        val ukupno = if (dodaj) a.kolicina + uneta else uneta
        val stamp = nowStamp()
        db.upisi(a.barkod, ukupno, stamp)
        // Keeps the in-memory item in step with the database, so repeated adds build on the new
        // value without a fresh lookup; two adds of 1 onto 3 give 4 and then 5.
        selected = a.copy(kolicina = ukupno, datum = stamp)
        binding.txtKolicina.setText(fmtKol(ukupno))

        val naziv = a.naziv.ifBlank { a.barkod }
        pushLast(LastEntry(naziv, fmtKol(ukupno), fmtKol(uneta)))

        beep(true)
        binding.inDodaj.setText("")
        binding.inPrepis.setText("")
        // Focus returns to the add field with the inputs cleared, ready for the next quantity for
        // the same item.
        binding.inDodaj.requestFocus()
    }

    private fun pushLast(e: LastEntry) {
        // Newest entries go first and the oldest are dropped from the tail, so at most MAX_LAST
        // remain; the adapter receives a copy of the deque.
        lastEntries.addFirst(e)
        while (lastEntries.size > MAX_LAST) lastEntries.removeLast()
        lastAdapter.submit(lastEntries.toList())
    }

    // Klik na red u katalogu: otvara popis sa tim barkodom (kolicina = 1 po defaultu)
    private fun openInForm(a: Artikal) {
        // Switches to the count panel first, then fills it as trazi would for a found item, with 1
        // pre-selected.
        showTab("popis")
        binding.inBarkod.setText(a.barkod)
        fillForm(a)
        binding.inDodaj.setText("1")
        binding.inDodaj.requestFocus()
        binding.inDodaj.selectAll()
    }

    // ── Header / katalog ──────────────────────────

    fun refreshCenaPanel() {
        // The price and stock panel is shown only when the catalog carries prices.
        binding.pnlCenaLag.visibility = if (imaCena) View.VISIBLE else View.GONE
    }

    fun refreshHeader() {
        val s = db.session()
        // Header shows the session name and the total number of items in the database.
        binding.sessionInfo.text = "${s.name} • ${db.brojArtikala()} art."
    }

    private fun searchQuery(): String = binding.inSearchKatalog.text?.toString().orEmpty()

    // Puni samo prvu stranicu; ostatak uz skrol
    fun reloadArtikli() {
        // The matching count is stored first so that paging knows when to stop. Then the adapter
        // is replaced with the first page at offset 0 and the list is scrolled to the top.
        artUkupno = db.brojArtikala(artFilter, searchQuery())
        artikalAdapter.reset(db.artikli(artFilter, searchQuery(), PAGE_SIZE, 0), imaCena)
        binding.catalogList.scrollToPosition(0)
        // Totals above the catalog; the differences label stays empty when no item has a
        // difference.
        val z = db.zbir()
        binding.selKol.text = "Popisano: ${z.popisano}"
        binding.selDatum.text = if (z.saRazlikom > 0) "Razlike: ${z.saRazlikom}" else ""
        updatePrikazano(z.artikala)
    }

    // Nastavlja stranicu pri skrolovanju (poziva ga OnScrollListener)
    fun loadMoreArtikli() {
        // Returns while a load is running or once every matching row is loaded. For example, with
        // artUkupno 250 and 200 loaded, one more page at offset 200 brings it to 250, and the next
        // call returns.
        if (artLoading || artikalAdapter.loaded() >= artUkupno) return
        artLoading = true
        artikalAdapter.append(db.artikli(artFilter, searchQuery(), PAGE_SIZE, artikalAdapter.loaded()))
        artLoading = false
        // Here the overall total passed on is the unfiltered item count from db.brojArtikala().
        updatePrikazano(db.brojArtikala())
    }

    private fun updatePrikazano(ukupno: Int) {
        // A zero total shows the empty-database hint instead of the loaded and matching counts.
        binding.selNaziv.text = if (ukupno == 0) {
            "Baza je prazna — uvezi TXT/CSV ili povuci iz Digi."
        } else {
            // Pravi broj: koliko je stvarno učitano / koliko odgovara filtru
            "Prikazano: ${artikalAdapter.loaded()} od $artUkupno (ukupno $ukupno)"
        }
    }

    private fun setArtFilter(f: String) {
        // The chip tag string itself is the filter value passed to db; the chips are restyled
        // before the list reloads with it.
        artFilter = f
        listOf(binding.chipSvi, binding.chipPopisani, binding.chipNepopisani).forEach {
            val active = it.tag == f
            it.setBackgroundColor(
                ContextCompat.getColor(this, if (active) R.color.accent else android.R.color.transparent)
            )
            it.setTextColor(ContextCompat.getColor(this, if (active) R.color.white else R.color.muted))
        }
        reloadArtikli()
    }

    // ── Rezultat ──────────────────────────────────

    private fun refreshResults() {
        // Results are capped at RESULT_LIMIT rows, with no paging.
        val z = db.zbir()
        binding.totals.text = "${z.artikala} artikala · popisano ${z.popisano} · ${z.saRazlikom} sa razlikom\n" +
            "manjak Σ ${z.manjak.fmt()} · višak Σ +${z.visak.fmt()}"
        resultAdapter.submit(db.rezultat(curFilter, RESULT_LIMIT))
    }

    private fun setFilter(f: String) {
        curFilter = f
        listOf(binding.chipSve, binding.chipRazlike, binding.chipManjak, binding.chipVisak,
            binding.chipNepopisano, binding.chipVanredno).forEach {
            val active = it.tag == f
            it.setBackgroundColor(
                ContextCompat.getColor(this, if (active) R.color.accent else android.R.color.transparent)
            )
            it.setTextColor(ContextCompat.getColor(this, if (active) R.color.white else R.color.muted))
        }
        refreshResults()
    }

    // ── Import kataloga ───────────────────────────

    fun applyImport(text: String) {
        // The import button stays disabled for the whole import. Parsing runs on Default and
        // saving on IO, and the UI updates run back on the main thread in lifecycleScope.
        lifecycleScope.launch {
            binding.btnImport.isEnabled = false
            try {
                val res = withContext(Dispatchers.Default) { parseImport(text) }
                // An empty parse result only shows a toast and leaves the existing data untouched.
                if (res.items.isNotEmpty()) {
                    // Without a session in the parsed data, a name is built from today's date
                    // together with an ISO timestamp.
                    val session = res.session ?: SessionInfo("Popis " + todaySr(), nowIso())
                    withContext(Dispatchers.IO) { saveImport(res, session) }
                    imaCena = db.imaCena()
                    // Recent entries refer to the previous catalog, so they are dropped along with
                    // the form.
                    lastEntries.clear()
                    lastAdapter.submit(emptyList())
                    clearForm()
                    refreshHeader()
                    refreshCenaPanel()
                    showTab("katalog")
                    val zatecene = if (res.saKolicinom > 0) " (${res.saKolicinom} sa zatečenom količinom)" else ""
                    toast("Uvezeno: ${res.items.size} stavki$zatecene", false)
                } else {
                    toast("Nije pronađena nijedna stavka", true)
                }
            } catch (ex: Exception) {
                // Any exception from parsing or saving becomes a toast; the finally block
                // re-enables the button on both paths.
                toast("Greška: ${ex.message}", true)
            } finally {
                binding.btnImport.isEnabled = true
            }
        }
    }

    private fun showPasteDialog() {
        val input = EditText(this).apply {
            // The hint shows the expected column order for tab-separated rows.
            hint = "Barkod⇥Sifra⇥Naziv⇥JM⇥Kolicina⇥KolLager⇥Cena⇥Ostalo"
            setMinLines(6)
            setTextColor(ContextCompat.getColor(this@MainActivity, R.color.fg))
            setHintTextColor(ContextCompat.getColor(this@MainActivity, R.color.muted))
        }
        AlertDialog.Builder(this)
            .setTitle("Nalepi TXT / CSV / JSON")
            .setView(input)
            .setPositiveButton("Uvezi") { _, _ -> applyImport(input.text.toString()) }
            .setNegativeButton("Otkaži", null)
            .show()
    }

    // ── Baza i reset ──────────────────────────────

    private fun confirmRestore() {
        // Without a backup the user is only told how backups arise; with one, restoring the whole
        // database needs a confirmation first.
        if (!db.imaBackup()) {
            AlertDialog.Builder(this).setTitle("Paznja ... !")
                .setMessage("Nema backup fajla.\n\nKopija baze se pravi pri svakom izvozu i pre uvoza novog kataloga.")
                .setPositiveButton("U redu", null).show(); return
        }
        AlertDialog.Builder(this)
            .setMessage("Vratiti celu bazu iz backupa?\nSve upisano posle poslednje kopije se gubi.")
            .setPositiveButton("Vrati") { _, _ ->
                lifecycleScope.launch { restoreBackup() }
            }
            .setNegativeButton("Otkaži", null).show()
    }

    // Izvoz (TXT/CSV/JSON) - fajl se deli preko Sharesheet-a.
    private fun shareExport(format: String) {
        lifecycleScope.launch {
            // Read on the main thread before switching to IO; it is passed to prepareExport as an
            // operator prefix.
            val operatorPrefix = binding.inIzvozIme.text?.toString()?.trim().orEmpty()
            val prepared = withContext(Dispatchers.IO) { prepareExport(format, this@MainActivity, operatorPrefix) }
            // A null result from prepareExport is reported as having no counted items, and nothing
            // is shared.
            if (prepared == null) {
                toast("Nema popisanih artikala", true); return@launch
            }
            val (content, name, mime) = prepared
            try {
                // The file is written off the main thread, and the returned uri is attached as the
                // shared stream.
                val uri = withContext(Dispatchers.IO) { writeShareFile(name, content) }
                val share = Intent(Intent.ACTION_SEND).apply {
                    type = mime
                    putExtra(Intent.EXTRA_STREAM, uri)
                    putExtra(Intent.EXTRA_SUBJECT, db.session().name)
                    putExtra(Intent.EXTRA_TEXT, db.session().name)
                    // Grants the receiving app read access to the uri for this share.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                startActivity(Intent.createChooser(share, "Podeli popis"))
            } catch (ex: Exception) {
                toast("Izvoz: ${ex.message}", true)
            }
        }
    }

    private fun sendEmailDialog() {
        // Pre-filled with the last address saved in prefs.
        val input = EditText(this).apply {
            hint = "ime@primer.example"
            setText(app.prefs.emailTo)
            inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            setTextColor(ContextCompat.getColor(this@MainActivity, R.color.fg))
            setHintTextColor(ContextCompat.getColor(this@MainActivity, R.color.muted))
        }
        AlertDialog.Builder(this)
            .setTitle("Pošalji popis e-mailom (CSV)")
            .setView(input)
            .setPositiveButton("Pošalji") { _, _ ->
                val to = input.text.toString().trim()
                // The only check is that the address contains '@'; an address that passes is saved
                // to prefs before sending starts.
                if (!to.contains('@')) { toast("Unesi ispravan e-mail", true); return@setPositiveButton }
                app.prefs.emailTo = to
                lifecycleScope.launch { sendEmail(this@MainActivity, to) }
            }
            .setNegativeButton("Otkaži", null)
            .show()
    }

    // ── Podešavanja ───────────────────────────────

    private fun showSettings() {
        val b = DialogSettingsBinding.inflate(layoutInflater)
        // The API base falls back to Prefs.DEFAULT_API when the stored value is blank.
        b.inApiBase.setText(app.prefs.apiBase.ifBlank { Prefs.DEFAULT_API })
        b.inMagacin.setText(app.prefs.magacin)
        b.inToken.setText(app.prefs.token)
        b.inLogin.setText(app.prefs.login)
        // The date field always starts at today, not at a stored value.
        b.inDatum.setText(todayIso())
        val n = db.brojArtikala()
        // Catalog statistics for the dialog; " · sa cenama" is appended only when the catalog
        // carries prices.
        b.catalogStats.text = if (n == 0) "Baza je prazna."
        else "$n artikala · popisano ${db.zbir().popisano}" + if (imaCena) " · sa cenama" else ""

        // Created but not shown yet, so the button handlers below can dismiss it.
        val dlg = AlertDialog.Builder(this)
            .setTitle(getString(R.string.podesavanja))
            .setView(b.root)
            .setNegativeButton("Zatvori", null)
            .create()

        b.btnFetchDigi.setOnClickListener {
            // Trailing slashes are removed from the base URL, and a blank date falls back to
            // today.
            val base = b.inApiBase.text?.toString()?.trim()?.trimEnd('/').orEmpty()
            val magacin = b.inMagacin.text?.toString()?.trim().orEmpty()
            val datum = b.inDatum.text?.toString()?.trim().orEmpty().ifBlank { todayIso() }
            val token = b.inToken.text?.toString()?.trim().orEmpty()
            val login = b.inLogin.text?.toString()?.trim().orEmpty()
            // The password is passed straight through and, unlike the other fields, is not written
            // to prefs in fetchDigi.
            val pass = b.inPass.text?.toString().orEmpty()
            fetchDigi(base, magacin, datum, token, login, pass); dlg.dismiss()
        }
        b.btnSample.setOnClickListener { applyImport(CatalogImport.samplePopisRobeTxt()); dlg.dismiss() }
        // The dialog is dismissed before the confirmation opens, so only one dialog is on screen.
        b.btnNewPopis.setOnClickListener { dlg.dismiss(); confirmNewPopis() }
        b.btnClearCatalog.setOnClickListener { dlg.dismiss(); confirmClear() }
        dlg.show()
    }

    private fun confirmNewPopis() {
        // Resetting the counts needs a confirmation; resetPopis then runs in lifecycleScope.
        AlertDialog.Builder(this)
            .setMessage("Resetovati sve popisano (artikli ostaju)?")
            .setPositiveButton("Da") { _, _ ->
                lifecycleScope.launch { resetPopis() }
            }
            .setNegativeButton("Ne", null).show()
    }

    /**
     * Deleting all items and counts needs a confirmation; clearAll then runs in lifecycleScope.
     */
    private fun confirmClear() {
        AlertDialog.Builder(this)
            .setMessage("Obrisati sve artikle i ceo popis?")
            .setPositiveButton("Obriši") { _, _ ->
                lifecycleScope.launch { clearAll() }
            }
            .setNegativeButton("Otkaži", null).show()
    }

    // Povuci stanje iz Digi; pamti unete podatke za polja u Podešavanjima.
    private fun fetchDigi(base: String, magacin: String, datum: String,
                          token: String, login: String, pass: String) {
        // A blank warehouse code aborts before any preference is changed.
        if (magacin.isBlank()) { toast("Unesi šifru magacina", true); return }
        // A blank base is stored as the default, so the settings show a usable URL next time.
        app.prefs.apiBase = base.ifBlank { Prefs.DEFAULT_API }
        app.prefs.magacin = magacin
        app.prefs.token = token
        app.prefs.login = login
        toast("Povlačim stanje iz Digi…", false)
        // The fetch runs in lifecycleScope; a short toast shows first while it starts.
        lifecycleScope.launch { fetchFromDigi(login, pass, this@MainActivity, magacin, datum) }
    }

    // ── Skeniranje (ML Kit + CameraX) ─────────────

    // Obrada skeniranog koda: duplikat se ignorise, spec kataloga se uvozi,
    // inace se kolicina dodaje artiklu. Gate se uvek ponovo otvara.
    private fun processScanned(code: String) {
        // Runs on the UI thread through runOnUiThread in analyzeFrame. The finally block reopens
        // the gate on every path, including the early returns.
        try {
            val now = System.currentTimeMillis()
            if (code.isBlank() || (code == lastCode && now - lastAt < DUPLICATE_MS)) return
            lastCode = code; lastAt = now

            // A scanned code whose content looks like a catalog specification is imported as a
            // catalog; scanning stops first.
            if (CatalogImport.looksLikeSpec(code)) {
                stopScan()
                applyImport(code)
                return
            }

            binding.inBarkod.setText(code)
            val a = db.nadji(code)
            if (a == null) {
                clearForm()
                // An unknown code is reported in the overlay text rather than in a dialog, so
                // scanning continues without interruption.
                binding.scanToast.text = "⚠ " + getString(R.string.nema_artikla).replace("\n", " ") + " ($code)"
                beep(false)
                return
            }

            // Kolicina iz polja inScanQty (prazno ili 0 → 1)
            val qty = num(binding.inScanQty.text?.toString()).let { if (it == 0.0) 1.0 else it }
            // A scan always adds to the stored count; for example, a stored 4 with 3 in the
            // quantity field gives 7.
            val kol = a.kolicina + qty
            val datum = nowStamp()
            db.upisi(a.barkod, kol, datum)
            // Fills the form from the updated copy, so selected carries the new count into any
            // later upis.
            fillForm(a.copy(kolicina = kol, datum = datum))

            val naziv = a.naziv.ifBlank { a.barkod }
            pushLast(LastEntry(naziv, fmtKol(kol), fmtKol(qty)))

            binding.scanToast.text = "${a.naziv} → ${fmtKol(kol)} ${a.jm}"
            beep(true)
        } finally {
            // After SCAN_GATE_MS the next decoded frame may be handled.
            mainHandler.postDelayed({ scanGate.set(true) }, SCAN_GATE_MS)
        }
    }

    private fun startScan() {
        val granted = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED
        // Without permission, the requestCamera callback continues into startScanInternal once
        // access is granted.
        if (granted) startScanInternal() else requestCamera.launch(android.Manifest.permission.CAMERA)
    }

    @OptIn(ExperimentalCamera2Interop::class)
    private fun startScanInternal() {
        // Scanning is refused while the database is empty, since no code could match.
        if (db.brojArtikala() == 0) {
            toast("Baza je prazna — prvo uvezi artikle", true); return
        }
        scanning = true
        scanGate.set(true)
        // Flags are reset so that a gate or in-flight state left over from an earlier session
        // cannot block the first frame.
        analyzing.set(false)
        binding.scanOverlay.visibility = View.VISIBLE
        binding.scanToast.text = "Drži telefon ~20 cm od barkoda…"

        val future = ProcessCameraProvider.getInstance(this)
        future.addListener({
            // The listener runs on the main executor; if the scanner was closed before the
            // provider was ready, nothing is bound.
            if (!scanning) return@addListener
            val provider = try { future.get() } catch (ex: Exception) {
                toast("Kamera: ${ex.message}", true); stopScan(); return@addListener
            }
            cameraProvider = provider

            // Preview sa kontinuiranim autofokusom (CONTINUOUS_PICTURE).
            val previewBuilder = Preview.Builder()
            // Sets continuous autofocus on the preview through Camera2 interop.
            Camera2Interop.Extender(previewBuilder)
                .setCaptureRequestOption(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
            val preview = previewBuilder.build().also { it.setSurfaceProvider(binding.previewView.surfaceProvider) }
            // Asks for 1280x720 at 16:9, using the closest higher size first and then lower sizes
            // when that is unavailable.
            val selector = ResolutionSelector.Builder()
                .setAspectRatioStrategy(AspectRatioStrategy.RATIO_16_9_FALLBACK_AUTO_STRATEGY)
                .setResolutionStrategy(
                    ResolutionStrategy(Size(1280, 720), ResolutionStrategy.FALLBACK_RULE_CLOSEST_HIGHER_THEN_LOWER)
                )
                .build()
            // KEEP_ONLY_LATEST drops stale frames while the analyzer is busy, so detection always
            // works on the newest frame.
            val analysis = ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .setResolutionSelector(selector)
                .build()
                .also { analysis -> analysis.setAnalyzer(cameraExecutor) { frame -> analyzeFrame(frame) } }
            try {
                // Clears any use cases left from an earlier start before binding, so the same use
                // cases are never bound twice.
                provider.unbindAll()
                // Bound to this activity's lifecycle, so the camera also stops when the activity
                // does.
                val cam = provider.bindToLifecycle(
                    this, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis
                )
                camera = cam
                // Uses the camera's maximum zoom, or 1 when no zoom state is available yet.
                ensureScanner(cam.cameraInfo.zoomState.value?.maxZoomRatio ?: 1f)
                applyExposureBias(cam)
                binding.btnTorch.visibility =
                    if (cam.cameraInfo.hasFlashUnit()) View.VISIBLE else View.GONE
                setTorch(false)
                // Posted so that previewView has been laid out; focusCenter returns while its size
                // is still zero.
                binding.previewView.post { focusCenter() }
            } catch (ex: Exception) {
                toast("Kamera: ${ex.message}", true); stopScan()
            }
        }, ContextCompat.getMainExecutor(this))
    }

    private fun stopScan() {
        // Extra calls, such as from onDestroy after the user has already closed the scanner, still
        // release the camera but skip the form and list refresh.
        val was = scanning
        scanning = false
        scanGate.set(true)
        analyzing.set(false)
        binding.scanOverlay.visibility = View.GONE
        setTorch(false)
        // Unbinding failures are ignored; camera is cleared either way.
        try { cameraProvider?.unbindAll() } catch (_: Exception) {}
        camera = null
        if (!was) return
        if (selected != null) {
            binding.inDodaj.setText("1")
            binding.inDodaj.requestFocus()
            binding.inDodaj.selectAll()
        }
        // Refreshes the open list so it shows counts written while scanning.
        if (curTab == "katalog") reloadArtikli()
        if (curTab == "rezultat") refreshResults()
    }

    // ML Kit skener (EAN-13, EAN-8, QR) sa predlogom zooma do granice cap.
    // Skener se pravi ponovo samo kad se granica promeni.
    private fun ensureScanner(maxZoomRatio: Float) {
        // Limits the zoom cap to the range 1 to MAX_AUTO_ZOOM: a camera maximum of 10 gives 4, 2.5
        // stays 2.5, and 1 gives 1.
        val cap = maxZoomRatio.coerceIn(1f, MAX_AUTO_ZOOM)
        if (barcodeScanner != null && scannerZoomCap == cap) return
        // The old client is closed before it is replaced.
        barcodeScanner?.close()
        scannerZoomCap = cap
        // enableAllPotentialBarcodes also returns detections without a decoded value, which
        // analyzeFrame uses to trigger a refocus. The zoom callback clamps each suggested ratio to
        // the cap and returns true only when a camera is bound.
        barcodeScanner = BarcodeScanning.getClient(
            BarcodeScannerOptions.Builder()
                .setBarcodeFormats(
                    Barcode.FORMAT_EAN_13,
                    Barcode.FORMAT_EAN_8,
                    Barcode.FORMAT_QR_CODE
                )
                .enableAllPotentialBarcodes()
                .setZoomSuggestionOptions(
                    ZoomSuggestionOptions.Builder { ratio ->
                        camera?.cameraControl?.setZoomRatio(ratio.coerceIn(1f, cap)) != null
                    }
                        .setMaxSupportedZoomRatio(cap)
                        .build()
                )
                .build()
        )
    }

    // Blaga negativna kompenzacija ekspozicije (EXPOSURE_BIAS_EV), u granicama kamere.
    private fun applyExposureBias(cam: Camera) {
        try {
            val exposure = cam.cameraInfo.exposureState
            // Does nothing when the camera has no compensation or reports a non-positive step; any
            // exception is swallowed.
            if (!exposure.isExposureCompensationSupported) return
            val step = exposure.exposureCompensationStep.toFloat()
            if (step <= 0f) return
            val range = exposure.exposureCompensationRange
            // With a 1/3 EV step, -0.7 / 0.333 is -2.1, which rounds to index -2 (about -0.67 EV);
            // with a 1/6 step it rounds to -4. The result is kept inside the camera's range.
            val wanted = (EXPOSURE_BIAS_EV / step).roundToInt()
                .coerceIn(range.lower, range.upper)
            cam.cameraControl.setExposureCompensationIndex(wanted)
        } catch (_: Exception) {
        }
    }

    private fun setTorch(on: Boolean) {
        // The state and label change even when no camera is bound, and enableTorch failures are
        // ignored.
        torchOn = on
        try { camera?.cameraControl?.enableTorch(on) } catch (_: Exception) {}
        binding.btnTorch.text = if (on) "Lampa ✓" else getString(R.string.lampa)
    }

    // Fokus na sredinu preview-a.
    private fun focusCenter() {
        val v = binding.previewView
        // Before layout the view has no size, and the centre point would be meaningless.
        if (v.width == 0 || v.height == 0) return
        focusAt(v.meteringPointFactory.createPoint(v.width / 2f, v.height / 2f))
    }

    private fun focusAt(point: MeteringPoint) {
        val cam = camera ?: return
        // Recorded before the request so nudgeFocus is throttled even if the request fails.
        lastFocusAt = System.currentTimeMillis()
        try {
            // Focuses and meters at the point; after 2 seconds the action is cancelled and the
            // camera returns to continuous autofocus.
            cam.cameraControl.startFocusAndMetering(
                FocusMeteringAction.Builder(
                    point,
                    FocusMeteringAction.FLAG_AF or FocusMeteringAction.FLAG_AE
                ).setAutoCancelDuration(2, TimeUnit.SECONDS).build()
            )
        } catch (_: Exception) {}
    }

    // Poziva se kada su barkodovi nađeni, ali nijedan nema vrednost.
    private fun nudgeFocus() {
        // With the last focus at 10000 ms, a call at 11000 ms is skipped (1000 < 1500) and a call
        // at 11600 ms refocuses. runOnUiThread moves the view access to the main thread, and
        // scanning is rechecked because the scanner may have closed meanwhile.
        if (System.currentTimeMillis() - lastFocusAt < REFOCUS_MS) return
        runOnUiThread { if (scanning) focusCenter() }
    }

    @Suppress("OPT_IN_USAGE")
    private fun analyzeFrame(imageProxy: ImageProxy) {
        // Runs on cameraExecutor. Every early exit closes the frame, since CameraX delivers no
        // further frames until the current one is closed.
        val scan = barcodeScanner ?: run { imageProxy.close(); return }
        val mediaImage = imageProxy.image
        if (!scanning || !scanGate.get() || mediaImage == null) { imageProxy.close(); return }
        if (!analyzing.compareAndSet(false, true)) { imageProxy.close(); return }  // obrada jednog kadra u letu

        // The rotation is passed so ML Kit reads the frame upright.
        val input = InputImage.fromMediaImage(mediaImage, imageProxy.imageInfo.rotationDegrees)
        scan.process(input)
            .addOnSuccessListener { barcodes ->
                val text = barcodes.firstOrNull { !it.rawValue.isNullOrBlank() }?.rawValue
                if (!text.isNullOrBlank()) {
                    // compareAndSet lets only one code through per gate opening, even if several
                    // detections finish close together.
                    if (scanGate.compareAndSet(true, false)) runOnUiThread { processScanned(text.trim()) }
                } else if (barcodes.isNotEmpty()) {
                    // Barkod je nađen, ali nije dekodiran → ponovni fokus.
                    nudgeFocus()
                }
            }
            .addOnCompleteListener {
                // The frame is closed only after ML Kit has finished with it, because the
                // InputImage wraps this proxy's media image; clearing analyzing then admits the
                // next frame.
                analyzing.set(false)
                imageProxy.close()
            }
    }

    // ── Zvuk + vibracija ───────────────────────────

    private fun beep(ok: Boolean) {
        // Plays a 120 ms acknowledge or reject tone and vibrates for 40 ms on success or 80 ms on
        // error. Below API 26 there is no vibration, and all failures are ignored.
        try {
            tone?.startTone(if (ok) ToneGenerator.TONE_PROP_ACK else ToneGenerator.TONE_PROP_NACK, 120)
        } catch (_: Exception) {}
        try {
            val vib: Vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                (getSystemService(VIBRATOR_MANAGER_SERVICE) as VibratorManager).defaultVibrator
            } else {
                @Suppress("DEPRECATION") getSystemService(VIBRATOR_SERVICE) as Vibrator
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vib.vibrate(VibrationEffect.createOneShot(if (ok) 40L else 80L, VibrationEffect.DEFAULT_AMPLITUDE))
            }
        } catch (_: Exception) {}
    }

    // ── Pomocne ───────────────────────────────────

    fun toast(msg: String, err: Boolean) {
        // Errors stay on screen longer than confirmations.
        Toast.makeText(this, msg, if (err) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }

    @Deprecated("Zadržano zbog minSdk 24 — OnBackPressedDispatcher tek od novijih AppCompat tokova.")
    override fun onBackPressed() {
        // Back closes the scanner first; otherwise exiting needs a confirmation.
        if (scanning) { stopScan(); return }
        AlertDialog.Builder(this)
            .setTitle("Izlaz")
            .setMessage("Da li želite da\nizađete iz aplikacije?")
            .setPositiveButton("Da") { _, _ -> super.onBackPressed() }
            .setNegativeButton("Ne", null).show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any pending search reload so it cannot run against a destroyed view.
        mainHandler.removeCallbacks(searchDebounce)
        stopScan()
        // Stops the analysis thread after stopScan has unbound the camera, then frees the scanner
        // and the tone generator.
        cameraExecutor.shutdown()
        barcodeScanner?.close(); barcodeScanner = null
        tone?.release()
    }

    private companion object {
        const val RESULT_LIMIT = 500  // tab Rezultat (bez paginacije - spisak za pregled)
        /**
         * Capacity of lastEntries; pushLast drops the oldest entries beyond it.
         */
        const val MAX_LAST = 50
        // Paginacija kataloga: odjednom se ucitava samo PAGE_SIZE redova.
        const val PAGE_SIZE = 100
        const val PAGE_AHEAD = 20   // ispod ovoliko redova do kraja → učitaj narednu stranicu
        // Pretraga kataloga: debounce da tipkanje ne blokira UI
        const val SEARCH_DEBOUNCE_MS = 250L
        // Pauza pre ponovnog otvaranja skenera posle obrade koda
        const val SCAN_GATE_MS = 150L
        // Najmanji razmak izmedju dva automatska refokusa
        const val REFOCUS_MS = 1500L
        // Isti kod u ovom intervalu se ignorise
        const val DUPLICATE_MS = 1500L
        const val MAX_AUTO_ZOOM = 4f           // gornja granica automatskog zooma
        const val EXPOSURE_BIAS_EV = -0.7f     // ciljana kompenzacija ekspozicije (EV)
    }
}
