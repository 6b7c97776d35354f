/*
 * Wraps the couponbar layout the same way BonusBarBinding wraps bonusbar. bind casts the view to
 * LinearLayout, then requires ivCouponIcon, llCoupon and tvCoupon under it, and throws
 * NullPointerException naming the first ID it cannot find. inflate builds the layout unattached,
 * optionally adds it to the parent, and binds the layout root. Fields are final and set once in
 * the private constructor.
 */
package app.ui.binding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import lime.taxi.key.id14.R;

import org.jetbrains.annotations.Contract;

/**
 * ViewBinding-класс для couponbar.xml.
 */
public final class CouponBarBinding {
	@NonNull private final LinearLayout root;

	/**
	 * Same object as root. It is public, while root is reached through getRoot.
	 */
	public final LinearLayout container;
    public final AppCompatImageView icon;
	public final LinearLayout couponLayout;
    public final TextView couponText;

	private CouponBarBinding(
			@NonNull LinearLayout root,
			LinearLayout container,
            AppCompatImageView icon,
			LinearLayout couponLayout,
			TextView couponText) {
		this.root = root;
		this.container = container;
		this.icon = icon;
		this.couponLayout = couponLayout;
		this.couponText = couponText;
	}

	@NonNull
	public LinearLayout getRoot() {
		return root;
	}

	@NonNull
	public static CouponBarBinding inflate(
			@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent,
			boolean attachToParent) {
		// Returns the layout's own root because attachToParent is false here; the parent, if
		// given, only supplies layout parameters.
		View root = inflater.inflate(R.layout.couponbar, parent, false);
		if (attachToParent) {
			// Needs a non-null parent whenever attachToParent is true.
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	@Contract("_ -> new")
	public static CouponBarBinding bind(@NonNull View view) {
        // Cast before any lookup, so a root that is not a LinearLayout fails before the children
        // are checked.
        LinearLayout container = (LinearLayout) view;
        @SuppressLint("NonConstantResourceId")
        int idIvBonusIcon = R.id.ivCouponIcon;
        AppCompatImageView icon = view.findViewById(idIvBonusIcon);
		if (icon == null) {
			//noinspection DataFlowIssue
            String resourceName = view.getResources().getResourceName(idIvBonusIcon);
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
		@SuppressLint("NonConstantResourceId")
		int idLlBonus = R.id.llCoupon;
		// The view under llCoupon must be a LinearLayout, or this assignment throws
		// ClassCastException.
		LinearLayout couponLayout = view.findViewById(idLlBonus);
		if (couponLayout == null) {
			//noinspection DataFlowIssue
			String resourceName = view.getResources().getResourceName(idLlBonus);
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
		@SuppressLint("NonConstantResourceId")
		int idTvBonus = R.id.tvCoupon;
		TextView couponText = view.findViewById(idTvBonus);
		if (couponText == null) {
			//noinspection DataFlowIssue
            String resourceName = view.getResources().getResourceName(idTvBonus);
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
        // root and container receive the same LinearLayout.
        return new CouponBarBinding((LinearLayout) view, container, icon, couponLayout, couponText);
	}
}
