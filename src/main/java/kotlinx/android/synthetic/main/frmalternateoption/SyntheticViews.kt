// View accessors for R.layout.frmalternateoption: the ids its activity reads as properties,
// written out as findViewById in place of the Kotlin Android Extensions plugin.
package kotlinx.android.synthetic.main.frmalternateoption

import android.app.Activity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.widgets.ButtonWaiting

/**
 * The receiver is Activity, so each read searches the activity's window again; before
 * setContentView installs a layout with these ids the lookup returns null and the !! throws
 * NullPointerException.
 */
val Activity.tvTitle: TextView get() = findViewById<TextView>(R.id.tvTitle)!!
val Activity.llDetail: LinearLayout get() = findViewById<LinearLayout>(R.id.llDetail)!!
val Activity.tvTariffname: TextView get() = findViewById<TextView>(R.id.tvTariffname)!!
val Activity.tvOptiondescruser: TextView get() = findViewById<TextView>(R.id.tvOptiondescruser)!!
val Activity.tvAlterOptionUserInfo: TextView get() = findViewById<TextView>(R.id.tvAlterOptionUserInfo)!!
val Activity.llPriceUp: LinearLayout get() = findViewById<LinearLayout>(R.id.llPriceUp)!!
val Activity.tvPriceUp: TextView get() = findViewById<TextView>(R.id.tvPriceUp)!!
val Activity.tvPriceUpInfo: TextView get() = findViewById<TextView>(R.id.tvPriceUpInfo)!!
val Activity.llOtherInfo: LinearLayout get() = findViewById<LinearLayout>(R.id.llOtherInfo)!!
/**
 * The property type is ButtonWaiting, so a view of another class under R.id.btnOkWaiting makes the
 * read throw ClassCastException.
 */
val Activity.btnOkWaiting: ButtonWaiting get() = findViewById<ButtonWaiting>(R.id.btnOkWaiting)!!
val Activity.btnCancel: Button get() = findViewById<Button>(R.id.btnCancel)!!
