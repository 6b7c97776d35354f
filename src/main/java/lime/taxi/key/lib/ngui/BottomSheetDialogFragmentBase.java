package lime.taxi.key.lib.ngui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import lime.taxi.key.id14.R;

/**
 * Base of the app's bottom sheets: keyboard handling for their edit fields and a hook for
 * subclasses that cache views.
 */
public class BottomSheetDialogFragmentBase extends BottomSheetDialogFragment {

    /**
     * Called by CustomEditTextWidget when Back is pressed while it has the keyboard; the caller
     * dismisses the sheet right after.
     */
    public void onEditTextBackPressed(View view) {
        hideKeyboard(view);
        view.clearFocus();
    }

    /**
     * Drops views a subclass keeps cached. The base caches none.
     */
    public void clearViewCache() {
    }

    /**
     * Opens the sheet fully, so an edit field and its buttons stay above the keyboard.
     */
    protected void initBottomSheet() {
        Dialog dialog = getDialog();
        if (dialog == null) return;
        View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        if (bottomSheet == null) return;
        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setSkipCollapsed(true);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    protected void showKeyboard(View view) {
        InputMethodManager keyboard = (InputMethodManager) view.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(view, 0);
        view.requestFocus();
    }

    protected void hideKeyboard(View view) {
        InputMethodManager keyboard = (InputMethodManager) view.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
