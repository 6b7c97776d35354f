/*
 * Binds the R.layout.frmregister_userinfo tree, rooted at a LinearLayout, to an OK button and two
 * EditText fields, each paired with its own TextInputLayout. inflate creates the tree, optionally
 * attaches it to a parent, and delegates to bind. bind checks the five ids in a fixed order and
 * throws, naming the first one absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;

import lime.taxi.key.id14.R;

public final class RegisterUserInfoBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnOK;

  @NonNull
  public final EditText edEmail;

  @NonNull
  public final EditText edUserName;

  @NonNull
  public final TextInputLayout layEmail;

  @NonNull
  public final TextInputLayout layUserName;

  private RegisterUserInfoBinding(@NonNull LinearLayout rootView, @NonNull Button btnOK,
      @NonNull EditText edEmail, @NonNull EditText edUserName, @NonNull TextInputLayout layEmail,
      @NonNull TextInputLayout layUserName) {
    this.rootView = rootView;
    this.btnOK = btnOK;
    this.edEmail = edEmail;
    this.edUserName = edUserName;
    this.layEmail = layEmail;
    this.layUserName = layUserName;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RegisterUserInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflated LinearLayout itself reaches bind; the parent only
    // supplies layout params.
    View root = inflater.inflate(R.layout.frmregister_userinfo, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, otherwise NullPointerException is
      // thrown here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegisterUserInfoBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first view that is missing.
    int id;
    missingId: {
      // id is set before each lookup so a break leaves it on the failing view; findViewById
      // searches only this rootView's tree.
      id = R.id.btnOK;
      Button btnOK = rootView.findViewById(id);
      if (btnOK == null) {
        break missingId;
      }

      id = R.id.edEmail;
      EditText edEmail = rootView.findViewById(id);
      if (edEmail == null) {
        break missingId;
      }

      id = R.id.edUserName;
      EditText edUserName = rootView.findViewById(id);
      if (edUserName == null) {
        break missingId;
      }

      id = R.id.layEmail;
      TextInputLayout layEmail = rootView.findViewById(id);
      if (layEmail == null) {
        break missingId;
      }

      id = R.id.layUserName;
      TextInputLayout layUserName = rootView.findViewById(id);
      if (layUserName == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded. The cast throws ClassCastException if the
      // view given to bind is not a LinearLayout.
      return new RegisterUserInfoBinding((LinearLayout) rootView, btnOK, edEmail, edUserName,
          layEmail, layUserName);
    }
    // Example: if edEmail is found but edUserName is not, id is R.id.edUserName, layEmail and
    // layUserName are never searched, and the message ends with edUserName's package:type/entry
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
