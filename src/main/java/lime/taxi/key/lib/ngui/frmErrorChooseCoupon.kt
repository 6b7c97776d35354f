/*
 * Shows an error about the chosen coupon with two exits and returns result code 2 for OK or 3 for
 * continue to the calling screen. A title and a message from the intent extras replace the
 * layout's text only when they are present and not empty. Views are looked up through a small lazy
 * id-to-view cache.
 */
package lime.taxi.key.lib.ngui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.utils.debounce.setOnClickListenerWithDebounce

class frmErrorChooseCoupon : AbstractBaseActivity() {
    private var viewCache: HashMap<Int, View>? = null


    private fun finishWithContinue() {
        // Code 3 is the continue answer and code 2 the OK answer; the caller tells them apart by
        // the result code alone.
        setResult(3)
        finish()
    }

    private fun finishWithOk() {
        setResult(2)
        finish()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.frmerrorchoosecoupon)

        // A missing or empty title or message keeps the layout's default text.
        val extra = intent.extras
        if (extra != null) {
            if (extra.containsKey("title")) {
                val title = extra.getString("title")
                if (!TextUtils.isEmpty(title)) {
                    (getCachedView(R.id.tvTitle) as TextView).text = title
                }
            }
            if (extra.containsKey("message")) {
                val message = extra.getString("message")
                if (!TextUtils.isEmpty(message)) {
                    (getCachedView(R.id.tvMessage) as TextView).text = message
                }
            }
        }

        getCachedView(R.id.btnOK).setOnClickListenerWithDebounce {
            finishWithOk()
        }
        getCachedView(R.id.btnContinue).setOnClickListenerWithDebounce {
            finishWithContinue()
        }
    }


    /**
     * Caches findViewById results by id, and an id absent from the layout throws on the !!.
     */
    fun getCachedView(id: Int): View {
        if (viewCache == null) viewCache = HashMap()
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById<View>(id)!!
            viewCache!![id] = view
        }
        return view
    }

    companion object

}
