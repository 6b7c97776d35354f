/*
 * Inflates R.layout.frmuserinfo or takes an existing view, finds its five child views by id and
 * keeps them in final fields next to the LinearLayout root. Both inflate overloads end in bind,
 * the short one with no parent. bind looks the ids up in a fixed order and throws at the first one
 * absent, so a binding is never built half-filled.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;

import lime.taxi.key.id14.R;

/**
 * Holds the views of R.layout.frmuserinfo (the user profile screen). Every field is non-null
 * because bind throws before constructing if any view is absent.
 */
public final class UserInfoBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText nameInput;

  @NonNull
  public final TextInputLayout nameLayout;

  @NonNull
  public final EditText emailInput;

  @NonNull
  public final TextInputLayout emailLayout;

  @NonNull
  public final TextView phoneText;

  private UserInfoBinding(@NonNull LinearLayout rootView, @NonNull EditText nameInput,
      @NonNull TextInputLayout nameLayout, @NonNull EditText emailInput,
      @NonNull TextInputLayout emailLayout, @NonNull TextView phoneText) {
    this.rootView = rootView;
    this.nameInput = nameInput;
    this.nameLayout = nameLayout;
    this.emailInput = emailInput;
    this.emailLayout = emailLayout;
    this.phoneText = phoneText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false and adds the view below when asked, so the root bound is
    // the inflated layout itself, not the parent.
    View root = inflater.inflate(R.layout.frmuserinfo, parent, false);
    if (attachToParent) {
      // With attachToParent true and a null parent, this call throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserInfoBinding bind(@NonNull View rootView) {
    // id holds the last id tried, so after a break it names the view that was missing.
    int id;
    missingId: {
      id = R.id.edName;
      EditText nameInput = rootView.findViewById(id);
      if (nameInput == null) {
        break missingId;
      }

      id = R.id.layName;
      TextInputLayout nameLayout = rootView.findViewById(id);
      if (nameLayout == null) {
        break missingId;
      }

      id = R.id.edEmail;
      EditText emailInput = rootView.findViewById(id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.layEmail;
      TextInputLayout emailLayout = rootView.findViewById(id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.tvPhone;
      TextView phoneText = rootView.findViewById(id);
      if (phoneText == null) {
        break missingId;
      }

      // The cast assumes the root is a LinearLayout; any other root type throws ClassCastException
      // here.
      return new UserInfoBinding((LinearLayout) rootView, nameInput, nameLayout, emailInput,
          emailLayout, phoneText);
    }
    // getResourceName yields the full package:type/entry name, which becomes the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
