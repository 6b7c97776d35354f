/*
 * Builds the payment-choice screen for one order, identified by a reference id, and renders two
 * LinearLayouts: payment methods and coupons. Both lists are drawn from the session's composing
 * order data, the saved user info and the current config. Taps write the chosen payment type or
 * coupon id into the composing order, save user info and redraw both lists; if no cost estimate
 * exists yet, they also push a DisconnectedState into the order flow. Later results arrive as
 * LabelHolder events, and handleOrderState turns them into a loading overlay, snackbars, a
 * coupon-error activity or redrawn lists. onCreateView must run first because it sets the lateinit
 * fields that every other method reads.
 */
package lime.taxi.key.lib.ngui.choosepayment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import lime.taxi.key.id14.R
import lime.taxi.key.lib.comm.payment.PaymentTypeCard
import lime.taxi.key.lib.comm.payment.PaymentTypeCash
import lime.taxi.key.lib.comm.payment.PaymentTypeContract
import lime.taxi.key.lib.dao.ComposingOrderData
import lime.taxi.key.lib.dao.Settings
import lime.taxi.key.lib.dao.UserInfo
import lime.taxi.key.lib.ngui.AbstractBaseFragment
import lime.taxi.key.lib.ngui.ListItemWidget
import lime.taxi.key.lib.ngui.RegisterCardFragment
import lime.taxi.key.lib.ngui.frmErrorChooseCoupon
import lime.taxi.key.lib.ngui.frmInputPromoCode
import lime.taxi.key.lib.ngui.frmInviteFriends
import lime.taxi.key.lib.ngui.utils.AlertUtils
import lime.taxi.key.lib.ngui.utils.DialogBtnData
import lime.taxi.key.lib.ngui.utils.PayTypeHelper
import lime.taxi.key.lib.ngui.utils.SnackbarUtils
import lime.taxi.key.lib.ngui.utils.debounce.setOnClickListenerWithDebounce
import lime.taxi.key.lib.service.ClientService
import lime.taxi.key.lib.service.util.DisconnectedState
import lime.taxi.key.lib.service.util.LabelHolder
import lime.taxi.key.lib.service.util.ResponseBox
import lime.taxi.key.lib.service.util.StateHolder
import lime.taxi.key.lib.service.order.OrderFlow
import lime.taxi.key.lib.service.order.state.OrderStateD
import lime.taxi.key.lib.service.order.state.OrderStateH
import lime.taxi.key.lib.service.order.state.OrderStateI
import lime.taxi.key.lib.service.order.state.ClosedEvent
import lime.taxi.key.lib.service.order.state.OrderStateE
import lime.taxi.key.lib.service.order.state.FinishedEvent
import lime.taxi.key.lib.service.order.state.PausedEvent
import lime.taxi.key.lib.service.order.state.RejectedEvent
import lime.taxi.key.lib.service.order.state.RetryingEvent
import lime.taxi.key.lib.service.order.state.StartedEvent
import lime.taxi.key.lib.utils.AppLogger
import lime.taxi.taxiclient.webAPIv2.CardBindInfo
import lime.taxi.taxiclient.webAPIv2.CouponInfo
import lime.taxi.taxiclient.webAPIv2.ParamRespCheckOrder
import lime.taxi.taxiclient.webAPIv2.ParamRespConfig

/**
 * Meant to be created through newInstance, so that the arguments bundle carries the order
 * reference id that onCreateView reads.
 */
class frmChoosePayment : AbstractBaseFragment() {

    /**
     * Compared with orderFlow().composingOrder.refid everywhere: taps change nothing and no check
     * marks are drawn unless the composing order is this order.
     */
    private lateinit var orderRefId: String
    /**
     * Snapshot taken in onCreateView; updateCouponList reads isCouponEnabled and bonusInfoRef from
     * here, but reads the coupon list itself from session.settings.currentConfig.
     */
    private lateinit var config: ParamRespConfig
    /**
     * Mutated by the click listeners and written back with setAndSaveUserInfo after each change,
     * so the chosen variant and last card survive.
     */
    private lateinit var userInfo: UserInfo

    /**
     * Request code for the frmErrorChooseCoupon activity; onActivityResult uses it to tell that
     * result apart from all others.
     */
    private val couponRequestCode = 1

    /**
     * Reused buffer that updateCouponList clears and refills on every redraw.
     */
    private val coupons = ArrayList<CouponInfo>()
    /**
     * Kept so that onDestroyView can dismiss the add-card dialog along with the view.
     */
    private var alertDialog: AlertDialog? = null

    /**
     * Returns early when the fragment is detached or no callback holder exists for orderRefId. A
     * StateHolder shows the loading overlay; a ResponseBox hides it and then runs four separate
     * type checks. Because the checks are separate, one response that implements several state
     * types triggers each matching reaction in turn.
     */
    private fun handleOrderState() {
        if (!isAdded) return
        val orderManager = session.orderController.orderProvider
        val orderStateHolder = orderManager.callbackFor(orderRefId) ?: return
        when (val presenterState = orderStateHolder.presenterState) {
            is StateHolder -> {
                showLoading(true)
            }
            is ResponseBox -> {
                showLoading(false)
                when (presenterState.response) {
                    is OrderStateI -> {
                        if (isAdded) {
                            orderStateHolder.triggerPresenter()
                            // Only RejectedEvent and PausedEvent produce visible output here; a
                            // RetryingEvent matches an empty branch.
                            when (presenterState.response) {
                                is RetryingEvent -> {}
                                is RejectedEvent -> {
                                    SnackbarUtils.showAndLogSnackbarRes(view, R.string.app_error_common)
                                }
                                is PausedEvent -> {
                                    // Scans respCheckOrder's error list and opens
                                    // frmErrorChooseCoupon for result on the first item with code
                                    // "01" or "02", with newlines stripped from its message. The
                                    // loop stops after that first match. The !! throws if
                                    // respCheckOrder is null.
                                    var openCoupons = false
                                    orderData().respCheckOrder!!.run {
                                        for (item in responseErrorInfoList) {
                                            if (item.code == "01" || item.code == "02") {
                                                openCoupons = true
                                                val intent = Intent(activity, frmErrorChooseCoupon::class.java)
                                                intent.putExtra("title", item.title ?: "")
                                                intent.putExtra("message", item.message.replace("\n", ""))
                                                startActivityForResult(intent, couponRequestCode)
                                                break
                                            }
                                        }
                                    }

                                    // After the coupon-error activity opens, the coupon choice is
                                    // cleared and the list redrawn, so the "not selected" row gets
                                    // the check mark.
                                    if (openCoupons) {
                                        orderData().couponId = null
                                        session.settings.setAndSaveUserInfo(userInfo)
                                        updateCouponList()
                                    }
                                }
                            }
                        }
                    }
                }

                when (presenterState.response) {
                    is OrderStateE -> {
                        // triggerPresenter runs for every OrderStateE, including ones that are not
                        // a ClosedEvent.
                        orderStateHolder.triggerPresenter()
                        // A OrderStateE rebuilds the list only when the same response is also a
                        // ClosedEvent.
                        when (presenterState.response) {
                            is ClosedEvent -> {
                                updateCouponList()
                            }
                        }
                    }
                }

                when (presenterState.response) {
                    is OrderStateH -> {
                        // An OrderStateH redraws only the payment rows, leaving the coupon list as
                        // it was.
                        orderStateHolder.triggerPresenter()
                        updateCardViews()
                    }
                }

                when (presenterState.response) {
                    is OrderStateD -> {
                        // A OrderStateD that is a FinishedEvent reports success; one that is a
                        // StartedEvent reports an error.
                        when (presenterState.response) {
                            is FinishedEvent -> {
                                orderStateHolder.triggerPresenter()
                                SnackbarUtils.showSnackbarRes(view, R.string.card_delete_success)
                                updateCardViews()
                            }
                            is StartedEvent -> {
                                orderStateHolder.triggerPresenter()
                                SnackbarUtils.showAndLogSnackbarRes(view, R.string.card_delete_error)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A null idx marks the "no coupon" row: createCouponItem gives it the cancel icon and checks
     * it while orderData().couponId is also null.
     */
    private fun createNotSelectedCoupon(): CouponInfo {
        val result = CouponInfo()
        result.idx = null
        result.name = getString(R.string.coupon_not_selected)
        return result
    }

    /**
     * requireView throws IllegalStateException if the fragment has no view at the time of the
     * call.
     */
    fun showLoading(show: Boolean) {
        val flLoading = requireView().findViewById<FrameLayout>(R.id.flLoadingProgress)
        flLoading.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Opens a confirmation dialog. Its delete button casts a tag to CardBindInfo and sends that
     * card's bindingId through confirmOrderOnServer. handleOrderState later reports the result as
     * an OrderStateD.
     */
    private val cardLongClickListener = View.OnLongClickListener {

        val dialogTitle = getString(R.string.question_delete_card)
        val ok = DialogBtnData(getString(R.string.dialog_button_delete)) {
            val paramBindingId = (it.tag as CardBindInfo).bindingId
            session.orderController.orderProvider.confirmOrderOnServer(orderRefId, paramBindingId)
        }

        val cancel = DialogBtnData(getString(R.string.dialog_button_cancel), null)

        AlertUtils.createDialog(
                dialogTitle, null,
                ok, cancel)
                .show(parentFragmentManager, null)
        // Returning true consumes the long press, so the debounced click that selects the card
        // does not fire as well.
        true
    }

    /**
     * The row's tag picks the variant: no tag means cash (1), an Int tag means contract (2), a
     * CardBindInfo tag means a bound card (3). These tags come from createCashItem,
     * createContractItem and createCardItem. The cash and card types carry the current withbonus
     * flag and couponId; the contract type carries neither.
     */
    private val paymentClickListener =
            View.OnClickListener {
                val settings = session.settings

                if (orderFlow().composingOrder.refid == orderRefId) {
                    if (it.tag == null) {
                        // cash
                        userInfo.lastPaymentVariant = 1
                        orderData().paymentType = PaymentTypeCash(orderData().withbonus, orderData().couponId)
                    }
                    if (it.tag is Int) {
                        // contract
                        userInfo.lastPaymentVariant = 2
                        orderData().paymentType = PaymentTypeContract()
                    }
                    if (it.tag is CardBindInfo) {
                        // binded card
                        userInfo.lastPaymentVariant = 3
                        orderData().paymentType = PaymentTypeCard(orderData().withbonus, orderData().couponId, it.tag as CardBindInfo)
                    }
                    settings.setAndSaveUserInfo(userInfo)

                    // Copies whatever orderData().card currently holds into userInfo.lastCardUsed
                    // and saves user info a second time.
                    saveLastCardUsed()

                    // Both lists are redrawn, because the selected variant changes the check marks
                    // and whether coupons are allowed.
                    updateCardViews()
                    updateCouponList()
                    // Without a cost estimate, a DisconnectedState is pushed into the order flow
                    // through showOrderUpdate.
                    if (orderData().estimCostInfo == null) {
                        orderFlow().showOrderUpdate(DisconnectedState())
                    }
                }
            }

    /**
     * While the last variant is contract (2), any coupon tap only shows a message dialog.
     * Otherwise the tapped coupon's idx becomes couponId; the placeholder row's null idx clears
     * the choice.
     */
    private val couponClickListener =
            View.OnClickListener {
                if (orderFlow().composingOrder.refid == orderRefId) {
                    if (userInfo.lastPaymentVariant != 2) {
                        (it.tag as CouponInfo).apply { orderData().couponId = idx }
                        updateCouponList()
                        if (orderData().estimCostInfo == null) {
                            orderFlow().showOrderUpdate(DisconnectedState())
                        }
                    } else {
                        AlertUtils.messageDialog(R.string.not_allowed_coupon_with_contract).show(parentFragmentManager, null)
                    }
                }
            }

    /**
     * Also called from onActivityResult when the coupon-error activity returns result 2. The
     * returned dialog is stored so onDestroyView can dismiss it.
     */
    private val addCardClickListener = View.OnClickListener {
        alertDialog = RegisterCardFragment.showConfirmDialog(this, null, orderRefId)
    }

    /**
     * Added to the list only when the current config has payByCardInfo, as checked in
     * updateCardViews.
     */
    private fun createAddCardItem(): ListItemWidget {
        val string = resources.getString(R.string.paytypehelper_addcard)
        return createSimpleItem(string).also {
            it.setOnClickListenerWithDebounce {
                addCardClickListener.onClick(it)
            }
        }
    }

    /**
     * First line is the formatted nominal followed by the name; the placeholder row later
     * overwrites this with its bare name. The remaining days are computed from date-only values:
     * formatting and then parsing with "dd.MM.yyyy" drops the time of day. For example, an end
     * three days ahead at any hour gives (3 × 86400000) / 86400000 = 3. If that is below
     * days_before_expiry_coupon, the second line turns to the error color and gets the countdown
     * text.
     */
    private fun createCouponItem(coupon: CouponInfo): ListItemWidget {
        val df = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
        val formatters = ClientService.getInstance().settings.formatters
        val w = ListItemWidget(context, null)
        w.setFirstLine(formatters.money.format(coupon.nominal) + ". " + coupon.name)
        w.setOnClickListenerWithDebounce {
            couponClickListener.onClick(w)
        }
        // Checked when both ids are null (placeholder and no coupon) or both are non-null and
        // equal, and only while the composing order is this order.
        if (orderFlow().composingOrder.refid == orderRefId &&
                ((coupon.idx == null && orderData().couponId == null) || (coupon.idx != null && orderData().couponId != null && coupon.idx == orderData().couponId))) {
            w.setChevronIcon(ContextCompat.getDrawable(requireContext(), R.drawable.ic_check))
            w.setIvChevronColorFilter(ContextCompat.getColor(requireContext(), R.color.theme_accent))
        } else {
            w.setChevronIcon(null)
        }

        if (coupon.idx != null) {
            w.setIcon(ContextCompat.getDrawable(requireContext(), R.drawable.ic_coupon_group))
            if (coupon.dateEnd != null) {
                val strDate = df.format(coupon.dateEnd)
                w.setSecondLine(resources.getString(R.string.coupon_best_before, strDate))
            }
        } else {
            w.setIcon(ContextCompat.getDrawable(requireContext(), R.drawable.ic_cancel))
            w.setFirstLine(coupon.name)
        }
        // A ParseException is only logged; the row is still tagged and returned, keeping whatever
        // second line was set before.
        try {
            if (coupon.dateEnd != null) {
                val endDay = requireNotNull(df.parse(df.format(coupon.dateEnd)))
                val today = requireNotNull(df.parse(df.format(Date())))
                // Integer division and toInt truncate toward zero, so an end date earlier today
                // gives 0 and past dates give negative counts, both below a positive threshold.
                val remDays = ((endDay.time - today.time) / 86400000).toInt()
                if (remDays < resources.getInteger(R.integer.days_before_expiry_coupon)) {
                    w.setSecondLineTextColor(ContextCompat.getColor(requireContext(), R.color.theme_text_color_error))
                    w.setSecondLine(resources.getString(R.string.coupon_expires_through, remDays.toString()) + " " + resources.getString(R.string.coupon_best_before, df.format(coupon.dateEnd)))
                }
            } else {
                w.setSecondLineTextColor(ContextCompat.getColor(requireContext(), R.color.theme_primary))
            }
        } catch (pe: ParseException) {
            AppLogger.getInstance().reportException("frmCouponWidget parse", pe)
        }
        w.tag = coupon
        return w
    }

    /**
     * Shown only when config.bonusInfoRef is set, and only after the coupon rows.
     */
    private fun createHowGetCouponItem(): ListItemWidget {
        val string = resources.getString(R.string.how_get_coupon)
        return createSimpleItem(string).also {
            it.setOnClickListenerWithDebounce {
                val intent = Intent(context, frmInviteFriends::class.java)
                startActivity(intent)
            }
        }
    }

    /**
     * The check mark needs all four conditions: the order has a card, the last variant is 3,
     * lastCardUsed has the same bindingId, and the composing order is this one. When
     * orderData().card is null, setChevronIcon is not called at all.
     */
    private fun createCardItem(cardBindInfo: CardBindInfo): ListItemWidget {
        val w = ListItemWidget(context, null)
        w.setFirstLine(cardBindInfo.formattedPan())
        w.setOnLongClickListener(cardLongClickListener)
        w.setOnClickListenerWithDebounce {
            paymentClickListener.onClick(w)
        }
        if (orderData().card != null) {
            if (userInfo.lastPaymentVariant == 3 && userInfo.lastCardUsed != null && userInfo.lastCardUsed!!.bindingId == cardBindInfo.bindingId && orderFlow().composingOrder.refid == orderRefId) {
                w.setChevronIcon(ContextCompat.getDrawable(requireContext(), R.drawable.ic_check))
                w.setIvChevronColorFilter(ContextCompat.getColor(requireContext(), R.color.theme_accent))
            } else {
                w.setChevronIcon(null)
            }
        }
        w.setIcon(ContextCompat.getDrawable(requireContext(), R.drawable.credit_card))
        w.tag = cardBindInfo
        return w
    }

    /**
     * Both accessors read the session anew on every call, so they reflect whichever order is
     * currently being composed.
     */
    private fun orderFlow(): OrderFlow {
        return session.orderSession
    }

    private fun orderData(): ComposingOrderData {
        return session.orderController.composingOrder
    }

    /**
     * Variant 0 is treated like cash, so the cash row is checked when no variant has been saved.
     * The row has no tag, which paymentClickListener reads as cash.
     */
    private fun createCashItem(): ListItemWidget {
        val w = ListItemWidget(context, null)
        val orderSession = orderFlow()
        if (userInfo.lastPaymentVariant == 1 || userInfo.lastPaymentVariant == 0) {
            if (orderSession.composingOrder.refid == orderRefId) {
                w.setChevronIcon(ContextCompat.getDrawable(requireContext(), R.drawable.ic_check))
                w.setIvChevronColorFilter(ContextCompat.getColor(requireContext(), R.color.theme_accent))
            } else {
                w.setChevronIcon(null)
            }
        } else {
            w.setChevronIcon(null)
        }
        w.setFirstLine(resources.getString(R.string.cash))
        w.setOnClickListenerWithDebounce {
            paymentClickListener.onClick(w)
        }
                w.setIcon(ContextCompat.getDrawable(requireContext(), R.drawable.cash))
        return w
    }

    /**
     * The tag is set to predlagdogovorid so that paymentClickListener can recognize the contract
     * row by its Int type.
     */
    private fun createContractItem(respCheckOrder: ParamRespCheckOrder): ListItemWidget {
        val w = ListItemWidget(context, null)

        if (userInfo.lastPaymentVariant == 2) {
            if (orderFlow().composingOrder.refid == orderRefId) {
                w.setChevronIcon(ContextCompat.getDrawable(requireContext(), R.drawable.ic_check))
                w.setIvChevronColorFilter(ContextCompat.getColor(requireContext(), R.color.theme_accent))
            } else {
                w.setChevronIcon(null)
            }
        } else {
            w.setChevronIcon(null)
        }
        w.setFirstLine(respCheckOrder.predlagdogovorname)
        w.setSecondLine(resources.getString(R.string.pay_under_contract))
        w.setOnClickListenerWithDebounce {
            paymentClickListener.onClick(w)
        }
        w.tag = respCheckOrder.predlagdogovorid
        w.setIcon(ContextCompat.getDrawable(requireContext(), R.drawable.ic_work_grey600_24dp))

        return w
    }

    /**
     * Opens frmInputPromoCode; like the "how to get" row, it appears only when bonusInfoRef is
     * set.
     */
    private fun createPromoItem(): ListItemWidget {
        val text = resources.getString(R.string.menu_input_promocode)
        return createSimpleItem(text).also {
            it.setOnClickListenerWithDebounce {
                val intent = Intent(context, frmInputPromoCode::class.java)
                startActivity(intent)
            }
        }
    }

    /**
     * Builds an accent-colored text row with no icon or chevron; callers attach their own click
     * handling.
     */
    private fun createSimpleItem(text: String): ListItemWidget {
        val w = ListItemWidget(context, null)
        w.setFirstLine(text)
        w.setChevronIcon(null)
        w.setIcon(null)
        w.setFirstLineTextColor(ContextCompat.getColor(requireContext(), R.color.theme_accent))
        return w
    }

    /**
     * For couponRequestCode, result 2 opens the add-card dialog. For any other request code,
     * result 3 pops the back stack. All other combinations only reach super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            couponRequestCode -> {
                when (resultCode) {
                    2 -> addCardClickListener.onClick(view)
                }
            }
            else -> {
                when (resultCode) {
                    3 -> popBackStack()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * removeInvalidCoupon runs before the redraw so the check marks match the cleaned order data.
     * Coupons are sorted by CouponInfo's own compareTo. The placeholder is prepended only when at
     * least one coupon exists, so two coupons give three coupon rows, and an empty list gives
     * none. When coupons are disabled, the layout is not touched; onViewCreated has already hidden
     * it.
     */
    private fun updateCouponList() {
        PayTypeHelper.removeInvalidCoupon(orderData())

        coupons.clear()
        coupons.addAll(session.settings.currentConfig.couponList)

        if (config.isCouponEnabled) {
            Collections.sort(coupons) { a, b -> a.compareTo(b) }

            if (coupons.size > 0) {
                coupons.add(0, createNotSelectedCoupon())
            }

            val llCoupons = requireView().findViewById<LinearLayout>(R.id.llCoupons)
            llCoupons.removeAllViews()
            for (coupon in coupons) {
                llCoupons.addView(createCouponItem(coupon))
            }

            if (config.bonusInfoRef != null) {
                llCoupons.addView(createPromoItem())
                llCoupons.addView(createHowGetCouponItem())
            }
        }
    }

    /**
     * Saves immediately so the last card is remembered even if no other user-info change follows.
     */
    private fun saveLastCardUsed() {
        userInfo.lastCardUsed = orderData().card
        session.settings.setAndSaveUserInfo(userInfo)
    }

    /**
     * The !! assertions throw if the fragment was built without newInstance's arguments. The
     * lateinit fields are filled here, before onViewCreated and onResume read them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.frmchoosepayment, container, false)
        val args = arguments!!
        orderRefId = args.getString(param_order_ref_id)!!
        userInfo = session.settings.getUserInfo()
        config = session.settings.currentConfig
        return view
    }

    /**
     * Dismissing here keeps the add-card dialog from outliving the view it reports to.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        alertDialog?.dismiss()
    }

    companion object {

        private const val param_order_ref_id = "param_order_ref_id"

        /**
         * Puts the order reference id under param_order_ref_id, the key onCreateView reads.
         */
        @JvmStatic
        fun newInstance(orderRefId: String): frmChoosePayment {
            return frmChoosePayment().apply {
                arguments = Bundle().also {
                    it.putString(param_order_ref_id, orderRefId)
                }
            }
        }
    }

    /**
     * Clears and rebuilds the rows in a fixed order. normalizePaymentVariant runs first, so the
     * check marks read normalized data. Then come the cash row, the contract row if respCheckOrder
     * offers predlagdogovorid, the bound cards sorted by formatted PAN, and the add-card row if
     * payByCardInfo is set.
     */
    protected fun updateCardViews() {
        val layout = requireView().findViewById<LinearLayout>(R.id.llCardBinds)
        layout.removeAllViews()
        PayTypeHelper.normalizePaymentVariant(orderData())


        requireView().findViewById<LinearLayout>(R.id.llCardBinds).addView(createCashItem())

        if (orderData().respCheckOrder?.predlagdogovorid != null) {
            requireView().findViewById<LinearLayout>(R.id.llCardBinds).addView(createContractItem(orderData().respCheckOrder!!))
        }

        val cardinfos = session.settings.listCardBinds
        Collections.sort(cardinfos) { a, b -> a.formattedPan().compareTo(b.formattedPan()) }

        cardinfos.forEach {
            requireView().findViewById<LinearLayout>(R.id.llCardBinds).addView(createCardItem(it))
        }

        if (session.settings.currentConfig.payByCardInfo != null) {
            requireView().findViewById<LinearLayout>(R.id.llCardBinds).addView(createAddCardItem())
        }
    }

    /**
     * Both lists are drawn from fresh data first. Then the order provider is asked to bind the
     * last card (passing false) and to push to the callback for orderRefId, whose presenter state
     * handleOrderState reads.
     */
    override fun onResume() {
        super.onResume()

        updateCardViews()
        updateCouponList()
        session.orderController.orderProvider.bindLastCard(orderRefId, false)
        session.orderController.orderProvider.pushToCallback(orderRefId)
    }

    /**
     * Hides the coupon list and its heading when coupons are disabled, which matches
     * updateCouponList skipping the redraw in that case.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (!config.isCouponEnabled) {
            val llCoupons = view.findViewById<LinearLayout>(R.id.llCoupons)
            llCoupons.visibility = View.GONE
            val textView = view.findViewById<TextView>(R.id.tvCoupon)
            textView.visibility = View.GONE
        }
        view.findViewById<TextView>(R.id.tvTitle).text = getString(R.string.frmchoosepayment_title)

        view.findViewById<LinearLayout>(R.id.llBack).setOnClickListenerWithDebounce {
            popBackStack()
        }
    }

    /**
     * A change to the bound-card list redraws only the payment rows.
     */
    fun onEventMainThread(cba: Settings.CardBindListChangedEvent) {
        updateCardViews()
    }

    /**
     * Events whose label is not this fragment's order reference id are ignored.
     */
    fun onEventMainThread(lh: LabelHolder) {
        if (lh.label == orderRefId)
            handleOrderState()
    }
}
