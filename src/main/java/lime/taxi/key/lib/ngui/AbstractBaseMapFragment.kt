/*
 * Base for screens that show the activity's shared map rather than owning one. In onViewCreated it
 * takes the map views from the IMapHolder activity and shows them before the parent registers the
 * fragment with the order flow. In onDestroyView it hides them again unless the next screen also
 * uses the map. Subclasses call checkUserAgreement, which either sends a locally accepted
 * agreement version to the server or shows a non-cancelable dialog when no version or an outdated
 * one is recorded.
 */
package lime.taxi.key.lib.ngui

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import com.mapbox.mapboxsdk.maps.MapView
import lime.taxi.key.id14.R
import lime.taxi.key.lib.comm.ClientAgreeLicense
import lime.taxi.key.lib.service.background.UpdateUserPrefsTask
import lime.taxi.taxiclient.webAPIv2.ParamReqUpdateUserPrefs
import lime.taxi.taxiclient.webAPIv2.ParamRespConfig

/**
 * Абстрактный базовый класс для фрагментов, содержащих в себе карту
 */

abstract class AbstractBaseMapFragment : AbstractBaseComposingFragment() {

    /**
     * Stays null when the activity does not implement IActionBarHolder.
     */
    var actionBarHolder: IActionBarHolder? = null
        private set

    lateinit var mapView: MapView
    lateinit var currentImage: ImageView
    lateinit var mapFrame : FrameLayout

    /**
     * Kept so a repeated check does not stack dialogs and so onDestroyView can dismiss it.
     */
    private var agreementDialog: AlertDialog? = null
    abstract val layoutResId:  Int
    lateinit var mapHolder : IMapHolder

    /**
     * The screen shown in this one's place. The fragment library destroys a replaced screen's view
     * after its exit animation, when the screen that replaced it has already set up the shared views.
     */
    protected val successor: Fragment?
        get() = parentFragmentManager.findFragmentById(R.id.fragment_content)?.takeIf { it !== this }

    /**
     * Stores the config's version with the flag false, so the next checkUserAgreement call takes
     * the first branch and starts an UpdateUserPrefsTask for it.
     */
    private fun acceptUserAgreement() {
        val settings = session.settings
        val currConf = settings.currentConfig
        val licence = ClientAgreeLicense(false, currConf.userAgreementVer)
        settings.clientAgreedLicense = licence
        InviteFriendsMAction.update()
    }

    private fun showAgreementDialog(config: ParamRespConfig) {
        if (agreementDialog != null && agreementDialog!!.isShowing) {
            return
        }
        val sUserAgreementUrl = config.userAgreementUrl
        // With an empty agreement URL nothing is shown and the method returns.
        if (!TextUtils.isEmpty(sUserAgreementUrl)) {
            val textStr = String.format(
                    resources.getString(R.string.user_agreement_change_message),
                    sUserAgreementUrl)
            val textSpanned: Spanned
            textSpanned = HtmlCompat.fromHtml(textStr, 0)
            val termsSpannable = SpannableString(textSpanned)
            Linkify.addLinks(termsSpannable, Linkify.WEB_URLS)
            val termsText = TextView(context)
            termsText.text = termsSpannable
            termsText.movementMethod = LinkMovementMethod.getInstance()
            // 20 dp converted to pixels; at density 2.0 that gives 40 px on the sides and 20 px on
            // top.
            val padding = (20 * resources.displayMetrics.density).toInt()
            termsText.setPadding(padding, padding / 2, padding, 0)
            termsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            val textClr = androidx.core.content.ContextCompat.getColor(requireContext(), R.color.theme_text_primary)
            termsText.setTextColor(textClr)
            termsText.visibility = View.VISIBLE
            agreementDialog = AlertDialog.Builder(activity!!)
                    .setTitle(R.string.user_agreement_change_title)
                    .setView(termsText)
                    .setCancelable(false)
                    .setPositiveButton(R.string.user_agreement_change_ok) { dialog, which -> acceptUserAgreement() }
                    .setNegativeButton(R.string.app_cancel) { dialog, which ->
                        val actOrder = session.orderController.orderProvider.getActiveOrders().firstOrNull()
                        if (actOrder != null) {
                            session.orderController.orderProvider.switchOrder(actOrder.orderRefId!!)
                        } else {
                            val act = activity
                            if (act != null) {
                                act.finish()
                            }
                        }
                    }
                    .show()
        }
    }

    protected fun checkUserAgreement() {
        val ca = session.settings.clientAgreedLicense
        val config = session.settings.currentConfig
        if (ca != null) {
            // A record with the flag false, as written by acceptUserAgreement, is sent to the
            // server as the user_agreement_ver preference without comparing versions.
            if (!ca.sendingToServ) {
                val req = ParamReqUpdateUserPrefs(session.settings.authRec)
                req.userPreferencesMap["user_agreement_ver"] = ca.agreementVer
                startTrackedTask(UpdateUserPrefsTask(req))
            } else {
                val ver = ca.agreementVer
                // Only a version differing from the current config's asks again, while a missing
                // record always asks.
                if (ver != config.userAgreementVer) {
                    showAgreementDialog(config)
                }
            }
        } else {
            showAgreementDialog(config)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (!(activity is IMapHolder)) {
            throw IllegalArgumentException("Activity not implement IMapHolder interface")
        }
        // Assigned before super.onViewCreated so mapHolder and the map fields are ready when the
        // parent calls navigator.showFragment(this).
        mapHolder = (activity as IMapHolder?)!!
        if (activity is IActionBarHolder)
            actionBarHolder = activity as IActionBarHolder
        mapView = mapHolder.map
        currentImage = mapHolder.getCurrentImage()
        mapFrame = mapHolder.getMapFrame()
        mapFrame.visibility = View.VISIBLE
        mapHolder.showMap()
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The map frame stays visible when a map screen replaced this one, since that screen has
        // already shown it; the overlay is hidden in every case.
        if (successor !is AbstractBaseMapFragment) mapFrame.visibility = View.GONE
        mapHolder.getMapOverlay().visibility = View.GONE
        if (agreementDialog != null) {
            agreementDialog!!.dismiss()
        }
    }
}
