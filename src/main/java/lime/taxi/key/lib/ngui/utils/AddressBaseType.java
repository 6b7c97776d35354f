/*
 * Address sources, each tied to a string resource for its label.
 */
package lime.taxi.key.lib.ngui.utils;

import lime.taxi.key.id14.R;
import lime.taxi.key.lib.ngui.ClientApplication;

public enum AddressBaseType {
    LIME(R.string.address_base_type_lime),
    YANDEX(R.string.address_base_type_yandex),
    GOOGLE(R.string.address_base_type_google);

    private int labelResId;

    AddressBaseType(int labelResId) {
        this.labelResId = labelResId;
    }

    /**
     * Resolves the label from application resources on each call, so it follows the current
     * resources and needs the ClientApplication instance to exist.
     */
    @Override
    public String toString() {
        return ClientApplication.getInstance().getResources().getString(labelResId);
    }
}
