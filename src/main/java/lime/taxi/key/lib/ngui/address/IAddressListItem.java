package lime.taxi.key.lib.ngui.address;

/**
 * One row of an address list: icon, title line, subtitle line and an extra line shown as the
 * row's header (a favorite's name).
 */
public interface IAddressListItem {
    Integer getIcon();

    String getTitle();

    String getSubtitle();

    String getExtra();
}
