/*
 * Binds the R.layout.frmredirect tree, whose root is a DrawerLayout, to twenty-three typed fields.
 * These include a Mapbox MapView, several custom widgets, frames, image views, a floating action
 * button and a progress bar. Both inflate overloads create the tree and pass it to bind, which
 * checks each required id in a fixed order and throws, naming the first one absent. Two fields are
 * not plain child lookups. drawerLayout is the root itself, cast rather than searched for.
 * drawerRoot wraps the subtree under R.id.drawerRoot in a SettingsMenuBinding. Callers keep the
 * binding and read its public fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mapbox.mapboxsdk.maps.MapView;

import lime.taxi.key.id14.R;
import lime.taxi.key.lib.ngui.widgets.ActiveOrdersWidget;
import lime.taxi.key.lib.ngui.widgets.AddressInfoFrmFromMapWidget;
import lime.taxi.key.lib.ngui.widgets.ChoosedCouponAutomaticallyWidget;

public final class RedirectBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final ActiveOrdersWidget activeOrdersWidget;

  @NonNull
  public final CardView bonusCard;

  @NonNull
  public final ChoosedCouponAutomaticallyWidget choosedCouponAutomaticallyWidget;

  @NonNull
  public final LinearLayout connErrorMsg;

  /**
   * Not found by id: bind sets it to the root view itself, so drawerLayout == getRoot() always
   * holds.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  /**
   * A nested binding over the subtree under R.id.drawerRoot; the children of that subtree are
   * reached through it, not through fields here.
   */
  @NonNull
  public final SettingsMenuBinding drawerRoot;

  @NonNull
  public final FloatingActionButton fbAlignMap;

  @NonNull
  public final FrameLayout flMap;

  @NonNull
  public final FrameLayout fragmentContent;

  @NonNull
  public final FrameLayout frameBonus;

  @NonNull
  public final ImageView ivCurrent;

  @NonNull
  public final ImageView ivCurrentFromMap;

  @NonNull
  public final ImageView ivCurrentFromMapCenterCircle;

  @NonNull
  public final FrameLayout ivCurrentFromMapClickable;

  @NonNull
  public final AppCompatImageView ivDrawerMenu;

  @NonNull
  public final ImageView ivRing;

  @NonNull
  public final LinearLayout leftDrawer;

  @NonNull
  public final AddressInfoFrmFromMapWidget llAddressInfoWidget;

  @NonNull
  public final LinearLayout llBonus;

  @NonNull
  public final CardView llDrawerMenuIconContainer;

  /**
   * This class only stores the MapView and forwards none of its lifecycle methods; the Mapbox map
   * view expects its owner to call those.
   */
  @NonNull
  public final MapView mapView;

  @NonNull
  public final RelativeLayout onAddressItemClick;

  @NonNull
  public final ProgressBar progressSearchAddress;

  private RedirectBinding(@NonNull DrawerLayout rootView,
      @NonNull ActiveOrdersWidget activeOrdersWidget, @NonNull CardView bonusCard,
      @NonNull ChoosedCouponAutomaticallyWidget choosedCouponAutomaticallyWidget,
      @NonNull LinearLayout connErrorMsg, @NonNull DrawerLayout drawerLayout,
      @NonNull SettingsMenuBinding drawerRoot, @NonNull FloatingActionButton fbAlignMap,
      @NonNull FrameLayout flMap, @NonNull FrameLayout fragmentContent,
      @NonNull FrameLayout frameBonus, @NonNull ImageView ivCurrent,
      @NonNull ImageView ivCurrentFromMap, @NonNull ImageView ivCurrentFromMapCenterCircle,
      @NonNull FrameLayout ivCurrentFromMapClickable, @NonNull AppCompatImageView ivDrawerMenu,
      @NonNull ImageView ivRing, @NonNull LinearLayout leftDrawer,
      @NonNull AddressInfoFrmFromMapWidget llAddressInfoWidget, @NonNull LinearLayout llBonus,
      @NonNull CardView llDrawerMenuIconContainer, @NonNull MapView mapView,
      @NonNull RelativeLayout onAddressItemClick, @NonNull ProgressBar progressSearchAddress) {
    this.rootView = rootView;
    this.activeOrdersWidget = activeOrdersWidget;
    this.bonusCard = bonusCard;
    this.choosedCouponAutomaticallyWidget = choosedCouponAutomaticallyWidget;
    this.connErrorMsg = connErrorMsg;
    this.drawerLayout = drawerLayout;
    this.drawerRoot = drawerRoot;
    this.fbAlignMap = fbAlignMap;
    this.flMap = flMap;
    this.fragmentContent = fragmentContent;
    this.frameBonus = frameBonus;
    this.ivCurrent = ivCurrent;
    this.ivCurrentFromMap = ivCurrentFromMap;
    this.ivCurrentFromMapCenterCircle = ivCurrentFromMapCenterCircle;
    this.ivCurrentFromMapClickable = ivCurrentFromMapClickable;
    this.ivDrawerMenu = ivDrawerMenu;
    this.ivRing = ivRing;
    this.leftDrawer = leftDrawer;
    this.llAddressInfoWidget = llAddressInfoWidget;
    this.llBonus = llBonus;
    this.llDrawerMenuIconContainer = llDrawerMenuIconContainer;
    this.mapView = mapView;
    this.onAddressItemClick = onAddressItemClick;
    this.progressSearchAddress = progressSearchAddress;
  }

  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RedirectBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root's layout attributes are not resolved against any container
    // and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RedirectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflated DrawerLayout itself is returned; the parent, if any,
    // only supplies layout params.
    View root = inflater.inflate(R.layout.frmredirect, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, otherwise NullPointerException is
      // thrown here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RedirectBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first view that is missing.
    int id;
    missingId: {
      // id is assigned before every lookup so that a break leaves it on the failing view.
      // findViewById searches the root and all descendants, so these views may sit at any depth.
      id = R.id.activeOrdersWidget;
      ActiveOrdersWidget activeOrdersWidget = rootView.findViewById(id);
      if (activeOrdersWidget == null) {
        break missingId;
      }

      id = R.id.cardBonus;
      CardView bonusCard = rootView.findViewById(id);
      if (bonusCard == null) {
        break missingId;
      }

      id = R.id.choosedCouponAutomaticallyWidget;
      ChoosedCouponAutomaticallyWidget choosedCouponAutomaticallyWidget = rootView.findViewById(id);
      if (choosedCouponAutomaticallyWidget == null) {
        break missingId;
      }

      id = R.id.connErrorMsg;
      LinearLayout connErrorMsg = rootView.findViewById(id);
      if (connErrorMsg == null) {
        break missingId;
      }

      // The root is cast here, before the remaining lookups. A root that is not a DrawerLayout
      // fails with ClassCastException at this point, even if every later id is present. id is not
      // updated because nothing is searched.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.drawerRoot;
      // Fetched as a plain View only to serve as the root handed to SettingsMenuBinding.bind.
      View drawerRoot = rootView.findViewById(id);
      if (drawerRoot == null) {
        break missingId;
      }
      // Called only after the null check. Exceptions from SettingsMenuBinding.bind are not caught
      // and leave this method directly, not through the missingId path.
      SettingsMenuBinding binding_drawerRoot = SettingsMenuBinding.bind(drawerRoot);

      id = R.id.fbAlignMap;
      FloatingActionButton fbAlignMap = rootView.findViewById(id);
      if (fbAlignMap == null) {
        break missingId;
      }

      id = R.id.flMap;
      FrameLayout flMap = rootView.findViewById(id);
      if (flMap == null) {
        break missingId;
      }

      id = R.id.fragment_content;
      FrameLayout fragmentContent = rootView.findViewById(id);
      if (fragmentContent == null) {
        break missingId;
      }

      id = R.id.frameBonus;
      FrameLayout frameBonus = rootView.findViewById(id);
      if (frameBonus == null) {
        break missingId;
      }

      id = R.id.ivCurrent;
      ImageView ivCurrent = rootView.findViewById(id);
      if (ivCurrent == null) {
        break missingId;
      }

      id = R.id.ivCurrentFromMap;
      ImageView ivCurrentFromMap = rootView.findViewById(id);
      if (ivCurrentFromMap == null) {
        break missingId;
      }

      id = R.id.ivCurrentFromMapCenterCircle;
      ImageView ivCurrentFromMapCenterCircle = rootView.findViewById(id);
      if (ivCurrentFromMapCenterCircle == null) {
        break missingId;
      }

      id = R.id.ivCurrentFromMapClickable;
      FrameLayout ivCurrentFromMapClickable = rootView.findViewById(id);
      if (ivCurrentFromMapClickable == null) {
        break missingId;
      }

      id = R.id.ivDrawerMenu;
      AppCompatImageView ivDrawerMenu = rootView.findViewById(id);
      if (ivDrawerMenu == null) {
        break missingId;
      }

      id = R.id.ivRing;
      ImageView ivRing = rootView.findViewById(id);
      if (ivRing == null) {
        break missingId;
      }

      id = R.id.left_drawer;
      LinearLayout leftDrawer = rootView.findViewById(id);
      if (leftDrawer == null) {
        break missingId;
      }

      id = R.id.llAddressInfoWidget;
      AddressInfoFrmFromMapWidget llAddressInfoWidget = rootView.findViewById(id);
      if (llAddressInfoWidget == null) {
        break missingId;
      }

      id = R.id.llBonus;
      LinearLayout llBonus = rootView.findViewById(id);
      if (llBonus == null) {
        break missingId;
      }

      id = R.id.llDrawerMenuIconContainer;
      CardView llDrawerMenuIconContainer = rootView.findViewById(id);
      if (llDrawerMenuIconContainer == null) {
        break missingId;
      }

      id = R.id.mapView;
      MapView mapView = rootView.findViewById(id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.onAddressItemClick;
      RelativeLayout onAddressItemClick = rootView.findViewById(id);
      if (onAddressItemClick == null) {
        break missingId;
      }

      id = R.id.progressSearchAddress;
      ProgressBar progressSearchAddress = rootView.findViewById(id);
      if (progressSearchAddress == null) {
        break missingId;
      }

      // Reached only after all twenty-two id lookups succeed. The root is passed twice, cast again
      // as rootView and as the earlier drawerLayout variable, and both are the same object.
      return new RedirectBinding((DrawerLayout) rootView, activeOrdersWidget, bonusCard,
          choosedCouponAutomaticallyWidget, connErrorMsg, drawerLayout, binding_drawerRoot,
          fbAlignMap, flMap, fragmentContent, frameBonus, ivCurrent, ivCurrentFromMap,
          ivCurrentFromMapCenterCircle, ivCurrentFromMapClickable, ivDrawerMenu, ivRing, leftDrawer,
          llAddressInfoWidget, llBonus, llDrawerMenuIconContainer, mapView, onAddressItemClick,
          progressSearchAddress);
    }
    // Example: if activeOrdersWidget, cardBonus and choosedCouponAutomaticallyWidget are found but
    // connErrorMsg is not, id is R.id.connErrorMsg. The root cast and every later lookup are never
    // reached, and the message ends with that id's package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
