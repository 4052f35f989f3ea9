/*
 * Stores stocktaking items in a local SQLite database and reads them back as Artikal objects. It
 * keeps one Artikal row per barcode and one Meta table of key-value session data. The
 * screen-facing methods page, count, summarise and filter rows. The write methods either set a
 * scanned quantity, add to an out-of-catalog item, replace the catalog on import, or clear
 * quantities. Each multi-step write runs in a transaction. Backup and restore copy the whole
 * database file, which is why write-ahead logging is turned off.
 */
package rs.digi.popis

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.io.File

/**
 * Lokalna SQLite baza popisa: tabele Artikal i Meta.
 */
class PopisDb(private val ctx: Context) : SQLiteOpenHelper(ctx, NAME, null, VERSION) {

    private companion object {
        const val NAME = "PopisRobe.db"
        /**
         * The backup copy lives in the app's files directory, not beside the database file.
         */
        const val BACKUP = "PopisRobe.backup.db"
        const val VERSION = 1

        /**
         * Column order here fixes the indices read by Cursor.artikal, so the two must change
         * together.
         */
        const val COLS =
            "SELECT SlogID, Barkod, Sifra, Naziv, JM, Kolicina, KolLager, Cena, Datum, Ostalo, Vanredno"
    }

    /**
     * With WAL off, the database stays in a single file plus a rollback journal, so backup can
     * copy just that file.
     */
    override fun onConfigure(db: SQLiteDatabase) {
        // Bez WAL-a — jedan upisivač, jedan fajl.
        db.disableWriteAheadLogging()
    }

    override fun onCreate(db: SQLiteDatabase) {
        // The UNIQUE constraint on Barkod is what makes INSERT OR IGNORE skip duplicates in import
        // and the out-of-catalog upsert.
        db.execSQL(
            """CREATE TABLE Artikal (
                 SlogID   INTEGER PRIMARY KEY AUTOINCREMENT,
                 Barkod   TEXT    NOT NULL UNIQUE,
                 Sifra    TEXT    DEFAULT '',
                 Naziv    TEXT    DEFAULT '',
                 JM       TEXT    DEFAULT '',
                 Kolicina REAL    DEFAULT 0,
                 KolLager REAL    DEFAULT 0,
                 Cena     TEXT    DEFAULT '',
                 Datum    TEXT    DEFAULT '',
                 Ostalo   TEXT    DEFAULT '',
                 Vanredno INTEGER DEFAULT 0
            )"""
        )
        // Speeds up the fallback lookup by Sifra in nadji.
        db.execSQL("CREATE INDEX IX_Artikal_Sifra ON Artikal (Sifra)")
        db.execSQL("CREATE TABLE Meta (K TEXT PRIMARY KEY, V TEXT)")
    }

    /**
     * Any version change drops all items and session data and rebuilds empty tables.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS Artikal")
        db.execSQL("DROP TABLE IF EXISTS Meta")
        onCreate(db)
    }

    /**
     * Null text columns become empty strings, and Vanredno maps any non-zero integer to true.
     */
    private fun Cursor.artikal() = Artikal(
        slogId = getInt(0), barkod = getString(1) ?: "", sifra = getString(2) ?: "",
        naziv = getString(3) ?: "", jm = getString(4) ?: "",
        kolicina = getDouble(5), kolLager = getDouble(6),
        cena = getString(7) ?: "", datum = getString(8) ?: "",
        ostalo = getString(9) ?: "", vanredno = getInt(10) != 0
    )

    /**
     * An empty where string omits the WHERE clause. The limit string is appended verbatim, so
     * callers pass it with a leading space.
     */
    private fun query(where: String, args: Array<String>, order: String, limit: String = ""): List<Artikal> {
        val sql = COLS + " FROM Artikal" + (if (where.isNotEmpty()) " WHERE $where" else "") +
                " ORDER BY $order" + limit
        readableDatabase.rawQuery(sql, args).use { c ->
            val out = ArrayList<Artikal>(if (c.count > 0) c.count else 10)
            while (c.moveToNext()) out.add(c.artikal())
            return out
        }
    }

    /** Tačan barkod, pa tačna šifra. */
    fun nadji(code: String): Artikal? {
        // Blank or whitespace-only input returns null without querying. A barcode match wins over
        // a Sifra match: for input " 123 ", a row whose Barkod is "123" is returned even if
        // another row has Sifra "123".
        val c = code.trim(); if (c.isEmpty()) return null
        readableDatabase.rawQuery("$COLS FROM Artikal WHERE Barkod = ? LIMIT 1", arrayOf(c))
            .use { if (it.moveToFirst()) return it.artikal() }
        readableDatabase.rawQuery("$COLS FROM Artikal WHERE Sifra = ? LIMIT 1", arrayOf(c))
            .use { if (it.moveToFirst()) return it.artikal() }
        return null
    }

    /**
     * Returns 0 when the query yields no row.
     */
    private fun scalarLong(sql: String, args: Array<String>? = null): Long =
        readableDatabase.rawQuery(sql, args).use { if (it.moveToFirst()) it.getLong(0) else 0L }

    fun brojArtikala() = scalarLong("SELECT COUNT(*) FROM Artikal").toInt()

    fun imaCena() = scalarLong("SELECT COUNT(*) FROM Artikal WHERE LENGTH(TRIM(Cena)) > 0 LIMIT 1") > 0

    // ---- prikaz artikala (paging) ----

    private fun artFilterSql(filter: String, search: String): Pair<String, Array<String>> {
        // Filters other than "popisani" and "nepopisani" add no quantity condition.
        val where = ArrayList<String>(2); val args = ArrayList<String>(3)
        when (filter) {
            "popisani" -> where.add("Kolicina > 0")
            "nepopisani" -> where.add("Kolicina <= 0")
        }
        val q = search.trim()
        if (q.isNotEmpty()) {
            where.add("(Naziv LIKE ? OR Barkod LIKE ? OR Sifra LIKE ?)")
            // The same substring pattern is bound three times, once per column. For example,
            // filter "popisani" with search " 12 " gives "Kolicina > 0 AND (Naziv LIKE ? OR Barkod
            // LIKE ? OR Sifra LIKE ?)" with args "%12%" three times.
            val like = "%$q%"; args.add(like); args.add(like); args.add(like)
        }
        return where.joinToString(" AND ") to args.toTypedArray()
    }

    fun artikli(filter: String, search: String, limit: Int, offset: Int): List<Artikal> {
        val (where, args) = artFilterSql(filter, search)
        // Ordering by SlogID keeps LIMIT/OFFSET pages stable between calls.
        return query(where, args, "SlogID", " LIMIT $limit OFFSET $offset")
    }

    /**
     * Uses the same condition as artikli, so the total matches the rows that paging walks through.
     */
    fun brojArtikala(filter: String, search: String): Int {
        val (where, args) = artFilterSql(filter, search)
        val sql = "SELECT COUNT(*) FROM Artikal" + (if (where.isNotEmpty()) " WHERE $where" else "")
        return scalarLong(sql, args).toInt()
    }

    fun zbir(): Zbir {
        // The five columns are: row count, rows with a non-empty Datum, rows whose quantity
        // differs from stock, the sum of negative differences, and the sum of positive
        // differences. For example, Kolicina 3 with KolLager 5 adds -2 to the fourth sum.
        readableDatabase.rawQuery(
            """SELECT COUNT(*),
                      SUM(CASE WHEN Datum <> ''                  THEN 1 ELSE 0 END),
                      SUM(CASE WHEN Kolicina <> KolLager         THEN 1 ELSE 0 END),
                      SUM(CASE WHEN Kolicina < KolLager THEN Kolicina - KolLager ELSE 0 END),
                      SUM(CASE WHEN Kolicina > KolLager THEN Kolicina - KolLager ELSE 0 END)
               FROM Artikal""", null
        ).use { c ->
            if (!c.moveToFirst()) return Zbir()
            return Zbir(c.getInt(0), c.getInt(1), c.getInt(2), c.getDouble(3), c.getDouble(4))
        }
    }

    fun rezultat(filter: String, limit: Int): List<Artikal> {
        // Unknown filters return every row. "manjak" excludes out-of-catalog rows and rows still
        // at zero, but "visak" and "razlike" include them.
        val where = when (filter) {
            "nepopisano" -> "Vanredno = 0 AND Kolicina = 0"
            "vanredno" -> "Vanredno = 1"
            "manjak" -> "Vanredno = 0 AND Kolicina <> 0 AND Kolicina < KolLager"
            "visak" -> "Kolicina > KolLager"
            "razlike" -> "Kolicina <> KolLager"
            else -> ""
        }
        // Largest absolute difference comes first, with ties broken by SlogID. Rows with
        // differences -4 and +1 are listed in that order.
        return query(where, arrayOf(), "ABS(Kolicina - KolLager) DESC, SlogID", " LIMIT $limit")
    }

    /** Samo uneti artikli (Datum nije prazan). */
    fun zaIzvoz() = query("Datum <> ''", arrayOf(), "SlogID")

    /** Svi artikli. */
    fun sve() = query("", arrayOf(), "SlogID")

    // ---- upis (HOT PATH) ----

    /** Hot path — barkod je ključ. */
    fun upisi(barkod: String, kolicina: Double, datum: String) {
        // Overwrites the quantity rather than adding to it. A barcode with no row updates nothing
        // and raises no error.
        writableDatabase.execSQL(
            "UPDATE Artikal SET Kolicina = ?, Datum = ? WHERE Barkod = ?",
            arrayOf<Any>(kolicina, datum, barkod)
        )
    }

    /** Upsert vanrednog artikla (+qty), vrati novo stanje. */
    fun dodajVanredno(code: String, qty: Double, datum: String): Double {
        val db = writableDatabase
        db.beginTransaction()
        try {
            // For a new code, this inserts a row flagged Vanredno = 1 with quantity 0 and the code
            // as Sifra. If the barcode already exists, including a catalog item, the insert is
            // skipped and that row's flag is left as it was.
            db.execSQL(
                "INSERT OR IGNORE INTO Artikal (Barkod, Sifra, Naziv, JM, Kolicina, " +
                        "KolLager, Cena, Datum, Ostalo, Vanredno) " +
                        "VALUES (?, ?, '(van kataloga)', '', 0, 0, '', '', '', 1)",
                arrayOf<Any>(code, code)
            )
            // Adds to the stored quantity. For example, a new code with qty 2.5 ends at 2.5, and a
            // second call with qty 1 ends at 3.5.
            db.execSQL(
                "UPDATE Artikal SET Kolicina = Kolicina + ?, Datum = ? WHERE Barkod = ?",
                arrayOf<Any>(qty, datum, code)
            )
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        // Reads back the stored total after the commit. If no row is found, the added qty itself
        // is returned.
        val c = readableDatabase.rawQuery("SELECT Kolicina FROM Artikal WHERE Barkod = ?", arrayOf(code))
        c.use { if (it.moveToFirst()) return it.getDouble(0) }
        return qty
    }

    /** Uvoz — briše postojeće artikle; brojač SlogID se resetuje. */
    fun uvezi(items: List<Artikal>, session: SessionInfo) {
        val db = writableDatabase
        db.beginTransaction()
        try {
            // Clearing the sqlite_sequence entry resets the AUTOINCREMENT counter, so imported
            // rows get SlogID values from 1 again.
            db.execSQL("DELETE FROM Artikal")
            db.execSQL("DELETE FROM sqlite_sequence WHERE name = 'Artikal'")
            val st = db.compileStatement(
                "INSERT OR IGNORE INTO Artikal (Barkod, Sifra, Naziv, JM, Kolicina, KolLager, " +
                        "Cena, Datum, Ostalo, Vanredno) VALUES (?, ?, ?, ?, ?, ?, ?, '', ?, 0)"
            )
            for (a in items) {
                // Items without a barcode are dropped. For repeated barcodes, the first item is
                // kept and later ones are ignored.
                if (a.barkod.isBlank()) continue
                st.clearBindings()
                st.bindString(1, a.barkod); st.bindString(2, a.sifra); st.bindString(3, a.naziv)
                st.bindString(4, a.jm); st.bindDouble(5, a.kolicina); st.bindDouble(6, a.kolLager)
                // Datum is written as empty and Vanredno as 0, so imported items count as not yet
                // entered and zaIzvoz returns none of them.
                st.bindString(7, a.cena); st.bindString(8, a.ostalo); st.executeInsert()
            }
            st.close()
            // Session metadata is written inside the same transaction, so it is only saved if the
            // whole import commits.
            putMetaIn(db, session)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /** Briše vanredne artikle i nulira popisane količine. */
    fun resetPopis(session: SessionInfo) {
        val db = writableDatabase
        db.beginTransaction()
        try {
            // Out-of-catalog rows are deleted first, then every remaining row is zeroed and its
            // Datum cleared.
            db.execSQL("DELETE FROM Artikal WHERE Vanredno = 1")
            db.execSQL("UPDATE Artikal SET Kolicina = 0, Datum = ''")
            putMetaIn(db, session)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    fun obrisiSve() {
        val db = writableDatabase
        db.beginTransaction()
        try {
            db.execSQL("DELETE FROM Artikal")
            db.execSQL("DELETE FROM sqlite_sequence WHERE name = 'Artikal'")
            db.execSQL("DELETE FROM Meta")
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    private fun putMetaIn(db: SQLiteDatabase, s: SessionInfo) {
        // INSERT OR REPLACE keeps exactly one row per key.
        db.execSQL("INSERT OR REPLACE INTO Meta (K, V) VALUES ('name', ?)", arrayOf<Any>(s.name))
        db.execSQL("INSERT OR REPLACE INTO Meta (K, V) VALUES ('started', ?)", arrayOf<Any>(s.started))
        db.execSQL("INSERT OR REPLACE INTO Meta (K, V) VALUES ('izvor', ?)", arrayOf<Any>(s.izvor))
    }

    fun session(): SessionInfo {
        val m = HashMap<String, String>(4)
        readableDatabase.rawQuery("SELECT K, V FROM Meta", null).use { c ->
            while (c.moveToNext()) m[c.getString(0)] = c.getString(1) ?: ""
        }
        // Missing or blank values fall back to a generated name and the current time. A missing
        // izvor becomes an empty string.
        return SessionInfo(
            name = m["name"]?.ifBlank { null } ?: "Popis ${todaySr()}",
            started = m["started"]?.ifBlank { null } ?: nowIso(),
            izvor = m["izvor"] ?: ""
        )
    }

    // ---- backup/restore ----

    private fun dbFile() = ctx.getDatabasePath(NAME)
    private fun backupFile() = File(ctx.filesDir, BACKUP)

    fun imaBackup() = backupFile().exists()

    fun backup(): Boolean = try {
        // Opening the database makes sure the file exists before copying. Any exception makes the
        // call return false.
        writableDatabase // osigurava da fajl baze postoji
        dbFile().copyTo(backupFile(), overwrite = true)
        true
    } catch (e: Exception) { false }

    fun restore(): Boolean = try {
        val b = backupFile()
        if (!b.exists()) false else {
            // The helper is closed before its file is overwritten. The journal, WAL and shm files
            // are then deleted so leftovers from the replaced database are not paired with the
            // restored copy.
            close()
            b.copyTo(dbFile(), overwrite = true)
            File(dbFile().path + "-journal").delete()
            File(dbFile().path + "-wal").delete()
            File(dbFile().path + "-shm").delete()
            writableDatabase // ponovo otvori vraćenu bazu
            true
        }
    } catch (e: Exception) { false }
}
