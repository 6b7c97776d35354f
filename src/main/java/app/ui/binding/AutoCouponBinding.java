/*
 * Holds a typed reference to the tv_message TextView of the choosed_coupon_automatically_widget
 * layout, found once by ID so callers need not search for it again. inflate adds the layout's
 * views straight into the given parent and then binds against that parent, so the lookup covers
 * the parent's whole subtree.
 */
package app.ui.binding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.Objects;

import lime.taxi.key.id14.R;

/**
 * ViewBinding-класс для choosed_coupon_automatically_widget.xml.
 */
public final class AutoCouponBinding {
	@NonNull
	private final View root;

	public final TextView message;

	private AutoCouponBinding(
			@NonNull View view, TextView message
	) {
		this.root = view;
		this.message = message;
	}

	public static @NonNull AutoCouponBinding inflate(
			@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
		// Checked first because parent is both the inflate target and the view that bind searches,
		// so a null parent stops here with a named message.
		Objects.requireNonNull(parent, "parent");
		inflater.inflate(R.layout.choosed_coupon_automatically_widget, parent);
		// The two-argument inflate attaches the layout to parent, so parent is the root view that
		// the binding keeps.
		return bind(parent);
	}

	public static @NonNull AutoCouponBinding bind(@NonNull View view) {
		@SuppressLint("NonConstantResourceId")
		int idTvMessage = R.id.tv_message;
		TextView message = view.findViewById(idTvMessage);
		// A missing view stops binding at once with the resource name in the message, so the
		// message field is never null.
		if (message == null) {
			//noinspection DataFlowIssue
			String resourceName = view.getResources().getResourceName(idTvMessage);
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
		return new AutoCouponBinding(view, message);
	}
}
