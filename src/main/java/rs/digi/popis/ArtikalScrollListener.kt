package rs.digi.popis

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

// Lazy učitavanje sledeće strane kada korisnik skroluje blizu dna liste.
class ArtikalScrollListener(
    private val layoutManager: LinearLayoutManager,
    private val activity: MainActivity
) : RecyclerView.OnScrollListener() {
    override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
        // Zero-delta events from layout passes are ignored along with upward scrolls.
        if (dy <= 0) return                              // samo pri skrolovanju nadole
        val lastVisible = layoutManager.findLastVisibleItemPosition()
        // Loads ahead within 20 rows of the loaded end, e.g. 100 loaded triggers from position 80.
        // It can fire on every scroll event past that point.
        if (lastVisible >= activity.artikalAdapter.loaded() - 20) {
            activity.loadMoreArtikli()
        }
    }
}
