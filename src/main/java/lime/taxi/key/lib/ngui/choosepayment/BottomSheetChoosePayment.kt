/*
 * A bottom sheet for choosing how to pay for one order (cash, a contract the server's check
 * response offers, or a bound card) and which coupon to apply. A tap on a radio row records the
 * variant in userInfo (1 cash, 2 contract, 3 card), puts the matching payment type on the
 * composing order data and saves. It then rebuilds both radio groups from scratch, and each row
 * decides its own checked state from userInfo and the order data. Server replies arrive as
 * EventBus LabelHolder events for this order, and processOrderState then dispatches on the type of
 * the response packet. EventBus registration starts in onCreate and ends in onDestroyView.
 */
package lime.taxi.key.lib.ngui.choosepayment

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import de.greenrobot.event.EventBus

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.Locale

import lime.taxi.key.id14.R
import lime.taxi.key.lib.comm.payment.PaymentTypeCard
import lime.taxi.key.lib.comm.payment.PaymentTypeCash
import lime.taxi.key.lib.comm.payment.PaymentTypeContract
import lime.taxi.key.lib.dao.ComposingOrderData
import lime.taxi.key.lib.dao.Settings
import lime.taxi.key.lib.ngui.AbstractBaseFragment
import lime.taxi.key.lib.ngui.BottomSheetDialogFragmentBase
import lime.taxi.key.lib.ngui.RegisterCardFragment
import lime.taxi.key.lib.ngui.frmErrorChooseCoupon
import lime.taxi.key.lib.ngui.frmInputPromoCode
import lime.taxi.key.lib.ngui.frmInviteFriends
import lime.taxi.key.lib.ngui.utils.AlertUtils
import lime.taxi.key.lib.ngui.utils.DialogBtnData
import lime.taxi.key.lib.ngui.utils.PayTypeHelper
import lime.taxi.key.lib.ngui.utils.SnackbarUtils
import lime.taxi.key.lib.ngui.utils.debounce.setOnClickListenerWithDebounce
import lime.taxi.key.lib.ngui.widgets.ButtonOvalAccent
import lime.taxi.key.lib.ngui.widgets.CardBindItemWidget
import lime.taxi.key.lib.service.ClientService
import lime.taxi.key.lib.service.order.StateHolder as LiveEventCallbackHolder
import lime.taxi.key.lib.service.order.OrderFlow
import lime.taxi.key.lib.service.order.state.ClosedEvent
import lime.taxi.key.lib.service.order.state.FinishedEvent
import lime.taxi.key.lib.service.order.state.OrderStateD
import lime.taxi.key.lib.service.order.state.OrderStateE
import lime.taxi.key.lib.service.order.state.OrderStateH
import lime.taxi.key.lib.service.order.state.OrderStateI
import lime.taxi.key.lib.service.order.state.PausedEvent
import lime.taxi.key.lib.service.order.state.RejectedEvent
import lime.taxi.key.lib.service.order.state.RetryingEvent
import lime.taxi.key.lib.service.order.state.StartedEvent
import lime.taxi.key.lib.service.util.DisconnectedState
import lime.taxi.key.lib.service.util.LabelHolder
import lime.taxi.key.lib.service.util.ResponseBox
import lime.taxi.key.lib.service.util.StateHolder
import lime.taxi.key.lib.utils.AppLogger
import lime.taxi.taxiclient.webAPIv2.CardBindInfo
import lime.taxi.taxiclient.webAPIv2.CouponInfo
import lime.taxi.taxiclient.webAPIv2.ParamRespCheckOrder

/**
 * Create it through newInstance: that is the only place parentFragment and parentHandler are
 * assigned, and onCreateView requires the order id in the arguments.
 */
class BottomSheetChoosePayment : BottomSheetDialogFragmentBase() {

    /**
     * Host fragment for the add-card confirm dialog opened by addCardClickListener.
     */
    private lateinit var parentFragment: AbstractBaseFragment
    /**
     * Told to switch when the user confirms adding a card, just before this sheet closes.
     */
    private lateinit var parentHandler: IParentBottomSheetChooseOnMap
    /**
     * The order this sheet belongs to. Listeners and checked states compare it with the composing
     * order's refid, so a sheet opened for another order neither shows a selection nor writes one.
     */
    private lateinit var orderRefId: String
    /**
     * Kept so onDestroyView can dismiss the add-card confirm dialog if it is still open.
     */
    private var dialog: AlertDialog? = null

    /**
     * Lazy because requireContext works only once the fragment is attached. Each tint list has a
     * single entry, and the checked or unchecked list is chosen when a row is built, not by the
     * button's later state.
     */
    private val checkedColors by lazy {
        ColorStateList(
            arrayOf(intArrayOf(ContextCompat.getColor(requireContext(), R.color.theme_accent))),
            intArrayOf(ContextCompat.getColor(requireContext(), R.color.theme_accent))
        )
    }

    /**
     * Tint given to radio buttons that were not checked when their row was built.
     */
    private val uncheckedColors by lazy {
        ColorStateList(
            arrayOf(intArrayOf(ContextCompat.getColor(requireContext(), R.color.app_grey))),
            intArrayOf(ContextCompat.getColor(requireContext(), R.color.app_grey))
        )
    }

    /**
     * Drawables are lazy for the same reason as the tint lists: they need an attached context.
     */
    private val cashImageDrawable by lazy {
        ContextCompat.getDrawable(requireContext(), R.drawable.cash)
    }

    private val dogovorImageDrawable by lazy {
        ContextCompat.getDrawable(requireContext(), R.drawable.ic_work_grey600_24dp)
    }

    private val cardImageDrawable by lazy {
        ContextCompat.getDrawable(requireContext(), R.drawable.credit_card)
    }

    private val couponGroupImageDrawable by lazy {
        ContextCompat.getDrawable(requireContext(), R.drawable.ic_coupon_group)
    }

    /**
     * Passed to startActivityForResult for the coupon error screen and matched again in
     * onActivityResult.
     */
    private val requestCode = 1

    /**
     * Used both to print coupon end dates and to strip the time of day: format followed by parse
     * yields midnight of the same date.
     */
    private val dateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
    /**
     * userInfo is one object read by every row builder and written back through setAndSaveUserInfo
     * after each change. paramConfig is read once when the fragment is constructed.
     */
    private val session = ClientService.getInstance()
    private val paramConfig = session.settings.currentConfig
    private val userInfo = session.settings.userInfo

    /**
     * Also called from onActivityResult when the coupon error screen returns result 2. On confirm,
     * the parent handler switches first and then this sheet closes.
     */
    private val addCardClickListener = View.OnClickListener {
        dialog = RegisterCardFragment.showConfirmDialog(parentFragment, object : RegisterCardFragment.OnClickAddCard {
            override fun onConfirm() {
                parentHandler.onSwitchRequested()
                dismiss()
            }
        }, orderRefId)
    }

    /**
     * Long-press on a card row asks before deleting. The binding id comes from the CardBindInfo
     * tag on that row's radio button, and confirmOrderOnServer is sent with this order's id.
     * Returning true consumes the press so the row's click does not also fire.
     */
    private val cardLongClickListener = View.OnLongClickListener{ view ->
        val message = getString(R.string.question_delete_card)
        val positive = getString(R.string.dialog_button_delete)
        val negative = getString(R.string.dialog_button_cancel)

        val dialog = AlertUtils.createDialog(message, null, DialogBtnData(positive) {
            val bindingId = (view.findViewById<RadioButton>(R.id.radioButton).tag as CardBindInfo).bindingId
            session.orderController.orderProvider.confirmOrderOnServer(orderRefId, bindingId)
        }, DialogBtnData(negative, null))
        // fragmentManager is non-null only while the sheet is attached; the !! throws otherwise.
        dialog.show(fragmentManager!!, null)
        true
    }

    /**
     * The payment kind is chosen by the type of the tag on the radio button. The cash row sets no
     * tag, the contract row sets predlagdogovorid (an Int tag means contract), and card rows set
     * their CardBindInfo. Cash and card keep the order's withbonus and couponId, while contract
     * keeps neither.
     */
    private val paymentClickListener = View.OnClickListener { view ->
        if (composingStateManager.composingOrder.refid != orderRefId) return@OnClickListener

        //Cash
        if (view.tag == null) {
            // The variant number written here is what createCashItem, createContractItem and
            // createCardItem compare against when deciding which radio to check.
            userInfo.lastPaymentVariant = 1
            orderData.setPaymentType(PaymentTypeCash(orderData.withbonus, orderData.couponId))
        }

        //Contract
        if (view.tag is Int) {
            userInfo.lastPaymentVariant = 2
            orderData.setPaymentType(PaymentTypeContract())
        }

        //Card
        if (view.tag is CardBindInfo) {
            // Choosing a card also remembers it as lastCardUsed; createCardItem matches it by
            // bindingId to re-check this row after the rebuild.
            userInfo.lastPaymentVariant = 3
            val card = view.tag as CardBindInfo
            userInfo.lastCardUsed = card
            orderData.setPaymentType(PaymentTypeCard(orderData.withbonus, orderData.couponId, card))
        }

        // Saved before rebuilding, because the row builders read userInfo to set their checked
        // state.
        session.settings.setAndSaveUserInfo(userInfo)
        orderData.notifyComposingOrderDataChanged() // the composer shows the choice at once

        // Both groups are rebuilt because each rebuild first runs a PayTypeHelper pass over the
        // order data, and a new payment type is input to those passes.
        rebuildPaymentViews()
        rebuildCouponViews()

        // If there is no cost estimate yet, the order flow is shown a DisconnectedState.
        if (orderData.estimCostInfo == null) {
            composingStateManager.showOrderUpdate(DisconnectedState())
        }
    }

    /**
     * Fires only when a coupon radio becomes checked. The "not selected" row carries idx null, so
     * choosing it sets couponId to null.
     */
    private val couponClickListener = View.OnClickListener { view ->
        if (composingStateManager.composingOrder.refid != orderRefId) return@OnClickListener

        // Coupons cannot be combined with a contract. The list is rebuilt first so the tapped
        // radio goes back to the stored coupon before the message is shown.
        if (userInfo.lastPaymentVariant == 2) {
            rebuildCouponViews()
            AlertUtils.messageDialog(R.string.not_allowed_coupon_with_contract).show(fragmentManager!!, null)
        } else {
            val couponIdx = (view.tag as CouponInfo).idx

            orderData.couponId = couponIdx

            rebuildCouponViews()

            if (orderData.estimCostInfo == null) {
                composingStateManager.showOrderUpdate(DisconnectedState())
            }
        }
    }

    /**
     * Both getters read the session on every access, so they always reflect the current composing
     * order rather than a snapshot.
     */
    private val composingStateManager: OrderFlow
        get() = session.orderSession

    private val orderData: ComposingOrderData
        get() = session.orderController.composingOrder


    /**
     * Inflates a divider with rgPayment only as the layout parent for its params; it is not
     * attached there. Margins are in dp. A start of 36 lines the divider up with item rows, which
     * also get a 36dp left margin.
     */
    private fun createDivider(start: Float, end: Float): View {
        val root =  activity!!.layoutInflater.inflate(R.layout.divider2, requireView().findViewById(R.id.rgPayment), false)
        val controlLayoutParams = root.layoutParams as ViewGroup.MarginLayoutParams
        controlLayoutParams.leftMargin = session.dipToPx(start)
        controlLayoutParams.rightMargin = session.dipToPx(end)
        root.layoutParams = controlLayoutParams

        return root
    }


    /**
     * Synthetic first row of the coupon list, with idx null so the null-couponId case gets its own
     * radio.
     */
    private fun createNotSelectedCoupon(): CouponInfo {
        val info = CouponInfo()
        info.idx = null
        info.name = getString(R.string.coupon_not_selected)
        return info
    }

    /**
     * Builds one indented coupon row with no icon; tapping anywhere on it clicks its radio. Real
     * coupons show their formatted nominal before the name; the "not selected" row shows only its
     * name.
     */
    private fun createCouponItem(info: CouponInfo): View {
        val root = layoutInflater.inflate(R.layout.rb_payment, requireView().findViewById(R.id.rgPayment), false)
        val layoutParams = root.layoutParams as LinearLayout.LayoutParams
        layoutParams.leftMargin = session.dipToPx(36f)
        root.layoutParams = layoutParams

        val image = root.findViewById<AppCompatImageView>(R.id.ivImage)
        image.visibility = View.GONE
        root.setOnClickListenerWithDebounce {
            root.findViewById<RadioButton>(R.id.radioButton).performClick()
        }

        val paymentText = root.findViewById<TextView>(R.id.tvFirstLine)

        if (info.idx == null) {
            paymentText.text = info.name
        } else {
            paymentText.text = "${session.settings.formatters.nominalFormatter.format(info.nominal)}. ${info.name}"
        }

        try {
            if (info.dateEnd != null) {
                val secondLine = root.findViewById<TextView>(R.id.tvSecondLine)
                secondLine.visibility = View.VISIBLE

                // Both dates are cut to midnight with a format and parse round trip, so the
                // difference counts calendar days regardless of the time of day.
                val dateEnd = requireNotNull(dateFormat.parse(dateFormat.format(info.dateEnd)))
                val dateToday = requireNotNull(dateFormat.parse(dateFormat.format(Date())))

                // 86400000 is the number of milliseconds in a day. The quotient is rounded so an
                // hour gained or lost to a clock change does not alter the count.
                val days: Int = Math.round((dateEnd.time - dateToday.time) / 86400000.0).toInt()
                // Example: an end date three days after today gives 259200000 ms, so days is 3. If
                // 3 is below the days_before_expiry_coupon integer, the line turns red and shows
                // the day count before the best-before date. A past end date gives zero or a
                // negative count and takes the red branch too.
                if (days < resources.getInteger(R.integer.days_before_expiry_coupon)) {
                    root.findViewById<TextView>(R.id.tvSecondLine).setTextColor(ContextCompat.getColor(requireContext(), R.color.theme_text_color_error))
                    root.findViewById<TextView>(R.id.tvSecondLine).text = "${resources.getString(R.string.coupon_expires_through, days.toString())} ${resources.getString(R.string.coupon_best_before, dateFormat.format(info.dateEnd))}"
                } else {
                    root.findViewById<TextView>(R.id.tvSecondLine).text = resources.getString(R.string.coupon_best_before, dateFormat.format(info.dateEnd))
                }
            }
        } catch (e: ParseException) {
            // On a parse failure the error is logged and the row is still returned; its second
            // line is already visible.
            AppLogger.getInstance().reportException("frmCouponWidget parse", e)
        }

        val radioBottom = root.findViewById<RadioButton>(R.id.radioButton)
        // The row is checked only for this sheet's order and only when its idx equals couponId.
        // Two nulls match the "not selected" row. Example: couponId 5 checks the row with idx 5
        // and no other.
        radioBottom.isChecked = composingStateManager.composingOrder.refid == orderRefId &&
                (info.idx == null && orderData.couponId == null || info.idx != null && orderData.couponId != null && info.idx == orderData.couponId)
        // Attached after isChecked is set, so the initial state does not fire the click handler.
        // Unchecking never calls it.
        radioBottom.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) couponClickListener.onClick(radioBottom)
        }
        radioBottom.buttonTintList = when {
            radioBottom.isChecked -> checkedColors
            else -> uncheckedColors
        }

        //Для связи с обработчиком
        root.findViewById<RadioButton>(R.id.radioButton).tag = info

        return root
    }


    /**
     * Non-selectable header for the coupon group: its radio is hidden and the ripple background is
     * replaced by a transparent one.
     */
    private fun createCouponHeader(): View {
        val root = layoutInflater.inflate(R.layout.rb_payment, requireView().findViewById(R.id.rgPayment), false)

        val image = root.findViewById<AppCompatImageView>(R.id.ivImage)
        image.setImageDrawable(couponGroupImageDrawable)
        image.setColorFilter(ContextCompat.getColor(requireContext(), R.color.app_black))

        root.findViewById<TextView>(R.id.tvFirstLine).text = resources.getString(R.string.bottom_sheet_choose_payment_header_coupon)
        root.findViewById<RadioButton>(R.id.radioButton).visibility = View.GONE

        root.findViewById<LinearLayout>(R.id.content).background = ContextCompat.getDrawable(requireContext(), android.R.color.transparent)

        return root
    }


    /**
     * Card row: the icon follows the card type derived from the PAN, the text is the formatted
     * PAN, and a long press offers deletion.
     */
    private fun createCardItem(info: CardBindInfo): View {
        val root = layoutInflater.inflate(R.layout.rb_payment, requireView().findViewById(R.id.rgPayment), false)
        val layoutParams = root.layoutParams as LinearLayout.LayoutParams
        layoutParams.leftMargin = session.dipToPx(36f)
        root.layoutParams = layoutParams

        val image = root.findViewById<AppCompatImageView>(R.id.ivImage)
        image.setImageDrawable(ContextCompat.getDrawable(requireContext(), CardBindItemWidget.cardTypeToDrawable(info.cardTypeByPan())))
        root.setOnClickListenerWithDebounce {
            root.findViewById<RadioButton>(R.id.radioButton).performClick()
        }
        root.setOnLongClickListener(cardLongClickListener)

        val paymentText = root.findViewById<TextView>(R.id.tvFirstLine)
        paymentText.text = info.formattedPan()

        val radioBottom = root.findViewById<RadioButton>(R.id.radioButton)
        // Compared by bindingId, so a different CardBindInfo object for the same binding still
        // counts as the selected card.
        radioBottom.isChecked = userInfo.lastPaymentVariant == 3 && userInfo.lastCardUsed != null &&
                userInfo.lastCardUsed.bindingId == info.bindingId && composingStateManager.composingOrder.refid == orderRefId
        radioBottom.buttonTintList = when {
            radioBottom.isChecked -> checkedColors
            else -> uncheckedColors
        }
        // Set after the initial isChecked, as in the coupon rows, so building the row does not
        // count as a selection.
        radioBottom.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) paymentClickListener.onClick(radioBottom)
        }
        //Для связи с обработчиком
        root.findViewById<RadioButton>(R.id.radioButton).tag = info

        return root
    }


    /**
     * Non-selectable header above the card rows, styled like the coupon header.
     */
    private fun createCardHeader(): View {
        val root = layoutInflater.inflate(R.layout.rb_payment, requireView().findViewById(R.id.rgPayment), false)

        val image = root.findViewById<AppCompatImageView>(R.id.ivImage)
        image.setImageDrawable(cardImageDrawable)
        image.setColorFilter(ContextCompat.getColor(requireContext(), R.color.app_black))

        root.findViewById<TextView>(R.id.tvFirstLine).text = resources.getString(R.string.bottom_sheet_choose_payment_header_card)

        val radioBottom = root.findViewById<RadioButton>(R.id.radioButton)
        radioBottom.visibility = View.GONE

        root.findViewById<LinearLayout>(R.id.content).background = ContextCompat.getDrawable(requireContext(), android.R.color.transparent)

        return root
    }


    /**
     * Cash row. It sets no tag on its radio, and paymentClickListener reads a missing tag as cash.
     */
    private fun createCashItem(): View {
        val root = layoutInflater.inflate(R.layout.rb_payment, requireView().findViewById(R.id.rgPayment), false)

        val image = root.findViewById<AppCompatImageView>(R.id.ivImage)
        image.setImageDrawable(cashImageDrawable)
        image.setColorFilter(ContextCompat.getColor(requireContext(), R.color.app_black))
        root.setOnClickListenerWithDebounce {
            root.findViewById<RadioButton>(R.id.radioButton).performClick()
        }

        val paymentText = root.findViewById<TextView>(R.id.tvFirstLine)
        paymentText.text = resources.getString(R.string.cash)

        val radioBottom = root.findViewById<RadioButton>(R.id.radioButton)
        // Variant 0 is shown as cash too, so cash is checked when no variant has been recorded
        // yet.
        radioBottom.isChecked = (userInfo.lastPaymentVariant == 1 || userInfo.lastPaymentVariant == 0) &&
                composingStateManager.composingOrder.refid == orderRefId
        radioBottom.buttonTintList = when {
            radioBottom.isChecked -> checkedColors
            else -> uncheckedColors
        }
        radioBottom.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) paymentClickListener.onClick(radioBottom)
        }

        return root
    }


    /**
     * Contract row, built from the server's check response: the name comes from predlagdogovorname
     * and the tag holds predlagdogovorid.
     */
    private fun createContractItem(order: ParamRespCheckOrder): View {
        val root = layoutInflater.inflate(R.layout.rb_payment, requireView().findViewById(R.id.rgPayment), false)

        val image = root.findViewById<AppCompatImageView>(R.id.ivImage)
        image.setImageDrawable(dogovorImageDrawable)
        image.setColorFilter(ContextCompat.getColor(requireContext(), R.color.app_black))
        root.setOnClickListenerWithDebounce {
            root.findViewById<RadioButton>(R.id.radioButton).performClick()
        }

        val paymentText = root.findViewById<TextView>(R.id.tvFirstLine)
        paymentText.text = order.predlagdogovorname

        val approveText = root.findViewById<TextView>(R.id.tvSecondLine)
        approveText.visibility = View.VISIBLE
        approveText.text = approveText.resources.getString(R.string.pay_under_contract)

        val radioBottom = root.findViewById<RadioButton>(R.id.radioButton)
        radioBottom.isChecked = userInfo.lastPaymentVariant == 2 && composingStateManager.composingOrder.refid == orderRefId
        radioBottom.buttonTintList = when {
            radioBottom.isChecked -> checkedColors
            else -> uncheckedColors
        }
        radioBottom.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) paymentClickListener.onClick(radioBottom)
        }

        //Для связи с обработчиком
        root.findViewById<RadioButton>(R.id.radioButton).tag = order.predlagdogovorid

        return root
    }


    /**
     * Shows the loading overlay while an order request is pending and hides it once a response box
     * arrives.
     */
    private fun setLoadingVisible(value: Boolean) {
        val layout = requireView().findViewById<FrameLayout>(R.id.flLoadingProgress)
        layout.visibility = when (value) {
            true -> View.VISIBLE
            false -> View.GONE
        }
    }


    /**
     * Clears rgCoupon and runs PayTypeHelper.removeInvalidCoupon on the order data. If coupons are
     * disabled in the config, the whole llBonusRef block is hidden and the group stays empty.
     * Otherwise it shows a header, the "not selected" row, then the sorted coupons, with indented
     * dividers between rows. Example: two coupons give header, not selected, divider, coupon A,
     * divider, coupon B.
     */
    private fun rebuildCouponViews() {
        fun removeInvalidCoupon() {
            PayTypeHelper.removeInvalidCoupon(orderData)
        }

        requireView().findViewById<RadioGroup>(R.id.rgCoupon).removeAllViews()

        removeInvalidCoupon()

        // Copied into a new ArrayList so sorting and prepending do not touch the config's own
        // list.
        val couponList = ArrayList(session.settings.currentConfig.couponList)
        if (!paramConfig.isCouponEnabled) {
            requireView().findViewById<LinearLayout>(R.id.llBonusRef).visibility = View.GONE
        } else {
            // Decided before the synthetic row is added, so it depends only on real coupons and
            // the bonus reference.
            requireView().findViewById<LinearLayout>(R.id.llDividerBeforCard).visibility = if (couponList.isEmpty() && paramConfig.bonusInfoRef == null) View.GONE else View.VISIBLE

            if (couponList.isNotEmpty()) Collections.sort(couponList) { info1, info2 -> info1.compareTo(info2) }
            couponList.add(0, createNotSelectedCoupon())

            requireView().findViewById<RadioGroup>(R.id.rgCoupon).addView(createCouponHeader())

            couponList.forEach {
                // The first element is always the synthetic row, so no divider appears between the
                // header and it.
                if (it != couponList.first()) {
                    requireView().findViewById<RadioGroup>(R.id.rgCoupon).addView(createDivider(36f, 0f))
                }
                requireView().findViewById<RadioGroup>(R.id.rgCoupon).addView(createCouponItem(it))
            }

            // With no bonus reference, llBonusRef is hidden even when coupons are listed.
            if (paramConfig.bonusInfoRef == null) {
                requireView().findViewById<LinearLayout>(R.id.llBonusRef).visibility = View.GONE
            }
        }
    }


    /**
     * Registers for the onEventMainThread handlers below.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }


    /**
     * Results from the coupon error screen: 2 opens the add-card confirmation and 3 closes this
     * sheet. Any other code is ignored. The superclass call runs in every case.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == this.requestCode) {
            if (resultCode == 2) {
                addCardClickListener.onClick(view)
            } else if (resultCode == 3) {
                dismiss()
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * Returns early when detached, because the handlers touch the view and the fragment manager. A
     * null callback holder does nothing. A StateHolder means a request is pending, and a
     * ResponseBox carries the reply. The four type checks are independent ifs, so a packet
     * matching several of them runs each handler in turn.
     */
    fun processOrderState() {
        if (!isAdded) return

        val callbackHolder = session.orderController.orderProvider.callbackFor(orderRefId)

        if (callbackHolder != null) {
            when (val state = callbackHolder.presenterState) {
                is StateHolder -> {
                    setLoadingVisible(true)
                }

                is ResponseBox -> {
                    setLoadingVisible(false)

                    val packet = state.response
                    if (packet != null) {
                        if (packet is OrderStateI) processAppErrorState(callbackHolder, packet)
                        if (packet is OrderStateE) processClosedState(callbackHolder, packet)
                        if (packet is OrderStateH) processPaymentTypeState(callbackHolder, packet)
                        if (packet is OrderStateD) processDeleteCardState(packet)
                    }
                }
            }
        }
    }


    /**
     * triggerPresenter runs first in every branch. RetryingEvent closes the sheet and
     * RejectedEvent shows a generic error. PausedEvent needs respCheckOrder to be non-null and
     * looks for the first error with code "01" or "02". If one is found, the coupon error screen
     * opens with that error's newline-free message, the coupon is cleared, and the list is
     * rebuilt. If none is found, the sheet closes.
     */
    private fun processAppErrorState(
        callbackHolder: LiveEventCallbackHolder,
        packet: OrderStateI
    ) {
        if (!isAdded) return

        callbackHolder.triggerPresenter()
        if (packet is RetryingEvent) {
            dismiss()
        } else if (packet is RejectedEvent) {
            SnackbarUtils.showAndLogSnackbarRes(view, R.string.app_error_common)
        } else if (packet is PausedEvent) {
            val checkOrderInfo = orderData.respCheckOrder!!
            var found = false
            for (item in checkOrderInfo.responseErrorInfoList) {
                if (item.code == "01" || item.code == "02") {
                    val message = item.message

                    val intent = Intent(context, frmErrorChooseCoupon::class.java)
                    intent.putExtra("title", item.title ?: "")
                    intent.putExtra("message", message.replace("\n", ""))
                    startActivityForResult(intent, requestCode)

                    found = true
                    break
                }
            }

            if (found) {
                orderData.couponId = null
                session.settings.setAndSaveUserInfo(userInfo)
                rebuildCouponViews()
            } else {
                dismiss()
            }
        }
    }


    /**
     * Any OrderStateE is acknowledged, but only a ClosedEvent rebuilds the coupon list.
     */
    private fun processClosedState(
        callbackHolder: LiveEventCallbackHolder,
        packet: OrderStateE
    ) {
        callbackHolder.triggerPresenter()
        if (packet is ClosedEvent) {
            rebuildCouponViews()
        }
    }


    /**
     * Every payment-type state is acknowledged and the payment list is rebuilt.
     */
    private fun processPaymentTypeState(
        callbackHolder: LiveEventCallbackHolder,
        packet: OrderStateH
    ) {
        callbackHolder.triggerPresenter()
        rebuildPaymentViews()
    }


    /**
     * Reports a card deletion. FinishedEvent shows success and rebuilds the card rows, while
     * StartedEvent shows the delete error. Other OrderStateD packets are ignored.
     */
    private fun processDeleteCardState(packet: OrderStateD) {
        if (packet is FinishedEvent) {
            SnackbarUtils.showSnackbarRes(view, R.string.card_delete_success)
            rebuildPaymentViews()
        } else if (packet is StartedEvent) {
            SnackbarUtils.showAndLogSnackbarRes(view, R.string.card_delete_error)
        }
    }


    /**
     * Throws if the arguments lack the order id, so the sheet must come from newInstance.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.frmchoosepayment_bottom, container, false).also {
                orderRefId = arguments!!.getString(PARAM_ORDER_REF_ID)!!
            }


    /**
     * Ends the registration made in onCreate and closes a pending add-card dialog so it does not
     * outlive the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        EventBus.getDefault().unregister(this)
        dialog?.dismiss()
    }


    /**
     * Clears rgPayment and lets PayTypeHelper.normalizePaymentVariant adjust the order data. Cash
     * always comes first, then the contract row when the check response offers a contract id, then
     * the card header and cards sorted by formatted PAN. Example: with a contract and two cards
     * the order is cash, divider, contract, divider, header, card 1, indented divider, card 2.
     */
    protected fun rebuildPaymentViews() {
        fun removeInvalidPayment() {
            PayTypeHelper.normalizePaymentVariant(orderData)
        }

        requireView().findViewById<RadioGroup>(R.id.rgPayment).removeAllViews()

        removeInvalidPayment()

        //Cash
        requireView().findViewById<RadioGroup>(R.id.rgPayment).addView(createCashItem())

        //Contract
        if (orderData.respCheckOrder?.predlagdogovorid != null) {
            requireView().findViewById<RadioGroup>(R.id.rgPayment).addView(createDivider(0f, 0f))
            requireView().findViewById<RadioGroup>(R.id.rgPayment).addView(createContractItem(orderData.respCheckOrder!!))
        }

        //Card
        val cardList = session.settings.listCardBinds
        if (cardList.isNotEmpty()) {
            // Sorts the list returned by listCardBinds itself, in place.
            Collections.sort(cardList) { info1, info2 -> info1.formattedPan().compareTo(info2.formattedPan()) }

            requireView().findViewById<RadioGroup>(R.id.rgPayment).addView(createDivider(0f, 0f))
            requireView().findViewById<RadioGroup>(R.id.rgPayment).addView(createCardHeader())

            cardList.forEach {
                if (it != cardList.first()) {
                    requireView().findViewById<RadioGroup>(R.id.rgPayment).addView(createDivider(36f, 0f))
                }

                requireView().findViewById<RadioGroup>(R.id.rgPayment).addView(createCardItem(it))
            }
        }

        // The add-card button appears only when the config carries payByCardInfo.
        requireView().findViewById<ButtonOvalAccent>(R.id.btnAddCard).visibility = if (session.settings.currentConfig.payByCardInfo == null) View.GONE else View.VISIBLE
    }


    /**
     * Both lists are built before the two order-provider calls for this order are made.
     */
    override fun onResume() {
        super.onResume()

        rebuildPaymentViews()
        rebuildCouponViews()

        session.orderController.orderProvider.bindLastCard(orderRefId, false)
        session.orderController.orderProvider.pushToCallback(orderRefId)
    }


    /**
     * greenrobot EventBus delivers this on the main thread. It rebuilds the card rows whenever the
     * stored card bindings change.
     */
    fun onEventMainThread(event: Settings.CardBindListChangedEvent) {
        rebuildPaymentViews()
    }


    /**
     * Wires the OK, add-card, invite and promo-code buttons. The last three take clicks on the
     * inner CardView of each ButtonOvalAccent, each debounced.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.btnOK).setOnClickListenerWithDebounce {
            dismiss()
        }

        requireView().findViewById<ButtonOvalAccent>(R.id.btnAddCard).findViewById<CardView>(R.id.content).setOnClickListenerWithDebounce {
            addCardClickListener.onClick(requireView().findViewById(R.id.btnAddCard))
        }

        requireView().findViewById<ButtonOvalAccent>(R.id.btnInviteFriends).findViewById<CardView>(R.id.content).setOnClickListenerWithDebounce {
            val intent = Intent(activity, frmInviteFriends::class.java)
            startActivity(intent)
        }

        requireView().findViewById<ButtonOvalAccent>(R.id.btnInputPromoCode).findViewById<CardView>(R.id.content).setOnClickListenerWithDebounce {
            val intent = Intent(activity, frmInputPromoCode::class.java)
            startActivity(intent)
        }
    }


    /**
     * LabelHolder events are posted for any order, so only those whose label equals this sheet's
     * order id are processed.
     */
    fun onEventMainThread(event: LabelHolder) {
        if (event.label == orderRefId) {
            processOrderState()
        }
    }


    /**
     * PARAM_ORDER_REF_ID is the argument key read back in onCreateView.
     */
    companion object {
        private const val PARAM_ORDER_REF_ID = "param_order_ref_id"

        val className: String
            get() = BottomSheetChoosePayment::class.java.name

        /**
         * The order id travels in the arguments Bundle, while the parent fragment and handler are
         * assigned straight onto this instance and are not part of the arguments.
         */
        fun newInstance(parent: AbstractBaseFragment, parentH: IParentBottomSheetChooseOnMap, orderRefId: String) = BottomSheetChoosePayment().also { frm ->
            val args = Bundle().also { args ->
                args.putString(PARAM_ORDER_REF_ID, orderRefId)
            }
            frm.arguments = args

            frm.parentFragment = parent
            frm.parentHandler = parentH
        }
    }
}
