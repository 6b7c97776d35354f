package lime.taxi.key.lib.dao;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lime.taxi.key.id14.R;
import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.ngui.address.NullAddress;

/**
 * The addresses of an order by ident. The ident of the n-th address (1-based: 1 is the pickup, 2
 * the destination, then further stops) is getNthIdent(n), so idents follow positions. Other idents
 * (such as "ident_favorite") hold an address outside the order.
 */
public class AddressMapHelper {

    public static final int MAX_ADDRESS_COUNT = 5;
    private static final String IDENT_PREFIX = "ident_";

    /**
     * One address of the order as the main form shows it.
     */
    public static class AddressForMainForm {
        private final Address address;

        public AddressForMainForm(Address address) {
            this.address = address;
        }

        public Address getAddress() {
            return address;
        }

        public String getFirstLine(Context context) {
            if (address instanceof NullAddress) {
                return context.getString(R.string.address_to_not_specified);
            }
            return address.getDisplayAddress().getFirstLine();
        }

        public String getSecondLine() {
            return address instanceof NullAddress ? null : address.getDisplayAddress().getSecondLine();
        }
    }

    private final List<AddressForMainForm> addresses = new ArrayList<>();
    private final Map<String, AddressForMainForm> otherAddresses = new HashMap<>();

    public AddressMapHelper() {
        cleanAddresses();
    }

    public synchronized String getNthIdent(int n) {
        return IDENT_PREFIX + n;
    }

    /** 1-based position of ident in the order, or 0. */
    private int positionOf(String ident) {
        if (ident != null && ident.startsWith(IDENT_PREFIX)) {
            try {
                return Integer.parseInt(ident.substring(IDENT_PREFIX.length()));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    public synchronized AddressForMainForm getAddressByIdent(String ident) {
        int n = positionOf(ident);
        if (n > 0) {
            return n <= addresses.size() ? addresses.get(n - 1) : null;
        }
        return otherAddresses.get(ident);
    }

    public synchronized void setAddressByIdent(Address address, String ident) {
        if (address == null) {
            address = Address.nullAddress;
        }
        int n = positionOf(ident);
        if (n > 0) {
            while (addresses.size() < n) {
                addresses.add(new AddressForMainForm(Address.nullAddress));
            }
            addresses.set(n - 1, new AddressForMainForm(address));
        } else {
            otherAddresses.put(ident, new AddressForMainForm(address));
        }
    }

    /**
     * Adds an empty address at the end and returns its ident, or null when the order already has
     * MAX_ADDRESS_COUNT addresses.
     */
    public synchronized String addAddress() {
        if (addresses.size() >= MAX_ADDRESS_COUNT) {
            return null;
        }
        addresses.add(new AddressForMainForm(Address.nullAddress));
        return getNthIdent(addresses.size());
    }

    /**
     * Removes the address; the ones after it move up one position.
     */
    public synchronized void deleteAddress(String ident) {
        int n = positionOf(ident);
        if (n > 0) {
            if (n <= addresses.size()) {
                addresses.remove(n - 1);
            }
        } else {
            otherAddresses.remove(ident);
        }
    }

    /**
     * Back to an empty pickup and an empty destination.
     */
    public synchronized void cleanAddresses() {
        addresses.clear();
        addresses.add(new AddressForMainForm(Address.nullAddress));
        addresses.add(new AddressForMainForm(Address.nullAddress));
    }

    /**
     * Drops empty stops after the destination, so later stops move up; pickup and destination stay.
     */
    public synchronized void shrinkAddressMap() {
        for (int i = addresses.size() - 1; i >= 2; i--) {
            if (addresses.get(i).getAddress() instanceof NullAddress) {
                addresses.remove(i);
            }
        }
    }

    public synchronized List<Address> getAddressList() {
        List<Address> list = new ArrayList<>();
        for (AddressForMainForm a : addresses) {
            list.add(a.getAddress());
        }
        return list;
    }

    public synchronized Address getAddressFrom() {
        return addresses.isEmpty() ? Address.nullAddress : addresses.get(0).getAddress();
    }

    public synchronized void setAddressFrom(Address address) {
        setAddressByIdent(address, getNthIdent(1));
    }
}
