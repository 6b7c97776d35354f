/*
 * Shows the addresses of the order being composed: the first row holds the pickup, and the second
 * row joins every later address with arrows. Taps are passed to frmMainWithMap.selectOrderAddress
 * as 1-based address numbers. The order is read from ClientService on each access, so it is always
 * the current one. When more than two addresses exist, a nested bottom sheet lists addresses from
 * the second one onward, with delete and add actions. setParams must run before any tap, because
 * mapFragment is lateinit.
 */
package lime.taxi.key.lib.ngui.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import lime.taxi.key.id14.R
import lime.taxi.key.lib.dao.ComposingOrderData
import lime.taxi.key.lib.ngui.BottomSheetDialogFragmentBase
import lime.taxi.key.lib.ngui.address.NullAddress
import lime.taxi.key.lib.ngui.frmMainWithMap
import lime.taxi.key.lib.ngui.utils.SnackbarUtils
import lime.taxi.key.lib.ngui.utils.debounce.setOnClickListenerWithDebounce
import lime.taxi.key.lib.service.ClientService

class OrderAddressesWidget : LinearLayout {

    private val colorDefault : Int by lazy {  ContextCompat.getColor(context, R.color.app_black) }
    private val colorGrey : Int = ContextCompat.getColor(context, R.color.grey_400)
    /**
     * Stays 0 until applyTextColorSecondary reads the theme during construction.
     */
    private var colorSecondary = 0

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.order_addresses_widget, this)
        // These listeners use mapFragment, so a tap before setParams throws
        // UninitializedPropertyAccessException.
        setupClickListeners()
        applyTextColorSecondary()
    }

    @SuppressLint("ResourceType")
    fun applyTextColorSecondary() {
        // With a null attribute set, only the context theme is read. Index 0 in getColor refers to
        // the single requested attribute, and Black is the fallback when the theme does not define
        // it.
        val typedArray = context!!.obtainStyledAttributes(null, intArrayOf(android.R.attr.textColorSecondary), 0, 0)
        colorSecondary = typedArray.getColor(0, ContextCompat.getColor(context, R.color.Black))
        (getCachedView(R.id.ivAddressIcon) as ImageView).setColorFilter(colorSecondary, PorterDuff.Mode.SRC_IN)
        // Recycling must come after the last read from the array.
        typedArray.recycle()
    }

    private lateinit var mapFragment: frmMainWithMap

    fun setParams(frmMainWithMap: frmMainWithMap) {
        mapFragment = frmMainWithMap
    }

    /**
     * Created on the first tap that needs it and reused after that.
     */
    private var bottomSheet : BottomSheetOrderAddressFragment? = null
    private fun setupClickListeners() {
        (getCachedView(R.id.llFrom) as LinearLayout).setOnClickListenerWithDebounce {
            // первый адрес - выбрать
            mapFragment.selectOrderAddress(1)
        }
        (getCachedView(R.id.llTo) as LinearLayout).setOnClickListenerWithDebounce {
            // второй адрес - 1) показать меню, если еще промежуточные адреса есть
            // 2) иначе выбрать второй адрес
            if (orderData.addressList.size>2) {
                // The !! throws if the map fragment is not attached to an activity.
                val fragmentManager = mapFragment.activity!!.supportFragmentManager
                // mapFragment is set on the instance directly, not through arguments, so a sheet
                // that the system recreates lacks it. onResume handles that case.
                if (bottomSheet==null) bottomSheet = BottomSheetOrderAddressFragment().also { it.mapFragment = mapFragment }
                bottomSheet?.show(fragmentManager, "bottomSheetOrderAddressFragment")
            } else mapFragment.selectOrderAddress(2)
        }
        (getCachedView(R.id.llAdd) as LinearLayout).setOnClickListenerWithDebounce {
            // добавить адрес или выбрать добавленный в пустой адрес в конце списка
            val addr = orderData.getAddressByIdent(orderData.getNthIdent(orderData.addressList.size))!!
            // An empty last address is reused instead of adding another. For example, with two
            // addresses and an empty destination, the llTo handler selects address 2.
            if (addr.address is NullAddress) {
                (getCachedView(R.id.llTo) as LinearLayout).callOnClick()
            } else {
                // A null result means the add was refused. Otherwise the new address is last, so
                // if three addresses become four, selectOrderAddress(4) is called.
                if (orderData.addAddress()!=null) {
                    mapFragment.selectOrderAddress(orderData.addressList.size)
                } else {
                    SnackbarUtils.showAndLogSnackbarRes(getCachedView(R.id.llAdd) as LinearLayout,
                            R.string.not_allowed_add_new_address)
                }
            }
        }
    }

    private val orderData : ComposingOrderData
        get() { return ClientService.getInstance().orderController.composingOrder }

    /**
     * With addresses A, B and C, the first row shows A and the second shows "B ➞ C". The color of
     * tvToFirstLine is set on each pass, so the last address decides the final color. With a
     * single address, the second row is left unchanged.
     */
    fun updateAddressLabels(orderData: ComposingOrderData) {
        val stringBuilder = StringBuilder()
        for (n in 1..orderData.addressList.size) {
            val addr = orderData.getAddressByIdent(orderData.getNthIdent(n))!!
            if (n == 1) {
                val addressFromString : String?
                if (addr.address is NullAddress) {
                    (this.getCachedView(R.id.tvFromFirstLine) as TextView).setTextColor(colorGrey)
                    addressFromString =  context.getString(R.string.address_from_not_specified)
                } else {
                    (this.getCachedView(R.id.tvFromFirstLine) as TextView).setTextColor(colorDefault)
                    addressFromString =  addr.address.displayAddress.firstLine
                }
                (this.getCachedView(R.id.tvFromFirstLine) as TextView).text = addressFromString
                (this.getCachedView(R.id.tvFromSecondLine) as TextView).visibility = View.GONE
            } else {
                val addressString : String?
                if (addr.address is NullAddress) {
                    (this.getCachedView(R.id.tvToFirstLine) as TextView).setTextColor(colorGrey)
                    addressString =  context.getString(R.string.address_to_not_specified)
                } else {
                    (this.getCachedView(R.id.tvToFirstLine) as TextView).setTextColor(colorDefault)
                    addressString = addr.address.displayAddress.firstLine
                }
                stringBuilder.append(addressString)
                // The joined text is written only once the last address has been appended.
                if (n==orderData.addressList.size) {
                    (this.getCachedView(R.id.tvToFirstLine) as TextView).text = stringBuilder
                } else {
                    stringBuilder.append(" ➞ ")
                }
            }
        }
    }

    fun dismissBottomSheet() {
        bottomSheet?.dismiss()
    }

    // убрать пустой последний адрес, если есть промежуточные адреса
    fun removeEmptyLastAddress(orderData: ComposingOrderData) {
        // Applies only when there are intermediate addresses, meaning more than two in total.
        if (orderData.addressList.size > 2) {
            if (orderData.addressList.last() is NullAddress) {
                // Deletes by the ident of the last position.
                orderData.deleteAddress(orderData.getNthIdent(orderData.addressList.size))
            }
        }
    }

    /**
     * Lists addresses 2 and later as AddressWithActionWidget rows, and this sheet acts as their
     * observer for clicks and deletions.
     */
    class BottomSheetOrderAddressFragment() : BottomSheetDialogFragmentBase(), AddressWithActionWidget.IAddressWithAction {

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.bottom_sheet_order_addresses, container, false)
        }

        private val orderData : ComposingOrderData
            get() { return ClientService.getInstance().orderController.composingOrder }

        lateinit var mapFragment: frmMainWithMap

        override fun onAddressClick(addressNum: Int) {
            mapFragment.selectOrderAddress(addressNum)
            // Closes the sheet once the map is selecting the chosen address.
            dismiss()
        }

        override fun onResume() {
            super.onResume()
            // A sheet restored by the system has no mapFragment to act on, so it is closed.
            if (!this::mapFragment.isInitialized) {
                dismiss()
                return
            }
            refreshAddressList()
        }
        override fun onActionClick(ident: String) {
            orderData.deleteAddress(ident)
            // Rebuilds the rows so the deleted address disappears and the add button becomes
            // visible again.
            refreshAddressList()
            // With fewer than two addresses the list has nothing left past the first, so dismiss is
            // called.
            if (orderData.addressList.size<2) dismiss()
        }

        private fun refreshAddressList() {
            // The address limit is the number of characters in adr_title_idents. If it had five
            // characters, the add button would show while fewer than five addresses exist.
            val maxAddrCnt = context!!.resources
                    .getString(R.string.adr_title_idents).toCharArray().size
            if (orderData.addressList.size<maxAddrCnt)
                (getCachedView(R.id.btnAdd) as Button).visibility = View.VISIBLE
            else
                (getCachedView(R.id.btnAdd) as Button).visibility = View.GONE
            (getCachedView(R.id.llAddressList) as LinearLayout).removeAllViews()
            // Starting at 2 skips the pickup. n is the 1-based number that the row later reports
            // through onAddressClick.
            for (n in 2..orderData.addressList.size) {
                val ident = orderData.getNthIdent(n)
                val addr = orderData.getAddressByIdent(ident)!!
                // New rows are built on every refresh, because removeAllViews has just dropped the
                // old ones.
                val warpAddrtoWgt = AddressWithActionWidget(context!!)
                warpAddrtoWgt.setAddress(addr, ident, n)
                warpAddrtoWgt.actionObserver = this
                (getCachedView(R.id.llAddressList) as LinearLayout).addView(warpAddrtoWgt)
            }
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            (getCachedView(R.id.btnAdd) as Button).setOnClickListenerWithDebounce {
                if (orderData.addAddress()!=null) {
                    mapFragment.selectOrderAddress(orderData.addressList.size)
                    dismiss()
                } else refreshAddressList()
            }
        }

        private var viewCache : HashMap<Int, View?>? = null
        fun getCachedView(id:Int): View? {
            val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
            var view = cache[id]
            // A null entry is looked up again. When getView() is null, null is returned and nothing is
            // cached.
            if (view == null) {
                // getView() is null before onCreateView and after onDestroyView.
                val root = getView() ?: return null
                view = root.findViewById<View>(id)
                cache[id] = view
            }
            return view
        }

        override fun onDestroyView() {
            super.onDestroyView()
            // Clearing the cache keeps views from a destroyed hierarchy from being returned after
            // the view is created again.
            clearViewCache()
        }

        override fun clearViewCache() {
            viewCache?.clear()
        }
    }

    private var viewCache : HashMap<Int, View?>? = null
    /**
     * Same lookup as the fragment's, but it searches this layout directly, because the widget's
     * own views always exist after construction.
     */
    fun getCachedView(id:Int): View? {
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        return cache[id] ?: findViewById<View> (id).also { cache[id] = it }
    }

}
