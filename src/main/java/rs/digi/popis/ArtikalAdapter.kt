/*
 * Paged RecyclerView adapter for Artikal rows. reset replaces the whole list and the price flag,
 * append adds later pages at the end, and loaded reports how many rows are held. Binding builds
 * each row from one Artikal and hands that item to onClick on tap.
 */
package rs.digi.popis

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import rs.digi.popis.databinding.ItemRowBinding

class ArtikalAdapter(
    private val onClick: (Artikal) -> Unit,
) : RecyclerView.Adapter<ArtikalAdapter.VH>() {

    private val items = ArrayList<Artikal>()
    private var saCenom = false

    /** Reset liste. */
    fun reset(page: List<Artikal>, imaCena: Boolean) {
        // The flag is set before notifying, so every rebound row uses the new price setting.
        saCenom = imaCena
        items.clear(); items.addAll(page); notifyDataSetChanged()
    }

    /** Append sljedeće stranice. */
    fun append(page: List<Artikal>) {
        if (page.isEmpty()) return
        // Size is captured before addAll to give the insert start; with 20 held and 10 added,
        // positions 20 to 29 are announced.
        val from = items.size
        items.addAll(page)
        notifyItemRangeInserted(from, page.size)
    }

    fun loaded(): Int = items.size

    class VH(val b: ItemRowBinding) : RecyclerView.ViewHolder(b.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(ItemRowBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(h: VH, pos: Int) {
        val a = items[pos]
        with(h.b) {
            // Falls back to the barcode when the name is empty or whitespace.
            rowTitle.text = a.naziv.ifBlank { a.barkod }
            // Tačna količina je primarni broj reda
            rowQty.text = if (a.kolicina != 0.0) a.kolicina.fmtKol() else "—"
            rowQty.setTextColor(ContextCompat.getColor(
                root.context, if (a.kolicina != 0.0) R.color.accent2 else R.color.muted))
            val sub = StringBuilder(72)
            sub.append(a.barkod).append(" · ").append(a.sifra)
                .append(" · ").append(a.jm)
            // Stock is left out for vanredno rows, so their subtitle ends at the unit unless a
            // price or date follows.
            if (!a.vanredno) sub.append(" · lager ").append(a.kolLager.fmt())
            if (saCenom && a.cena.isNotBlank()) sub.append(" · ").append(a.cena)
            if (a.datum.isNotBlank()) sub.append(" · ").append(a.datum)
            rowSub.text = sub
            rowActions.visibility = View.GONE
            root.setBackgroundResource(
                if (a.vanredno) R.drawable.bg_extra else R.drawable.bg_card)
            // The click passes the item captured at bind time, not a position.
            root.setOnClickListener { onClick(a) }
        }
    }
}
