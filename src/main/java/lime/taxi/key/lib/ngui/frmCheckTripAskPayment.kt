/*
 * This fragment shows the finished trip and asks the user to pay, either by a saved bank card with
 * an optional tip or in cash. onCreateView reads the order reference, and onViewCreated wires the
 * buttons, builds the tip buttons from the current config and restores the card bound to the
 * order. onStart launches a BackgroundTask; when it finishes, the card view is refreshed. onResume
 * and LabelHolder events for this order call updatePaymentState, which reads the order watcher's
 * presenter state to toggle waiting mode or show the payment result. selectedCard and selectedTip
 * are shared state that payByCard sends to the order watcher.
 */
package lime.taxi.key.lib.ngui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.core.content.ContextCompat
import kotlinx.android.synthetic.main.frmchecktrip.*
import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.formdata.FormDataManager
import lime.taxi.key.lib.ngui.formdata.formulations.FormDataFormulations
import lime.taxi.key.lib.ngui.utils.AlertUtils
import lime.taxi.key.lib.ngui.utils.DialogBtnData
import lime.taxi.key.lib.ngui.utils.PayTypeHelper
import lime.taxi.key.lib.ngui.utils.debounce.setOnClickListenerWithDebounce
import lime.taxi.key.lib.service.task.BackgroundTask
import lime.taxi.key.lib.service.order.state.DismissedEvent
import lime.taxi.key.lib.service.order.state.NoticeEvent
import lime.taxi.key.lib.service.order.state.OpenedEvent
import lime.taxi.key.lib.service.order.state.OrderStateG
import lime.taxi.key.lib.service.util.LabelHolder
import lime.taxi.key.lib.service.util.ResponseBox
import lime.taxi.key.lib.service.util.StateHolder
import lime.taxi.key.lib.service.util.WaitingState
import lime.taxi.key.lib.utils.AppLogger
import lime.taxi.taxiclient.webAPIv2.CardBindInfo

class frmCheckTripAskPayment : frmCheckTripBase() {

    /**
     * Holds the card-registration dialog opened from the pay type menu, so onDestroyView can
     * dismiss it along with the view.
     */
    private var dialog: AlertDialog? = null

    private var selectedCard: CardBindInfo? = null
    /**
     * A 1-based position among the tip buttons; the default 1 means the first button. It is sent
     * to payByCard even when the tip block is hidden.
     */
    private var selectedTip = 1

    /**
     * Linear search over the saved card bindings by bindingId, returning null when nothing
     * matches. A null bindingid matches only a binding whose own id is null.
     */
    private fun findCardBind(bindingid: String?): CardBindInfo? {
        for (info in session.settings.listCardBinds) {
            if (info.bindingId == bindingid)
                return info
        }
        return null
    }

    /**
     * Recomputed on every read: it looks up the order and passes the estimate's form id to
     * FormDataManager; a missing estimCostInfo passes null.
     */
    private val formulations: FormDataFormulations?
        get() {
            val orderInfo = session.orderController.getOrderInfo(orderRefId)
            return FormDataManager.getFormulations(orderInfo.estimCostInfo?.formId)
        }

    override fun getAppName(): String {
        return getString(R.string.frmchecktripaskpayment_title)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Both !! throw if the fragment was not created through newInstance, or was given a null
        // order id.
        orderRefId = arguments!!.getString("param_order_ref_id")!!
        return inflater.inflate(R.layout.frmchecktrip, container, false)
    }

    /**
     * With a card selected, this asks for confirmation, and "yes" sends its bindingId and
     * selectedTip to the order watcher; nothing is sent if no watcher exists. Without a card, the
     * elvis branch only refreshes liPayType so that the "choose card" prompt shows.
     */
    private fun payByCard() {

        //показываем только если метод был выбран
        selectedCard?.let {

            //если да, то платим картой
            val pbtnYes = DialogBtnData(getString(R.string.paycard_confirm_ok)) {
                val orderWatcher = session.getOrderWatcher(orderRefId)
                orderWatcher?.payByCard(it.bindingId, selectedTip)
            }
            val pbtnNo = DialogBtnData(getString(R.string.app_cancel), null)

            AlertUtils.confirmDialog(R.string.paycard_confirm_title, R.string.paycard_confirm_message, pbtnYes, pbtnNo).show(parentFragmentManager, null)
        }
            ?:
            updateSelectedCardView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        fillTripInfo()

        llPay.visibility = View.VISIBLE

        val orderInfo = session.orderController.getOrderInfo(orderRefId)

        // смена метода оплаты
        liPayType.setSecondLineTextColor(ContextCompat.getColor(requireContext(), R.color.theme_text_color_error))

        // Tapping the payment-type row opens the popup list of saved cards plus an add-card item.
        liPayType.setOnClickListenerWithDebounce {
            showPayTypeMenu()
        }

        //решились ли оплатить картой
        bwOk.findViewById<Button>(R.id.btnOk)
                .setOnClickListenerWithDebounce {
                    // Analytics receives the cost without bonus, truncated to Long, before any
                    // confirmation. It is therefore logged even if the user then cancels or has no
                    // card selected.
                    session.analytics.onPaymentCardSubmit(orderInfo.tripInfo.costWithoutBonus.toLong())
                    payByCard()
                }

        btnPayCash
                .setOnClickListenerWithDebounce {
                    AlertUtils.confirmDialog(R.string.paycash_confirm_title, R.string.paycash_confirm_descr, DialogBtnData(getString(R.string.app_yes)){
                        // Cash payment goes through only after the user confirms; a missing order
                        // watcher makes "yes" do nothing.
                        session.getOrderWatcher(orderRefId)?.payByCash()
                    }, DialogBtnData(getString(R.string.app_no), null)).show(parentFragmentManager, null)
                }

        //--- tips
        val payByCardInfo = session.settings.currentConfig.payByCardInfo

        // tipMode 0 - no tips, 1 - percent of the cost, otherwise - fixed sums
        if (payByCardInfo != null && payByCardInfo.tipMode != 0){
            // A tip variant that is not a number makes toBigDecimal throw NumberFormatException,
            // which is logged and hides the whole tip block.
            try {
                llTips.visibility = View.VISIBLE
                val formatters = session.settings.formatters
                val isPercent = payByCardInfo.tipMode == 1

                //remove previous buttons (!!! рассчитываем, что все кнопки или от макета, или созданные тут)
                llTipsList.removeAllViews()

                //get tips data
                val tipsStr = payByCardInfo.tipVariants

                // Splits the comma list into one button per entry, e.g. "5,10,15" gives three
                // buttons. The first and last get edge styles; a single entry gets the first
                // style.
                val tipsArr = ArrayList(listOf(*tipsStr.split(",".toRegex()).toTypedArray()))
                for (index in tipsArr.indices){
                    val theme = if (index == 0) R.style.TipButton_First else if (index == tipsArr.size - 1) R.style.TipButton_Last else R.style.TipButton
                    val btn = TipButton(ContextThemeWrapper(activity, theme), null, 0)
                    val slp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                    btn.layoutParams = slp
                    llTipsList.addView(
                            btn,
                            llTipsList.childCount,
                            slp)
                }

                //select tip
                val estimatedTip = (if (orderInfo.tip != null) orderInfo.tip else null)

                //set prices of buttons
                for (index in 0 until llTipsList.childCount){
                    // Children and tipsArr share indices because removeAllViews above left only
                    // the buttons made in the previous loop.
                    val btn = llTipsList.getChildAt(index) as TipButton
                    val tip = tipsArr[index]
                    val value = tip.toBigDecimal()
                    // In percent mode the value is divided by 100 before percentFormat, so "10" is
                    // passed as 0.1. Otherwise the raw value is formatted as money.
                    btn.text = if (isPercent) formatters.percentFormat.format(value.divide(100.toBigDecimal())) else formatters.moneyFormatter.format(value)
                    // The 1-based tag is what tipClickListener copies into selectedTip.
                    btn.tag = index + 1
                    btn.setOnClickListenerWithDebounce {
                        tipClickListener.onClick(btn)
                    }

                    //check if estimated tip should be selected
                    if (estimatedTip != null && Math.abs(estimatedTip.toFloat() - tip.toFloat()) < 0.0001f)
                        // The order's existing tip is matched within a small float tolerance, e.g.
                        // tip 10 against "5,10,15" gives selectedTip 2. indexOf picks the first of
                        // duplicate values.
                        selectedTip = tipsArr.indexOf(tip) + 1
                }

                //highlight selected tip button
                (llTipsList.getChildAt(selectedTip - 1) as TipButton).apply {
                    setIsButtonSelected(true)
                    isPressed = true
                }
            } catch (e: NumberFormatException) {
                AppLogger.getInstance().logError("tipsFormat", e)
                llTips.visibility = View.GONE
            }
        }else{
            llTips.visibility = View.GONE
        }
        //--- tips

        val formulations = formulations
        // Uses the form-specific cost caption when formulations provide one, else the default
        // caption.
        tvCostCaption.text = getString(formulations?.getCostCaptionResId() ?: R.string.frmchecktrip_costcaption)

        // Restores the card bound to the order, or null if it is not among the saved bindings.
        val binding: CardBindInfo? = findCardBind(orderInfo.bindingid)
        selectedCard = binding
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the presenter state each time the screen returns, since events are ignored
        // while not started.
        updatePaymentState()
    }

    override fun allowsBackNavigation(): Boolean {
        // Back sends the app to the home screen instead of leaving this fragment, and true reports
        // that back was handled.
        val startMain = Intent(Intent.ACTION_MAIN)
        startMain.addCategory(Intent.CATEGORY_HOME)
        startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(startMain)
        return true
    }

    override fun onStart() {
        super.onStart()
        startTrackedTask(BackgroundTask())
    }

    override fun onProgressFinished(progressTag: Int, action: Runnable?) {
        // Only BackgroundTask completions refresh the card view, since the saved card list may
        // have changed meanwhile.
        if (action is BackgroundTask)
            updateSelectedCardView()
        super.onProgressFinished(progressTag, action)
    }

    /**
     * Event-bus handler; labels for other orders are ignored.
     */
    fun onEventMainThread(event: LabelHolder) {
        if (event.label == orderRefId)
            updatePaymentState()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        dialog?.dismiss()
    }

    /**
     * MenuPopupHelper is a restricted AppCompat API, hence the lint suppression.
     */
    @SuppressLint("RestrictedApi")
    private fun showPayTypeMenu(){

        val f = this@frmCheckTripAskPayment
        val pb = PayTypeHelper.PayTypeMenuBuilder(f.activity)

        // Picking a card makes it the selection, stores it as last used and redraws the row.
        pb.addCardItems(f.session.settings.listCardBinds,
                object : PayTypeHelper.PayTypeMenuBuilder.CardItemClickListener {
                    override fun onCardSelected(cbi: CardBindInfo) {
                        selectedCard = cbi
                        saveLastCardUsed(cbi)
                        updateSelectedCardView()
                    }
                })

        pb.addAddCardItem(MenuItem.OnMenuItemClickListener {
            val f = this@frmCheckTripAskPayment

            // Keeps the returned dialog in the field so it can be dismissed with the view; true
            // consumes the menu click.
            f.dialog = RegisterCardFragment.showConfirmDialog(f, null, f.orderRefId)
            true
        })

        // The popup is anchored to the pay type row, aligned to its end, with card icons forced
        // visible.
        val popupMenu = MenuPopupHelper(f.activity!!, pb.menu, liPayType)
        popupMenu.setGravity(Gravity.END)
        popupMenu.setForceShowIcon(true)
        popupMenu.show()

    }

    protected fun updateSelectedCardView() {

        val selectedCard = selectedCard //make local copy for smart cast

        if (selectedCard != null) {
            // Checks that the selected card is still among the saved bindings; if it is gone, it
            // is cleared both here and in the saved user info.
            var finded = false
            for (cbi in session.settings.listCardBinds) {
                if (selectedCard.bindingId == cbi.bindingId) {
                    finded = true
                }
            }

            //если карты не нашли, то выбранная больше недоступна
            if (!finded) {
                saveLastCardUsed(null)
                this.selectedCard = null
            }
        }

        // Reads the field, not the local copy, because the field may have just been cleared.
        if (this.selectedCard != null) {
            PayTypeHelper.bindCardListItem(liPayType, this.selectedCard, null)
            liPayType.setSecondLine("")
        } else {
            liPayType.setFirstLine(getString(R.string.frmchecktripaskpayment_choosecard))
            liPayType.setSecondLine(getString(R.string.frmchecktripaskpayment_notchoosed))
        }

    }

    /**
     * Persists the last used card through setAndSaveUserInfo; null clears it.
     */
    private fun saveLastCardUsed(selectedCard: CardBindInfo?) {
        val sett = session.settings
        val userInfo = sett.userInfo
        userInfo.lastCardUsed = selectedCard
        sett.setAndSaveUserInfo(userInfo)
    }

    fun setWaiting(isWaiting: Boolean) {
        // Switches the OK button into or out of its waiting mode.
        bwOk.setWaitMode(isWaiting)
    }

    private fun updatePaymentState() {
        // Events arriving before onStart are dropped; onResume runs this again later.
        if (!isStarted)
            return

        val w = session.getOrderWatcher(orderRefId)
        val pState = w?.presenterState
        // A StateHolder in WaitingState turns waiting on, and other states change nothing. A
        // ResponseBox holding an OrderStateG ends waiting and shows a result dialog; other
        // responses are ignored.
        pState?.apply {
            when (this){
                is StateHolder -> when (state) {
                    is WaitingState -> setWaiting(true)
                }

                is ResponseBox -> {
                    when (val event = response) {
                        is OrderStateG -> {
                            setWaiting(false)
                            w?.triggerPresenter()

                            //TODO: посмотреть есть ли необработанные ошибки в is

                            val message = when (event) {
                                is DismissedEvent -> getString(R.string.frmchecktripaskpayment_rejectbybank_msg)
                                is NoticeEvent -> event.message
                                else -> getString(R.string.app_error_common)
                            }

                            // DismissedEvent shows the bank-rejection text, NoticeEvent shows its
                            // own message, and any other OrderStateG shows the common error.
                            AlertUtils.textDialog(message).show(parentFragmentManager, null)

                            // The card view is refreshed because a rejected or failed payment may
                            // leave the selected card no longer available.
                            updateSelectedCardView()
                        }
                    }
                }

            }
        }
    }

    /**
     * Clears the highlight on every tip button, then marks the clicked one and copies its 1-based
     * tag into selectedTip.
     */
    private val tipClickListener: View.OnClickListener = View.OnClickListener { btn ->
        llTipsList.apply{
            for (i in 0 until this.childCount){
                (this.getChildAt(i) as TipButton).apply{
                    this.setIsButtonSelected(false)
                    this.isPressed = false
                }
            }
        }

        (btn as TipButton).setIsButtonSelected(true)
        btn.isPressed = true
        selectedTip = btn.tag as Int
    }

    companion object {
        /**
         * Stores the order id under the key that onCreateView reads; a null id makes onCreateView
         * throw.
         */
        fun newInstance(orderRefId: String?): frmCheckTripAskPayment {
            val fragment = frmCheckTripAskPayment()
            val bundle = Bundle()
            bundle.putString("param_order_ref_id", orderRefId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
