/*
 * Callback for a parent that reacts when a switch is requested.
 */
package lime.taxi.key.lib.ngui.choosepayment;

public interface IParentBottomSheetChooseOnMap {
    void onSwitchRequested();
}
