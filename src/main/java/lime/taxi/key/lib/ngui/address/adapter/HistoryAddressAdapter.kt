/*
 * Shows history address records in a RecyclerView, with one inflated FrameLayout per row that
 * receives a fresh list widget on every bind. Assigning records replaces the data and rebinds all
 * rows. Row taps go to itemListener, and a long-press context menu offers favorite add or delete
 * actions that go to contextMenuListener. The parent reports whether suggestions exist, and that
 * decides whether a LimeAddress without a comment is filtered out.
 */
package lime.taxi.key.lib.ngui.address.adapter

import android.text.TextUtils
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.ListItemAddressWidget
import lime.taxi.key.lib.ngui.address.HistoryAddressRec
import lime.taxi.key.lib.ngui.address.LimeAddress
import lime.taxi.key.lib.ngui.address.NullAddress
import lime.taxi.key.lib.ngui.suggest.OnClickHistoryAddressContextMenu
import lime.taxi.key.lib.ngui.suggest.OnClickHistoryAddressItem
import lime.taxi.key.lib.ngui.utils.debounce.setOnClickListenerWithDebounce

class HistoryAddressAdapter(val parent: IParentToHistotyAdapter,
                            val contextMenuListener: OnClickHistoryAddressContextMenu,
                            val itemListener: OnClickHistoryAddressItem
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Rows and context menus always read whatever list was assigned last.
     */
    var records: List<HistoryAddressRec> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    private val holders: MutableList<HistoryAddrHolder> = mutableListOf()

    /**
     * The holder listens for its own context menu and reads the record at its current adapter
     * position, not the record captured at bind time.
     */
    inner class HistoryAddrHolder(private val container: ViewGroup)
        : RecyclerView.ViewHolder(container), View.OnCreateContextMenuListener {
        init {
            container.setOnCreateContextMenuListener(this)
        }

        // Returns false (kept) for "building" or "city" unless a comment is missing, and for
        // "place" when it has no detail or no comment is missing. Any other type, such as
        // "street", is filtered out. A "place" with hasDetail false is kept even when suggestions
        // exist and its comment is empty.
        private fun isFilteredOut(address: LimeAddress): Boolean {
            val gwType = address.addressInfo.type

            // a comment is required by the parent but the address has none
            val commentMissing = parent.hasSuggestions() && TextUtils.isEmpty(address.comment)

            return if ((gwType == "building" && !commentMissing
                            || gwType == "place" && (!address.addressInfo.hasDetail || !commentMissing)
                            || gwType == "city" && !commentMissing)) {
                false
            } else {
                true
            }
        }

        fun bind(record: HistoryAddressRec) {
            // The container is reused across binds, so the previous widget is removed before the
            // new one is added.
            container.removeAllViews()
            // NullAddress records and filtered-out LimeAddress records go through obtain with a
            // null view; all others use create.
            val clicked = if(record.address is NullAddress){
                ListItemAddressWidget.obtain(container.context, record.toDisplayAddress(), null)
            }else if (record.address is LimeAddress) {
                if (isFilteredOut(record.address as LimeAddress)) {
                    ListItemAddressWidget.obtain(container.context, record.toDisplayAddress(), null)
                } else {
                    ListItemAddressWidget.create(container.context, record.toDisplayAddress())
                }
            } else {
                ListItemAddressWidget.create(container.context, record.toDisplayAddress())
            }

            // Every row gets the same comment icon, whichever path produced the widget.
            clicked.setIcon(ContextCompat.getDrawable(container.context, R.drawable.ic_suggest_comment))
            container.addView(clicked)
            // The click is set on the container rather than the widget and captures this bind's
            // record.
            container.setOnClickListenerWithDebounce { itemListener.onItemClick(record) }
        }

        override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
            val record = records[adapterPosition]

            val isLastItem = adapterPosition == records.size - 1
            val isFavoriteOrNull = record.isFlagged || record.address is NullAddress


            // A flagged or NullAddress record in the last row gets no menu items at all.
            if (isFavoriteOrNull && isLastItem) {
                return
            }
            // Flagged and NullAddress records get a single delete entry. Other records get an add
            // entry routed to onEditAddress and a delete entry routed to onRemoveAddress.
            if (isFavoriteOrNull) {
                menu.add(0, R.id.menu_pre_favorite_delete,
                        0, container.resources.getString(R.string.menu_pre_favorite_delete_title))
                    .setOnMenuItemClickListener(object : MenuItem.OnMenuItemClickListener {
                        override fun onMenuItemClick(item: MenuItem): Boolean {
                            contextMenuListener.onRemoveAddress(record)
                            return true
                        }
                    })
            } else {
                menu.add(0, R.id.menu_pre_favorite_add,
                        0, container.resources.getString(R.string.menu_pre_favorite_add_title))
                    .setOnMenuItemClickListener(object : MenuItem.OnMenuItemClickListener {
                        override fun onMenuItemClick(item: MenuItem): Boolean {
                            contextMenuListener.onEditAddress(record)
                            return true
                        }
                    })

                menu.add(0, R.id.menu_pre_delete, 0, container.resources.getString(R.string.menu_pre_delete_title))
                    .setOnMenuItemClickListener(object : MenuItem.OnMenuItemClickListener {
                        override fun onMenuItemClick(item: MenuItem): Boolean {
                            contextMenuListener.onRemoveAddress(record)
                            return true
                        }
                    })
            }
        }
    }

    fun getRecord(position: Int): HistoryAddressRec {
        return records[position]
    }

    /**
     * Only HistoryAddrHolder instances are bound, and onCreateViewHolder creates no other kind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? HistoryAddrHolder?)
                ?.bind(getRecord(position))
    }

    override fun getItemCount(): Int {
        return records.size
    }

    /**
     * The layout's root must be a FrameLayout, or the cast throws. attachToRoot is false because
     * RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parentView: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val item = LayoutInflater.from(parentView.context).inflate(
                R.layout.suggest_address_history_item,
                parentView,
                false) as FrameLayout

        val holder = HistoryAddrHolder(item)
        holders.add(holder)
        return holder
    }
}
