/*
 * Checks whether the device's location settings meet a high-accuracy request and, if they can be
 * fixed, opens the system resolution dialog. The result comes back with REQUEST_CHECK_SETTINGS
 * through the fragment when one was given, and through the activity otherwise. Nothing happens
 * when fine location permission is missing, when the settings already pass, or when the failure
 * cannot be resolved.
 */
package lime.taxi.key.lib.ngui.utils

import android.Manifest
import android.app.Activity
import android.content.IntentSender
import androidx.fragment.app.Fragment
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.tasks.OnFailureListener

class LocationSettings(private val activity: Activity, private val fragment: Fragment?) {

    companion object {
        const val REQUEST_CHECK_SETTINGS = 1000
    }

    /**
     * Holds the settings request, which is built once on first use and then reused.
     */
    private var settingsClient: LocationSettingsRequest? = null

    private fun hasPermission(permission: String): Boolean {
        return RuntimePermissionUtils.getInstance().hasPermission(activity, permission)
    }

    private fun getSettingsClient(): LocationSettingsRequest {
        if (settingsClient == null) {
            val locationRequest = LocationRequest.create().apply {
                priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            }
            val builder = LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
            builder.setAlwaysShow(true)
            settingsClient = builder.build()
        }
        return settingsClient!!
    }

    fun getFragment(): Fragment? {
        return fragment
    }

    fun getActivity(): Activity {
        return activity
    }

    fun checkLocationSettings() {
        if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            return
        }
        // The failure listener is bound to the activity, so it is removed once the activity stops.
        LocationServices.getSettingsClient(activity)
            .checkLocationSettings(getSettingsClient())
            .addOnFailureListener(
                activity,
                object : OnFailureListener {
                    override fun onFailure(e: Exception) {
                        if (e is ResolvableApiException) {
                            try {
                                if (fragment == null) {
                                    e.startResolutionForResult(activity, REQUEST_CHECK_SETTINGS)
                                } else {
                                    // Launching from the fragment sends the result to the
                                    // fragment's onActivityResult rather than the activity's. The
                                    // zero and null arguments mean no fill-in intent, flags or
                                    // options.
                                    val intentSenderRequest =
                                        e.resolution
                                    fragment.startIntentSenderForResult(
                                        intentSenderRequest.intentSender,
                                        REQUEST_CHECK_SETTINGS,
                                        null,
                                        0,
                                        0,
                                        0,
                                        null
                                    )
                                }
                            } catch (ignored: IntentSender.SendIntentException) {
                            }
                        }
                    }
                },
            )
    }

}
