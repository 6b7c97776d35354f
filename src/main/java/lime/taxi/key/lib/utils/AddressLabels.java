/*
 * Checks whether a user-entered address label matches the app's localized house or work label,
 * ignoring case and surrounding whitespace.
 */
package lime.taxi.key.lib.utils;

import lime.taxi.key.id14.R;
import lime.taxi.key.lib.ngui.ClientApplication;

public class AddressLabels {

    public static boolean isHouseAddress(String label) {
        return equalsTrimmed(label, ClientApplication.getInstance().getResources().getString(R.string.addr_descr_house));
    }

    /**
     * Returns false if either string is null; for example " Work " and "work" compare equal after
     * trimming and case-insensitive matching.
     */
    public static boolean equalsTrimmed(String label, String def) {
        if (label!=null && def!=null)
            return label.trim().equalsIgnoreCase(def.trim());
        else
            return false;
    }

    public static boolean isWorkAddress(String label) {
        return equalsTrimmed(label, ClientApplication.getInstance().getResources().getString(R.string.addr_descr_work));
    }
}
