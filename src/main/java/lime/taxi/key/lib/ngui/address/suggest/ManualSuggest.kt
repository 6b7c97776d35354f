/*
 * Supplies a fixed entry for the address list, with a title from string resources, empty extra and
 * subtitle texts and a comment icon.
 */
package lime.taxi.key.lib.ngui.address.suggest

import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.ClientApplication
import lime.taxi.key.lib.ngui.address.IAddressListItem

class ManualSuggest : IAddressListItem {

    override fun getTitle(): String {
        // Looked up on every call rather than stored.
        return ClientApplication.getInstance().resources.getString(R.string.frmaddressdetail_other)
    }

    override fun getExtra(): String {
        return ""
    }

    override fun getSubtitle(): String {
        return ""
    }

    override fun getIcon(): Int? {
        return R.drawable.ic_suggest_comment
    }
}
