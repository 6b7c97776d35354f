/*
 * Binds the frmfavoriteaddress layout: an add button, the ListView of addresses, a nested toolbar
 * and a tvEmpty text. bind checks each ID under the root in order and throws NullPointerException
 * for the first one missing. The toolbar step hands the llTitle view to ToolbarBinding.bind, which
 * checks its own three children before the empty text is looked up. inflate creates the layout
 * unattached, attaches it only when asked, and then binds the layout root.
 */
package app.ui.binding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import lime.taxi.key.id14.R;

import org.jetbrains.annotations.Contract;

/**
 * ViewBinding-класс для frmfavoriteaddress.xml.
 *
 * Окно списка избранных адресов.
 */
public final class FavoriteAddressBinding {
	/**
	 * Reachable only through getRoot; set from a cast of the bound view, so the layout root must
	 * be a LinearLayout.
	 */
	@NonNull
	private final LinearLayout root;

	public final Button addButton;
	/**
	 * The view under favoriteAddressList must be a ListView or a subclass. The binding sets no
	 * adapter on it.
	 */
	public final ListView favoriteList;
	public final ToolbarBinding toolbar;
	/**
	 * TextView found under tvEmpty. The binding only holds it and changes no visibility.
	 */
	public final TextView emptyText;

	private FavoriteAddressBinding(
			@NonNull LinearLayout root,
			Button addButton,
			ListView favoriteList,
			ToolbarBinding toolbar,
			TextView emptyText) {
		this.root = root;
		this.addButton = addButton;
		this.favoriteList = favoriteList;
		this.toolbar = toolbar;
		this.emptyText = emptyText;
	}

	@NonNull
	public LinearLayout getRoot() {
		return root;
	}

	@NonNull
	public static FavoriteAddressBinding inflate(
			@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent,
			boolean attachToParent) {
		// Inflated with attachToParent false, so the returned view is the layout root, not the
		// parent.
		View root = inflater.inflate(R.layout.frmfavoriteaddress, parent, false);
		if (attachToParent) {
			// parent must be non-null when attachToParent is true.
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	@Contract("_ -> new")
	public static FavoriteAddressBinding bind(@NonNull View view) {
		@SuppressLint("NonConstantResourceId")
		int idBtnAdd = R.id.btnAdd;
		Button addButton = view.findViewById(idBtnAdd);
		if (addButton == null) {
			//noinspection DataFlowIssue
			String resourceName = view.getResources().getResourceName(idBtnAdd);
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
		@SuppressLint("NonConstantResourceId")
		int idFavoriteAddressList = R.id.favoriteAddressList;
		ListView favoriteList = view.findViewById(idFavoriteAddressList);
		if (favoriteList == null) {
			//noinspection DataFlowIssue
			String resourceName = view.getResources().getResourceName(idFavoriteAddressList);
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
		@SuppressLint("NonConstantResourceId")
		int idLlTitle = R.id.llTitle;
		// Found as a plain View. ToolbarBinding.bind casts it to LinearLayout and searches only
		// inside it.
		View toolbarView = view.findViewById(idLlTitle);
		if (toolbarView == null) {
			//noinspection DataFlowIssue
			String resourceName = view.getResources().getResourceName(idLlTitle);
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
		// If the toolbar's children are incomplete, this throws before tvEmpty is checked, so a
		// layout missing both reports the toolbar child.
		ToolbarBinding toolbar = ToolbarBinding.bind(toolbarView);
		@SuppressLint("NonConstantResourceId")
		int idTvEmpty = R.id.tvEmpty;
		TextView emptyText = view.findViewById(idTvEmpty);
		if (emptyText == null) {
			//noinspection DataFlowIssue
			String resourceName = view.getResources().getResourceName(idTvEmpty);
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
		// The root cast happens only here, after all lookups and the toolbar binding have
		// succeeded.
		return new FavoriteAddressBinding(
				(LinearLayout) view,
				addButton,
				favoriteList,
				toolbar,
				emptyText
		);
	}
}
