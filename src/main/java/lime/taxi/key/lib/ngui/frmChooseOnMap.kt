/*
 * Lets the user pick a map address for one composing-order slot named by addressIdent, or for a
 * favorite when addressIdent is "ident_favorite". newInstance stores the arguments, onCreateView
 * restores them, and onViewCreated wires the current-location and choose buttons. The choose
 * button runs confirmChoice and then proceedWithAddress, which either opens a search/comment
 * screen or goes straight to onCommentDismissed. That path saves the address to history and the
 * order slot, or as a favorite, and ends in finishWithResult, which pops back to backStackTag and
 * posts display-update events. Composing-order change events refresh the nearest-car markers.
 */
package lime.taxi.key.lib.ngui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import de.greenrobot.event.EventBus
import java.io.Serializable
import lime.taxi.key.id14.R
import lime.taxi.key.lib.dao.ComposingOrderData
import app.ui.binding.ChooseOnMapBinding
import lime.taxi.key.lib.ngui.address.Address
import lime.taxi.key.lib.ngui.address.HistoryAddressRec
import lime.taxi.key.lib.ngui.address.IAddressDetails
import lime.taxi.key.lib.ngui.address.NullAddress
import lime.taxi.key.lib.ngui.address.provider.AddressHistoryProvider
import lime.taxi.key.lib.ngui.suggest.SearchModeOne
import lime.taxi.key.lib.ngui.suggest.comment.frmAddressComment
import lime.taxi.key.lib.ngui.utils.SnackbarUtils
import lime.taxi.key.lib.ngui.utils.debounce.setOnClickListenerWithDebounce
import lime.taxi.key.lib.service.background.FavoritesRefreshTask
import lime.taxi.taxiclient.webAPIv2.AutoInfo
import lime.taxi.taxiclient.webAPIv2.Point

class frmChooseOnMap : lime.taxi.key.lib.ngui.frmFromMapBase() {
    private lateinit var binding: ChooseOnMapBinding
    private lateinit var backStackTag: String
    /**
     * A null ident or "ident_favorite" skips the order-slot lookup in
     * defaultAddressMarkerAndPosition and onResume, and "ident_favorite" also sends the result to
     * favorites instead of the order.
     */
    private var addressIdent: String? = null
    /**
     * Passed to addressProvider.needsComment to decide whether a comment screen opens before
     * saving.
     */
    private var isChoosing = false
    /**
     * The last nearest-car list seen, compared by reference so that markers are redrawn only when
     * a new list instance arrives.
     */
    private var nearestAutos: List<AutoInfo?>? = null

    companion object {
        @JvmStatic
        fun newInstance(backStackTag: String, addressIdent: String?, isChoosing: Boolean): frmChooseOnMap {
            // The arguments go into the fragment's Bundle so they survive recreation, and the
            // "param" key must match the one read in onCreateView.
            val params = FragmentParam(backStackTag, addressIdent, isChoosing)
            val bundle = Bundle()
            bundle.putSerializable("param", params)
            val fragment = frmChooseOnMap()
            fragment.setArguments(bundle)
            return fragment
        }
    }

    /**
     * Returns the bottom panel's measured height converted by session.pxToDp, measuring first so
     * the value is current, so binding must already be set.
     */
    override val layoutResId: Int
        get() {
            binding.bottomPanel.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return session.pxToDp(binding.bottomPanel.measuredHeight.toFloat())
        }

    private class FragmentParam(val backStackTag: String,
                                val addressIdent: String?,
                                val isChoosing: Boolean) : Serializable

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val params = arguments
        if (params == null || !params.containsKey("param"))
            throw IllegalStateException("params not found")
        // A missing key and a null value both throw, so the fragment works only when built through
        // newInstance.
        val fragmentParam = params.get("param") as FragmentParam? ?: throw IllegalStateException("params is null")
        backStackTag = fragmentParam.backStackTag
        addressIdent = fragmentParam.addressIdent
        isChoosing = fragmentParam.isChoosing
        binding = ChooseOnMapBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun defaultAddressMarkerAndPosition(init: Boolean) {
        var point: Point? = null
        var address: IAddressDetails? = null

        if (addressIdent != null && addressIdent != "ident_favorite") {
            val mapAddress = session.orderController.composingOrder.getAddressByIdent(addressIdent)
            if (mapAddress != null)
                address = mapAddress.address
        }
        if (address != null)
            point = address.point
        // The fallback order is the slot's stored point, then the last device location, then the
        // whole district, so a slot with no address and no location fix ends in fitDistrict.
        if (point == null) {
            // fall back to the last known device location
            val location = session.lastLocation
            if (location != null) {
                point = Point(location.latitude, location.longitude)
            }
        }
        if (point == null) {
            pendingCenter = false
            markersHelper!!.fitDistrict()
        } else {
            val finalPoint = point
            // The camera moves only once the map is ready, so pendingCenter is cleared on that
            // callback rather than at once.
            mapView.getMapAsync(OnMapReadyCallback { mapboxMap ->
                pendingCenter = false
                mapboxMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(finalPoint.getLat(), finalPoint.getLon()), defaultZoom))
            })
        }
    }

    override fun onResume() {
        super.onResume()
        var address: Address? = null
        if (addressIdent != null && addressIdent != "ident_favorite") {
            val mapAddress = session.orderController.composingOrder.getAddressByIdent(addressIdent)
            if (mapAddress != null)
                address = mapAddress.address
        }
        // Only the NullAddress placeholder is skipped here.
        if (address !is NullAddress) {
            showAddress(address)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mapHolder.prepare()
        pendingCenter = false

        binding.currentLocationButton.setOnClickListenerWithDebounce { onLocationAvailable() }

        setAddressInfo(notFound)

        binding.chooseButton.setOnClickListenerWithDebounce { confirmChoice() }
        // Starts a FavoritesRefreshTask through startTrackedTask alongside the map and button
        // setup.
        startTrackedTask(FavoritesRefreshTask())

    }

    /**
     * The name follows EventBus 2's convention, so this runs on the main thread, and each
     * composing-order change re-checks the nearest cars.
     */
    fun onEventMainThread(event: ComposingOrderData.ComposingOrderChangedEvent?) {
        updateNearestAutos()
    }

    override fun onCommentDismissed() {
        // Favorite mode leaves the order untouched, while the other branch writes to history and
        // the order slot before closing the screen.
        if (addressIdent == "ident_favorite") saveFavoriteAddress(addressProvider.lastSelectedAddress) else {
            val lastSelectedAddress = addressProvider.lastSelectedAddress
            saveLastAddress(lastSelectedAddress)
            finishWithResult()
        }
    }

    /**
     * Saves the provider's last selected address as a favorite, which may first ask for a name.
     */
    fun onEventMainThread(address: EventAddFavoriteAddress?) {
        saveFavoriteAddress(addressProvider.lastSelectedAddress)
    }

    private fun proceedWithAddress(address: Address) {
        searchDone = true
        // When needsComment holds, a search/comment screen opens for this slot, which needs a
        // non-null addressIdent. Otherwise the choice finishes at once.
        if (addressProvider.needsComment(address, isChoosing)) {
            val openSearch = addressProvider.openSearch(backStackTag, SearchModeOne(addressIdent!!), false, true)
            // Only a frmAddressComment gets this fragment as its parent.
            if (openSearch is frmAddressComment) {
                openSearch.parent = this
            }
            addFragment(openSearch)
        } else onCommentDismissed()
    }

    private fun saveFavoriteAddress(address: Address?) {
        val favoriteName = addressProvider.lastSelectedName
        // A null address closes the screen without saving anything.
        if (address == null) {
            finishWithResult()
            return
        }
        // With a name, the address goes into history with that name and a true flag and the
        // provider is reset. Without one, the address is kept on the provider and a description
        // screen asks for the name.
        if (favoriteName != null) {
            AddressHistoryProvider.getInstance().add(HistoryAddressRec(address, favoriteName, true))
            addressProvider.reset()
            finishWithResult()
        } else {
            addressProvider.lastSelectedAddress = address
            addFragment(frmAddressDescription.newInstance("favorite_address"))
        }
    }

    private fun finishWithResult() {
        frmRedirect.clearStaticRefs()
        // The host activity is the frmRedirect whose back stack holds backStackTag.
        val frmRedirectFrag = activity as frmRedirect?
        frmRedirectFrag!!.popBackStackTo(backStackTag)

        // EventUpdateDisplay is posted normally, while the from-map event is sticky so that a
        // subscriber registering later still receives it.
        EventBus.getDefault().post(EventUpdateDisplay(true))
        EventBus.getDefault().postSticky(frmFromMap.EventUpdateDisplayFromMap(true))

    }

    private fun confirmChoice() {
        // This is an identity check against the shared null placeholder, so nothing is saved until
        // a real address is picked.
        if (selectedAddress === Address.nullAddress) {
            SnackbarUtils.showSnackbar(requireView(), getString(R.string.frmfrommap_addressnotchoosed))
            return
        }
        proceedWithAddress(selectedAddress)
    }

    private fun saveLastAddress(address: Address) {
        // The address is recorded in history first and then stored in the composing order under
        // addressIdent.
        AddressHistoryProvider.getInstance().add(HistoryAddressRec(address))
        session.orderController.composingOrder.setAddressByIdent(address, addressIdent)
    }

    private fun updateNearestAutos() {
        // With no check-order response there are no cars to show, and nearestAutos stays
        // unchanged.
        val respCheckOrder = orderData.respCheckOrder ?: return
        val newAutos = respCheckOrder.nearestAutos
        // Markers redraw only for a non-null list that is a different instance from the last one.
        // For example, the same list re-sent after an unrelated order change is skipped.
        if (newAutos != null && nearestAutos !== newAutos && respCheckOrder.nearestAutos != null) {
            markersHelper!!.updateAutoMarkers(respCheckOrder.nearestAutos)
        }
        // The list is stored even when null, so a later non-null list always counts as new.
        nearestAutos = newAutos
    }
}
