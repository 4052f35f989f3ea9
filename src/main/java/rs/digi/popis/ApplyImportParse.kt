package rs.digi.popis

/** Parsiranje teksta importa. */
fun applyImportParse(text: String): ImportResult = CatalogImport.importText(text)
