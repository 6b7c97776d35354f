package lime.taxi.key.lib.ngui;

/**
 * Posted once a favorite address has its description, so the screen that started adding it can
 * go on.
 */
public class EventAddFavoriteAddress {
}
