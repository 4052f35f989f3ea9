package rs.digi.popis

/** Parsiranje teksta importa. */
fun parseImport(text: String): ImportResult = CatalogImport.importText(text)
