/*
 * Binds a header row holding back and menu controls and a title. bind requires llBack, llMenu and
 * tvTitle under a LinearLayout root and throws NullPointerException naming the first one absent.
 * Without an inflate method it works only on an existing view. CardAddBinding and
 * FavoriteAddressBinding pass it the llTitle view of their own layouts, which nests it inside
 * those bindings.
 */
package app.ui.binding;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import lime.taxi.key.id14.R;

import org.jetbrains.annotations.Contract;

/**
 * ViewBinding-класс для заголовка фрагмента.
 */
public final class ToolbarBinding {
	/**
	 * Private, with no getter in this class, and set from the cast of the view given to bind.
	 */
	@NonNull private final LinearLayout root;

	/**
	 * The back and menu controls are bound as LinearLayout, so the views under llBack and llMenu
	 * must be LinearLayouts, not buttons.
	 */
	public final LinearLayout backButton;
	public final LinearLayout menuButton;
	public final TextView titleText;

	private ToolbarBinding(
			@NonNull LinearLayout root,
			LinearLayout backButton,
			LinearLayout menuButton,
			TextView titleText) {
		this.root = root;
		this.backButton = backButton;
		this.menuButton = menuButton;
		this.titleText = titleText;
	}

	@NonNull
	@Contract("_ -> new")
	public static ToolbarBinding bind(@NonNull View view) {
		@SuppressLint("NonConstantResourceId")
		int idLlBack = R.id.llBack;
		LinearLayout backButton = view.findViewById(idLlBack);
		if (backButton == null) {
			//noinspection DataFlowIssue
			String resourceName = view.getResources().getResourceName(idLlBack);
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
		@SuppressLint("NonConstantResourceId")
		int idLlMenu = R.id.llMenu;
		LinearLayout menuButton = view.findViewById(idLlMenu);
		if (menuButton == null) {
			//noinspection DataFlowIssue
			String resourceName = view.getResources().getResourceName(idLlMenu);
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
		@SuppressLint("NonConstantResourceId")
		int idTvTitle = R.id.tvTitle;
		// Searches only the header's subtree, so a tvTitle elsewhere in an enclosing layout is not
		// picked up.
		TextView titleText = view.findViewById(idTvTitle);
		if (titleText == null) {
			//noinspection DataFlowIssue
			String resourceName = view.getResources().getResourceName(idTvTitle);
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
		// The root cast comes last, so a header view that is not a LinearLayout fails only after
		// its three children were found.
		return new ToolbarBinding((LinearLayout) view, backButton, menuButton, titleText);
	}
}
