/*
 * Binds the frminputpromocode layout, whose root is a ScrollView: cancel and OK buttons, the promo
 * code EditText with its TextInputLayout, an info text and a title text. bind requires all six IDs
 * and throws NullPointerException for the first one missing. The cast of the root to ScrollView
 * happens only when the binding is built. The one-argument inflate creates a detached view; the
 * three-argument form can attach it to a parent.
 */
package app.ui.binding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import lime.taxi.key.id14.R;

import org.jetbrains.annotations.Contract;

/**
 * ViewBinding-класс для frminputpromocode.xml.
 *
 * Окно для ввода промо-кода.
 */
public final class PromoCodeBinding {
	/**
	 * The layout's ScrollView root, reachable through getRoot.
	 */
	@NonNull private final ScrollView root;

	public final Button cancelButton;
	/**
	 * Typed MaterialButton while cancelButton is a plain Button, so the view under btnOK must be a
	 * MaterialButton or a subclass, or the lookup throws ClassCastException.
	 */
	public final MaterialButton okButton;
	public final EditText promoCodeEdit;
	/**
	 * TextInputLayout under layPromoCode, kept alongside the EditText found under edPromoCode.
	 */
	public final TextInputLayout promoCodeLayout;
	public final TextView infoText;
	public final TextView titleText;

	private PromoCodeBinding(
			@NonNull ScrollView root,
			Button cancelButton,
			MaterialButton okButton,
			EditText promoCodeEdit,
			TextInputLayout promoCodeLayout,
			TextView infoText,
			TextView titleText) {
		this.root = root;
		this.cancelButton = cancelButton;
		this.okButton = okButton;
		this.promoCodeEdit = promoCodeEdit;
		this.promoCodeLayout = promoCodeLayout;
		this.infoText = infoText;
		this.titleText = titleText;
	}

	@NonNull
	public ScrollView getRoot() {
		return root;
	}

	/**
	 * Passes a null parent with attachToParent false, so the root is inflated without parent
	 * layout parameters and addView is never reached.
	 */
	@NonNull
	public static PromoCodeBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, null, false);
	}

	@NonNull
	public static PromoCodeBinding inflate(
			@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent,
			boolean attachToParent) {
		// Inflated unattached, so the returned view is the layout's ScrollView root and not the
		// parent.
		View root = inflater.inflate(R.layout.frminputpromocode, parent, false);
		if (attachToParent) {
			// Reached only when attachToParent is true, which requires a non-null parent.
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	@Contract("_ -> new")
	public static PromoCodeBinding bind(@NonNull View view) {
		// Lookups run in this fixed order, and the exception names only the first ID that is
		// missing.
		@SuppressLint("NonConstantResourceId")
		int idBtnCancel = R.id.btnCancel;
		Button cancelButton = view.findViewById(idBtnCancel);
		if (cancelButton == null) {
			//noinspection DataFlowIssue
            String resourceName = view.getResources().getResourceName(idBtnCancel);
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
		@SuppressLint("NonConstantResourceId")
		int idBtnOk = R.id.btnOK;
		MaterialButton okButton = view.findViewById(idBtnOk);
		if (okButton == null) {
			//noinspection DataFlowIssue
            String resourceName = view.getResources().getResourceName(idBtnOk);
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
		@SuppressLint("NonConstantResourceId")
		int idEdPromoCode = R.id.edPromoCode;
		EditText promoCodeEdit = view.findViewById(idEdPromoCode);
		if (promoCodeEdit == null) {
			//noinspection DataFlowIssue
            String resourceName = view.getResources().getResourceName(idEdPromoCode);
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
		@SuppressLint("NonConstantResourceId")
		int idLayPromoCode = R.id.layPromoCode;
		TextInputLayout promoCodeLayout = view.findViewById(idLayPromoCode);
		if (promoCodeLayout == null) {
			//noinspection DataFlowIssue
            String resourceName = view.getResources().getResourceName(idLayPromoCode);
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
		@SuppressLint("NonConstantResourceId")
        int idTvRegisterPromoCodeInfo = R.id.tvRegisterPromoCodeInfo;
		// TextView under tvRegisterPromoCodeInfo; the binding only holds it and sets no text.
		TextView infoText = view.findViewById(idTvRegisterPromoCodeInfo);
		if (infoText == null) {
			//noinspection DataFlowIssue
            String resourceName = view.getResources().getResourceName(idTvRegisterPromoCodeInfo);
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
		@SuppressLint("NonConstantResourceId")
		int idTvTitle = R.id.tvTitle;
		TextView titleText = view.findViewById(idTvTitle);
		if (titleText == null) {
			//noinspection DataFlowIssue
            String resourceName = view.getResources().getResourceName(idTvTitle);
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
		// A root that is not a ScrollView throws ClassCastException here, after all six children
		// were found.
		return new PromoCodeBinding(
				(ScrollView) view,
				cancelButton,
				okButton,
				promoCodeEdit,
				promoCodeLayout,
				infoText,
				titleText
		);
	}
}
