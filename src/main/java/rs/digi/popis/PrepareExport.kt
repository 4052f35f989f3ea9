package rs.digi.popis

// Vraća (sadržaj, ime fajla, mime) za deljenje; null ako nema stavki za izvoz.
suspend fun prepareExport(format: String, activity: MainActivity, ime: String): Triple<String, String, String>? {
    // Any format other than txt or json falls back to CSV.
    return when(format) {
        // TXT popis robe od stavki za izvoz
        "txt" -> {
            // TXT exports only zaIzvoz items, while JSON and CSV use sve. An empty set gives null.
            // The name gets "-ime" only when ime is non-empty.
            val items = activity.db.zaIzvoz(); if(items.isEmpty()) null
            else Triple(CatalogImport.buildPopisRobeTxt(items, activity.imaCena),
                "PopisArtikala" + (if(ime.isNotEmpty()) "-$ime" else "") + ".txt", "text/plain")
        }
        "json" -> {
            val items = activity.db.sve(); if(items.isEmpty()) null
            else Triple(CatalogImport.buildJson(activity.db.session(), items),
                "popis-${System.currentTimeMillis()}.json", "application/json")
        }
        else -> {
            val items = activity.db.sve(); if(items.isEmpty()) null
            else Triple(CatalogImport.buildCsv(items),
                "popis-${System.currentTimeMillis()}.csv", "text/csv")
        }
    }
}
