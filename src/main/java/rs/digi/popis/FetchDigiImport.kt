package rs.digi.popis

/** Backup + upis preuzetih artikala. */
fun MainActivity.fetchDigiImport(items: List<Artikal>, session: SessionInfo) {
    // The backup is taken before the downloaded items are written.
    db.backup()
    db.uvezi(items, session)
}
