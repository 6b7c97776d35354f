/*
 * Wraps an inflated view tree whose root is a ScrollView and keeps direct references to five of
 * its children: two buttons, a title row and two text views. inflate builds the tree from
 * R.layout.frminvitefriends, optionally adds it to a parent, and then hands it to bind. bind looks
 * up each required child once. It either returns a filled binding or throws, naming the first
 * child it could not find. Callers then read the public fields instead of repeating lookups, and
 * use getRoot for the view to display.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;

import lime.taxi.key.id14.R;

public final class InviteFriendsBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final MaterialButton inviteButton;

  @NonNull
  public final LinearLayout inviteTitleLayout;

  @NonNull
  public final TextView infoInviteText;

  @NonNull
  public final TextView promoCodeText;

  private InviteFriendsBinding(@NonNull ScrollView rootView, @NonNull Button cancelButton,
      @NonNull MaterialButton inviteButton, @NonNull LinearLayout inviteTitleLayout,
      @NonNull TextView infoInviteText, @NonNull TextView promoCodeText) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.inviteButton = inviteButton;
    this.inviteTitleLayout = inviteTitleLayout;
    this.infoInviteText = infoInviteText;
    this.promoCodeText = promoCodeText;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static InviteFriendsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root's layout attributes are not resolved against any container
    // and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InviteFriendsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build the root's layout params. attachToRoot
    // stays false and any attaching is done by hand below, so the value returned is the inflated
    // root rather than the parent.
    View root = inflater.inflate(R.layout.frminvitefriends, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InviteFriendsBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first view that is missing.
    int id;
    missingId: {
      // id is set before each lookup, so after a break it still holds the id that failed. The
      // checks run in this fixed order, so when several views are absent only the first of them is
      // reported.
      id = R.id.btnCancel;
      Button cancelButton = rootView.findViewById(id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.btnInvite;
      MaterialButton inviteButton = rootView.findViewById(id);
      if (inviteButton == null) {
        break missingId;
      }

      id = R.id.llInviteTitle;
      LinearLayout inviteTitleLayout = rootView.findViewById(id);
      if (inviteTitleLayout == null) {
        break missingId;
      }

      id = R.id.tvInfoInvite;
      TextView infoInviteText = rootView.findViewById(id);
      if (infoInviteText == null) {
        break missingId;
      }

      id = R.id.tvPromoCode;
      TextView promoCodeText = rootView.findViewById(id);
      if (promoCodeText == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded. The cast throws ClassCastException if the
      // view given to bind is not a ScrollView.
      return new InviteFriendsBinding((ScrollView) rootView, cancelButton, inviteButton,
          inviteTitleLayout, infoInviteText, promoCodeText);
    }
    // Turns the failing id into its package:type/entry name. For example, if btnCancel is found
    // but btnInvite is not, the message ends with btnInvite's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
