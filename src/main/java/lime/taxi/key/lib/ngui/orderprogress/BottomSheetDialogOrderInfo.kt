/*
 * Fills the order-details bottom sheet of the order-progress screen from a ParamRespOrderInfo.
 * updateOrderInfo is the entry point: it runs the build helpers that turn order fields into
 * display strings, then sets text and visibility on views found in the parent fragment's view. It
 * also rebuilds the address rows and starts the car photo load. The session, the cached address
 * icons and the date formatter are shared by every call, and the fragment must have an attached
 * activity and a created view.
 */
package lime.taxi.key.lib.ngui.orderprogress

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat

import java.text.SimpleDateFormat
import java.util.Locale

import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.AutoDisplayUtils
import lime.taxi.key.lib.ngui.formdata.FormDataManager
import lime.taxi.key.lib.ngui.formdata.formulations.FormDataFormulations
import lime.taxi.key.lib.ngui.widgets.AutoNumberWidget
import lime.taxi.key.lib.service.ClientService
import lime.taxi.key.lib.service.order.state2.SearchingState
import lime.taxi.key.lib.utils.CircleBitmaps
import lime.taxi.key.lib.utils.ImageViewAuto
import lime.taxi.taxiclient.webAPIv2.CardBindInfo
import lime.taxi.taxiclient.webAPIv2.CouponInfo
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo

/**
 * Holds no views of its own and looks each one up from parent.requireView() on every update, so it
 * always works on the fragment's current view.
 */
class BottomSheetDialogOrderInfo(private val parent: frmOrderProgressOnMap) {
    private val session = ClientService.getInstance()
    private var fromIcon: Drawable? = null
    private var toIcon: Drawable? = null
    /**
     * Formats day, month and time, so 5 March at 14:07 becomes "05.03 14:07" in the device locale.
     */
    private val dateFormat = SimpleDateFormat("dd.MM HH:mm", Locale.getDefault())

    /**
     * Loads the origin icon and tints it with the theme accent using SRC_IN once, then returns the
     * same cached instance on every call. requireNotNull throws if the drawable could not be
     * loaded.
     */
    private fun getFromIcon(): Drawable {
        if (fromIcon == null) {
            val res = ContextCompat.getDrawable(parent.requireContext(), R.drawable.ic_address_from)
            fromIcon = res
            res?.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    ContextCompat.getColor(parent.requireContext(), R.color.theme_accent), BlendModeCompat.SRC_IN))
        }
        return requireNotNull(fromIcon)
    }

    /**
     * Same lazy caching as getFromIcon, but the destination icon keeps its own colours.
     */
    private fun getToIcon(): Drawable {
        if (toIcon == null) {
            val res = ContextCompat.getDrawable(parent.requireContext(), R.drawable.ic_address_to)
            toIcon = res
        }
        return requireNotNull(toIcon)
    }

    fun updateOrderInfo(orderinfo: ParamRespOrderInfo) {
        // With no activity or no cost estimate the call returns before touching any view, so the
        // sheet keeps its previous content.
        if (parent.activity == null) return
        if (orderinfo.estimCostInfo == null) return

        // requireView throws IllegalStateException if the fragment has no view, which is why the
        // activity check comes first.
        val root = parent.requireView()

        val tvPayment = root.findViewById<TextView>(R.id.tvPaymentVariant)
        tvPayment.text = buildPaymentText(orderinfo)

        val bonus = buildBonusText(orderinfo)
        // An empty bonus string hides the row with GONE, so it takes no space.
        if (!TextUtils.isEmpty(bonus)) {
            root.findViewById<TextView>(R.id.tvBonusInfo).visibility = View.VISIBLE
            root.findViewById<TextView>(R.id.tvBonusInfo).text = bonus
        } else {
            root.findViewById<TextView>(R.id.tvBonusInfo).visibility = View.GONE
        }

        // Icon priority matches buildPaymentText: a contract name wins over card payment, and cash
        // is the fallback.
        if (orderinfo.dogovorname != null) {
            root.findViewById<AppCompatImageView>(R.id.ivPayment).background = ContextCompat.getDrawable(root.findViewById<AppCompatImageView>(R.id.ivPayment).context, R.drawable.ic_work_grey600_24dp)
        } else if (orderinfo.isWithcardpayment) {
            root.findViewById<AppCompatImageView>(R.id.ivPayment).background = ContextCompat.getDrawable(root.findViewById<AppCompatImageView>(R.id.ivPayment).context, R.drawable.credit_card)
        } else {
            root.findViewById<AppCompatImageView>(R.id.ivPayment).background = ContextCompat.getDrawable(root.findViewById<AppCompatImageView>(R.id.ivPayment).context, R.drawable.cash)
        }

        // Payment can be changed only when the config offers card payment and the order is not on
        // a contract. INVISIBLE, unlike GONE, keeps the row's space in the layout.
        var bIsPaymentChangable = session.settings.currentConfig.payByCardInfo != null
        if (orderinfo.dogovorname != null) bIsPaymentChangable = false

        root.findViewById<LinearLayout>(R.id.llPaymentChange).visibility = if (bIsPaymentChangable) View.VISIBLE else View.INVISIBLE

        root.findViewById<TextView>(R.id.tvOrderTime).text = buildTimeText(orderinfo)

        val estimcost = orderinfo.estimCostInfo
        root.findViewById<LinearLayout>(R.id.liOption).findViewById<TextView>(R.id.tvOptionName).text = estimcost.optionname
        // A cost of exactly 0.0 means no computed price, so costStub, or an empty string, is
        // shown. Otherwise the discounted cost is preferred, inserted into the exact or estimate
        // template that isFixedCost selects.
        if (estimcost.cost != 0.0) {
            val costRes = if (estimcost.isFixedCost) R.string.cost_exact else R.string.cost_estimate
            val cost = estimcost.costWithDiscount ?: estimcost.cost
            root.findViewById<LinearLayout>(R.id.liOption).findViewById<TextView>(R.id.tvOptionCost).text = "${parent.getString(costRes, session.settings.formatters.currency.formatMoney(cost))}"
        } else {
            root.findViewById<LinearLayout>(R.id.liOption).findViewById<TextView>(R.id.tvOptionCost).text = "${estimcost.costStub ?: ""}"
        }
        // The undiscounted line appears whenever costWithDiscount is set, whatever the zero check
        // above decided. For example, cost 500 with costWithDiscount 450 shows 450 in the main
        // line and 500 here.
        val costWithOutDiscount = if (estimcost.costWithDiscount != null) session.settings.formatters.currency.formatMoney(estimcost.cost) else null
        if (costWithOutDiscount != null) {
            root.findViewById<LinearLayout>(R.id.liOption).findViewById<TextView>(R.id.tvOptionCostWithOutDiscount).visibility = View.VISIBLE
            root.findViewById<LinearLayout>(R.id.liOption).findViewById<TextView>(R.id.tvOptionCostWithOutDiscount).text = costWithOutDiscount
        } else {
            root.findViewById<LinearLayout>(R.id.liOption).findViewById<TextView>(R.id.tvOptionCostWithOutDiscount).visibility = View.GONE
        }
        root.findViewById<LinearLayout>(R.id.liOption).findViewById<TextView>(R.id.tvTariffName).text = estimcost.tariffname

        val featuresText = buildFeaturesText(orderinfo)
        // Features are joined into one line, and the block is hidden when no chosen feature
        // matches.
        if (!TextUtils.isEmpty(featuresText)) {
            root.findViewById<LinearLayout>(R.id.llFeatures).visibility = View.VISIBLE
            root.findViewById<TextView>(R.id.tvFeatures).text = buildFeaturesText(orderinfo)
        } else {
            root.findViewById<LinearLayout>(R.id.llFeatures).visibility = View.GONE
        }

        // Car details are shown only once a car is known and the order has left the searching state
        when {
            // When the order has no watcher, the safe call yields null and null != false is true,
            // so the car block is hidden as if the order were still searching.
            orderinfo.autoinfo == null
                    || orderinfo.autoinfo.idx == 0
                    || TextUtils.isEmpty(buildAutoText(orderinfo))
                    || parent.orderProgress == null
                    || session.getOrderWatcher(parent.orderProgress!!.refId)?.isStateInstance(SearchingState::class.java) != false -> {
                root.findViewById<CardView>(R.id.ivAutoContainer).visibility = View.GONE
                root.findViewById<LinearLayout>(R.id.llPeekAutoInfoCollapsed).visibility = View.GONE
                root.findViewById<LinearLayout>(R.id.llAuto).visibility = View.GONE
                root.findViewById<LinearLayout>(R.id.llTransferCompany).visibility = View.GONE
            }
            else -> {
                root.findViewById<LinearLayout>(R.id.llAuto).visibility = View.VISIBLE
                root.findViewById<CardView>(R.id.ivAutoContainer).visibility = View.VISIBLE
                root.findViewById<LinearLayout>(R.id.llPeekAutoInfoCollapsed).visibility = View.VISIBLE
                root.findViewById<TextView>(R.id.tvAutoInfo).text = buildAutoText(orderinfo)

                // The driver name and the transfer company row are shown only when their text is
                // non-empty.
                root.findViewById<AutoNumberWidget>(R.id.autoNumberWidget).setNumber(orderinfo.autoinfo.auto_number)
                if (!TextUtils.isEmpty(orderinfo.autoinfo.voditelname)) {
                    root.findViewById<TextView>(R.id.tvDriverName).visibility = View.VISIBLE
                    root.findViewById<TextView>(R.id.tvDriverName).text = orderinfo.autoinfo.voditelname
                } else {
                    root.findViewById<TextView>(R.id.tvDriverName).visibility = View.GONE
                }

                if (!TextUtils.isEmpty(orderinfo.autoinfo.transferCompanyDescrUser)) {
                    root.findViewById<LinearLayout>(R.id.llTransferCompany).visibility = View.VISIBLE
                    root.findViewById<TextView>(R.id.tvTransferCompanyDescrUser).text = orderinfo.autoinfo.transferCompanyDescrUser
                } else {
                    root.findViewById<LinearLayout>(R.id.llTransferCompany).visibility = View.GONE
                }

                // Starts an asynchronous photo load into ivAuto for this order.
                loadAutoPhoto(orderinfo.refId)
            }
        }

        // The elvis operator falls back to formComment only when comment is null. An empty,
        // non-null comment hides the row.
        val toShowComment = orderinfo.comment ?: orderinfo.formComment
        if (!TextUtils.isEmpty(toShowComment)) {
            root.findViewById<LinearLayout>(R.id.liComment).visibility = View.VISIBLE
            root.findViewById<TextView>(R.id.tvComment).text = toShowComment
        } else {
            root.findViewById<LinearLayout>(R.id.liComment).visibility = View.GONE
        }

        // Address rows are handled separately because their number changes with the order.
        updateAddresses(orderinfo)

        val formulations = findFormulations(orderinfo)
        // With no formulations for the order's formId, the default searching subhead is shown in
        // both the expanded and the peek headers.
        val idResString = formulations?.subheadResId ?: R.string.frmsearchingforauto_subhead

        root.findViewById<TextView>(R.id.tvSearchingSubhead).setText(idResString)
        root.findViewById<TextView>(R.id.tvSearchingSubheadPeek).setText(idResString)
    }

    /**
     * Passes the estimate's formId, which may be null, to FormDataManager and returns its result
     * unchanged.
     */
    private fun findFormulations(orderinfo: ParamRespOrderInfo): FormDataFormulations? {
        var selectedOption: FormDataFormulations? = null

        val estimcost = orderinfo.estimCostInfo
        val generatedForm = FormDataManager.getFormulations(estimcost?.formId)
        selectedOption = generatedForm

        return selectedOption
    }

    private fun buildTimeText(orderinfo: ParamRespOrderInfo): String {
        // Pre-ordered trips show the prefix string followed by endtime in the form "05.03 14:07".
        // All other orders show the as-soon-as-possible text.
        return if (orderinfo.predvar) {
            parent.getString(R.string.orderinfo_exacttime) + dateFormat.format(orderinfo.endtime)
        } else {
            parent.getString(R.string.orderinfo_asap)
        }
    }

    /**
     * Swaps the payment-change button for a progress bar, so exactly one of the two is visible
     * after each call.
     */
    fun setPaymentProgress(show: Boolean) {
        val root = parent.requireView()
        if (show) {
            root.findViewById<ProgressBar>(R.id.progBarPaymentChange).visibility = View.VISIBLE
            root.findViewById<FrameLayout>(R.id.flPaymentChange).visibility = View.GONE
        } else {
            root.findViewById<ProgressBar>(R.id.progBarPaymentChange).visibility = View.GONE
            root.findViewById<FrameLayout>(R.id.flPaymentChange).visibility = View.VISIBLE
        }
    }

    /**
     * Shows the contract name for contract orders. Card orders show the masked card number when a
     * saved binding with maskedPan matches bindingid, and the generic card text otherwise. All
     * remaining orders show cash.
     */
    private fun buildPaymentText(orderinfo: ParamRespOrderInfo): String {
        val paymentText = StringBuilder()

        if (orderinfo.dogovorname != null) {
            paymentText.append(orderinfo.dogovorname)
        } else if (orderinfo.isWithcardpayment) {
            val bindnig = findCardBind(orderinfo.bindingid)
            if (bindnig != null && bindnig.maskedPan != null) {
                paymentText.append(bindnig.formattedPan())
            } else {
                paymentText.append(parent.getString(R.string.orderinfo_payby_card))
            }
        } else {
            paymentText.append(parent.getString(R.string.pay_by_cash))
        }
        return paymentText.toString()
    }

    /**
     * Concatenates the bonus-trip text and the coupon text with no separator. The result is empty
     * when neither applies or when the coupon id is not found in the current config.
     */
    private fun buildBonusText(orderinfo: ParamRespOrderInfo): String {
        val result = StringBuilder()

        if (orderinfo.isbonustrip) {
            result.append(parent.getString(R.string.orderinfo_payby_bonus))
        }

        val couponId = orderinfo.couponid

        if (couponId != null) {
            val coupon = findCoupon(couponId.toInt())

            if (coupon != null) {
                val fmt = ClientService.getInstance().settings.formatters.currency
                result.append(parent.getString(R.string.orderinfo_payby_coupon, fmt.formatMoney(coupon.nominal)))
            }
        }
        return result.toString()
    }

    /**
     * Follows the order of choosedFeatures, appending the name of each matching entry in the
     * estimate's feature list with ", " between names. Chosen ids [3, 7] with names "A" for 7 and
     * "B" for 3 give "B, A". Null ids and ids without a match add nothing.
     */
    private fun buildFeaturesText(orderinfo: ParamRespOrderInfo): String {
        val result = StringBuilder()

        var first = true

        if (orderinfo.choosedFeatures != null) {
            for (choosedFeatureId in orderinfo.choosedFeatures) {
                // Reads estimCostInfo without a null check and relies on the check at the top of
                // updateOrderInfo.
                for (fi in orderinfo.estimCostInfo.featureInfoList) {
                    if (choosedFeatureId != null && fi.idx == choosedFeatureId) {
                        if (!first) {
                            result.append(", ")
                        } else {
                            first = false
                        }
                        result.append(fi.name)
                    }
                }
            }
        }
        return result.toString()
    }

    /**
     * Linear scan of the current config's coupons that returns the first one with a non-null idx
     * equal to couponid, or null.
     */
    private fun findCoupon(couponid: Int): CouponInfo? {
        for (coupon in session.settings.currentConfig.couponList) {
            if (coupon.idx != null && coupon.idx == couponid) {
                return coupon
            }
        }

        return null
    }

    /**
     * Returns the first saved card binding whose bindingId equals the given id, or null.
     */
    private fun findCardBind(bindingId: String): CardBindInfo? {
        for (cards in session.settings.listCardBinds) {
            if (cards.bindingId == bindingId) {
                return cards
            }
        }
        return null
    }

    /**
     * The empty-string result of this helper is one of the conditions that hides the car block in
     * updateOrderInfo.
     */
    private fun buildAutoText(orderInfoInternal: ParamRespOrderInfo): String {
        return AutoDisplayUtils.describeAutoShort(orderInfoInternal.autoinfo)
    }

    /**
     * Loads the order's car image through the CircleBitmaps client, cropped to a circle, with a
     * circular placeholder drawn from the stub car drawable.
     */
    fun loadCarImage(imageView: ImageView, orderInfo: ParamRespOrderInfo) {
        val cli = ClientService.getInstance()
        CircleBitmaps.getApiClient()
                .load(cli.getRawResponse(orderInfo.refId))
                        .placeholder(BitmapDrawable(imageView.resources, CircleBitmaps.loadCircleBitmap(R.drawable.carstub)))
                        .transform(CircleBitmaps.CircleTransformation())
                        .into(imageView)
    }

    /**
     * Uses ivAuto's current drawable as the placeholder, so the previous photo stays visible until
     * the new one arrives. No circle transformation is applied here.
     */
    fun loadAutoPhoto(refId: String) {
        CircleBitmaps.getApiClient()
                .load(ClientService.getInstance().getRawResponse(refId))
                .placeholder((parent.requireView().findViewById<ImageViewAuto>(R.id.ivAuto)).drawable)
                .into((parent.requireView().findViewById<ImageViewAuto>(R.id.ivAuto)))
    }

    private fun updateAddresses(orderinfo: ParamRespOrderInfo) {
        val addrCount = orderinfo.addressList.size

        val view = parent.requireView()

        // Rows are recreated only when the address count differs from the current child count.
        // Otherwise the existing rows are rebound in place.
        if (addrCount != view.findViewById<LinearLayout>(R.id.llAddreses).childCount) {
            view.findViewById<LinearLayout>(R.id.llAddreses).removeAllViews()

            for (f in orderinfo.addressList) {
                // Inflating with a null root ignores the layout params of the item's root element,
                // so addView applies default params. The non-null assertion relies on the activity
                // check in updateOrderInfo.
                view.findViewById<LinearLayout>(R.id.llAddreses).addView(parent.activity!!.layoutInflater.inflate(R.layout.listitem2lineorderinfoaddressesicon, null))
            }
        }

        for (f in orderinfo.addressList) {
            val row = view.findViewById<LinearLayout>(R.id.llAddreses).getChildAt(orderinfo.addressList.indexOf(f))

            // The last address gets the destination icon unless it is the only one. A single
            // address therefore gets the origin icon, and so does every row before the last.
            if (f === orderinfo.addressList.last() && orderinfo.addressList.size != 1) {
                row.findViewById<ImageView>(R.id.ivAddress).background = getToIcon()
            } else {
                row.findViewById<ImageView>(R.id.ivAddress).background = getFromIcon()
            }

            row.findViewById<TextView>(R.id.tvFirstLine).text = f.address

            // The first row hides its upper connector and the last row hides its lower one, so a
            // single address hides both.
            if (f === orderinfo.addressList.first()) {
                row.findViewById<ImageView>(R.id.ivLine1).visibility = View.INVISIBLE
            }

            if (f === orderinfo.addressList.last()) {
                row.findViewById<ImageView>(R.id.ivLine2).visibility = View.INVISIBLE
            }
        }
    }

}
