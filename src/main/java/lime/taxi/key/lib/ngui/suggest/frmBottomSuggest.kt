/*
 * Runs the bottom-sheet address picker: one or two search fields filter addresses through a
 * suggest adapter, and the same list can instead show history or favorite addresses. A pick ends
 * in handleSelection, which either writes the address into the composing order under the active
 * ident or stores it as a named favorite. The fragment then closes through closeWithResult, which
 * pops back to the parent's back-stack tag and posts EventUpdateDisplay. Focus changes keep
 * lastSelectedEdtSearh pointing at the active field, and searchIdent, hints and clear buttons all
 * depend on it. onViewCreated must create the adapters before setupSearchViews, because
 * setupSearchViews and the listeners use suggestAdapter at once.
 */
package lime.taxi.key.lib.ngui.suggest

import android.annotation.SuppressLint
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior

import de.greenrobot.event.EventBus

import lime.taxi.key.id14.R

import lime.taxi.key.lib.dao.ComposingOrderData
import lime.taxi.key.lib.ngui.BottomSheetDialogFragmentBase
import lime.taxi.key.lib.ngui.DividerItemDecorator
import lime.taxi.key.lib.ngui.EventAddFavoriteAddress
import lime.taxi.key.lib.ngui.EventUpdateDisplay
import lime.taxi.key.lib.ngui.address.Address
import lime.taxi.key.lib.ngui.address.DisplayAddress
import lime.taxi.key.lib.ngui.address.HistoryAddressRec
import lime.taxi.key.lib.ngui.address.LimeAddress
import lime.taxi.key.lib.ngui.address.NullAddress
import lime.taxi.key.lib.ngui.address.adapter.HistoryAddressAdapter
import lime.taxi.key.lib.ngui.address.adapter.IParentToHistotyAdapter
import lime.taxi.key.lib.ngui.address.adapter.IParentToSuggestAdapter
import lime.taxi.key.lib.ngui.address.adapter.ISuggestAddressAdapter
import lime.taxi.key.lib.ngui.address.provider.AddressHistoryProvider
import lime.taxi.key.lib.ngui.address.provider.AddressProvider
import lime.taxi.key.lib.ngui.frmAddressDescription
import lime.taxi.key.lib.ngui.frmChooseOnMap
import lime.taxi.key.lib.ngui.frmFavoriteAddress
import lime.taxi.key.lib.ngui.frmRedirect
import lime.taxi.key.lib.ngui.suggest.comment.IFrmAddressCommentParrent
import lime.taxi.key.lib.ngui.suggest.comment.frmAddressComment
import lime.taxi.key.lib.ngui.utils.AlertUtils
import lime.taxi.key.lib.ngui.utils.DialogBtnData
import lime.taxi.key.lib.ngui.utils.SnackbarUtils
import lime.taxi.key.lib.ngui.utils.debounce.setOnClickListenerWithDebounce
import lime.taxi.key.lib.ngui.widgets.ButtonWithImageOval
import lime.taxi.key.lib.service.ClientService
import lime.taxi.key.lib.service.background.FavoritesRefreshTask

/**
 * The fragment is the callback target for the suggest adapter, both history adapters and the
 * comment screen. Sheet dismissal and navigation are coordinated with parentSuggest through its
 * needGoToFrmFromTag and isViewDestroyed flags.
 */
class frmBottomSuggest(
    val parentSuggest: frmSuggest,
    private val searchMode: SearchMode
) : BottomSheetDialogFragmentBase(), OnClickHistoryAddressContextMenu, OnClickHistoryAddressItem,
    IParentToSuggestAdapter, IParentToHistotyAdapter, IFrmAddressCommentParrent {

  /**
   * Assigned in onViewCreated from the address provider; every query, loading and binding call
   * goes through it.
   */
  lateinit var suggestAdapter: ISuggestAddressAdapter
  private lateinit var historyAddressListAdapter: HistoryAddressAdapter
  private lateinit var favoriteAddressListAdapter: HistoryAddressAdapter
  /**
   * The search field that last gained or lost focus. It decides which ident is edited, which hint
   * is shown and which clear button is enabled. It is set first in setupSearchViews, so any use
   * before that throws.
   */
  private lateinit var lastSelectedEdtSearh: SearchView
  private val session = ClientService.getInstance()

  /**
   * Holds the shared pick state (lastSelectedAddress, lastSelectedName) that survives the comment
   * and description screens until reset() is called after a save.
   */
  private val addressProvider: AddressProvider = session.settings.addressProvider

  private val colorEdtSearchDefault: Int by lazy {
    ContextCompat.getColor(requireContext(), R.color.app_black)
  }
  private val colorEdtSearchAccent: Int by lazy {
    ContextCompat.getColor(requireContext(), R.color.theme_accent)
  }

  /**
   * Resolved lazily because requireView() only works after onCreateView; it throws if read before
   * then.
   */
  val closeButtonFrom by lazy {
    requireView().findViewById<SearchView>(R.id.edtSearchFrom)
        .findViewById<ImageView>(R.id.search_close_btn)
  }

  val closeButtonTo by lazy {
    requireView().findViewById<SearchView>(R.id.edtSearchTo)
        .findViewById<ImageView>(R.id.search_close_btn)
  }

  /**
   * Listener shared by both search fields. setSearchText detaches it so that programmatic text
   * does not run it.
   */
  private val queryListener: SearchView.OnQueryTextListener = object : SearchView.OnQueryTextListener {
    override fun onQueryTextChange(s: String): Boolean {
      // The adapter may still hold a query while the text is empty, so the list stays on
      // suggestions until both are cleared.
      if (s.isNotEmpty() || suggestAdapter.hasQuery()) {
        showState(StateSuggest)
      } else {
        showState(StateNormal)
      }

      suggestAdapter.showResults(ArrayList())
      // Any edit makes the earlier pick stale, so isShowing turns false until a new address is
      // chosen.
      addressProvider.lastSelectedAddress = null
      val ident = searchIdent
      // Favorites have no slot in the order, so no existing address line is passed. For other
      // idents, the current address of that slot goes to the adapter along with the typed text.
      val line = if (ident == "ident_favorite") null
      else orderData.getAddressByIdent(ident)?.address

      suggestAdapter.setAddressText(s, line)

      // Returning false lets SearchView carry on with its default handling.
      return false
    }

    override fun onQueryTextSubmit(s: String): Boolean {
      return false
    }
  }

  /**
   * NullAddress subclass used only to show the plus icon and the "edit favorites" caption in the
   * last favorites row.
   */
  private val addPlaceholder: Address = object : NullAddress() {
    private fun iconRes(): Int = R.drawable.ic_plus

    override fun getDisplayAddress(): DisplayAddress =
        DisplayAddress(iconRes(), "", getString(R.string.menu_pre_favorite_edit), "", "")
  }

  // Last row of the favorites list that opens the favorite address editor
  private val addFavoriteRec: HistoryAddressRec = object : HistoryAddressRec(addPlaceholder) {
    // Built from the placeholder's display data with both flags false and an empty extra field, so
    // the row renders as a plain action entry.
    override fun toDisplayAddress(): DisplayAddress =
        DisplayAddress(address.displayAddress, false, false, "")
  }

  /**
   * Registration pairs with the unregister in onDestroyView and makes onEventMainThread receive
   * EventAddFavoriteAddress.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    EventBus.getDefault().register(this)
  }

  /**
   * Accepts either an Address or a HistoryAddressRec. Any other type leaves lastSelectedAddress
   * unchanged, and the comment check then runs on the previous value.
   */
  fun onAddressPicked(event: Any?) {
    if (event is Address) {
      addressProvider.lastSelectedAddress = event
    } else if (event is HistoryAddressRec) {
      addressProvider.lastSelectedAddress = event.address
    }

    // When needsComment is true the picked address is bound in the suggest view and nothing is saved
    // yet. Otherwise the pick is saved right away.
    if (addressProvider.needsComment(addressProvider.lastSelectedAddress, hasSuggestions())) {
      showSuggest()
    } else {
      handleSelection()
    }
  }

  /**
   * Clearing needGoToFrmFromTag before dismissing keeps onDestroyView from calling
   * closeWithResult(false), so the map screen opens instead of the stack being popped.
   */
  fun openMapChooser() {
    parentSuggest.needGoToFrmFromTag = false
    parentSuggest.dismissSheet()
    parentSuggest.openFromMap(frmChooseOnMap.newInstance(parentSuggest.backStackTag,
        searchIdent,
        hasSuggestions()))
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.frmsuggest, container, false)

  override fun onDestroyView() {
    super.onDestroyView()
    EventBus.getDefault().unregister(this)
    // When the parent still expects a return, losing this view counts as a cancel. Otherwise the
    // parent's sheet is dismissed if its view is still alive.
    if (parentSuggest.needGoToFrmFromTag) {
      closeWithResult(false)
    } else if (!parentSuggest.isViewDestroyed) {
      parentSuggest.dismissSheet()
    }
  }

  override fun gotoNextFragment(address: Address, isConfirm: Boolean) {
    addressProvider.lastSelectedAddress = address
    // isConfirm forces a save even when needsComment would keep the suggest view open.
    if (!addressProvider.needsComment(addressProvider.lastSelectedAddress,
            hasSuggestions()) || isConfirm) {
      handleSelection()
    } else {
      showState(StateSuggest)
      suggestAdapter.showAddress(address)
    }
  }

  /**
   * addFavoriteRec is matched by identity, so only the appended action row opens the favorite
   * editor; every real record goes through the normal pick.
   */
  override fun onItemClick(item: HistoryAddressRec) {
    if (item === addFavoriteRec) {
      parentSuggest.needGoToFrmFromTag = false
      parentSuggest.showFragment(frmFavoriteAddress(), "favorite_address", true)
    } else {
      onAddressPicked(item)
    }
  }

  override fun setTab(tab: Int) {
    if (isAdded) {
      // The int is applied directly as a View visibility value. The call is skipped once the
      // fragment is detached.
      requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = tab
    }
  }

  override fun onUseAddress(rec: HistoryAddressRec) {
    addToHistory(rec.address)
  }

  override fun setHint(hint: String) {
    val current = lastSelectedEdtSearh
    // The hint goes under whichever field is current: the From text view for edtSearchFrom and the
    // To text view for anything else.
    val textView = if (current == requireView().findViewById<SearchView>(R.id.edtSearchFrom)) {
      requireView().findViewById<TextView>(R.id.tvPlaceAddressFrom)
    } else {
      requireView().findViewById<TextView>(R.id.tvPlaceAddressTo)
    }
    textView.visibility = View.VISIBLE
    textView.text = hint
  }


  override fun hasSuggestions(): Boolean {
    val ident = searchIdent
    // True only when the config asks for address comments and the ident is either the first order
    // slot or the favorite editor. Example: with the flag on and ident equal to getNthIdent(2),
    // the result is false.
    return session.settings.currentConfig.isNeedRequestCommentToAddress && (ident == orderData.getNthIdent(1) || ident == "ident_favorite")
  }

  /**
   * A finished FavoritesRefreshTask refills both address lists. Any other task, together with its
   * code, goes back to the suggest adapter.
   */
  fun onTaskFinished(code: Int, task: Runnable) {
    if (task is FavoritesRefreshTask) {
      showFastAddressList(task.lastAddresses)
    } else {
      suggestAdapter.postWithDelay(code, task)
    }
  }

  override fun getQuery2(): String = lastSelectedEdtSearh.query.toString()

  override fun clearQuery() {
    // Both hint lines are hidden, whichever field is active.
    if (isAdded) {
      requireView().findViewById<TextView>(R.id.tvPlaceAddressFrom).visibility = View.GONE
      requireView().findViewById<TextView>(R.id.tvPlaceAddressTo).visibility = View.GONE
    }
  }

  override fun postAction(task: Runnable): Int {
    return parentSuggest.postRunnable(task)
  }

  override fun isShowing(): Boolean {
    // A non-null selection counts as showing. onQueryTextChange and addressProvider.reset() both
    // turn it off.
    return addressProvider.lastSelectedAddress != null
  }

  override fun setTitle(title: String?) {
    setSearchText(title, lastSelectedEdtSearh)
  }

  fun onEventMainThread(event: EventAddFavoriteAddress) {
    handleSelection()
  }

  override fun onRemoveAddress(rec: HistoryAddressRec) {
    // A plain record is rebuilt from the address, passed to addToHistory and then to removeRecord,
    // and the lists are reloaded afterwards.
    val provider = AddressHistoryProvider.getInstance()
    provider.addToHistory(HistoryAddressRec(rec.address))
    provider.removeRecord(HistoryAddressRec(rec.address))
    loadLastAddresses()
  }

  /**
   * A null selection makes this a no-op, so the sheet stays open. Address.nullAddress is still
   * written to the order but kept out of history.
   */
  private fun saveSelectedAddress() {
    if (addressProvider.lastSelectedAddress != null) {
      val orderData = orderData
      orderData.setAddressByIdent(addressProvider.lastSelectedAddress,
          searchIdent)
      if (addressProvider.lastSelectedAddress != Address.nullAddress) AddressHistoryProvider.getInstance()
          .addRecord(
              HistoryAddressRec(addressProvider.lastSelectedAddress))
      // The provider is reset before closing so that the pick does not carry over into the next
      // opening of the picker.
      addressProvider.reset()
      closeWithResult(true)
    }
  }

  /**
   * An address being edited (pendingHistoryRec) takes priority over a fresh pick.
   */
  private fun saveFavoriteAddress() {
    var address = if (pendingHistoryRec != null) pendingHistoryRec!!.address else null
    address = address ?: addressProvider.lastSelectedAddress
    if (address != null) {
      val name = addressProvider.lastSelectedName
      // Without a name, the description screen is opened to collect one. onEventMainThread re-runs
      // handleSelection when an EventAddFavoriteAddress arrives.
      if (name != null) {
        AddressHistoryProvider.getInstance()
            .addRecord(HistoryAddressRec(address, name, true))
        addressProvider.reset()
        // A new favorite closes the picker with redirect true. Editing an existing entry keeps
        // this sheet, only dismisses the parent's, clears the pending record and refreshes the
        // lists.
        if (pendingHistoryRec == null) {
          closeWithResult(true)
        } else {
          parentSuggest.dismissSheet()
          pendingHistoryRec = null
          loadLastAddresses()
        }
      } else {
        parentSuggest.addFragment2(frmAddressDescription.newInstance("favorite_address"))
      }
    } else {
      // With no address at all, the picker closes with redirect false.
      closeWithResult(false)
    }
  }

  override fun onStart() {
    super.onStart()
    dialog?.window?.setWindowAnimations(-1)
  }

  /**
   * Storing the record routes the next handleSelection to saveFavoriteAddress, whatever the ident.
   */
  override fun onEditAddress(rec: HistoryAddressRec) {
    parentSuggest.addFragment2(frmAddressDescription.newInstance(
            parentSuggest.backStackTag))
    pendingHistoryRec = rec
  }

  private fun addToHistory(address: Address) {
    AddressHistoryProvider.getInstance()
      .addToHistory(HistoryAddressRec(address))
    loadLastAddresses()
  }

  /**
   * One cache is shared by both clear buttons. It keeps the first drawable seen, before either
   * button's image is set to null, so an enabled button can get its icon back.
   */
  private var cachedDrawable: Drawable? = null

  private fun getCachedDrawable(imageView: ImageView): Drawable {
    if (cachedDrawable == null) {
      cachedDrawable = imageView.drawable
    }
    return cachedDrawable!!
  }

  /**
   * Latches after the first close so that the paths into closeWithResult (saves, cancels,
   * onDestroyView) pop the back stack and post the event at most once.
   */
  private var isNavigated = false

  /**
   * Read fresh on every access from the service's order controller rather than cached.
   */
  private val orderData: ComposingOrderData get() = ClientService.getInstance().orderController.composingOrder

  private fun getFirstLine(addr: Address): String =
    addr.displayAddress.firstLine

  /**
   * In SearchModeOne the mode's query is the ident. Otherwise the From field maps to the first
   * order slot and any other current field maps to the second.
   */
  private val searchIdent: String
    get() = when (searchMode) {
      is SearchModeOne -> searchMode.query
      else -> {
        val firstSearch = requireView().findViewById<SearchView>(R.id.edtSearchFrom)
        if (firstSearch == lastSelectedEdtSearh) orderData.getNthIdent(1) else orderData.getNthIdent(2)
      }
    }

  private fun closeWithResult(redirect: Boolean) {
    if (isNavigated) return

    isNavigated = true
    // activity must be a frmRedirect, or the cast throws. The back stack is popped to the parent's
    // tag and listeners learn whether to redirect.
    frmRedirect.clearStaticRefs()

    val ownerSuggest = activity as frmRedirect
    ownerSuggest.popBackStackTo(parentSuggest.backStackTag)
    EventBus.getDefault().post(EventUpdateDisplay(redirect))
  }

  private fun setupSearchViews() {
    // From starts as the current field, and setLoading(true) matches what the focus listener
    // passes for From.
    lastSelectedEdtSearh = requireView().findViewById<SearchView>(R.id.edtSearchFrom)
    suggestAdapter.setLoading(true)
    setupColorFilters()

    val toSearchView = requireView().findViewById<SearchView>(R.id.edtSearchTo)
    // The To field stays hidden unless the mode is SearchModeTwo.
    toSearchView.visibility = View.GONE

    val isOne = searchMode is SearchModeOne
    // In single mode for the first slot or a favorite, a pick that already exists (for example
    // after returning from the comment screen) is bound straight into the suggest view. The early
    // return skips prefilling and focus.
    if (isOne && (searchIdent == orderData.getNthIdent(1) || searchIdent == "ident_favorite")) {
      if (addressProvider.lastSelectedAddress != null && addressProvider.lastSelectedAddress !is NullAddress) {
        suggestAdapter.bindItem(null, addressProvider.lastSelectedAddress)
        setViewListeners()
        return
      }
    }

    setViewListeners()
    if (searchMode is SearchModeTwo) {
      requireView().findViewById<SearchView>(R.id.edtSearchTo).visibility = View.VISIBLE

      // edtSearchFrom gets its focus listener in setViewListeners, so only To is wired here.
      requireView().findViewById<SearchView>(R.id.edtSearchTo)
          .setOnQueryTextFocusChangeListener(focusChangeListener)

      val addressFrom = orderData.addressFrom
      if (addressFrom !is NullAddress) {
        if (addressFrom is LimeAddress) {
          // The flag tells the adapter which field the address belongs to: true for From, false
          // for To.
          suggestAdapter.updateAddress(addressFrom, true)
        }
        val line = getFirstLine(addressFrom)
        setSearchText(line, requireView().findViewById<SearchView>(R.id.edtSearchFrom))
      }
      // Index 1 of the order's address list is the second stop, shown in the To field.
      val addressTo = orderData.getAddressList()[1]
      if (addressTo !is NullAddress) {
        if (addressTo is LimeAddress) {
          suggestAdapter.updateAddress(addressTo, false)
        }
        val line = getFirstLine(addressTo)
        setSearchText(line, requireView().findViewById<SearchView>(R.id.edtSearchTo))
      }
      requireView().findViewById<SearchView>(R.id.edtSearchTo).setOnQueryTextListener(queryListener)

      // isEnabled picks the field that gets initial focus: From when true, To when false.
      if ((searchMode as SearchModeTwo).isEnabled) {
        requireView().findViewById<SearchView>(R.id.edtSearchFrom)
            .requestFocus()
      } else {
        requireView().findViewById<SearchView>(R.id.edtSearchTo)
            .requestFocus()
      }
    } else {
      // Any single-field ident other than the first slot is a destination, so the To hint is used.
      if (searchIdent != orderData.getNthIdent(1)) {
        requireView().findViewById<SearchView>(R.id.edtSearchFrom).setQueryHint(
            resources.getString(R.string.suggest_hint_to))
      }
      if (searchIdent != "ident_favorite") {
        val addressItem = orderData.getAddressByIdent(searchIdent)
        val address = addressItem?.address
        if (address != null && address !is NullAddress) {
          if (address is LimeAddress) {
            suggestAdapter.updateAddress(address, true)
          }
          setTitle(getFirstLine(address))
        }
      }
      requireView().findViewById<SearchView>(R.id.edtSearchFrom).requestFocus()
    }
  }

  private fun loadLastAddresses() {
    // The task runs through the parent's queue; onTaskFinished applies its lastAddresses.
    val task = FavoritesRefreshTask()
    parentSuggest.postRunnable(task)
  }

  private fun handleSelection() {
    if (searchIdent == "ident_favorite" || pendingHistoryRec != null) {
      saveFavoriteAddress()
    } else {
      saveSelectedAddress()
    }
  }

  /**
   * Fires on both gaining and losing focus, and each time records the view as current. The loading
   * flag is true only for the From field.
   */
  private val focusChangeListener = View.OnFocusChangeListener { view, searchActive ->
    lastSelectedEdtSearh = view as SearchView
    suggestAdapter.setLoading(
      lastSelectedEdtSearh ==
        requireView().findViewById<SearchView>(R.id.edtSearchFrom)
    )
    updateCloseButtons()
    if (searchActive) {
      val oldQuery = lastSelectedEdtSearh.query
      // The field is cleared and then given the old text back with submit true, so that
      // onQueryTextChange runs again for the same text and the list refreshes on focus.
      lastSelectedEdtSearh.setQuery("", false)
      lastSelectedEdtSearh.setQuery(oldQuery, true)
    }
  }

  private fun updateCloseButton(button: ImageView, enabled: Boolean) {
    button.isEnabled = enabled
    // Only the current field's clear button is enabled and has an icon; the other button's image
    // is set to null.
    if (button.isEnabled) button.setImageDrawable(getCachedDrawable(button)) else button.setImageDrawable(
        null)
  }

  @SuppressLint("ClickableViewAccessibility")
  private fun setViewListeners() {
    // Touching the list moves focus away from the field. Returning false lets the RecyclerView
    // still scroll and handle clicks.
    requireView().findViewById<RecyclerView>(R.id.rvAddresses).setOnTouchListener {
        _: View?, _: MotionEvent? ->
      lastSelectedEdtSearh.clearFocus()
      parentSuggest.attachView(lastSelectedEdtSearh)
      false
    }
    requireView().findViewById<ButtonWithImageOval>(
        R.id.btnChooseOnMap).findViewById<CardView>(R.id.content).setOnClickListenerWithDebounce { openMapChooser() }

    requireView().findViewById<ButtonWithImageOval>(
            R.id.btnFavoriteToggle)
            .findViewById<CardView>(R.id.content).setOnClickListenerWithDebounce {
      // Each press flips the favorites view based on the toggle's pressed state before the press.
      showFavoriteList(!requireView().findViewById<ButtonWithImageOval>(
              R.id.btnFavoriteToggle).statePressed)
    }

    requireView().findViewById<SearchView>(R.id.edtSearchFrom).setOnQueryTextListener(queryListener)
    requireView().findViewById<SearchView>(R.id.edtSearchFrom).setOnQueryTextFocusChangeListener(focusChangeListener)

    requireView().findViewById<SearchView>(R.id.edtSearchFrom)
            .findViewById<View>(R.id.search_close_btn).setOnClickListenerWithDebounce {
      // Clearing drops the adapter's address for that field first. setQuery("", true) then runs
      // onQueryTextChange, which returns to the normal list unless the adapter still holds a
      // query.
      suggestAdapter.updateAddress(null, true)
      requireView().findViewById<SearchView>(R.id.edtSearchFrom).setQuery("", true)
    }

    requireView().findViewById<SearchView>(R.id.edtSearchTo)
            .findViewById<View>(R.id.search_close_btn).setOnClickListenerWithDebounce {
      suggestAdapter.updateAddress(null, false)
      requireView().findViewById<SearchView>(R.id.edtSearchTo).setQuery("", true)
    }
  }

  private fun showFavoriteList(isFavoriteMode: Boolean) {
    // Favorites mode wins. Otherwise a non-empty query shows suggestions and an empty one shows
    // history. The toggle's pressed state is then kept in sync with the mode.
    when {
      isFavoriteMode ->
          requireView().findViewById<RecyclerView>(R.id.rvAddresses)
          .adapter = favoriteAddressListAdapter

      lastSelectedEdtSearh.query.isNotEmpty() ->
          requireView().findViewById<RecyclerView>(R.id.rvAddresses)
          .adapter = suggestAdapter

      else ->
          requireView().findViewById<RecyclerView>(R.id.rvAddresses)
          .adapter = historyAddressListAdapter
    }

    requireView().findViewById<ButtonWithImageOval>(R.id.btnFavoriteToggle).statePressed =
        isFavoriteMode
  }

  private fun setupColorFilters() {
    setFromSearchIconColor()
    setToSearchIconColor()
  }

  private fun updateCloseButtons() {
    updateCloseButton(closeButtonFrom,
        requireView().findViewById<SearchView>(R.id.edtSearchFrom) == lastSelectedEdtSearh)
    updateCloseButton(closeButtonTo,
        requireView().findViewById<SearchView>(R.id.edtSearchTo) == lastSelectedEdtSearh)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // The adapters must exist before setupSearchViews, at the end, and before any listener can
    // fire.
    suggestAdapter = addressProvider.getSuggestAdapter(this)
    historyAddressListAdapter = HistoryAddressAdapter(this, this, this)
    favoriteAddressListAdapter = HistoryAddressAdapter(this, this, this)
    // History is the first list shown; showState and showFavoriteList swap the adapter later.
    requireView().findViewById<RecyclerView>(R.id.rvAddresses).adapter =
        historyAddressListAdapter


    requireView().findViewById<RecyclerView>(R.id.rvAddresses).addItemDecoration(
        DividerItemDecorator(
            ContextCompat.getDrawable(context!!, R.drawable.divider_recycler_view)!!,
            session.dipToPx(21f)
        )
    )

    registerForContextMenu(requireView().findViewById(R.id.rvAddresses))

    loadLastAddresses()

    // Posted so that the dialog's design_bottom_sheet exists and is laid out. Both its height and
    // its peek height are set to the parent's content height, so the sheet opens at full size.
    requireView().findViewById<ImageView>(R.id.ivTopAnchor).post {
      val currentDialog = dialog
      if (currentDialog != null) {
        val bottomSheet = currentDialog.findViewById<View>(R.id.design_bottom_sheet)
        val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
        val contentHeight = parentSuggest.getContentHeight()
        bottomSheet.layoutParams.height = contentHeight
        bottomSheetBehavior.setPeekHeight(contentHeight)
        view.requestLayout()
      }
    }

    setupSearchViews()
  }

  /**
   * History shows every record. Favorites shows only those whose display address is favorited,
   * plus addFavoriteRec as the last row, so an empty favorites list still offers the add action.
   */
  private fun showFastAddressList(records: List<HistoryAddressRec>) {
    historyAddressListAdapter.records = records

    val favoriteRecords = records
      .filter { it.toDisplayAddress().isFavorited }
      .plus(addFavoriteRec)

    favoriteAddressListAdapter.records = favoriteRecords

    historyAddressListAdapter.notifyDataSetChanged()
    favoriteAddressListAdapter.notifyDataSetChanged()
  }

  /**
   * The From icon gets the accent color and the To icon the default black.
   */
  private fun setFromSearchIconColor() {
    requireView().findViewById<SearchView>(R.id.edtSearchFrom)
      .findViewById<ImageView>(R.id.search_mag_icon)
      .setColorFilter(colorEdtSearchAccent, PorterDuff.Mode.SRC_ATOP)
  }

  private fun setToSearchIconColor() {
    requireView().findViewById<SearchView>(R.id.edtSearchTo)
      .findViewById<ImageView>(R.id.search_mag_icon)
      .setColorFilter(colorEdtSearchDefault, PorterDuff.Mode.SRC_ATOP)
  }

  // Sets the text without triggering the query listener
  private fun setSearchText(text: String?, view: SearchView) {
    view.setOnQueryTextListener(null)
    view.setQuery(text, false)
    view.setOnQueryTextListener(queryListener)
    // Results already on screen are cleared, because they belong to the previous text.
    suggestAdapter.showResults(ArrayList())
  }

  override fun onCommentDismissed() {
    gotoNextFragment(addressProvider.lastSelectedAddress)
  }

  /**
   * Set only by onEditAddress and cleared after that edit is saved; while non-null, every
   * selection is saved as a favorite.
   */
  private var pendingHistoryRec: HistoryAddressRec? = null
  private var viewState: ViewState = StateNormal

  /**
   * No-op when detached. StateNormal re-applies the toggle's current mode, and StateSuggest always
   * shows the suggest adapter.
   */
  override fun showState(value: ViewState) {
    if (isAdded) {
      viewState = value
      if (viewState is StateNormal) {
        showFavoriteList(requireView().findViewById<ButtonWithImageOval>(
                R.id.btnFavoriteToggle).statePressed)
      } else if (viewState is StateSuggest) {
        requireView().findViewById<RecyclerView>(R.id.rvAddresses).adapter = suggestAdapter
      }
    }
  }

  private fun showSuggest() {
    showState(StateSuggest)
    suggestAdapter.bindItem(null, addressProvider.lastSelectedAddress)
  }

  override fun setQuery(query: String, submit: Boolean) {
    lastSelectedEdtSearh.setQuery(query, submit)
  }

  override fun hideSuggestions() {
    // This fragment is set as the comment screen's parent, the role in which onCommentDismissed
    // continues the pick.
    val comment = frmAddressComment()
    comment.parent = this
    parentSuggest.addFragment2(comment)
  }

  override fun scrollTo(position: Int) {
    SnackbarUtils.showAndLogSnackbarRes(view, position)
  }
}
