/*
 * Calls a suggestion adapter makes back to its parent screen: query text, tab, title and hint,
 * showing or hiding suggestions, view state, scrolling, posting work, and moving on to the next
 * step with a chosen address. Both default methods pass false for isSuggestionClick, so plain
 * calls count as typed input, not as a suggestion click.
 */
package lime.taxi.key.lib.ngui.address.adapter;

import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.ngui.suggest.ViewState;

public interface IParentToSuggestAdapter {

    void clearQuery();

    boolean hasSuggestions();
    boolean isShowing();
    void hideSuggestions();
    void setTab(int i);
    void setQuery(String s, boolean isSuggestionClick);
    default void setQuery(String s) { setQuery(s, false); }
    void scrollTo(int position);
    void showState(ViewState state);

    void gotoNextFragment(Address address, boolean isSuggestionClick);
    default void gotoNextFragment(Address address) { gotoNextFragment(address, false); }
    String getQuery2();
    void setTitle(String title);
    void setHint(String hint);

    int postAction(Runnable runnable);


    /**
     * Static helpers that take an explicit bit mask. When bit 2 is set, isSuggestionClick is
     * forced to false, so mask 2 with true still sends false, and mask 0 passes the flag through.
     * Any non-null superCall throws UnsupportedOperationException before the call is made.
     */
    public final class DefaultImpls {
        public static void gotoNextFragment(IParentToSuggestAdapter parentToSuggestAdapter, Address address, boolean isSuggestionClick, int mask, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: gotoNextFragment");
            }
            parentToSuggestAdapter.gotoNextFragment(address, (mask & 2) != 0 ? false : isSuggestionClick);
        }

        public static void setQuery(IParentToSuggestAdapter parentToSuggestAdapter, String query, boolean isSuggestionClick, int mask, Object superCall) {
            if (superCall != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: setQuery");
            }
            parentToSuggestAdapter.setQuery(query, (mask & 2) != 0 ? false : isSuggestionClick);
        }
    }
}
