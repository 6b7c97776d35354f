/*
 * Binds the R.layout.frmregister_pincode tree, rooted at a ConstraintLayout, to typed references
 * for nine of its children. These include a resend button, a TextInputLayout for the code, several
 * LinearLayouts and two text views. inflate creates the tree, attaches it to a parent only if
 * asked, and hands it to bind. bind checks the nine ids in a fixed order and throws on the first
 * one absent. Callers then work through the public fields and getRoot instead of repeating
 * lookups.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputLayout;

import lime.taxi.key.id14.R;

public final class RegisterPinCodeBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnResend;

  @NonNull
  public final FrameLayout frameLayout3;

  /**
   * Only the TextInputLayout is bound for the code entry; no EditText field exists here, so
   * callers reach the inner text field, if any, through layPinCode.getEditText().
   */
  @NonNull
  public final TextInputLayout layPinCode;

  @NonNull
  public final LinearLayout llHead;

  @NonNull
  public final LinearLayout llPasswordEditor;

  @NonNull
  public final LinearLayout llPasswordEditorClick;

  @NonNull
  public final LinearLayout llTime;

  @NonNull
  public final TextView tvPhoneInfo;

  @NonNull
  public final TextView tvTime;

  private RegisterPinCodeBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnResend,
      @NonNull FrameLayout frameLayout3, @NonNull TextInputLayout layPinCode,
      @NonNull LinearLayout llHead, @NonNull LinearLayout llPasswordEditor,
      @NonNull LinearLayout llPasswordEditorClick, @NonNull LinearLayout llTime,
      @NonNull TextView tvPhoneInfo, @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.btnResend = btnResend;
    this.frameLayout3 = frameLayout3;
    this.layPinCode = layPinCode;
    this.llHead = llHead;
    this.llPasswordEditor = llPasswordEditor;
    this.llPasswordEditorClick = llPasswordEditorClick;
    this.llTime = llTime;
    this.tvPhoneInfo = tvPhoneInfo;
    this.tvTime = tvTime;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RegisterPinCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflated root itself is returned; the parent only supplies
    // layout params.
    View root = inflater.inflate(R.layout.frmregister_pincode, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, otherwise NullPointerException is
      // thrown here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegisterPinCodeBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first view that is missing.
    int id;
    missingId: {
      // id is assigned before each lookup so that, after a break, it names the view that failed.
      // The fixed order decides which id is reported when several are absent.
      id = R.id.btnResend;
      Button btnResend = rootView.findViewById(id);
      if (btnResend == null) {
        break missingId;
      }

      id = R.id.frameLayout3;
      FrameLayout frameLayout3 = rootView.findViewById(id);
      if (frameLayout3 == null) {
        break missingId;
      }

      id = R.id.layPinCode;
      TextInputLayout layPinCode = rootView.findViewById(id);
      if (layPinCode == null) {
        break missingId;
      }

      id = R.id.llHead;
      LinearLayout llHead = rootView.findViewById(id);
      if (llHead == null) {
        break missingId;
      }

      id = R.id.llPasswordEditor;
      LinearLayout llPasswordEditor = rootView.findViewById(id);
      if (llPasswordEditor == null) {
        break missingId;
      }

      // llPasswordEditor and llPasswordEditorClick are distinct ids, each looked up and required
      // on its own; finding one does not satisfy the other.
      id = R.id.llPasswordEditorClick;
      LinearLayout llPasswordEditorClick = rootView.findViewById(id);
      if (llPasswordEditorClick == null) {
        break missingId;
      }

      id = R.id.llTime;
      LinearLayout llTime = rootView.findViewById(id);
      if (llTime == null) {
        break missingId;
      }

      id = R.id.tvPhoneInfo;
      TextView tvPhoneInfo = rootView.findViewById(id);
      if (tvPhoneInfo == null) {
        break missingId;
      }

      id = R.id.tvTime;
      TextView tvTime = rootView.findViewById(id);
      if (tvTime == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded. The cast throws ClassCastException if the
      // view given to bind is not a ConstraintLayout.
      return new RegisterPinCodeBinding((ConstraintLayout) rootView, btnResend, frameLayout3,
          layPinCode, llHead, llPasswordEditor, llPasswordEditorClick, llTime, tvPhoneInfo, tvTime);
    }
    // Example: if every view but tvTime, the last one checked, is present, all eight earlier
    // lookups succeed, id is R.id.tvTime, and the message ends with that id's package:type/entry
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
