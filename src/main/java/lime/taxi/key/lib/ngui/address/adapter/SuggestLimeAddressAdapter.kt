/*
 * Runs address search for a suggestion list. Typed text is debounced in setAddressText and sent as
 * a suggest request through the parent. Finished tasks come back to postWithDelay, which drops
 * stale responses by request id, may send a second request narrowed to one street, and then fills
 * the list. SuggestData holds the chosen city, street id and street name; currentData switches
 * between two instances in setLoading. Taps go to bindItem in default mode and to onItemClicked in
 * manual mode. A selection either calls gotoNextFragment or records
 * addressProvider.lastSelectedAddress and posts an AddressHistoryTask, whose result is shown as
 * the manual list.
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
import java.util.Locale
import java.util.regex.Pattern
import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.ClientApplication
import lime.taxi.key.lib.ngui.ListItemAddressWidget
import lime.taxi.key.lib.ngui.address.Address
import lime.taxi.key.lib.ngui.address.IAddressListItem
import lime.taxi.key.lib.ngui.address.LimeAddress
import lime.taxi.key.lib.ngui.address.LimeBuildingAddress
import lime.taxi.key.lib.ngui.address.LimeCityAddress
import lime.taxi.key.lib.ngui.address.LimePlaceAddress
import lime.taxi.key.lib.ngui.address.MapAddress
import lime.taxi.key.lib.ngui.address.provider.AddressProvider
import lime.taxi.key.lib.ngui.address.suggest.CommentSuggest
import lime.taxi.key.lib.ngui.address.suggest.LimeSuggest
import lime.taxi.key.lib.ngui.address.suggest.ManualSuggest
import lime.taxi.key.lib.ngui.suggest.StateSuggest
import lime.taxi.key.lib.ngui.utils.debounce.setOnClickListenerWithDebounce
import lime.taxi.key.lib.service.ClientService
import lime.taxi.key.lib.service.background.AddressHistoryTask
import lime.taxi.key.lib.service.background.SuggestAddressTask
import lime.taxi.taxiclient.webAPIv2.ParamReqSuggestAdr
import lime.taxi.taxiclient.webAPIv2.RespAddressInfo

class SuggestLimeAddressAdapter(
    adapter: IParentToSuggestAdapter
) : ISuggestAddressAdapter(adapter) {
    private val session: ClientService = ClientService.getInstance()
    /**
     * Read once at construction; resolveCityId falls back to it while no city is selected.
     */
    private val defaultCityId = session.settings.currentConfig.defaultcityid
    private val addressProvider: AddressProvider = session.settings.addressProvider
    /**
     * Main-thread handler that only carries the 500 ms search runnable, so clearing all its
     * callbacks cancels every pending search.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * setLoading(true) selects primaryData and setLoading(false) selects secondaryData;
     * updateAddress(null) swaps in a fresh SuggestData that belongs to neither until the next
     * setLoading.
     */
    private val primaryData = SuggestData()
    private val secondaryData = SuggestData()
    private var currentData = primaryData
    private var items: List<IAddressListItem> = ArrayList()
    /**
     * mode is returned as the view type for every row and decides the click route; showManualList
     * sets modeManual and showItemsWithCity sets modeDefault.
     */
    private val modeManual = 1
    private val modeDefault = 0
    private var mode = modeDefault
    /**
     * prevRequestId is the id of the request sent from setAddressText and pendingRequestId the id
     * of the street-narrowed follow-up; each send nulls the other, so only one response is
     * accepted at a time.
     */
    private var prevRequestId: Int? = null
    private var pendingRequestId: Int? = null
    private val holders = mutableListOf<SuggestAddrHolder>()

    /**
     * Precedence is explicit cityId, then defaultCityId when no city item is selected, then the
     * selected city's idx; with cityId null and a selected city whose idx is 7, the result is 7.
     */
    private fun resolveCityId(): Int {
        val cityId = currentData.cityId
        return when {
            cityId != null -> cityId
            currentData.addressInfo == null -> defaultCityId
            else -> currentData.addressInfo!!.idx
        }
    }

    private fun applyDefaultAddress(address: Address) {
        applyAddressInternal(address, parent.isShowing)
    }

    /**
     * isBackRoot goes into the history task; applyDefaultAddress passes parent.isShowing, while
     * the debounced place match passes true.
     */
    private fun applyAddressInternal(address: Address, isBackRoot: Boolean) {
        addressProvider.lastSelectedAddress = address
        parent.setTab(0)
        parent.showState(StateSuggest)
        parent.postAction(AddressHistoryTask(address, isBackRoot))
    }

    /**
     * setLoading runs first, so the street fields are written into whichever instance the loading
     * flag selects.
     */
    override fun updateAddress(address: LimeAddress?, loading: Boolean) {
        setLoading(loading)
        if (address != null) {
            with(currentData) {
                cityId = address.addressInfo.cityId
                ulicaId = address.addressInfo.ulicaId
                ulicaName = address.addressInfo.ulicaName
            }
        } else
            currentData = SuggestData()
    }

    /**
     * addressInfo is assigned only when a city item is tapped in bindItem, so this is true only
     * after a city has been picked.
     */
    override fun hasQuery(): Boolean = currentData.addressInfo != null
    override fun setLoading(loading: Boolean) {
        currentData = if (loading) primaryData else secondaryData
    }

    private fun setItems(newItems: List<IAddressListItem>) {
        items = newItems
        notifyDataSetChanged()
    }

    override fun bindItem(item: IAddressListItem?, address: Address?) {
        var selectedAddress: Address? = address
        // A null item or one that is not a LimeSuggest falls back to the passed address, which
        // updates the street data only if it is a LimeAddress.
        if (item == null || item !is LimeSuggest) {
            if (selectedAddress != null) {
                if (selectedAddress is LimeAddress)
                    updateAddress(selectedAddress, true)
                parent.setTitle(getAddressTitle(selectedAddress))
            }
        } else
            when (item.type) {
                "building", "place" -> {
                    selectedAddress = LimeAddress.create(item.addressInfo, null).apply {
                        parent.setTitle(getAddressTitle(this))
                    }
                }
                "street" -> {
                    // Stores the street as the filter and puts its name plus a trailing space in
                    // the query, so the next setAddressText sees a query starting with ulicaName
                    // and searches within that street.
                    with(item.addressInfo) {
                        currentData.cityId = cityId
                        currentData.ulicaId = idx
                        currentData.ulicaName = ulicaName
                        parent.setQuery(ulicaName + " ")
                    }
                }
                "city" -> {
                    // Tapping the city that is already selected (title equal to its firstLine)
                    // selects it as an address; any other city becomes the filter, and the query
                    // is reset through the empty-text path of setAddressText.
                    val currentCity = currentData.addressInfo
                    if (currentCity != null && item.title == currentCity.firstLine) {
                        selectedAddress = LimeAddress.create(currentCity, null)
                        parent.setTitle("")
                    } else {
                        currentData.addressInfo = item.addressInfo
                        parent.setQuery("")
                        setAddressText("", null)
                    }
                }
            }
        // Navigation happens only while the parent is not showing, and only for a valid address or
        // when there are no suggestions; every other case goes through showAddress.
        if (selectedAddress != null && (selectedAddress.isValid || !parent.hasSuggestions()) && !parent.isShowing)
            parent.gotoNextFragment(selectedAddress)
        else
            showAddress(selectedAddress)
    }

    override fun showAddress(address: Address?) {
        if (address != null) {
            // Buildings are applied directly; map and city addresses only update
            // lastSelectedAddress and reduce the list to the manual entry; places without detail
            // move on and others get a street and house hint; all remaining types move on.
            if (address is LimeBuildingAddress) {
                applyDefaultAddress(address)
            } else if (address !is MapAddress && address !is LimeCityAddress) {
                if (address is LimePlaceAddress) {
                    if (!address.addressInfo.hasDetail && !parent.isShowing) {
                        parent.gotoNextFragment(address)
                    } else {
                        parent.setHint(
                            (address.addressInfo.ulicaName ?: "") + " " + (address.addressInfo.houseNumber ?: "")
                        )
                        applyDefaultAddress(address)
                    }
                } else {
                    parent.gotoNextFragment(address)
                }
            } else {
                addressProvider.lastSelectedAddress = address
                clearSuggestions()
            }
        }
    }

    override fun setAddressText(query: String, address: Address?) {
        var query = query
        // Commas are removed before matching, and an empty query clears cityId so resolveCityId
        // falls back to the selected city or the default.
        query = query.replace(",", "").trim()
        if (query == "") {
            currentData.cityId = null
        }
        // Cancels the previous search, so only the last text change within 500 ms reaches the
        // server.
        mainHandler.removeCallbacksAndMessages(null)
        // Without a selected city, text shorter than minSearchCharacters empties the list and
        // sends nothing.
        if (currentData.addressInfo == null && query.length < minSearchCharacters) {
            showItemsWithCity(ArrayList(), false)
            parent.clearQuery()
            return
        }
        val ulicaId = currentData.ulicaId
        val ulicaName = currentData.ulicaName
        val template: String
        val filterUlicaId: Int
        // When the query no longer starts with the remembered street, the street is forgotten and
        // everything from the first space followed by a digit is cut, so "Main 12a" searches
        // "Main" with no street filter; otherwise "Main 12a" with ulicaName "Main" searches "12a"
        // filtered to that street id.
        if (ulicaName == null || ulicaId == null || !query.startsWith(ulicaName, true)) {
            currentData.ulicaId = null
            currentData.ulicaName = null
            lastTemplate = null
            template = query.replace(Regex("[ ][0-9]+.*$"), "")
            filterUlicaId = 0
        } else {
            template = query.replace(ulicaName, "", true).trim()
            filterUlicaId = ulicaId
        }
        mainHandler.postDelayed(Runnable {
            // A place whose name already appears in the text counts as chosen, so no request is
            // sent.
            if (address is LimePlaceAddress && template.contains(address.addressInfo.placeName)) {
                parent.setHint(
                    (address.addressInfo.ulicaName ?: "") + " " + (address.addressInfo.houseNumber ?: "")
                )
                applyAddressInternal(address, true)
                return@Runnable
            }
            parent.clearQuery()
            // A building counts as chosen only if its house number is in the text and its city and
            // street equal the current filters.
            if (address is LimeBuildingAddress && template.contains(address.addressInfo.houseNumber) && resolveCityId() == address.addressInfo.cityId && filterUlicaId == address.addressInfo.ulicaId) {
                applyDefaultAddress(address)
                return@Runnable
            } else if (!TextUtils.isEmpty(template) &&
                ((address is MapAddress && address.getName() != null && template.contains(address.getName()!!)) ||
                    (address is LimeCityAddress && template.contains(address.addressInfo.cityName.replace(",", ""))))
            ) { // Address selected. Just return it
                addressProvider.lastSelectedAddress = address
                clearSuggestions()
                return@Runnable
            }
            // A comment attached to the address is removed from the search text.
            var t = template
            if (address is LimeAddress && address.comment != null) t =
                template.replace(address.comment!!, "").trim()
            val par = ParamReqSuggestAdr().apply {
                this.template = t
                filterulicaid = filterUlicaId
                filtercityid = resolveCityId()
                limit = 200
                authrec = session.settings.authRec
            }
            // The new id replaces any follow-up id, so responses to earlier requests are ignored.
            pendingRequestId = null
            prevRequestId = sendSuggestRequest(par)
        }, 500)
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int {
        return mode
    }

    override fun showResults(results: List<Any>?) {
        @Suppress("UNCHECKED_CAST")
        setItems(if (results == null) ArrayList() else results as List<IAddressListItem>)
    }

    fun getAddressTitle(address: Address): String = address.displayAddress.firstLine.trim()

    /**
     * The id returned by postAction is what postWithDelay compares against prevRequestId and
     * pendingRequestId.
     */
    private fun sendSuggestRequest(adr: ParamReqSuggestAdr): Int {
        parent.setTab(0)
        return parent.postAction(SuggestAddressTask(adr))
    }

    private fun getItem(position: Int): IAddressListItem = items[position]

    override fun postWithDelay(reqId: Int, task: Runnable) {
        if (task is SuggestAddressTask) {
            // Responses to requests other than the latest ones are ignored
            if ((prevRequestId == null || reqId != prevRequestId) &&
                (pendingRequestId == null || reqId != pendingRequestId)
            ) {
                return
            }
            parent.setTab(8)
            val responseItems = task.addresses
            if (responseItems != null) {
                // For text such as "Main 12" with no known street, the street is looked up among
                // the returned street items before narrowing.
                if (matchesStreetWithNumber(parent.query2) && currentData.ulicaId == null) {
                    resolveUlica(responseItems)
                }
                val ulicaId = currentData.ulicaId
                val ulicaName = currentData.ulicaName
                if (ulicaId != null && ulicaName != null) {
                    val query = parent.query2.replace(",", "")
                    // Narrowing runs only on a non-empty response to the first-stage request, and
                    // only when the query holds the street name followed by a space; "Main, 12"
                    // becomes "Main 12", whose remainder "12" is sent filtered by street and
                    // replaces the first-stage results.
                    if (responseItems.size > 0 && pendingRequestId == null && query.lowercase(Locale.getDefault()).trim()
                            .contains(ulicaName.lowercase(Locale.getDefault()))
                        && query.replace(ulicaName, "", true).startsWith(" ")
                    ) {
                        lastTemplate = query.replace(ulicaName, "", true).trim()
                        if (lastTemplate != "") {
                            val par = ParamReqSuggestAdr().apply {
                                template = lastTemplate
                                filterulicaid = ulicaId
                                filtercityid = resolveCityId()
                                limit = 200
                                authrec = session.settings.authRec
                            }
                            prevRequestId = null
                            pendingRequestId = sendSuggestRequest(par)
                            return
                        } else {
                            // A blank remainder sends no follow-up, and the first-stage results
                            // are shown.
                            lastTemplate = null
                        }
                    } else if (responseItems.size == 0) {
                        // An empty response drops the remembered street, so the next search is
                        // unfiltered again.
                        currentData.ulicaId = null
                        currentData.ulicaName = null
                        lastTemplate = null
                    }
                }
                showItemsWithCity(toSuggestItems(responseItems), true)
            } else {
                // A null address list means the request failed, and the common error text is shown
                // instead of results.
                parent.scrollTo(R.string.app_error_common)
            }
        }
        // History results are shown as the manual list, followed by the manual entry.
        if (task is AddressHistoryTask) {
            parent.setTab(8)
            showManualList(ArrayList(task.items))
        }
    }

    private fun toSuggestItems(responseInfos: List<RespAddressInfo>): List<IAddressListItem> {
        val suggestItems = ArrayList<IAddressListItem>()
        for (resp in responseInfos) {
            suggestItems.add(LimeSuggest(resp, null))
        }
        return suggestItems
    }

    private fun matchesStreetWithNumber(s: String): Boolean {
        // The pattern is compiled on every call; it needs at least one character, a space and a
        // digit, so "Main 12" matches and "12" does not.
        val streetWithNumber = Pattern.compile("^.+[ ][0-9]+.*$")
        val streetWithNumberMatcher = streetWithNumber.matcher(s)
        return streetWithNumberMatcher.matches()
    }

    private fun clearSuggestions() {
        showManualList(emptyList())
        parent.showState(StateSuggest)
    }

    /**
     * The manual entry is always appended last, so even an empty result shows one row.
     */
    private fun showManualList(results: List<IAddressListItem>) {
        mode = modeManual
        val items = ArrayList<IAddressListItem>(results)
        items.add(ManualSuggest())
        setItems(items)
    }

    private fun onItemClicked(item: IAddressListItem?) {
        // The manual entry closes the suggestion list.
        if (item is ManualSuggest) return  parent.hideSuggestions()
        var address: Address
        val isLimeSuggest = item is LimeSuggest
        // A suggestion with detail is recorded and a history task is posted to fetch more options,
        // without leaving the screen.
        if (isLimeSuggest && (item as LimeSuggest).addressInfo.hasDetail) {
            address = LimeAddress.create(item.addressInfo, null)
            addressProvider.lastSelectedAddress = address
            parent.setTitle(item.addressInfo.firstLine)
            parent.showState(StateSuggest)
            address = addressProvider.lastSelectedAddress
            parent.postAction(AddressHistoryTask(address, false))
            return
        }
        // A comment is stored, and a highlighted comment carrying a building replaces a selected
        // place with that building.
        if (item is CommentSuggest) {
            addressProvider.comment = item.text
            with(addressProvider) {
                if (lastSelectedAddress is LimePlaceAddress && item.isHighlighted && item.buildingAddress != null) {
                    lastSelectedAddress = item.buildingAddress
                }
            }
        }
        if (isLimeSuggest) addressProvider.lastSelectedAddress =
            LimeAddress.create((item as LimeSuggest).addressInfo, null)
        // Navigation uses whatever lastSelectedAddress holds, which for non-suggest items is the
        // earlier selection.
        address = addressProvider.lastSelectedAddress
        parent.gotoNextFragment(address)
    }

    /**
     * Takes the first street item whose city equals resolveCityId and whose name equals the query
     * without its number, ignoring case and surrounding spaces.
     */
    private fun resolveUlica(infos: List<RespAddressInfo>) {
        for (info in infos) {
            if (!("street".equals(info.type))) continue
            val query = parent.query2
            val ulicaName =
                query.replace(Regex("[ ][0-9]+.*$"), "").lowercase(Locale.getDefault()).trim()
            if (info.cityId == resolveCityId() && info.ulicaName.lowercase(Locale.getDefault())
                    .trim() == ulicaName
            ) {
                currentData.ulicaId = info.ulicaId
                currentData.ulicaName = info.ulicaName
                return
            }
        }
    }

    private fun showItemsWithCity(items: List<IAddressListItem>, goToNext: Boolean) {
        val newItems = ArrayList<IAddressListItem>()
        val addressInfo = currentData.addressInfo
        if (addressInfo != null) {
            // A selected city without coordinates is cleared and its name is put into the query;
            // the list is left as it was.
            if (addressInfo.coords == null) {
                currentData.addressInfo = null
                parent.setQuery(addressInfo.cityName, true)
                return
            } else if (addressInfo.coords.lat != 0.0 && goToNext) {
                if (items.size == 0 && parent.query2 == "") {
                    parent.gotoNextFragment(LimeCityAddress(addressInfo, null), true)
                } else {
                    addressInfo.secondLine =
                        ClientApplication.getInstance().resources.getString(R.string.address_notspecified_exact)
                    newItems.add(LimeSuggest(addressInfo, null))
                }
            }
        }
        newItems.addAll(items)
        // Results here are always shown in default mode, so taps return to bindItem.
        mode = modeDefault
        setItems(newItems)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.suggest_address_history_item, parent, false) as FrameLayout

        return SuggestAddrHolder(view).also { holders.add(it) }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is SuggestAddrHolder) {
            viewHolder.bind(getItem(position))
        }
    }

    private var lastTemplate: String? = null
    /**
     * Per-search state: selected city item, remembered street id and name, and an explicit city id
     * used by resolveCityId.
     */
    class SuggestData(
        var addressInfo: RespAddressInfo? = null,
        var ulicaId: Int? = null,
        var cityId: Int? = null,
        var ulicaName: String? = null
    )

    inner class SuggestAddrHolder(private val container: ViewGroup) : RecyclerView.ViewHolder(container) {
        /**
         * Buildings and places get a chevron only when the parent has suggestions, and places also
         * need detail; a city gets one unless it is the city already selected and the parent has
         * no suggestions; all other types always get one.
         */
        private fun shouldShowChevron(item: LimeSuggest): Boolean =
            when (item.addressInfo.type) {
                "building" -> parent.hasSuggestions()
                "place" -> item.addressInfo.hasDetail && parent.hasSuggestions()
                "city" -> currentData.addressInfo == null || item.addressInfo.cityId != resolveCityId() || parent.hasSuggestions()
                else -> true
            }

        fun bind(item: IAddressListItem) = with(container) {
            removeAllViews()
            val view = ListItemAddressWidget.create(context, item)
            if (item is LimeSuggest && shouldShowChevron(item)) {
                view.setChevronIcon(ContextCompat.getDrawable(container.context, R.drawable.ic_chevron_right_black_18dp))
            }
            if (item is ManualSuggest)
                view.setChevronIcon(ContextCompat.getDrawable(container.context, R.drawable.ic_chevron_right_black_18dp))
            addView(view)
            // Mode is read at click time, so a row created in one mode follows the current mode
            // when tapped.
            setOnClickListenerWithDebounce {
                if (mode == modeDefault)
                    bindItem(item, null)
                else
                    onItemClicked(item)
            }
        }
    }

    companion object
}
