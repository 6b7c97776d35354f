/*
 * Drives a list of address suggestions for a search screen. Typed text is debounced and posted as
 * a suggestion query, and finished background tasks come back through postWithDelay, which handles
 * each task type differently. Tapping a row calls bindItem, which either refines the query, starts
 * an address search or selects an address. Selecting an address stores it in the address provider,
 * shows StateSuggest and loads history items, which are listed with a trailing ManualSuggest. The
 * two request ids record which requests are still pending, and items is replaced as a whole on
 * every update.
 */
package lime.taxi.key.lib.ngui.address.adapter

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.ListItemAddressWidget
import lime.taxi.key.lib.ngui.address.Address
import lime.taxi.key.lib.ngui.address.IAddressListItem
import lime.taxi.key.lib.ngui.address.LimeAddress
import lime.taxi.key.lib.ngui.address.MapAddress
import lime.taxi.key.lib.ngui.address.YandexAddress
import lime.taxi.key.lib.ngui.address.suggest.CommentSuggest
import lime.taxi.key.lib.ngui.address.suggest.CustomSuggestYandex
import lime.taxi.key.lib.ngui.address.suggest.ManualSuggest
import lime.taxi.key.lib.ngui.suggest.StateSuggest
import lime.taxi.key.lib.ngui.utils.debounce.setOnClickListenerWithDebounce
import lime.taxi.key.lib.service.ClientService
import lime.taxi.key.lib.service.background.AddressHistoryTask
import lime.taxi.key.lib.service.background.SuggestQueryTask
import lime.taxi.key.lib.service.background.YandexSearchTask

class SuggestYandexAddressAdapter(parentAdapter: IParentToSuggestAdapter) : ISuggestAddressAdapter(parentAdapter) {

    /**
     * Holds the id of the latest suggestion query. Results carrying any other id are stale and are
     * dropped in postWithDelay.
     */
    private var suggestRequestId: Int? = null
    /**
     * Is non-null while a YandexSearchTask is pending, which blocks new suggestion queries. It is
     * cleared when the search result arrives.
     */
    private var addressRequestId: Int? = null
    private val exactPrecision = "exact"

    private val session = ClientService.getInstance()
    private val addressProvider = session.settings.addressProvider
    private val handler = Handler(Looper.getMainLooper())

    private var items: List<IAddressListItem> = ArrayList()
    private val holders = mutableListOf<SuggestAddrHolder>()

    override fun hasQuery(): Boolean {
        return false
    }

    override fun showResults(addresses: List<Any>?) {
        // A null list clears the rows.
        setItems((addresses ?: ArrayList<Any>()) as List<IAddressListItem>)
    }

    override fun setAddressText(text: String, address: Address?) {
        // Text shorter than minSearchCharacters is ignored and does not cancel a query already
        // scheduled.
        if (text.length < minSearchCharacters) return
        // Cancels the previously scheduled query, so only the last text typed within 500 ms is
        // sent.
        handler.removeCallbacksAndMessages(null)
        // Search for suggests
        handler.postDelayed({
            if (addressRequestId == null) requestSuggestions(text)
        }, 500)
    }

    override fun setLoading(loading: Boolean) {
    }

    /**
     * A MapAddress is stored and the suggestions are hidden. A YandexAddress without a comment,
     * shown while suggestions are up, goes through selectAddress. Any other address moves straight
     * on to the next fragment.
     */
    override fun showAddress(address: Address?) {
        if (address != null) {
            if (address is MapAddress) {
                addressProvider.setLastSelectedAddress(address)
                parent.hideSuggestions()
            } else if (address is YandexAddress && parent.hasSuggestions() && TextUtils.isEmpty(address.comment)) {
                selectAddress(address)
            } else {
                parent.gotoNextFragment(address)
            }
        }
    }

    override fun updateAddress(address: LimeAddress?, loading: Boolean) {
        setLoading(loading)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.suggest_address_history_item, parent, false)
        val holder = SuggestAddrHolder(view as FrameLayout)
        holders.add(holder)
        return holder
    }

    private fun getItem(position: Int): IAddressListItem {
        return items[position]
    }

    override fun postWithDelay(requestId: Int, action: Runnable) {
        when (action) {
            is SuggestQueryTask -> {
                // Responses to older queries are ignored.
                if (requestId == suggestRequestId) {
                    parent.setTab(8)
                    action.results?.let { setItems(it) }
                }
            }
            is YandexSearchTask -> {
                parent.setTab(8)
                addressRequestId = null
                val addresses = action.results
                if (addresses != null && addresses.size > 0) {
                    for (address in addresses) {
                        // Only the first matching result is used, and the method then returns. A
                        // house matches only when customName equals exactPrecision, while airport,
                        // railway and railway station match on kind alone. For example, results
                        // [street, house with exact] select the house.
                        if ((address.kind == "house" && address.customName != null && address.customName == exactPrecision) || address.kind == "airport" || address.kind == "railway" || address.kind == "railway station") {
                            // Because && binds tighter than ||, parent.isShowing being true is
                            // enough on its own to select the address.
                            if (!address.hasComment() && parent.hasSuggestions() || parent.isShowing) {
                                selectAddress(address)
                            } else {
                                addressProvider.setLastSelectedAddress(address)
                                parent.gotoNextFragment(addressProvider.getLastSelectedAddress())
                            }
                            return
                        }
                    }
                }
                // No result matched, so the user is asked to make the request more specific,
                // unless the network is unavailable.
                if (!session.isNetworkUnavailable) {
                    parent.scrollTo(R.string.suggest_please_specify_request)
                }
            }
            is AddressHistoryTask -> {
                parent.setTab(8)
                // The task's items are copied, and ManualSuggest is appended as the last row.
                setItemsWithManual(ArrayList(action.items))
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SuggestAddrHolder) {
            holder.bind(getItem(position))
        }
    }

    override fun bindItem(item: IAddressListItem?, address: Address?) {
        if (address != null) {
            addressProvider.setLastSelectedAddress(address)
            // Joins the first and second display lines with a space and trims the result, so an
            // empty second line leaves no trailing space.
            parent.setTitle((addressProvider.getLastSelectedAddress().getDisplayAddress().getFirstLine() + " " + addressProvider.getLastSelectedAddress().getDisplayAddress().getSecondLine()).trim())
            selectAddress(addressProvider.getLastSelectedAddress())
        } else if (item is CommentSuggest) {
            addressProvider.setComment(item.getText())
            parent.gotoNextFragment(addressProvider.getLastSelectedAddress())
        } else if (item is ManualSuggest) {
            parent.hideSuggestions()
        } else {
            val sug = item as CustomSuggestYandex
            val query = sug.getFullAddress()
            // A street suggestion is put back into the query with ", " so the user can go on
            // typing, and no search is started.
            if (sug.details == "street") {
                parent.setQuery("$query, ", false)
            } else {
                parent.setTitle(query)
                parent.setTab(0)
                // Stores the request id, which pauses suggestion queries until the search result
                // arrives.
                addressRequestId = parent.postAction(YandexSearchTask(query))
            }
        }
    }

    /**
     * Stores the address before the history task is posted, so the rest of the flow reads it
     * through getLastSelectedAddress.
     */
    private fun selectAddress(address: Address) {
        addressProvider.setLastSelectedAddress(address)
        parent.setTab(0)
        parent.showState(StateSuggest)
        parent.postAction(AddressHistoryTask(address, false))
    }

    private fun setItemsWithManual(items: List<IAddressListItem>) {
        val al = ArrayList(items)
        al.add(ManualSuggest())
        setItems(al)
    }

    private fun setItems(items: List<IAddressListItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    private fun requestSuggestions(text: String) {
        parent.setTab(0)
        suggestRequestId = parent.postAction(SuggestQueryTask(text))
    }

    inner class SuggestAddrHolder(private val container: ViewGroup) : RecyclerView.ViewHolder(container) {

        fun bind(item: IAddressListItem) {
            // Holders are reused, so the previous row's widget is removed before the new one is
            // added.
            container.removeAllViews()
            val addrWidget = ListItemAddressWidget.create(container.context, item)
            // Shows a chevron on a non-comment row while the parent has suggestions, and always on
            // a street suggestion.
            if ((item is ManualSuggest || item !is CommentSuggest) && (parent.hasSuggestions() || (item as? CustomSuggestYandex)?.details == "street")) {
                addrWidget.setChevronIcon(ContextCompat.getDrawable(container.context, R.drawable.ic_chevron_right_black_18dp))
            }
            container.addView(addrWidget)
            container.setOnClickListenerWithDebounce {
                // Passes a null address, so bindItem chooses its action from the item's type.
                bindItem(item, null)
            }
        }
    }
}
