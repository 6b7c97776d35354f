/*
 * Binds the R.layout.frmprefs tree, whose root is a LinearLayout, to typed references for thirteen
 * of its children. One of these is a nested ToolbarBinding rather than a view. inflate inflates
 * the layout, attaches it to a parent if asked, and delegates to bind. bind checks the thirteen
 * ids in a fixed order and throws on the first one it cannot find. The toolbar subtree is wrapped
 * by ToolbarBinding.bind, so callers reach its children through navBar, not through a plain view
 * field. Callers hold the binding and use getRoot for the view to display.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import lime.taxi.key.id14.R;
import lime.taxi.key.lib.ngui.ListItemWidget;

public final class PrefsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button editButton;

  @NonNull
  public final Button exitButton;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageView accountImage;

  @NonNull
  public final LinearLayout accountHolderLayout;

  @NonNull
  public final ListItemWidget districtPrefWidget;

  @NonNull
  public final LinearLayout emailInfoLayout;

  /**
   * Holds a nested binding built over the subtree found under R.id.navBar, not that view itself.
   */
  @NonNull
  public final ToolbarBinding navBar;

  @NonNull
  public final TextView emailText;

  @NonNull
  public final TextView emailConfirmText;

  @NonNull
  public final TextView phoneText;

  @NonNull
  public final TextView userNameText;

  @NonNull
  public final TextView versionText;

  private PrefsBinding(@NonNull LinearLayout rootView, @NonNull Button editButton,
      @NonNull Button exitButton, @NonNull CardView cardView, @NonNull ImageView accountImage,
      @NonNull LinearLayout accountHolderLayout, @NonNull ListItemWidget districtPrefWidget,
      @NonNull LinearLayout emailInfoLayout, @NonNull ToolbarBinding navBar,
      @NonNull TextView emailText, @NonNull TextView emailConfirmText, @NonNull TextView phoneText,
      @NonNull TextView userNameText, @NonNull TextView versionText) {
    this.rootView = rootView;
    this.editButton = editButton;
    this.exitButton = exitButton;
    this.cardView = cardView;
    this.accountImage = accountImage;
    this.accountHolderLayout = accountHolderLayout;
    this.districtPrefWidget = districtPrefWidget;
    this.emailInfoLayout = emailInfoLayout;
    this.navBar = navBar;
    this.emailText = emailText;
    this.emailConfirmText = emailConfirmText;
    this.phoneText = phoneText;
    this.userNameText = userNameText;
    this.versionText = versionText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PrefsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent only supplies layout params for the root. attachToRoot is false, so the inflated
    // root, not the parent, is what reaches bind.
    View root = inflater.inflate(R.layout.frmprefs, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, otherwise NullPointerException is
      // thrown here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PrefsBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first view that is missing.
    int id;
    missingId: {
      // Each id is stored before its lookup, so a break leaves id on the view that failed.
      // Checking stops at the first failure, and later ids are never searched.
      id = R.id.btnEdit;
      Button editButton = rootView.findViewById(id);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.btnExit;
      Button exitButton = rootView.findViewById(id);
      if (exitButton == null) {
        break missingId;
      }

      id = R.id.cardvView;
      CardView cardView = rootView.findViewById(id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.imageAccount;
      ImageView accountImage = rootView.findViewById(id);
      if (accountImage == null) {
        break missingId;
      }

      id = R.id.lAccountHolder;
      LinearLayout accountHolderLayout = rootView.findViewById(id);
      if (accountHolderLayout == null) {
        break missingId;
      }

      id = R.id.liPrefDistrict;
      ListItemWidget districtPrefWidget = rootView.findViewById(id);
      if (districtPrefWidget == null) {
        break missingId;
      }

      id = R.id.llEmailInfo;
      LinearLayout emailInfoLayout = rootView.findViewById(id);
      if (emailInfoLayout == null) {
        break missingId;
      }

      id = R.id.navBar;
      // Fetched as a plain View because it is needed only as the root handed to
      // ToolbarBinding.bind.
      View navBar = rootView.findViewById(id);
      if (navBar == null) {
        break missingId;
      }
      // Runs only after the null check above, so a null is never passed in from here. Any
      // exception ToolbarBinding.bind throws is not caught and leaves this method directly,
      // bypassing the missingId path.
      ToolbarBinding binding_navBar = ToolbarBinding.bind(navBar);

      id = R.id.tvEmail;
      TextView emailText = rootView.findViewById(id);
      if (emailText == null) {
        break missingId;
      }

      id = R.id.tvEmailConfirm;
      TextView emailConfirmText = rootView.findViewById(id);
      if (emailConfirmText == null) {
        break missingId;
      }

      id = R.id.tvPhone;
      TextView phoneText = rootView.findViewById(id);
      if (phoneText == null) {
        break missingId;
      }

      id = R.id.tvUserName;
      TextView userNameText = rootView.findViewById(id);
      if (userNameText == null) {
        break missingId;
      }

      id = R.id.tvVersion;
      TextView versionText = rootView.findViewById(id);
      if (versionText == null) {
        break missingId;
      }

      // Reached only when all thirteen checks passed. The cast requires the view given to bind to
      // be a LinearLayout, otherwise ClassCastException is thrown.
      return new PrefsBinding((LinearLayout) rootView, editButton, exitButton, cardView, accountImage,
          accountHolderLayout, districtPrefWidget, emailInfoLayout, binding_navBar, emailText,
          emailConfirmText, phoneText, userNameText, versionText);
    }
    // Example: if every view up to llEmailInfo is found but navBar is not, id equals R.id.navBar
    // here. The message is the fixed prefix followed by that id's package:type/entry name, and the
    // remaining text views are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
