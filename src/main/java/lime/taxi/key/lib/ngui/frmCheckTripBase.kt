/*
 * Shows a trip receipt screen for the order identified by orderRefId, filled from the order info
 * that the session's order controller holds. fillTripInfo sets the title, hides the back control,
 * and fills distance, duration and cost from the trip info. It then shows coupon or bonus lines,
 * depending on the current config. Subclasses must assign orderRefId and have a created view
 * before calling fillTripInfo, because it uses requireView throughout.
 */
package lime.taxi.key.lib.ngui

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import lime.taxi.key.id14.R
import lime.taxi.taxiclient.webAPIv2.ParamRespConfig
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo
import lime.taxi.taxiclient.webAPIv2.TripInfo
import java.util.Date

abstract class frmCheckTripBase : AbstractBaseFragment() {

    /**
     * Must be assigned before fillTripInfo runs; reading an unassigned lateinit property throws.
     */
    protected lateinit var orderRefId: String

    /**
     * Open so subclasses can put different text in the title.
     */
    open fun getAppName() : String =
        getString(R.string.config_app_name)

    fun fillTripInfo() {
        var tvTitle = requireView().findViewById<TextView>(R.id.tvTitle)
        tvTitle.setText(getAppName())

        // INVISIBLE hides the back control but keeps its layout space, so the header does not
        // shift.
        requireView().findViewById<LinearLayout>(R.id.llBack).visibility = View.INVISIBLE

        var oi : ParamRespOrderInfo = session.orderController.getOrderInfo(orderRefId)
        logger.log(true, "getSession().getPrefs()="+ session.settings)
        logger.log(true, "getSession().getPrefs().getAddressProvider()=" + session.settings.addressProvider)

        logger.log(true, "oi="+oi)

        var bonusPayId = R.id.tvBonusPay
        var bonusAccId = R.id.tvBonusAcc
        var bonusStatusId = R.id.tvBonusStatus

        // All three bonus lines start hidden, so they stay hidden when tripInfo is null or when
        // neither coupons nor bonuses are enabled.
        requireView().findViewById<TextView>(bonusPayId).visibility = View.GONE
        requireView().findViewById<TextView>(bonusAccId).visibility = View.GONE
        requireView().findViewById<TextView>(bonusStatusId).visibility = View.GONE

        var ti : TripInfo? = oi.tripInfo

        if (ti != null) {
            var formatters = session.settings.formatters
            requireView().findViewById<TextView>(R.id.tvDistance).setText(
                getString(
                    R.string.frmchecktrip_distance,
                    formatters.numbers.formatAmount(ti.getDistance())
                )
            )

            // ti.time is taken as minutes and turned into milliseconds from the epoch; for
            // example, 90 becomes 90 * 60 * 1000 = 5,400,000 ms, which timeFormat then renders.
            var date = Date((ti.time * 60 * 1000).toLong())
            requireView().findViewById<TextView>(R.id.tvTime).text = formatters.timeFormat.format(date)
            requireView().findViewById<TextView>(R.id.tvCostVal).setText(
                getString(
                    R.string.cost_exact,
                    (formatters.numbers).formatMoney(ti.getCostWithoutBonus())
                )
            )

            var paramRespConfig : ParamRespConfig = session.settings.currentConfig
            // Coupons take precedence: when they are enabled, only the coupon line can appear and
            // both bonus lines are hidden, whatever the bonus setting is.
            if (paramRespConfig.isCouponEnabled()) {
                // A coupon value of zero or less leaves the line hidden; for example, 0 hides it
                // and 150 shows it formatted as money.
                if (ti.getCouponValue() > 0) {
                    requireView().findViewById<TextView>(bonusPayId).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(bonusPayId).setText(
                        getString(
                            R.string.frmchecktrip_couponvalue,
                            (formatters.numbers).formatMoney(ti.getCouponValue())
                        )
                    )
                } else {
                    requireView().findViewById<TextView>(bonusPayId).visibility = View.GONE
                }

                requireView().findViewById<TextView>(bonusAccId).visibility = View.GONE
                requireView().findViewById<TextView>(bonusStatusId).visibility = View.GONE
            } else {
                // Reached only when coupons are disabled; if bonuses are also disabled, the three
                // lines keep the GONE state set earlier.
                if (session.settings.currentConfig.isBonusEnabled()) {

                    // The charged-bonus and added-bonus lines each appear only for a positive sum,
                    // and they are decided independently of each other.
                    if (ti.getBonusPaySum() > 0) {
                        requireView().findViewById<TextView>(bonusPayId).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(bonusPayId).setText(
                            getString(
                                R.string.frmchecktrip_chargedbonus,
                                (formatters.numbers).formatAmount(ti.getBonusPaySum())
                            )
                        )
                    } else {
                        requireView().findViewById<TextView>(bonusPayId).visibility = View.GONE
                    }

                    if (ti.getBonusAccSum() > 0) {
                        requireView().findViewById<TextView>(bonusAccId).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(bonusAccId).setText(
                            getString(
                                R.string.frmchecktrip_addedbonus,
                                (formatters.numbers).formatAmount(ti.getBonusAccSum())
                            )
                        )
                    } else {
                        requireView().findViewById<TextView>(bonusAccId).visibility = View.GONE
                    }

                    // The balance line is shown whenever bonuses are enabled, even when the
                    // balance is zero.
                    requireView().findViewById<TextView>(bonusStatusId).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(bonusStatusId).setText(
                        getString(
                            R.string.frmchecktrip_bonusbalance,
                            (formatters.numbers).formatAmount(ti.getBalanceBonus())
                        )
                    )
                }
            }
        }
    }

    companion object
}
