/*
 * Shared base for the address-base kinds, keeping the free-text details that each subclass sets in
 * its constructor.
 */
package lime.taxi.key.lib.ngui.address.old;

import android.text.TextUtils;

import lime.taxi.key.lib.ngui.address.Address;

public abstract class LimeAddress extends Address {

    protected String details;

    @Override
    public boolean hasDetails() {
        // Both null and empty details count as having no details.
        return !TextUtils.isEmpty(details);
    }
}
