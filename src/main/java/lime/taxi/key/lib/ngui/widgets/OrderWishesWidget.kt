/*
 * Shows a wishes entry made of a tinted icon and a label that counts the chosen order options. The
 * view switches to an alert look when the current estimate reports features that the composing
 * order does not know. updateWishesInfo reads the composing order and its estimate from
 * ClientService, then works out the count and the state. setState changes the icon and text color
 * only when the state actually changes. A tap goes to the host fragment: it opens the wishes
 * screen, or in the alert state the unknown-features dialog, whose remove callback comes back in
 * onRemove.
 */
package lime.taxi.key.lib.ngui.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.DialogFragmentUnknownFeatures
import lime.taxi.key.lib.ngui.formdata.FormDataManager
import lime.taxi.key.lib.ngui.frmMainWithMap
import lime.taxi.key.lib.ngui.utils.debounce.setOnClickListenerWithDebounce
import lime.taxi.key.lib.service.ClientService
import lime.taxi.taxiclient.webAPIv2.FeatureInfo

/**
 * Виджет избранные пожелания
 */
class OrderWishesWidget(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs),
    DialogFragmentUnknownFeatures.ClickRemove {

    /**
     * This is the host fragment. It is lateinit, so setParams must assign it before any click,
     * showFeaturesDialog or onRemove call, or the access throws.
     */
    private lateinit var fragment: frmMainWithMap
    private val normalText: String
    private val normalIcon: Drawable?
    private val alertIcon: Drawable?
    private var featuresDialog: DialogFragmentUnknownFeatures? = null

    /**
     * Starts as NORMAL and changes only through setState. It decides both the click action and
     * whether showFeaturesDialog does anything.
     */
    private var state = STATE_WIDGET.NORMAL


    /**
     * Child views keyed by id, created lazily and filled by findCachedView.
     */
    private var viewCache: HashMap<Int, View>? = null

    init {
        normalText = context.resources.getString(R.string.wishes_normal)
        normalIcon =
            ContextCompat.getDrawable(
                context, R.drawable.ic_wishes
            )
        alertIcon =
            ContextCompat.getDrawable(
                context, R.drawable.ic_alert_outline
            )

        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        inflater.inflate(R.layout.order_wishes_widget, this)
        // Tinting runs right after inflation, so both icons already carry their colors by the time
        // setState assigns them.
        applyIconTint()
        // The layout editor has no host fragment, so the click handler is attached only at
        // runtime.
        if (!isInEditMode) {
            (findCachedView(R.id.llContainer) as LinearLayout).setOnClickListenerWithDebounce {
                if (state == STATE_WIDGET.NORMAL)
                    fragment.showOrderWishes()
                else
                    showFeaturesDialog(false)
            }
        }
        // Because state already holds NORMAL here, this call returns at the equality check and
        // does not touch the views.
        setState(state)

    }

    /**
     * Returns early when the state is unchanged, so repeated updateWishesInfo calls do not
     * reassign drawables and colors.
     */
    private fun setState(state: STATE_WIDGET) {
        if (this.state == state)
            return
        this.state = state
        when (state) {
            STATE_WIDGET.UNKNOWN_FEATURES -> {
                (findCachedView(R.id.ivIcon) as ImageView).setImageDrawable(this.alertIcon)

                (findCachedView(R.id.tvWishesInfo) as TextView).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.theme_text_color_error
                    )
                )

            }
            else -> {
                (findCachedView(R.id.ivIcon) as ImageView).setImageDrawable(this.normalIcon)

                (findCachedView(R.id.tvWishesInfo) as TextView).setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.app_black
                    )
                )

            }
        }

    }

    @SuppressLint("ResourceType")
    fun applyIconTint() {
        // Apply icon color
        val ta = context!!.obtainStyledAttributes(
            null,
            intArrayOf(
                android.R.attr.textColorPrimary,
                android.R.attr.textColorSecondary,
                android.R.attr.selectableItemBackground
            ),
            0,
            0
        )
        // Index 1 of the requested attributes is textColorSecondary; app_black is used if the
        // theme does not resolve it.
        val iconColor =
            ta.getColor(
                1, ContextCompat.getColor(context, R.color.app_black)
            )
        val iconColorAlert =
            ContextCompat.getColor(context, R.color.theme_text_color_error)
        ta.recycle()
        // SRC_IN keeps the icon's shape but paints all of its visible pixels in the given color.
        normalIcon?.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(iconColor, BlendModeCompat.SRC_IN))
        alertIcon?.setColorFilter(
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                iconColorAlert,
                BlendModeCompat.SRC_IN
            )
        )
    }

    /**
     * The unknown-features dialog calls this. True continues with createOrder, and false opens the
     * wishes screen.
     */
    override fun onRemove(modeCreateOrder: Boolean) {
        if (modeCreateOrder)
            fragment.createOrder()
        else fragment.showOrderWishes()
    }

    /**
     * Does something only in the UNKNOWN_FEATURES state. It returns true there even if the dialog
     * is already on screen, so the result reflects the state rather than whether show was called.
     */
    fun showFeaturesDialog(modeCreateOrder: Boolean): Boolean {
        var isShow = false

        if (isUnknownFeaturesState()) {

            // The dialog is created once and then reused, with this widget as its remove listener.
            if (featuresDialog == null) {
                featuresDialog = DialogFragmentUnknownFeatures()
                featuresDialog?.let { it.removeListener = this }
            }


            featuresDialog?.let {
                // Skips an already added dialog so the same fragment is not shown twice;
                // remembered is updated only together with a new show.
                if (!it.isAdded) {
                    it.remembered = modeCreateOrder
                    it.show(fragment.childFragmentManager, "DialogFragmentUnknownFeatures")
                }
            }
            isShow = true
        }
        return isShow

    }

    fun updateWishesInfo() {
        val order = ClientService.getInstance().orderController.composingOrder
        val est =
            ClientService.getInstance().orderController.estimCost
        // One for a comment (only when no form data exists), plus one per unknown feature, one per
        // copied feature whose value is true, and one for an end time.
        var iSelectFeatures = 0

        if (!FormDataManager.hasFormData() && !TextUtils.isEmpty(order.comment)) {
            iSelectFeatures++
        }
        // Without an estimate, the state is left as it was and no features are counted.
        if (est != null) {

            // Saved values are synced into a copy of the estimate's list, while unknown features
            // are still looked up in est.featureInfoList itself.
            val lFeatures = FeatureInfo.createCopy(est.featureInfoList)
            order.syncFeaturesSavedValues(lFeatures)
          val rem=  order.getUnknownFeaturesList(est.featureInfoList)
            if(rem.size!=0 ) {
                setState(STATE_WIDGET.UNKNOWN_FEATURES)
                iSelectFeatures += rem.size
            }else{
                setState(STATE_WIDGET.NORMAL)
            }

            lFeatures.forEach {
              if(it.value==true) iSelectFeatures++
            }
        }

        if(order.getEndTime()!=null){
            iSelectFeatures++
        }

        // Example: a comment, two checked features and an end time give 4, shown as normalText
        // followed directly by "(4)" with no space; zero shows the bare text.
        if(iSelectFeatures==0){
            (findCachedView(R.id.tvWishesInfo) as TextView).text=normalText
        }else{
            (findCachedView(R.id.tvWishesInfo) as TextView).text="$normalText(${iSelectFeatures})"
        }
    }

    fun setParams(fragment: frmMainWithMap) {
        this.fragment = fragment
    }


    fun isUnknownFeaturesState(): Boolean {

        return state == STATE_WIDGET.UNKNOWN_FEATURES
    }

    enum class STATE_WIDGET {
        NORMAL, UNKNOWN_FEATURES
    }

    /**
     * On a miss, the result of findViewById is stored. A null result is stored too, but since the
     * map then returns null, the lookup is repeated on the next call.
     */
    open fun findCachedView(id: Int): View? {
        if (viewCache == null) viewCache = hashMapOf()
        return viewCache!![id] ?: (findViewById<View>(id)).also { viewCache!![id] = it }
    }

}
