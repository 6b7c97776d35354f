/*
 * Callback for a parent that reacts when the address comment is dismissed.
 */
package lime.taxi.key.lib.ngui.suggest.comment;

public interface IFrmAddressCommentParrent {
    void onCommentDismissed();
}
