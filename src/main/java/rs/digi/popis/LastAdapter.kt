/*
 * Display-only RecyclerView adapter for LastEntry rows. submit swaps in a new list and redraws
 * everything. Each row shows the name, the total as the main number, the item number and a
 * background chosen by extra.
 */
package rs.digi.popis

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import rs.digi.popis.databinding.ItemRowBinding

class LastAdapter : RecyclerView.Adapter<LastAdapter.VH>() {
    private var items: List<LastEntry> = emptyList()

    /**
     * The caller's list is kept by reference, so later changes to it appear only after another
     * notify.
     */
    fun submit(list: List<LastEntry>) { items = list; notifyDataSetChanged() }

    class VH(val b: ItemRowBinding) : RecyclerView.ViewHolder(b.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(ItemRowBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(h: VH, position: Int) {
        val e = items[position]
        with(h.b) {
            rowTitle.text = e.naziv
            rowQty.text = e.ukupno                   // ukupna količina kao primarno
            // The value is shown as given, e.g. stavka "3" gives "stavka 3".
            rowSub.text = "stavka ${e.stavka}"
            rowActions.visibility = View.GONE
            root.setBackgroundResource(
                if (e.extra) R.drawable.bg_extra else R.drawable.bg_card)
            // These rows have no tap action.
            root.setOnClickListener(null)
        }
    }
}
