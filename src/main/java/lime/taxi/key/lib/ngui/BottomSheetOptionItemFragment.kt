/*
 * Shows a bottom sheet with the details of one order option: name, cost, struck-through
 * undiscounted cost, car picture, descriptions, tariff and bonus text. The caller must assign
 * estimCostInfo before the view is created, because onViewCreated and bindEstimCostInfo read it
 * unguarded. onViewCreated sets up one-time styling and click handlers. onResume rebinds all text
 * and visibility on every resume, so changes to estimCostInfo show up the next time the sheet
 * resumes.
 */
package lime.taxi.key.lib.ngui

import android.graphics.BitmapFactory
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.utils.AlertUtils
import lime.taxi.key.lib.ngui.utils.debounce.setOnClickListenerWithDebounce
import lime.taxi.key.lib.ngui.widgets.OrderOptionsWidget
import lime.taxi.key.lib.ngui.widgets.OrderOptionsWidgetKt.carTypeDrawable
import lime.taxi.taxiclient.webAPIv2.EstimCostInfo

class BottomSheetOptionItemFragment : BottomSheetDialogFragmentBase() {
    lateinit var optionsWidget: OrderOptionsWidget
    lateinit var estimCostInfo: EstimCostInfo
    lateinit var mainWithMap: frmMainWithMap

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_sheet_order_option_item_fragment, container, false)
    }

    override fun onResume() {
        super.onResume()
        bindEstimCostInfo()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The strike-through flag is set once here; later binding only changes this view's text
        // and visibility.
        requireView().findViewById<TextView>(R.id.tvCostWithOutDiscount).apply {
            paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }

        // For fixed-cost options the info icon is hidden and llCost gets no click handler, so the
        // cost explanation dialog cannot be opened.
        if (estimCostInfo.isFixedCost) {
            requireView().findViewById<ImageView>(R.id.ivCostInfo).visibility = View.GONE
        } else {
                requireView().findViewById<ImageView>(R.id.ivCostInfo).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.llCost).setOnClickListenerWithDebounce {
                showCostInfoDialog()
            }
        }
        requireView().findViewById<Button>(R.id.btnOk).setOnClickListenerWithDebounce {
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    private fun bindEstimCostInfo() {
        requireView().findViewById<TextView>(R.id.tvOptionName).text = estimCostInfo.optionname

        // If the fragment has no context, both cost views keep whatever they showed before.
        context?.let { ctx->
            requireView().findViewById<TextView>(R.id.tvCost).text = OrderOptionsWidget.getCostText(ctx, estimCostInfo)
            val costWithDiscount = OrderOptionsWidget.getDiscountedCostText(ctx, estimCostInfo)
            // A non-null discounted text means a discount applies; it goes into the struck-through
            // view, while tvCost shows the cost text.
            if (costWithDiscount != null) {
                requireView().findViewById<TextView>(R.id.tvCostWithOutDiscount).apply {
                    visibility = View.VISIBLE
                    text = costWithDiscount
                }
            } else {
                requireView().findViewById<TextView>(R.id.tvCostWithOutDiscount).visibility = View.GONE
            }
        }

        // A missing icon is passed as an empty string, leaving the choice of drawable to
        // carTypeDrawable.
        loadCarIcon(requireView().findViewById(R.id.ivCar), estimCostInfo.icon ?: "")

        if (TextUtils.isEmpty(estimCostInfo.descrUserAttention)) {
            requireView().findViewById<TextView>(R.id.tvDescrUserAttention).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tvDescrUserAttention).apply {
                visibility = View.VISIBLE
                text = estimCostInfo.descrUserAttention
            }
        }
        estimCostInfo.optiondescruser.let {
            if (!TextUtils.isEmpty(it)) {
                requireView().findViewById<TextView>(R.id.tvOptionDescrUser).apply {
                    text = it
                    visibility = View.VISIBLE
                }
            } else {
                requireView().findViewById<TextView>(R.id.tvOptionDescrUser).visibility = View.GONE
            }
        }

        val tariffname = estimCostInfo.tariffname
        if (!TextUtils.isEmpty(tariffname)) {
            requireView().findViewById<TextView>(R.id.tvTariffName).apply {
                text = tariffname
                visibility = View.VISIBLE
            }
        } else {
            requireView().findViewById<TextView>(R.id.tvTariffName).visibility = View.GONE
        }
        // When bonusInfo or bonusAccInfo is null, tvBonusInfo's visibility is left untouched,
        // keeping its layout default or the previous bind.
        if (estimCostInfo.bonusInfo != null && estimCostInfo.bonusInfo.bonusAccInfo != null) {
            val bonusAccInfo = estimCostInfo.bonusInfo.bonusAccInfo
            if (!TextUtils.isEmpty(bonusAccInfo)) {
                requireView().findViewById<TextView>(R.id.tvBonusInfo).apply {
                    text = bonusAccInfo
                    visibility = View.VISIBLE
                }
            } else {
                requireView().findViewById<TextView>(R.id.tvBonusInfo).visibility = View.GONE
            }
        }
    }

    private fun loadCarIcon(ivCar: ImageView, icon: String) {
        val resId = carTypeDrawable(icon)
        // context!! throws if this runs after the fragment is detached.
        val bmp = BitmapFactory.decodeResource(context!!.getResources(), resId)
        // Sizing uses the bitmap's own pixel dimensions, so the view keeps the image's aspect
        // ratio.
        resizeCarIcon(bmp.width.toFloat(), bmp.height.toFloat())
        ivCar.setImageBitmap(bmp)
    }

    // Car image takes 70% of the screen width, keeping the bitmap's aspect ratio
    private fun resizeCarIcon(w: Float, h: Float) {
        val metrics = resources.displayMetrics
        // Integer arithmetic: a 1080 px wide screen gives 756. A 400×200 bitmap then gives a
        // height of 756 / 400 × 200 = 378.
        val screenWidth = metrics.widthPixels * 7 / 10
        requireView().findViewById<ImageView>(R.id.ivCar).layoutParams.width = screenWidth
        requireView().findViewById<ImageView>(R.id.ivCar).layoutParams.height = (screenWidth / w * h).toInt()
        requireView().findViewById<ImageView>(R.id.ivCar).requestLayout()
    }



    private fun showCostInfoDialog() {
        // Message-only dialog with no title or buttons; fragmentManager!! throws if the fragment
        // is not attached.
        AlertUtils.createDialog(
            null, getString(R.string.bottom_sheet_option_cost_info),
            null, null
        ).show(fragmentManager!!, null)
    }
}
