/*
 * Drives the address suggestion list: text changes are debounced, then sent to the parent as a
 * SuggestTask, and finished tasks come back through postWithDelay to fill the list. Tapping a hint
 * posts a GoogleGeocodeTask. Its result either puts a street prefix back into the query or selects
 * the address. Selecting posts an AddressHistoryTask, whose items replace the list with a
 * ManualSuggest row at the end. pendingRequestId ties replies to the latest suggestion request,
 * and loadingTaskId stops new suggestion loads while a geocode is running.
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
import lime.taxi.key.lib.ngui.address.provider.AddressProvider
import lime.taxi.key.lib.ngui.address.suggest.CommentSuggest
import lime.taxi.key.lib.ngui.address.suggest.CustomSuggestGoogle
import lime.taxi.key.lib.ngui.address.suggest.ManualSuggest
import lime.taxi.key.lib.ngui.suggest.StateSuggest
import lime.taxi.key.lib.ngui.utils.debounce.setOnClickListenerWithDebounce
import lime.taxi.key.lib.service.ClientService
import lime.taxi.key.lib.service.background.AddressHistoryTask
import lime.taxi.key.lib.service.background.GoogleGeocodeTask
import lime.taxi.key.lib.service.background.SuggestTask

class SuggestGoogleAddressAdapter(adapter: IParentToSuggestAdapter) : ISuggestAddressAdapter(adapter) {

    private val session: ClientService = ClientService.getInstance()
    private val addressProvider: AddressProvider = session.settings.addressProvider
    private val handler = Handler(Looper.getMainLooper())
    private var items: List<IAddressListItem> = ArrayList()

    /**
     * Id returned by postAction for the latest SuggestTask. A reply carrying any other id is
     * ignored, so results from older queries never overwrite newer ones.
     */
    private var pendingRequestId: Int? = null
    /**
     * Set when a hint is geocoded and cleared when the GoogleGeocodeTask result arrives. While it
     * is non-null, the debounced text handler skips loading suggestions.
     */
    private var loadingTaskId: Int? = null

    private val holders = mutableListOf<SuggestAddrHolder>()

    private fun loadSuggestions(query: String) {
        parent.setTab(0)
        pendingRequestId = parent.postAction(SuggestTask(query))
    }

    private fun setItems(list: List<IAddressListItem>) {
        items = list
        notifyDataSetChanged()
    }

    /**
     * Copies the list so the caller's list is not changed, and puts ManualSuggest as the last row.
     */
    private fun setItemsWithManualSuggest(list: List<IAddressListItem>) {
        val data = ArrayList(list)
        data.add(ManualSuggest())
        setItems(data)
    }

    /**
     * The AddressHistoryTask posted here comes back through postWithDelay and replaces the list
     * with history items.
     */
    private fun selectAddress(address: Address) {
        addressProvider.setLastSelectedAddress(address)
        parent.setTab(0)
        parent.showState(StateSuggest)
        parent.postAction(AddressHistoryTask(address, false))
    }

    private fun getItem(position: Int): IAddressListItem {
        return items[position]
    }

    /**
     * Receives finished tasks. For SuggestTask the Int argument is matched against
     * pendingRequestId as a request id, not used as a delay. setTab is called with 8 for every
     * handled result, after setTab(0) was called when the request was sent.
     */
    override fun postWithDelay(delay: Int, runnable: Runnable) {
        if (runnable is SuggestTask && pendingRequestId != null && delay == pendingRequestId) {
            parent.setTab(8)
            val suggestions = runnable.suggestions
            if (suggestions != null) {
                setItems(suggestions)
            }
        }
        if (runnable is GoogleGeocodeTask) {
            parent.setTab(8)
            loadingTaskId = null
            val address = runnable.address
            if (address != null) {
                // For a street-only result, the query becomes "<area>, <street>, " so the user can
                // type a house number. Example: area "A" and street "B" give "A, B, ". The return
                // skips selecting the address.
                if (address.getKind() == "street") {
                    val line = address.getAreaAddress() + ", " + address.getStreetAddress() + ", "
                    parent.setQuery(line, false)
                    parent.scrollTo(R.string.suggest_please_specify_request)
                    return
                }
                // The address goes straight to the next fragment only when it is valid, or no
                // suggestions are shown, and the parent is not showing. Every other case selects
                // it in place.
                if (address.isValid || !parent.hasSuggestions()) {
                    if (!parent.isShowing()) {
                        addressProvider.setLastSelectedAddress(address)
                        parent.gotoNextFragment(addressProvider.lastSelectedAddress, false)
                    } else {
                        selectAddress(address)
                    }
                } else {
                    selectAddress(address)
                }
            } else {
                parent.scrollTo(R.string.suggest_please_specify_request)
            }
        }
        if (runnable is AddressHistoryTask) {
            parent.setTab(8)
            val suggestions = ArrayList(runnable.items)
            setItemsWithManualSuggest(suggestions)
        }
    }

    override fun updateAddress(address: LimeAddress?, loading: Boolean) {
        setLoading(loading)
    }

    override fun setLoading(loading: Boolean) {

    }

    /**
     * Checks cases in order: a given address wins, then CommentSuggest, then ManualSuggest.
     * Anything else is cast to CustomSuggestGoogle, and that cast throws for any other type.
     */
    override fun bindItem(item: IAddressListItem?, address: Address?) {
        if (address != null) {
            // detailed address was selected
            addressProvider.setLastSelectedAddress(address)
            // Joins the two display lines with a space. trim drops the extra space when one line
            // is empty.
            parent.setTitle((addressProvider.lastSelectedAddress.displayAddress.firstLine + " " + addressProvider.lastSelectedAddress.displayAddress.secondLine).trim())
            selectAddress(addressProvider.lastSelectedAddress)
        } else if (item is CommentSuggest) {
            // comment was selected
            addressProvider.setComment(item.text)
            parent.gotoNextFragment(addressProvider.lastSelectedAddress, false)
        } else if (item is ManualSuggest) {
            parent.hideSuggestions()
        } else {
            // hint was selected
            item as CustomSuggestGoogle
            val hint = item.fullAddress
            parent.setQuery(hint, false)
            parent.setTab(0)
            // Storing the id blocks suggestion loads until the geocode result clears it.
            loadingTaskId = parent.postAction(GoogleGeocodeTask(item.address))
        }
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SuggestAddrHolder) {
            holder.bind(getItem(position))
        }
    }

    override fun hasQuery(): Boolean {
        return false
    }

    /**
     * A null address does nothing. A YandexAddress is selected in place only while suggestions are
     * shown and its comment is empty. Otherwise it moves on like other non-map addresses.
     */
    override fun showAddress(address: Address?) {
        address ?: return
        if (address is MapAddress) {
            addressProvider.setLastSelectedAddress(address)
            parent.hideSuggestions()
        } else if (address is YandexAddress) {
            if (parent.hasSuggestions() && TextUtils.isEmpty(address.comment)) {
                selectAddress(address)
            } else {
                parent.gotoNextFragment(address, false)
            }
        } else {
            parent.gotoNextFragment(address, false)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun setAddressText(query: String, forcedAddr: Address?) {
        // Short queries return before the pending callback is cancelled, so an earlier scheduled
        // load for a longer query still runs.
        if (query.length < ISuggestAddressAdapter.minSearchCharacters) return

        // Each change cancels the pending load, so only a query left unchanged for 500 ms is
        // requested.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            if (loadingTaskId == null) {
                loadSuggestions(query)
            }
        }, 500)
    }

    /**
     * The cast is not checked per element. A null list shows an empty list.
     */
    @Suppress("UNCHECKED_CAST")
    override fun showResults(list: List<Any>?) {
        setItems((list ?: ArrayList<IAddressListItem>()) as List<IAddressListItem>)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.suggest_address_history_item, parent, false
        ) as FrameLayout
        // Each created holder is also added to holders.
        return SuggestAddrHolder(view).also { holders.add(it) }
    }

    inner class SuggestAddrHolder(private val container: ViewGroup) :
        RecyclerView.ViewHolder(container) {

        fun bind(item: IAddressListItem) {
            // Recycled holders reuse the container, so the old widget is removed before the new
            // one is added.
            container.removeAllViews()
            val widget = ListItemAddressWidget.create(container.context, item)

            // CommentSuggest rows get no chevron. Other rows get one while suggestions are shown.
            // Without suggestions, only a CustomSuggestGoogle with note "street" gets one.
            if (item !is ManualSuggest && item is CommentSuggest) {
                // do nothing
            } else if (!parent.hasSuggestions() && (item as? CustomSuggestGoogle)?.note == "street") {
                widget.setChevronIcon(
                    ContextCompat.getDrawable(
                        container.context, R.drawable.ic_chevron_right_black_18dp
                    )
                )
            } else if (parent.hasSuggestions()) {
                widget.setChevronIcon(
                    ContextCompat.getDrawable(
                        container.context, R.drawable.ic_chevron_right_black_18dp
                    )
                )
            }

            container.addView(widget)
            // Clicks go through bindItem with a null address, so the hint, comment or manual
            // handling applies.
            container.setOnClickListenerWithDebounce { bindItem(item, null) }
        }
    }
}
