/*
 * Declares what a suggestion-list RecyclerView adapter must offer its parent: query and loading
 * state, showing or updating an address, showing results, binding list items and posting delayed
 * actions.
 */
package lime.taxi.key.lib.ngui.address.adapter

import androidx.recyclerview.widget.RecyclerView
import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.ClientApplication
import lime.taxi.key.lib.ngui.address.Address
import lime.taxi.key.lib.ngui.address.IAddressListItem
import lime.taxi.key.lib.ngui.address.LimeAddress

abstract class ISuggestAddressAdapter( val parent: IParentToSuggestAdapter
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object{
        /**
         * Read from resources when the companion is first used, so the ClientApplication instance
         * must exist by then. Because it is a var, a later change applies to every adapter.
         */
        var minSearchCharacters: Int = ClientApplication.getInstance().resources.getInteger(R.integer.search_min_characters)
    }

    abstract fun hasQuery(): Boolean
    abstract fun setLoading(loading: Boolean)

    abstract fun showAddress(address: Address?)
    abstract fun setAddressText(text: String, address: Address?)

    abstract fun updateAddress(address: LimeAddress?, byTextEntered: Boolean)

    abstract fun showResults(results: List<Any>?)

    abstract fun bindItem(lli: IAddressListItem?, it: Address?)

    abstract fun postWithDelay(delayMills: Int, action: Runnable)
}
