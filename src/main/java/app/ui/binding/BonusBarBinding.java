/*
 * Wraps the bonusbar layout. bind casts the given view to LinearLayout, then requires the
 * ivBonusIcon icon, the llBonus layout and the tvBonus text under it, throwing
 * NullPointerException for the first one it cannot find. inflate builds the layout, optionally
 * adds it to a parent, and passes the layout root to bind. Every field is final and set once in
 * the private constructor, so a binding stays tied to the view tree it was made from. container
 * and the private root hold the same LinearLayout.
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
 * ViewBinding-класс для bonusbar.xml.
 */
public final class BonusBarBinding {
	@NonNull private final LinearLayout root;

	/**
	 * Same object as root. It is public, while root can only be reached through getRoot.
	 */
	public final LinearLayout container;
    public final AppCompatImageView icon;
	public final LinearLayout bonusLayout;
    public final TextView bonusText;

	private BonusBarBinding(
			@NonNull LinearLayout root,
			LinearLayout container,
            AppCompatImageView icon,
			LinearLayout bonusLayout,
			TextView bonusText) {
		this.root = root;
		this.container = container;
		this.icon = icon;
		this.bonusLayout = bonusLayout;
		this.bonusText = bonusText;
	}

	@NonNull
	public LinearLayout getRoot() {
		return root;
	}

	@NonNull
	public static BonusBarBinding inflate(
			@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent,
			boolean attachToParent) {
		// Passing attachToParent false means the parent only supplies layout parameters, and the
		// call returns the layout's own root rather than the parent. Attaching is done below, and
		// only when asked.
		View root = inflater.inflate(R.layout.bonusbar, parent, false);
		if (attachToParent) {
			// parent must be non-null whenever attachToParent is true, even though it is annotated
			// Nullable.
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	@Contract("_ -> new")
	public static BonusBarBinding bind(@NonNull View view) {
        // The layout's root must be a LinearLayout; any other root type throws ClassCastException
        // before any child lookup runs.
        LinearLayout container = (LinearLayout) view;
        @SuppressLint("NonConstantResourceId")
        int idIvBonusIcon = R.id.ivBonusIcon;
        AppCompatImageView icon = view.findViewById(idIvBonusIcon);
		// Children are checked in order: icon, then bonus layout, then text. If several are
		// missing, only the first one is named in the exception.
		if (icon == null) {
			//noinspection DataFlowIssue
            String resourceName = view.getResources().getResourceName(idIvBonusIcon);
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
		@SuppressLint("NonConstantResourceId")
		int idLlBonus = R.id.llBonus;
		LinearLayout bonusLayout = view.findViewById(idLlBonus);
		if (bonusLayout == null) {
			//noinspection DataFlowIssue
			String resourceName = view.getResources().getResourceName(idLlBonus);
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
		@SuppressLint("NonConstantResourceId")
		int idTvBonus = R.id.tvBonus;
		TextView bonusText = view.findViewById(idTvBonus);
		if (bonusText == null) {
			//noinspection DataFlowIssue
            String resourceName = view.getResources().getResourceName(idTvBonus);
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
        return new BonusBarBinding((LinearLayout) view, container, icon, bonusLayout, bonusText);
	}
}
