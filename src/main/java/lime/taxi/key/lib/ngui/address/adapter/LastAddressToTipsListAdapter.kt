/*
 * Shows up to five address tips as cards with one line of text each, and reports a tap with the
 * chosen address. Incoming lists are reordered against the pickup address of the order being
 * composed, which is read from ClientService on every access. Addresses close to the pickup point
 * sink to the end, and then the list is cut to five.
 */
package lime.taxi.key.lib.ngui.address.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import lime.taxi.key.id14.R
import lime.taxi.key.lib.dao.ComposingOrderData
import lime.taxi.key.lib.ngui.address.Address
import lime.taxi.key.lib.ngui.utils.debounce.setOnClickListenerWithDebounce
import lime.taxi.key.lib.service.ClientService
import lime.taxi.key.lib.utils.GeoDistance

class LastAddressToTipsListAdapter(private val onAddressClick: (address: Address) -> Unit) : RecyclerView.Adapter<LastAddressToTipsListAdapter.AddressHolder>() {
    /**
     * Meters; an address strictly closer than this to the pickup point counts as nearby.
     */
    private val maxDistance = 300
    private var addresses: List<Address> = mutableListOf<Address>()


    private val orderData: ComposingOrderData
        get() = ClientService.getInstance().orderController.composingOrder

    private fun sortAndLimit(incomingAddresses: List<Address>): List<Address> {
        // nearby addresses go to the end of the list
        val nearbyAddresses = mutableListOf<Address>()
        val everythingElseAddresses = mutableListOf<Address>()

        // Addresses without a point go to the first group, and so does every address when the
        // pickup has no point. Each group keeps its incoming order. With seven addresses of which
        // two lie within 300 m, the five far ones come first and the cap of five drops both nearby
        // ones.
        incomingAddresses.forEach {
            val pointFrom = orderData.addressFrom.toPoint()
            if (pointFrom != null) {
                val pointTo = it.toPoint()
                if (pointTo != null
                        && GeoDistance.distanceMeters(pointTo, pointFrom) < maxDistance) {
                    nearbyAddresses.add(it)
                } else {
                    everythingElseAddresses.add(it)
                }
            } else {
                everythingElseAddresses.add(it)
            }
        }
        everythingElseAddresses.addAll(nearbyAddresses)


        val size = everythingElseAddresses.size
        val realSize = if (size > 5) 5 else size
        return everythingElseAddresses.subList(0, realSize)
    }

    fun setAddresses(incomingAddresses: List<Address>) {
        this.addresses = sortAndLimit(incomingAddresses)
        notifyDataSetChanged()
    }

    fun getAddress(position: Int): Address {
        return addresses[position]
    }

    override fun getItemCount(): Int {
        return addresses.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddressHolder {
        return AddressHolder(LayoutInflater.from(parent.context).inflate(R.layout.address_tips_layout, parent, false))
    }

    override fun onBindViewHolder(holder: AddressHolder, position: Int) {
        holder.bind(getAddress(position))
    }

    /**
     * Re-partitions the current list against the pickup point as it is now. Addresses already
     * dropped by the cap of five do not come back.
     */
    fun refresh(){
        setAddresses(sortAndLimit(addresses))
    }

    inner class AddressHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The tip layout must contain a TextView with id tvFirstLine and a CardView with id
         * llAddress, or these casts throw.
         */
        private val firstLine: TextView = view.findViewById<View>(R.id.tvFirstLine) as TextView
        private val container: CardView = view.findViewById<View>(R.id.llAddress) as CardView

        fun bind(address: Address) {
            container.setOnClickListenerWithDebounce { onAddressClick(address) }

            val displayAddress = address.toDisplayAddress()
            firstLine.text = displayAddress.firstLine
        }
    }


}
