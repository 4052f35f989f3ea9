package rs.digi.popis

// Vraća CSV sadržaj svih stavki za slanje.
suspend fun emailContent(activity: MainActivity): String {
    // Reads the database, so callers wrap it in Dispatchers.IO.
    return CatalogImport.buildCsv(activity.db.sve())
}
