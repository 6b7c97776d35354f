/*
 * Binds the frmcardadd layout: the add button, three EditText fields (card number, expiry date,
 * CVV) with their TextInputLayout views, and a nested toolbar. bind resolves each ID under the
 * given root in a fixed order and throws NullPointerException naming the first one that is
 * missing. It builds the binding only after every lookup succeeds. The toolbar is bound by finding
 * the llTitle view and handing it to ToolbarBinding.bind, which then checks its own required
 * children. inflate always creates the layout unattached and adds it to the parent only on
 * request.
 */
package app.ui.binding;

import android.annotation.SuppressLint;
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

import org.jetbrains.annotations.Contract;

/**
 * ViewBinding-класс для frmcardadd.xml.
 *
 * Окно ввода данных для новой банковской карты.
 */
public final class CardAddBinding {
	/**
	 * Top-level view of the layout, reachable through getRoot. bind casts the view it is given, so
	 * the layout root must be a LinearLayout.
	 */
	@NonNull
	private final LinearLayout root;

	public final Button addButton;
	public final EditText cvvEdit;
	public final EditText cardNumEdit;
	public final EditText expDateEdit;
	public final TextInputLayout cvvLayout;
	public final TextInputLayout cardNumLayout;
	public final TextInputLayout expDateLayout;
	/**
	 * Nested binding for the header, produced by ToolbarBinding.bind over the llTitle view rather
	 * than the whole layout.
	 */
	public final ToolbarBinding toolbar;

	private CardAddBinding(
			@NonNull LinearLayout root,
			Button addButton,
			EditText cvvEdit,
			EditText cardNumEdit,
			EditText expDateEdit,
			TextInputLayout cvvLayout,
			TextInputLayout cardNumLayout,
			TextInputLayout expDateLayout,
			ToolbarBinding toolbar
	) {
		this.root = root;
		this.addButton = addButton;
		this.cvvEdit = cvvEdit;
		this.cardNumEdit = cardNumEdit;
		this.expDateEdit = expDateEdit;
		this.cvvLayout = cvvLayout;
		this.cardNumLayout = cardNumLayout;
		this.expDateLayout = expDateLayout;
		this.toolbar = toolbar;
	}

	@NonNull
	public LinearLayout getRoot() {
		return root;
	}

	@NonNull
	public static CardAddBinding inflate(
			@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent,
			boolean attachToParent
	) {
		// Inflated unattached, so the returned view is the layout root and not the parent,
		// whatever attachToParent says.
		View root = inflater.inflate(R.layout.frmcardadd, parent, false);
		if (attachToParent) {
			// Reached only when attachToParent is true, and parent must then be non-null.
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	@Contract("_ -> new")
	public static CardAddBinding bind(@NonNull View view) {
		// Lookups run in this fixed order. With several IDs missing, only the first one in this
		// sequence is reported.
		@SuppressLint("NonConstantResourceId")
		int idBtnAdd = R.id.btnAdd;
		Button addButton = view.findViewById(idBtnAdd);
		if (addButton == null) {
			//noinspection DataFlowIssue
			String resourceName = view.getResources().getResourceName(idBtnAdd);
			// getResourceName turns the numeric ID into its resource name, so the message names
			// the missing view instead of showing a bare integer.
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
		@SuppressLint("NonConstantResourceId")
		int idEdCvv = R.id.edCVV;
		EditText cvvEdit = view.findViewById(idEdCvv);
		if (cvvEdit == null) {
			//noinspection DataFlowIssue
			String resourceName = view.getResources().getResourceName(idEdCvv);
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
		@SuppressLint("NonConstantResourceId")
		int idEdCardNum = R.id.edCardNum;
		EditText cardNumEdit = view.findViewById(idEdCardNum);
		if (cardNumEdit == null) {
			//noinspection DataFlowIssue
			String resourceName = view.getResources().getResourceName(idEdCardNum);
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
		@SuppressLint("NonConstantResourceId")
		int idEdExpDate = R.id.edExpDate;
		EditText expDateEdit = view.findViewById(idEdExpDate);
		if (expDateEdit == null) {
			//noinspection DataFlowIssue
			String resourceName = view.getResources().getResourceName(idEdExpDate);
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
		@SuppressLint("NonConstantResourceId")
		int idlayCvv = R.id.layCVV;
		// The view under layCVV must be a TextInputLayout or a subclass. Another view type throws
		// ClassCastException at this assignment rather than the NullPointerException below.
		TextInputLayout cvvLayout = view.findViewById(idlayCvv);
		if (cvvLayout == null) {
			//noinspection DataFlowIssue
			String resourceName = view.getResources().getResourceName(idlayCvv);
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
		@SuppressLint("NonConstantResourceId")
		int idlayCardNum = R.id.layCardNum;
		TextInputLayout cardNumLayout = view.findViewById(idlayCardNum);
		if (cardNumLayout == null) {
			//noinspection DataFlowIssue
			String resourceName = view.getResources().getResourceName(idlayCardNum);
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
		@SuppressLint("NonConstantResourceId")
		int idlayExpDate = R.id.layExpDate;
		TextInputLayout expDateLayout = view.findViewById(idlayExpDate);
		if (expDateLayout == null) {
			//noinspection DataFlowIssue
			String resourceName = view.getResources().getResourceName(idlayExpDate);
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
		@SuppressLint("NonConstantResourceId")
		int idlTitle = R.id.llTitle;
		// Found as a plain View because only ToolbarBinding needs its type, and that class casts
		// it to LinearLayout itself.
		View titleView = view.findViewById(idlTitle);
		if (titleView == null) {
			//noinspection DataFlowIssue
			String resourceName = view.getResources().getResourceName(idlTitle);
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
		// ToolbarBinding.bind searches only under titleView, so llBack, llMenu and tvTitle must
		// sit inside the llTitle subtree. If one of them is missing it throws, and no
		// CardAddBinding is created.
		ToolbarBinding toolbar = ToolbarBinding.bind(titleView);
		// The root's type is checked only by this cast, so a root that is not a LinearLayout fails
		// here, after all eight lookups have passed.
		return new CardAddBinding(
				(LinearLayout) view,
				addButton,
				cvvEdit,
				cardNumEdit,
				expDateEdit,
				cvvLayout,
				cardNumLayout,
				expDateLayout,
				toolbar
		);
	}
}
