/*
 * Binds the R.layout.frmregister_phone tree, rooted at a ConstraintLayout, to typed references for
 * nine of its children, among them a phone EditText and its TextInputLayout. inflate creates the
 * tree from that layout and attaches it to a parent only if asked. It then hands the root to bind,
 * which checks the nine ids in a fixed order and throws on the first one it cannot find. Callers
 * then read the public fields, and use getRoot for the view to display.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputLayout;

import lime.taxi.key.id14.R;

public final class RegisterPhoneBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnOK;

  /**
   * edPhone and layPhone are found separately by their own ids; bind does not check that one is
   * nested in the other.
   */
  @NonNull
  public final EditText edPhone;

  @NonNull
  public final TextInputLayout layPhone;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final LinearLayout linearLayout3;

  @NonNull
  public final LinearLayout llChooseCountry;

  @NonNull
  public final TextView tvPhoneCode;

  @NonNull
  public final TextView tvUserAgreement;

  private RegisterPhoneBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnOK,
      @NonNull EditText edPhone, @NonNull TextInputLayout layPhone,
      @NonNull LinearLayout linearLayout, @NonNull LinearLayout linearLayout2,
      @NonNull LinearLayout linearLayout3, @NonNull LinearLayout llChooseCountry,
      @NonNull TextView tvPhoneCode, @NonNull TextView tvUserAgreement) {
    this.rootView = rootView;
    this.btnOK = btnOK;
    this.edPhone = edPhone;
    this.layPhone = layPhone;
    this.linearLayout = linearLayout;
    this.linearLayout2 = linearLayout2;
    this.linearLayout3 = linearLayout3;
    this.llChooseCountry = llChooseCountry;
    this.tvPhoneCode = tvPhoneCode;
    this.tvUserAgreement = tvUserAgreement;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RegisterPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflated ConstraintLayout itself reaches bind; the parent only
    // supplies layout params.
    View root = inflater.inflate(R.layout.frmregister_phone, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, otherwise NullPointerException is
      // thrown here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegisterPhoneBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first view that is missing.
    int id;
    missingId: {
      // id is set before each lookup so a break leaves it on the failing view. R.id.btnOK is also
      // used by RegisterUserInfoBinding, but findViewById searches only this rootView's tree, so
      // the two layouts do not interfere.
      id = R.id.btnOK;
      Button btnOK = rootView.findViewById(id);
      if (btnOK == null) {
        break missingId;
      }

      id = R.id.edPhone;
      EditText edPhone = rootView.findViewById(id);
      if (edPhone == null) {
        break missingId;
      }

      id = R.id.layPhone;
      TextInputLayout layPhone = rootView.findViewById(id);
      if (layPhone == null) {
        break missingId;
      }

      // Each of linearLayout, linearLayout2 and linearLayout3 is required; if any one of them is
      // absent, the whole bind fails, even though they are plain LinearLayouts.
      id = R.id.linearLayout;
      LinearLayout linearLayout = rootView.findViewById(id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = rootView.findViewById(id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.linearLayout3;
      LinearLayout linearLayout3 = rootView.findViewById(id);
      if (linearLayout3 == null) {
        break missingId;
      }

      id = R.id.llChooseCountry;
      LinearLayout llChooseCountry = rootView.findViewById(id);
      if (llChooseCountry == null) {
        break missingId;
      }

      id = R.id.tvPhoneCode;
      TextView tvPhoneCode = rootView.findViewById(id);
      if (tvPhoneCode == null) {
        break missingId;
      }

      id = R.id.tvUserAgreement;
      TextView tvUserAgreement = rootView.findViewById(id);
      if (tvUserAgreement == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded. The cast throws ClassCastException if the
      // view given to bind is not a ConstraintLayout.
      return new RegisterPhoneBinding((ConstraintLayout) rootView, btnOK, edPhone, layPhone,
          linearLayout, linearLayout2, linearLayout3, llChooseCountry, tvPhoneCode, tvUserAgreement);
    }
    // Example: with btnOK, edPhone and layPhone present but linearLayout absent, id is
    // R.id.linearLayout. The message is the fixed prefix followed by that id's package:type/entry
    // name, and the last five ids are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
