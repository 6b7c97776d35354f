/*
 * Shows a bottom sheet where the user reviews the order being composed: its cost, its time, its
 * comment, and either a list of feature rows or a form from FormDataManager. onViewCreated wires
 * the click handlers and then calls recreateDisplay. That method chooses form or feature mode and
 * refreshes the texts through updateDisplay. Every value is read from and written to the shared
 * ClientService session's composing order. The host frmMainWithMap must be assigned to `fragment`
 * before the view is built, because refresh, sizing and the OK button all call into it.
 */
package lime.taxi.key.lib.ngui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.res.TypedArray
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat

import com.google.android.material.bottomsheet.BottomSheetBehavior

import java.util.Date

import kotlinx.android.synthetic.main.bottom_sheet_order_wishes.*

import lime.taxi.key.id14.R
import lime.taxi.key.lib.dao.ComposingOrderData
import lime.taxi.key.lib.ngui.formdata.FormDataManager
import lime.taxi.key.lib.ngui.utils.debounce.MenuItemClickListenerDebounceKt.debounceMenuItemListener
import lime.taxi.key.lib.ngui.utils.debounce.setOnClickListenerWithDebounce
import lime.taxi.key.lib.ngui.widgets.ListItemFeatureWidget
import lime.taxi.key.lib.ngui.widgets.OrderOptionsWidget
import lime.taxi.key.lib.service.ClientService
import lime.taxi.taxiclient.webAPIv2.FeatureInfo

class BottomSheetOrderWishesFragment: BottomSheetDialogFragmentBase() {
    val session = ClientService.getInstance()

    /**
     * Must be set by whoever shows the sheet; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var fragment: frmMainWithMap;

    /**
     * The getter reads the controller on each access, so it always returns the current composing
     * order, not a snapshot.
     */
    private val orderData: ComposingOrderData get() {
        return session.orderController.composingOrder;
    }

    private fun closeSheet() {
        // Asks the host to create the order before the sheet is dismissed, while this fragment is
        // still attached.
        fragment.createOrder(false)
        dismiss()
    }

    private fun updateFeatures() {
        val optionsLoadedList = session.orderController.estimCost

        // Without loaded cost options there is nothing to list, so the old rows stay.
        if (optionsLoadedList==null)
            return;
        // Rows are built from a copy, and the composing order syncs its saved values into that
        // copy before the widgets read it.
        val featureList = FeatureInfo.createCopy(optionsLoadedList.featureInfoList)
        orderData.syncFeaturesSavedValues(featureList)

        lvFeatures.post {
            // Clearing first keeps repeated calls from stacking duplicate rows.
            lvFeatures.removeAllViews()
            featureList.forEach {
                val w = ListItemFeatureWidget(context as Activity, null)
                w.setFeatureInfo(it)

                lvFeatures.addView(w)
            }
        }

        // onContentChanged posts to the same lvFeatures queue after the rebuild, so its
        // measurement sees the new rows.
        onContentChanged()

    }
    private fun onContentChanged() {
        // Fit the sheet to its content, but not higher than the main screen allows
        lvFeatures.post {
            val d = dialog
            // The sheet may have been dismissed before this posted block runs; then there is no
            // dialog to resize.
            if (d==null) return@post;

            val bottomSheet = d.findViewById<View>(R.id.design_bottom_sheet)
            val behavior = BottomSheetBehavior.from(bottomSheet)
            val maxHeight = fragment.contentHeight

            view!!.measure(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // For example, 600px of content plus 18dp (36px at density 2) gives 636; if the host's
            // contentHeight is 500, the sheet gets 500.
            val desiredHeight = Math.min(maxHeight, view!!.measuredHeight + session.dipToPx(18F))
            bottomSheet.layoutParams.height = desiredHeight
            // Peek height equals full height, so the sheet opens showing all of it.
            behavior.setPeekHeight(desiredHeight)
            view?.requestLayout()
        }
    }

    fun recreateDisplay() {
        // Synthetic view references are unusable while detached, so refreshing is skipped.
        if (!isAdded)
            return;

        updateDisplay()

        // Form mode applies when createFormFragment returns a fragment. It hides the comment and
        // feature rows and swaps the OK handler set in onViewCreated.
        FormDataManager.createFormFragment()?.let { formFragment ->
            fragment_child_content.visibility = View.VISIBLE
            liOrderComment.visibility = View.GONE
            lvFeatures.visibility = View.GONE

            childFragmentManager
                .beginTransaction()
                .replace(R.id.fragment_child_content, formFragment)
                .commit()

            onContentChanged()

            btnOK.setOnClickListenerWithDebounce {
                // The sheet closes only when validate() returns false; a true result keeps it
                // open.
                if (!formFragment.validate()) {
                    closeSheet()
                }
            }

        } ?: run {
            fragment_child_content.visibility = View.GONE
            liOrderComment.visibility = View.VISIBLE
            lvFeatures.visibility = View.VISIBLE
            updateFeatures()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 matches the target set in showTimeMenu. If the date extra is missing, the
        // current time is used.
        if (resultCode == Activity.RESULT_OK && requestCode==1 && data!=null) {
            val dt = Date(data.getLongExtra("result_selected_date", Date().time))
            orderData.endTime = dt;
        }
    }

    @SuppressLint("ResourceType")
    fun updateIcons() {

        val ta: TypedArray = requireNotNull(context).obtainStyledAttributes(
            null,
            intArrayOf(
                android.R.attr.textColorPrimary,
                android.R.attr.textColorSecondary,
                android.R.attr.selectableItemBackground
            ), 0, 0
        )
        // Index 1 is textColorSecondary, so icons are tinted with the secondary text color, or
        // with R.color.Black if that is unset.
        val primaryTextColor = ta.getColor(1, ContextCompat.getColor(requireContext(), R.color.Black))
        ta.recycle()

        var drawable: Drawable? = ContextCompat.getDrawable(requireContext(),  R.drawable.ic_access_time_grey600_24dp)
        // SRC_IN keeps the icon's shape and replaces its color.
        drawable?.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(primaryTextColor, BlendModeCompat.SRC_IN));
        liTime.setIcon(drawable)

        drawable = ContextCompat.getDrawable(requireContext(),  R.drawable.ic_comment)
        drawable?.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(primaryTextColor, BlendModeCompat.SRC_IN));
        liOrderComment.setIcon(drawable)

    }

    @SuppressLint("RestrictedApi")
    fun showTimeMenu() {
        val menuMain = MenuBuilder(activity!!)
        // "Now" clears endTime.
        menuMain.add(getString(R.string.time_now)).setOnMenuItemClickListener(
            debounceMenuItemListener{ _ ->
                orderData.endTime = null;
            })
        menuMain.add(getString(R.string.time_specify_at)).setOnMenuItemClickListener(
            debounceMenuItemListener { _ ->
                val newFragment = OrderTimePickerFragment.newInstance(orderData.endTime)
                // The picker reports back through onActivityResult with request code 1.
                newFragment.setTargetFragment(this, 1)
                newFragment.show(fragmentManager!!, datePickerTag)
            })

        // The menu is anchored to the time row and aligned to its end.
        val mp = MenuPopupHelper(activity!!, menuMain, liTime)
        mp.setGravity(Gravity.END)
        mp.show()
    }
    private val datePickerTag: String = "fragment_date_picker_name"

    fun updateDisplay() {
        if (!isAdded)
            return;

        val ctx = context
        if (ctx!=null)
            // Cost texts change only when a context and estimCostInfo3 both exist; otherwise the
            // earlier texts remain.
            session.orderSession.estimCostInfo3?.let { orderDetails ->
                tvCost.text =
                    OrderOptionsWidget.getCostText(
                        ctx,
                        orderDetails
                    )
                // The crossed-out price row appears only when a discounted text is returned.
                OrderOptionsWidget.getDiscountedCostText(
                    ctx,
                    orderDetails
                )?.let { str ->
                    tvCostWithOutDiscount.visibility = View.VISIBLE
                    tvCostWithOutDiscount.text = str
                } ?: run {
                    tvCostWithOutDiscount.visibility = View.GONE
                }
            }

        // A preset order shows its formatted endTime; otherwise the time row shows the "no preset
        // time" string.
        if (orderData.isPredvar) {
            liTime?.setFirstLine(fragment.formatters.dateTimeFormat.format(orderData.endTime))
        } else {
            liTime?.setFirstLine(getString(R.string.main_nopredvar))
        }
        if (!TextUtils.isEmpty(orderData.comment)) {
            liOrderComment?.setFirstLine(orderData.comment)
        } else {
            liOrderComment?.setFirstLine(getString(R.string.frmmain_commentcaption))
        }

        // The cost row is tappable only once options are loaded. Its listener is reassigned on
        // every refresh, so it captures the latest options.
        session.orderController.estimCost?.let { loadedOptions ->
            llCost.visibility = View.VISIBLE
            ivCostInfo.visibility = View.VISIBLE

            llCost.setOnClickListenerWithDebounce {
                fragment.showOptionsSheet(loadedOptions);
            }

        } ?: run {
            llCost.visibility = View.GONE
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_order_wishes, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val tv = tvCostWithOutDiscount
        // Strike-through marks the price before the discount.
        tv.paintFlags = (tv.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG)

        liTime.setOnClickListenerWithDebounce {
            showTimeMenu()
        }
        liOrderComment.setOnClickListenerWithDebounce {
            fragment.showOrderComment()
        }
        // The button text is the submit text inserted into the prefix format, with surrounding
        // whitespace trimmed.
        btnOK.text = String.format(
            resources.getString(R.string.btn_make_order_preffix),
            FormDataManager.getSubmitButtonText()
        ).trim()

        // This is the default handler. recreateDisplay, called afterwards, may replace it in form
        // mode, so this order must be kept.
        btnOK.setOnClickListenerWithDebounce {
            closeSheet()
        }
        // Icons are tinted before the first refresh.
        updateIcons()
        recreateDisplay();
    }

}
