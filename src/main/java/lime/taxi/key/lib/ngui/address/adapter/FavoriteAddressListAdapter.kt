/*
 * Backs a list view with a mutable list of history records that callers fill through getItems.
 * Each record's display address is drawn as a ListItemWidget, and a tap reports that record's
 * address and the tapped view.
 */
package lime.taxi.key.lib.ngui.address.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import lime.taxi.key.lib.ngui.ListItemWidget
import lime.taxi.key.lib.ngui.address.Address
import lime.taxi.key.lib.ngui.address.HistoryAddressRec
import lime.taxi.key.lib.ngui.address.NullAddress

class FavoriteAddressListAdapter(
        private val context: Context,
        val onItemClick: (address: Address, view: View) -> Unit
) : BaseAdapter(){

    private val items = mutableListOf<HistoryAddressRec>()

    override fun getItem(position: Int): HistoryAddressRec {
        return items.get(position)
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val rec = getItem(position)

        // Only rows holding a NullAddress pass convertView to ListItemWidget.bind; every other row
        // gets a newly created widget.
        val clicked = if( rec.address is NullAddress){
            ListItemWidget.bind(context, rec.toDisplayAddress(), convertView)
        }else{
            ListItemWidget.create(context, rec.toDisplayAddress())
        }

        clicked.setOnClickListener { onItemClick(rec.address, clicked) }

        return clicked
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Returns the backing list itself, so changes made through it are what getCount and getView
     * read.
     */
    fun getItems(): MutableList<HistoryAddressRec> {
        return items
    }
}
