/*
 * Runs on the caller's thread, and the backup happens before res.items is stored with the session.
 */
package rs.digi.popis

/** Backup + upis artikala. */
fun MainActivity.saveImport(res: ImportResult, session: SessionInfo) {
    db.backup()
    db.uvezi(res.items, session)
}
