/*
 * Drives the create-order button and the choose-auto button beside it, reading the current config
 * from the ClientService settings. The constructor hides choose-auto when the config turns it off.
 * bindOrderData sets the nearest-auto badge from the order's check response and refreshes the
 * button label from FormDataManager. The two setWaitMode methods toggle the progress overlays, and
 * isWaiting and isInWaitMode both report whether either overlay is visible.
 */
package lime.taxi.key.lib.ngui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import lime.taxi.key.id14.R
import lime.taxi.key.lib.dao.ComposingOrderData
import lime.taxi.key.lib.dao.Settings
import lime.taxi.key.lib.ngui.formdata.FormDataManager
import lime.taxi.key.lib.ngui.utils.debounce.setOnClickListenerWithDebounce
import lime.taxi.key.lib.service.ClientService
import lime.taxi.taxiclient.webAPIv2.ParamRespCheckOrder
import lime.taxi.taxiclient.webAPIv2.ParamRespConfig

class ButtonCreateOrderWidget : LinearLayout {
    /**
     * Used by the constructor and bindOrderData to read the current ParamRespConfig.
     */
    private val session = ClientService.getInstance()

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.button_create_order_widget, this)

        // isInEditMode is true in the layout editor, where the settings are not read, so the
        // choose-auto button stays visible there.
        if (!isInEditMode()) {
            val settings: Settings = session.getSettings()
            val config: ParamRespConfig = settings.getCurrentConfig()
            if (!config.isChooseAutoEnabled()) {
                val btnChooseAuto: RelativeLayout = findViewById(R.id.rlChooseAuto)
                btnChooseAuto.setVisibility(View.GONE)
            }
        }
    }


    private fun updateButtonText() {
        // The submit text from FormDataManager is placed into the btn_make_order_preffix format
        // string and the result is trimmed, so spaces at the ends are dropped when the inserted
        // text is blank.
        val text = String.format(this.resources.getString(R.string.btn_make_order_preffix), FormDataManager.getSubmitButtonText()).trim()
        var b = findViewById<Button>(R.id.btnCreateOrder)
        // The label is set and a layout pass requested only when the text differs, so rebinding
        // the same data does not trigger a relayout.
        if (b.getText() != text) {
            b = findViewById(R.id.btnCreateOrder)
            b.setText(text)
            this.requestLayout()
        }
    }

    fun bindOrderData(order: ComposingOrderData) {
        val resp: ParamRespCheckOrder? = order.getRespCheckOrder()
        if (resp != null) {
            val settings: Settings = session.getSettings()
            val config: ParamRespConfig = settings.getCurrentConfig()
            // The badge shows the size of nearestAutos only when choose-auto is enabled, the
            // response is not ispredvar and the list is present. For example, three autos give
            // "3", while a null response or any failed condition gives "0".
            if (config.isChooseAutoEnabled() && !resp.ispredvar && resp.nearestAutos != null) {
                val btnChooseAutoBadge: TextView = findViewById(R.id.tvNearestAutoCount)
                btnChooseAutoBadge.setText(Integer.toString(resp.nearestAutos.size))
            } else {
                val btnChooseAutoBadge: TextView = findViewById(R.id.tvNearestAutoCount)
                btnChooseAutoBadge.setText("0")
            }
        } else {
            val btnChooseAutoBadge: TextView = findViewById(R.id.tvNearestAutoCount)
            btnChooseAutoBadge.setText("0")
        }
        // Runs on every bind, whatever the response, so the label follows the current form data.
        updateButtonText()
    }

    val isWaiting: Boolean
        get() {
            var btnMakeOrderWait: FrameLayout = findViewById(R.id.btnCreateOrderProgress)
            if (btnMakeOrderWait.getVisibility() === View.VISIBLE)
                return true
            val btnChooseAutoWait: FrameLayout = findViewById(R.id.btnChooseAutoProgress)
            return btnChooseAutoWait.getVisibility() === View.VISIBLE
        }

    fun <T> setButtonChooseAutoClickListener(block: () -> T) {
        val btnChooseAutoContainer: ImageButton = findViewById(R.id.btnChooseAuto)
        btnChooseAutoContainer.setOnClickListenerWithDebounce { block() }
    }

    fun <T> setButtonCreateOrderClickListener(block: () -> T) {
        val btn: Button = findViewById(R.id.btnCreateOrder)
        btn.setOnClickListenerWithDebounce { block() }
    }

    fun setWaitModeBtnChooseAuto(waitMode: Boolean) {
        // Wait mode shows the progress overlay, hides the badge and blanks the icon with
        // empty_18dp. Leaving wait mode brings back the taxi icon and the badge, whose text stays
        // as the last bind left it.
        val btnChooseAutoWaitVisibility: Int = if (waitMode) View.VISIBLE else View.GONE
        val btnChooseAutoWait: FrameLayout = findViewById(R.id.btnChooseAutoProgress)
        btnChooseAutoWait.setVisibility(btnChooseAutoWaitVisibility)
        val btnChooseAutoBadgeVisibility: Int = if (waitMode) View.GONE else View.VISIBLE
        val btnChooseAutoBadge: TextView = findViewById(R.id.tvNearestAutoCount)
        btnChooseAutoBadge.setVisibility(btnChooseAutoBadgeVisibility)

        val btnChooseAutoRes: Int
        if (waitMode) {
            btnChooseAutoRes = R.drawable.empty_18dp
        } else {
            btnChooseAutoRes = R.drawable.ic_local_taxi_grey600_24dp
        }
        val btnChooseAutoContainer: ImageButton = findViewById(R.id.btnChooseAuto)
        btnChooseAutoContainer.setImageResource(btnChooseAutoRes)

    }

    fun setWaitModeBtnCreateOrder(waitMode: Boolean) {
        val btnMakeOrderWaitVisibiliti: Int = if (waitMode) View.VISIBLE else View.GONE
        val btnMakeOrderWait: FrameLayout = findViewById(R.id.btnCreateOrderProgress)
        btnMakeOrderWait.setVisibility(btnMakeOrderWaitVisibiliti)
        val btnTxtColor: Int
        // While waiting, the label uses theme_button instead of theme_button_text. The text itself
        // is kept, so leaving wait mode only needs the colour put back.
        if (waitMode) {
            btnTxtColor = ContextCompat.getColor(this.context, R.color.theme_button)
        } else {
            btnTxtColor = ContextCompat.getColor(this.context, R.color.theme_button_text)
        }
        val btnMakeOrder: Button = findViewById(R.id.btnCreateOrder)
        btnMakeOrder.setTextColor(btnTxtColor)
    }

    /**
     * True while either button shows its progress overlay.
     */
    fun isInWaitMode(): Boolean =
        findViewById<FrameLayout>(R.id.btnCreateOrderProgress).visibility == View.VISIBLE ||
            findViewById<FrameLayout>(R.id.btnChooseAutoProgress).visibility == View.VISIBLE

}
