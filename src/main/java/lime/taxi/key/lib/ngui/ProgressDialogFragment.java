/*
 * Shows an indeterminate progress dialog with a message taken from the fragment arguments, so the
 * text is still available when the fragment is recreated. The user cannot cancel the dialog by
 * touching outside it or by pressing back.
 */
package lime.taxi.key.lib.ngui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.DialogFragment;

public class ProgressDialogFragment
        extends
        DialogFragment {

    /**
     * onCreateDialog reads the message from the arguments set here, so instances should come from
     * this factory.
     */
    public static ProgressDialogFragment newInstance(final String message) {

        Bundle args = new Bundle();

        args.putString("progressMessage", message);

        ProgressDialogFragment fragment = new ProgressDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getArguments().getString("progressMessage"));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming the back key stops it from reaching the dialog, on top of
                // setCancelable(false).
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }
}
