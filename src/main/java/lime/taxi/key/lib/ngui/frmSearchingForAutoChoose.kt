/*
 * Shows the cars near the order being composed, lets the user pick one or ask for a general
 * search, and reacts to server replies for this order. onResume runs handleOrderState once and
 * starts scheduleOrderCheck, which calls checkOrderParamsAsync every 6 s while the fragment is
 * resumed. Each ComposingOrderChangedEvent reloads the adapter from respCheckOrder.nearestAutos,
 * and each LabelHolder matching orderRefId re-runs handleOrderState, which toggles the progress
 * bar and shows dialogs or a snackbar. Tapping a car hands it to the frmRedirect host; tapping the
 * search row clears toAutoId and refreshes the order. Car images load through ImageLoadRunnable
 * and are applied in onProgressFinished.
 */
package lime.taxi.key.lib.ngui

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.frmnearestautos2.*
import lime.taxi.key.id14.R
import lime.taxi.key.lib.dao.ComposingOrderData
import lime.taxi.key.lib.ngui.utils.AlertUtils
import lime.taxi.key.lib.ngui.utils.SnackbarUtils
import lime.taxi.key.lib.ngui.utils.debounce.setOnClickListenerWithDebounce
import lime.taxi.key.lib.service.ClientService
import lime.taxi.key.lib.service.background.ImageLoadRunnable
import lime.taxi.key.lib.service.order.OrderFlow
import lime.taxi.key.lib.service.order.state.AcceptedEvent
import lime.taxi.key.lib.service.order.state.OrderStateC
import lime.taxi.key.lib.service.order.state.ValidationErrorsEvent
import lime.taxi.key.lib.service.util.LabelHolder
import lime.taxi.key.lib.service.util.ReconnectingState
import lime.taxi.key.lib.service.util.ResponseBox
import lime.taxi.key.lib.service.util.StateHolder
import lime.taxi.taxiclient.webAPIv2.AutoInfo

class frmSearchingForAutoChoose : AbstractBaseComposingFragment() {
    companion object {
        /**
         * Stores the id under "param_order_ref_id". onCreateView reads the same key with !!, so a
         * fragment built without this factory throws there.
         */
        fun newInstance(orderRefId: String): frmSearchingForAutoChoose {
            val frm = frmSearchingForAutoChoose()
            val b = Bundle()
            b.putString("param_order_ref_id", orderRefId)
            frm.setArguments(b)
            return frm
        }
    }

    /**
     * Set in onCreateView. handleOrderState, the LabelHolder handler and car clicks all read it,
     * so they must not run before the view is created.
     */
    private lateinit var orderRefId: String

    /**
     * Both getters re-read the service on every access rather than caching the objects.
     */
    private val composingStateManager: OrderFlow
        get() = service.orderSession

    private val composingOrderData: ComposingOrderData
        get() = service.orderController.composingOrder

    /**
     * Returns early when the fragment is not resumed or no callback is registered for orderRefId.
     * Otherwise it branches on the presenter state: a reconnect shows the progress bar, and an
     * OrderStateC response hides it and then triggers the presenter.
     */
    private fun handleOrderState() {
        if (!isResumed)
            return
        val orderController = service.orderController
        val respholder = orderController.orderProvider
        val stateid = respholder.callbackFor(orderRefId)
        if (stateid == null)
            return
        val state = stateid.presenterState
        when (state) {
            is StateHolder -> {
                // Other StateHolder states leave the progress bar as it was.
                if (state.state is ReconnectingState) {
                    setProgressVisible(true)
                }
            }
            is ResponseBox -> {
                val stateResp = state.response
                if (stateResp is OrderStateC) {
                    setProgressVisible(false)
                    // The presenter is triggered before any dialog is built, so this runs for
                    // every OrderStateC response, not only for errors.
                    stateid.triggerPresenter()

                    if (stateResp is ValidationErrorsEvent) {
                        // Only the first error is shown; first() expects the list to hold at least
                        // one entry.
                        val er = stateResp.errors.first()
                        // Error code "04" opens the price-change confirmation. Any other code
                        // shows the error's own title and message.
                        if (er.code == "04") {
                            showPriceChangedAlert()
                        } else {
                            AlertUtils.titledDialog(er.title, er.message).show(
                                childFragmentManager, null
                            )
                        }
                    } else if (stateResp is AcceptedEvent) {

                        SnackbarUtils.showAndLogSnackbarRes(view, R.string.app_error_common)

                    }
                }
            }
        }
    }

    private val autosAdapter = NearestAutosListAdapter()

    /**
     * Runs from the search row and after a price change is confirmed. Clearing toAutoId first
     * means the refreshed order carries no chosen car.
     */
    private fun tryCreateOrderOnServer() {
        logger.release()
        logger.logInfo("frmSearchForAutoChoose tryCreateOrderOnServer")
        composingOrderData.toAutoId = null
        composingStateManager.refreshOrder()
    }

    private fun setProgressVisible(visible: Boolean) {
        // Uses GONE rather than INVISIBLE. isProgressVisible reads the same flag, and
        // allowsBackNavigation uses it to hold the user on this screen.
        progressBar.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun isProgressVisible(): Boolean {
        return progressBar.visibility == View.VISIBLE
    }


    /**
     * getLastShowedCostData returns a pair; its second value goes into the dialog. On confirm, the
     * first value is saved as lastShowedCost before the order is retried. When the pair is null,
     * no dialog appears.
     */
    private fun showPriceChangedAlert() {
        val clientService = ClientService.getInstance();
        val orderData = clientService.orderController.composingOrder;
        val compCostData = orderData.getLastShowedCostData(context, formatters.currFmt)
        if (compCostData != null) {
            val dialog = AlertUtils.costChangeDialog(
                orderData, compCostData.second
            ) {
                orderData.lastShowedCost = compCostData.first.toDouble()
                tryCreateOrderOnServer()
            }
            dialog.show(childFragmentManager, null)
        }

    }

    /**
     * Bound to the main looper, so every delayed check runs on the UI thread. Only
     * scheduleOrderCheck posts to it.
     */
    private val handler = Handler(Looper.getMainLooper())

    private fun scheduleOrderCheck() {
        logger.release();
        if (!isResumed)
            return

        // Clearing pending callbacks first keeps a single check loop even when this is called
        // again, for example from onResume on every call.
        handler.removeCallbacksAndMessages(null)

        // Only starts the check; its result arrives later through the ComposingOrderChangedEvent
        // handler.
        composingOrderData.checkOrderParamsAsync();

        // Re-runs the check every 6000 ms for as long as isResumed holds; the loop stops once it turns
        // false.
        handler.postDelayed({
            if (isResumed) {
                scheduleOrderCheck()
            }
        }, 6000L)

    }

    /**
     * Вывод ближайших авто
     * @param autos
     */
    private fun showNearestAutos(autos: List<AutoInfo>) {
        // Until estimCostInfo is available, incoming car lists are dropped and the adapter keeps
        // its previous list.
        val costInfo = composingOrderData.estimCostInfo;
        if (costInfo == null) {
            return;
        }
        // The adapter keeps the list passed in, and notifyDataSetChanged then rebinds every row.
        autosAdapter.setAutos(autos)
        autosAdapter.notifyDataSetChanged()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Any missing argument fails here with a NullPointerException.
        val args = arguments!!
        orderRefId = args.getString("param_order_ref_id")!!
        return inflater.inflate(R.layout.frmnearestautos2, container, false)
    }

    override fun onResume() {
        super.onResume()
        handleOrderState()
        scheduleOrderCheck()
    }

    fun onEventMainThread(event: ComposingOrderData.ComposingOrderChangedEvent) { //Вывод
        // The data is read from composingOrderData, not from the event object.
        val info = composingOrderData.respCheckOrder
        if (info?.nearestAutos != null) {
            showNearestAutos(info.nearestAutos)
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lvNearestAutos.visibility = View.VISIBLE
        lvNearestAutos.adapter = autosAdapter
        val layoutManager = LinearLayoutManager(context)
        lvNearestAutos.layoutManager = layoutManager
        // Fills the list from the last stored check result so the screen is not empty until the
        // next check completes.
        val info = composingOrderData.respCheckOrder
        if (info?.nearestAutos != null) {
            showNearestAutos(info.nearestAutos)
        }
        tvTitle.text =
            getString(R.string.frmsearchingforautochoose_title)

        // Calls allowsBackNavigation directly; its Boolean result is not used here.
        llBack.setOnClickListenerWithDebounce { allowsBackNavigation() }
    }

    override fun allowsBackNavigation(): Boolean {
        if (isProgressVisible()) {
            //не даем выйти с режима ожидания создания заказа...
            return true;
        }
        // When no progress is shown, the decision goes to the base class.
        return super.allowsBackNavigation()
    }

    /**
     * Rows are laid out as: a header info row at 0, the cars at 1..n, a footer info row at n+1,
     * and the search row at n+2. For n=2 the count is 5: 0 info, 1–2 cars, 3 info, 4 search. For
     * n=0 the count is 3: 0 and 1 are info rows and 2 is the search row.
     */
    inner class NearestAutosListAdapter() : RecyclerView.Adapter<AutoInfoHolder>() {
        private var autos: List<AutoInfo> = mutableListOf<AutoInfo>()

        fun getAuto(i: Int): AutoInfo {
            return autos[i]
        }

        override fun getItemViewType(position: Int): Int {
            return when {
                // The search row is tested first, so the last position is never typed as info.
                position == itemCount - 1 -> searchViewType
                position == 0 || position == itemCount - 2 -> infoViewType
                else -> autoViewType
            }
        }

        /**
         * Binding is serialized on the adapter instance.
         */
        override fun onBindViewHolder(holder: AutoInfoHolder, position: Int) = synchronized(this) {

            if (holder is InformationHolder) {
                if (position == 0) {
                    // The header wording depends on whether any cars are listed; the footer info
                    // row always shows the search offer.
                    if (autos.size > 0) {
                        holder.setInfo(resources.getString(R.string.frmsearchingforautochoose_header_list_if_no_empty))
                    } else {
                        holder.setInfo(resources.getString(R.string.frmsearchingforautochoose_header_list_if_empty))
                    }
                } else {
                    holder.setInfo(resources.getString(R.string.frmsearchingforautochoose_offer_auto_search))
                }
            }
            if (holder is AutoHolder) {
                // Subtracts one to skip the header row when indexing into the car list.
                val currentAuto = getAuto(position - 1)
                holder.bind(currentAuto)
            }

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AutoInfoHolder {
            // Every branch assigns it before the return. Any unknown view type falls back to a car
            // row.
            lateinit var holder: AutoInfoHolder
            if (viewType == searchViewType) {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.autoinfo_auto_search, parent, false)
                holder = AutoSearchHolder(view)
            } else if (viewType == infoViewType) {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.autoinfo_information, parent, false)
                holder = InformationHolder(view)
            } else {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.autoinfo_auto, parent, false)
                holder = AutoHolder(view)

            }
            return holder
        }

        override fun getItemCount(): Int {
            // Three rows are added to the car count: the header, the footer and the search row.
            return autos.size + 3
        }

        /**
         * Gives stable ids. Cars use their idx. With textIdx -100, the header gets -98
         * (infoViewType 2), the search row -99 (searchViewType 1), and the footer -97. Car idx
         * values must therefore be unique and avoid these three values.
         */
        override fun getItemId(position: Int): Long {
            val type = getItemViewType(position)
            val textIdx = -100;
            if (type == autoViewType) {
                return getAuto(position - 1).idx.toLong();
            } else {
                when {
                    position == itemCount - 1 -> return (searchViewType + textIdx).toLong()
                    position == 0 -> return (infoViewType + textIdx).toLong()
                }
            }
            // нижний информационный элемент
            return textIdx + infoViewType + 1L;
        }

        /**
         * Zero is the default type for every position that is neither an info row nor the search
         * row.
         */
        private var autoViewType: Int = 0
        private val searchViewType = 1;
        private val infoViewType = 2;
        fun setAutos(autos: List<AutoInfo>) {
            this.autos = autos;
        }

        init {
            // Stable ids are enabled in init, before the adapter is attached to the list.
            setHasStableIds(true);
        }
    }

    /**
     * A shared base lets one adapter handle all three row kinds under a single holder type.
     */
    abstract inner class AutoInfoHolder(view: View) : RecyclerView.ViewHolder(view),
        View.OnClickListener {

    }

    inner class InformationHolder(view: View) : AutoInfoHolder(view),
        View.OnClickListener {
        private val infoText: TextView

        init {
            val infoTextView = view.findViewById<TextView>(R.id.tvInfo)
            // Clicks are routed to an empty onClick, so tapping an info row has no effect.
            view.setOnClickListenerWithDebounce { onClick(view) }
            this.infoText = infoTextView
            itemView.tag = this
        }

        fun setInfo(info: String?) {
            infoText.text = info
        }

        override fun onClick(view: View) {
        }
    }

    inner class AutoSearchHolder(view: View) : AutoInfoHolder(view),
        View.OnClickListener {
        override fun onClick(view: View) {
            // Retries the order without a chosen car.
            tryCreateOrderOnServer()
        }

        init {
            view.setOnClickListenerWithDebounce { onClick(view) }
            itemView.tag = this
        }
    }

    inner class AutoHolder(itemView: View) : AutoInfoHolder(itemView),
        View.OnClickListener {

        override fun onClick(view: View) {
            logger.release()
            logger.logInfo("frmSearchForAutoChoose tryCreateOrderOnServerToAuto - " + autoInfo.idx)
            // The host returned by getActivity() is assumed to be frmRedirect; any other type throws
            // here.
            val manager = activity as frmRedirect
            // Passes this order's id and the tapped car to the host to confirm the search.
            manager.showSearchingConfirm(orderRefId, autoInfo)
        }

        /**
         * Assigned only in bind; a click before bind would throw on this lateinit.
         */
        private lateinit var autoInfo: AutoInfo
        private val autoInfoText: TextView
        private val distanceText: TextView
        private val autoImage: ImageView

        init {
            autoInfoText = itemView.findViewById(R.id.tvAutoInfo)
            distanceText = itemView.findViewById(R.id.tvDistance)
            autoImage = itemView.findViewById(R.id.ivAuto)
            itemView.setOnClickListenerWithDebounce { onClick(itemView) }
            itemView.tag = this
        }

        fun bind(autoInfo: AutoInfo) {
            this.autoInfo = autoInfo
            autoInfoText.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.theme_text_primary
                )
            )
            // The colour is reset on every bind because holders are recycled between cars.
            autoInfoText.text = AutoDisplayUtils.describeAuto(autoInfo)
            AutoDisplayUtils.bindRating(itemView, autoInfo)


            val distanceRateStr = getString(R.string.autochoose_distance_tmpl, autoInfo.distance)
            distanceText.text = distanceRateStr
            val cachedImage = service.autoImageCache[autoInfo.idx]
            // The tag records which car this view now shows. onProgressFinished compares it to the
            // loaded image id so a recycled view does not get another car's picture.
            autoImage.setTag(R.id.ivAuto, autoInfo.idx)
            var cacheFound = false
            if (cachedImage == null) {
                // The loader runs as a tracked task, and its result comes back through
                // onProgressFinished.
                startTrackedTask(ImageLoadRunnable(autoInfo.idx, autoImage, 1))
            } else {
                val imageBmp = ClientService.decodeBitmap(cachedImage)
                if (imageBmp != null) {
                    autoImage.setImageBitmap(imageBmp)
                    cacheFound = true
                }
            }
            // The stub covers both a cache miss and a failed decode; a finished load replaces it
            // later.
            if (!cacheFound) {
                val car_stub: Drawable? =
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.carstub
                    )
                autoImage.setImageDrawable(car_stub)
            }
        }
    }

    override fun onProgressFinished(progressTag: Int, runnable: Runnable?) {
        if (runnable != null && runnable is ImageLoadRunnable) {
            val autoImageLoader = runnable
            val autoId = autoImageLoader.imageId;
            val reference = autoImageLoader.imageRef
            // The update is skipped when the view has been collected or has since been rebound to
            // a different car.
            if (reference == null || reference.get() == null || reference.get()?.getTag(R.id.ivAuto) != autoId) {
                // нет ImageView для обновления
            } else {
                val image = reference.get()
                val bmp = service.autoImageCache[autoId]
                if (bmp != null) {
                    // The image is decoded from the cache again rather than taken from the
                    // runnable.
                    val bitmap = ClientService.decodeBitmap(bmp)
                    image?.setImageBitmap(bitmap)
                }
            }
        }
        // The base class is notified for every finished task, image loads included.
        super.onProgressFinished(progressTag, runnable)
    }

    /**
     * Reacts only to labels equal to this fragment's orderRefId; labels for other orders are
     * ignored.
     */
    fun onEventMainThread(labelHolder: LabelHolder) {
        val label = labelHolder.label;
        if (label == orderRefId) {
            handleOrderState()
        }
    }
}
