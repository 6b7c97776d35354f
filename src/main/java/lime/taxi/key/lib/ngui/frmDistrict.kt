/*
 * Lets the user pick a taxi district from a list that arrives as JSON in the "district_list"
 * intent extra, built by createIntent with the same shared Jackson mapper. onCreate decodes the
 * list and fills a radio group, and a one-entry list is chosen at once without any buttons. Once
 * location permission is held, a DistrictTracker task runs, and its result re-marks the nearest
 * district in bold. Confirming starts a DistrictSelectTask and locks the form. onProgressFinished
 * either hands the district to the order controller or unlocks the form and shows an error.
 */
package lime.taxi.key.lib.ngui

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.content.ContextCompat
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.utils.RuntimePermissionUtils
import lime.taxi.key.lib.ngui.utils.ToastUtils
import lime.taxi.key.lib.ngui.utils.debounce.setOnClickListenerWithDebounce
import lime.taxi.key.lib.service.background.DistrictSelectTask
import lime.taxi.key.lib.service.background.DistrictTracker
import lime.taxi.key.lib.utils.setEnabledRecursive
import lime.taxi.taxiclient.webAPIv2.DistrictInfo

/**
 * Tracked background tasks report back through onProgressFinished, which also forwards each result
 * to the base class.
 */
class frmDistrict : AbstractBaseActivity() {
    /**
     * Set in onCreate before anything reads it, because onResume and onRequestPermissionsResult
     * also use it.
     */
    private lateinit var districtInfoList: List<DistrictInfo>
    /**
     * Created on first use by getCachedView, and maps a view id to the view found for it.
     */
    private var viewCache: HashMap<Int, View>? = null

    private fun hasPermission(permissionName: String): Boolean {
        return RuntimePermissionUtils.getInstance().hasPermission(this, permissionName)
    }

    /**
     * Locks the form until the DistrictSelectTask finishes, so a second tap cannot start a second
     * selection.
     */
    private fun chooseDistrict(districtInfo: DistrictInfo) {

        logger.log(true, "choose districtid=" + districtInfo.idx)
        showProgress(true)
        startTrackedTask(DistrictSelectTask(districtInfo))
    }

    private fun requestPermission(permissionName: String, requestCode: Int) {
        RuntimePermissionUtils.getInstance().requestPermission(this, permissionName, requestCode)
    }

    /**
     * The bar is made INVISIBLE rather than GONE, and the whole llContainer subtree is disabled or
     * re-enabled together.
     */
    private fun showProgress(flag: Boolean) {

        if (flag) {
            getCachedView(R.id.progressBar).visibility = View.VISIBLE
            setEnabledRecursive(getCachedView(R.id.llContainer) as LinearLayout, false)
        } else {
            getCachedView(R.id.progressBar).visibility = View.INVISIBLE
            setEnabledRecursive(getCachedView(R.id.llContainer) as LinearLayout, true)
        }
    }

    /**
     * заполнение списка районов
     * @param districtToSelect если не null, то этот район надо выделить
     * @return признак, что район выбран автоматически
     */
    private fun populateDistricts(districtToSelect: DistrictInfo?): Boolean {
        // A one-entry list is chosen at once and no buttons are built, so the method returns true
        // only in this case.
        if (districtInfoList.size == 1) {
            chooseDistrict(districtInfoList[0])
            return true
        }
        // сперва удаляем все радиобаттоны с группы
        (getCachedView(R.id.rgDistrict) as RadioGroup).removeAllViews()
        (getCachedView(R.id.rgDistrict) as RadioGroup).clearCheck()
        // потом добавляем заново
        for (districtInfo in districtInfoList) {
            // Inflating with the group as parent but attachToRoot false gives the button the
            // group's layout params before addView adds it.
            val rbtn = layoutInflater.inflate(
                    R.layout.radiobutton, (getCachedView(R.id.rgDistrict) as RadioGroup),
                    false) as RadioButton
            rbtn.text = districtInfo.name

            rbtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            // The tag carries the DistrictInfo so that confirmSelection can recover it from
            // whichever button is checked.
            rbtn.tag = districtInfo
            // Districts are matched by idx rather than by object identity, because the tracker's
            // result may be a different instance.
            if (districtToSelect !== null) {
                if (districtInfo.idx == districtToSelect.idx) {
                    rbtn.setTypeface(null, Typeface.BOLD)
                    rbtn.isChecked = true
                }
            }
            (getCachedView(R.id.rgDistrict) as RadioGroup).addView(rbtn)
            if (rbtn.isChecked) {
                (getCachedView(R.id.rgDistrict) as RadioGroup).check(rbtn.id)
            }
        }
        // An empty list also ends here, leaving the group with no buttons.
        return false
    }

    /**
     * Called only after ACCESS_FINE_LOCATION is known to be granted, in onResume or in the
     * permission callback.
     */
    @SuppressLint("MissingPermission")
    private fun updateLocation() {
        val locationManager = ClientApplication.getInstance()
                .getSystemService(Context.LOCATION_SERVICE) as LocationManager

        val locationProvider = LocationManager.NETWORK_PROVIDER
        var networkLocation: Location? = null
        if (locationManager.isProviderEnabled(locationProvider)) {
            // Zero minimum time and distance ask for every update, and the session's listener
            // receives them.
            locationManager.requestLocationUpdates(locationProvider, 0, 0f, session.getLocationListener())
            networkLocation = locationManager.getLastKnownLocation(locationProvider)
        }
        var gpsLocation: Location? = null
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, session.getLocationListener())
            gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
        }

        var lastKnownLocation: Location? = null
        // A GPS fix is preferred over a network one; for example, GPS null with a network fix
        // gives the network fix, and both null passes null to the session.
        if (gpsLocation != null) {
            lastKnownLocation = gpsLocation
        } else if (networkLocation != null) {
            lastKnownLocation = networkLocation
        }

        session.updateLastKnownLocation(lastKnownLocation)

    }

    fun confirmSelection() {
        // checkedRadioButtonId is -1 when no button is checked, and that case gets a toast asking
        // the user to choose.
        if ((getCachedView(R.id.rgDistrict) as RadioGroup).checkedRadioButtonId != -1) {
            val rb = (getCachedView(R.id.rgDistrict) as RadioGroup)
                    .findViewById<View>((getCachedView(R.id.rgDistrict) as RadioGroup).checkedRadioButtonId) as RadioButton
            val district = rb.tag as DistrictInfo
            chooseDistrict(district)
        } else {
            ToastUtils.showToast(this, getString(R.string.frmdistrict_chooseregion))
        }
    }

    /**
     * Restarts the order controller's loading before closing, so leaving without a choice does not
     * leave the order flow waiting.
     */
    override fun onBackPressed() {
        session.getOrderController().restartLoading()
        finish()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.frmdistrict)
        val window = window
        window.statusBarColor = ContextCompat.getColor(applicationContext, R.color.status_bar)
        // The "district_list" extra must be present, or the !! throws.
        districtInfoList = objectMapper.readValue(intent.extras!!.getString("district_list"),
                object : TypeReference<List<DistrictInfo>>() {})
        findViewById<View>(R.id.btnOK).setOnClickListenerWithDebounce { confirmSelection() }
        (getCachedView(R.id.rgDistrict) as RadioGroup).removeAllViews()
        (getCachedView(R.id.rgDistrict) as RadioGroup).clearCheck()

        // Request code 201 is matched again in onRequestPermissionsResult.
        if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, 201)
        }

        // Buttons are drawn unmarked first, and the tracker's result redraws them later.
        populateDistricts(null)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only a first grant result of PERMISSION_GRANTED for code 201 starts location updates and
        // tracking; a denial leaves the plain list.
        if (requestCode == 201
                && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            updateLocation()
            if (districtInfoList.isNotEmpty()) {
                startTrackedTask(DistrictTracker())
            }
        }
    }

    override fun onResume() {
        super.onResume()

        if (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            updateLocation()
            if (districtInfoList.isNotEmpty()) {
                startTrackedTask(DistrictTracker(districtInfoList))
            }
        }
    }

    override fun onProgressFinished(taskId: Int, task: Runnable) {
        if (task is DistrictTracker) {
            val nearestDistrict = task.getNearestDistrict()
            // With a single district it has already been chosen, so the list is not redrawn.
            if (nearestDistrict != null && districtInfoList.size != 1) {
                populateDistricts(nearestDistrict)
            }
        }
        if (task is DistrictSelectTask) {
            // On failure the form is unlocked again so the user can retry.
            if (task.isSuccess()) {
                session.getOrderController().applyDistrictInfo(task.getDistrict())
            } else {
                showProgress(false)
                ToastUtils.showAndLogToastRes(this, R.string.app_error_common)
            }

        }
        super.onProgressFinished(taskId, task)
    }


    /**
     * Looks each id up with findViewById once and serves the cached view after that; an id missing
     * from the layout throws on the !!.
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

    companion object {
        /**
         * Created lazily and shared by every screen, with the Kotlin module registered so that
         * Jackson can build DistrictInfo.
         */
        private val objectMapper: ObjectMapper by lazy {
            val mapper = ObjectMapper()
            mapper.registerModule(KotlinModule.Builder().build())
            mapper
        }

        /**
         * The list is passed as a JSON string, which onCreate decodes with the same mapper.
         */
        fun createIntent(context: Context, districtInfoList: List<DistrictInfo>): Intent {
            val intent = Intent(context, frmDistrict::class.java)
            intent.putExtra("autoSelectIfOne", true)
            intent.putExtra("district_list", objectMapper.writeValueAsString(districtInfoList))
            return intent
        }
    }

}
