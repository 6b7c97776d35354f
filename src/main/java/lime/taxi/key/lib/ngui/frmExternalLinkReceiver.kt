/*
 * Receives an external web link and records any promo code or order data in it, then always opens
 * frmRedirect and closes itself. A link counts only when its scheme is http or https and its
 * authority equals the configured app-link host. The promo and order path prefixes are checked
 * independently, so one link can match both. Links that match nothing still reach the redirect
 * screen.
 */
package lime.taxi.key.lib.ngui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import lime.taxi.key.id14.R

class frmExternalLinkReceiver : AbstractBaseActivity() {

    /**
     * The "taxipromo" query parameter wins; a missing or empty value falls back to the path.
     */
    private fun handlePromoLink(uri: Uri) {
        val kw = "taxipromo"
        val promo = uri.getQueryParameter(kw)
        if (!promo.isNullOrEmpty()) {
            session.settings.setPromoCode(promo)

        } else {
            // промокод берётся из пути после префикса
            val path = uri.path
            val code = if (path != null) {
                val pattern = getString(R.string.config_app_link_path_promo)
                // The configured prefix is used as a regular expression, and only its first match
                // is removed, so a path made of the prefix and then a code leaves just the code.
                Regex(pattern).replaceFirst(path, "")
            } else null

            // An empty remainder, such as a path equal to the prefix, does not overwrite a stored
            // promo code.
            if (!code.isNullOrEmpty()) {
                session.settings.setPromoCode(code)
            }
        }
    }

    private fun openTopScreen() {
        val intent = Intent(this, frmRedirect::class.java)
        // NEW_TASK lets the redirect screen start its own task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val uri = intent.data
        if (uri != null) {
            if (uri.scheme == "http" || uri.scheme == "https") {
                if (uri.authority == getString(R.string.config_app_link_host)) {
                    // A null path counts as no match.
                    val pathPrefix = uri.path?.startsWith(getString(R.string.config_app_link_path_promo)) ?: false
                    if (pathPrefix) {
                        handlePromoLink(uri)
                    }
                }
            }
            if (uri.scheme == "http" || uri.scheme == "https") {
                if (uri.authority == getString(R.string.config_app_link_host)) {
                    if (uri.path!!.startsWith(getString(R.string.config_app_link_path_order))) {
                        // The address holder reads the order details from the link itself.
                        session.getOrderController().orderProvider.addressHolder.parseDeepLink(uri)
                    }
                }
            }
        }

        // Runs for every link, including one without data, so this screen never stays open.
        openTopScreen()
        finish()
    }
}
