/*
 * Shows stocktaking results as read-only rows, each holding one Artikal. Title and quantity text
 * are coloured by whether the item is out-of-catalog and by the sign of its raz value. A new list
 * is passed in through submit.
 */
package rs.digi.popis

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import rs.digi.popis.databinding.ItemRowBinding

/** Prikaz rezultata popisa, samo za čitanje, bojen po razlici. */
class ResultAdapter : RecyclerView.Adapter<ResultAdapter.VH>() {

    private var items: List<Artikal> = emptyList()

    /**
     * Replaces the whole list and redraws every row.
     */
    fun submit(list: List<Artikal>) {
        items = list
        notifyDataSetChanged()
    }

    class VH(val b: ItemRowBinding) : RecyclerView.ViewHolder(b.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VH(ItemRowBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        val a = items[position]
        val ctx = holder.b.root.context
        // Falls back to the barcode when the name is blank.
        holder.b.rowTitle.text = a.naziv.ifBlank { a.barkod }
        // A "+" is added only for positive raz, so zero and negative values show without it.
        holder.b.rowQty.text = (if (a.raz > 0) "+" else "") + a.raz.fmt()

        // Out-of-catalog items have no stock figure, so "—" is shown in its place. The date part
        // appears only when Datum is set.
        val sub = "${a.barkod} · lager ${if (a.vanredno) "—" else a.kolLager.fmt()} · " +
                "popis ${a.kolicina.fmt()} · ${a.status()}" +
                (if (a.datum.isNotBlank()) " · ${a.datum}" else "")
        holder.b.rowSub.text = sub

        // Rezultati su čist pregled — bez akcija u redu.
        holder.b.rowActions.visibility = View.GONE
        holder.b.root.setOnClickListener(null)

        holder.b.root.setBackgroundResource(
            if (a.vanredno) R.drawable.bg_extra else R.drawable.bg_card
        )
        // The out-of-catalog check comes first, so those rows use the warn colour whatever their
        // raz sign.
        val color = when {
            a.vanredno -> R.color.warn
            a.raz < 0 -> R.color.manjak
            a.raz > 0 -> R.color.visak
            else -> R.color.fg
        }
        holder.b.rowTitle.setTextColor(ContextCompat.getColor(ctx, color))
        holder.b.rowQty.setTextColor(ContextCompat.getColor(ctx, color))
    }
}
