/*
 * Resolves eight child views of the frmfrommap layout under a LinearLayout root: btnImHere,
 * btnSearchTo, the btnWithOutTo card with its ivWithOutTo icon, fbCurrentLocation, two bottom
 * layouts and the rvAddressToTips list. bind looks them up in a fixed order and throws
 * NullPointerException naming the first absent ID. Nothing is built until all eight are found.
 * inflate creates the layout unattached so it returns the layout's own root, attaches it to the
 * parent only on request, and then binds.
 */
package app.ui.binding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import lime.taxi.key.id14.R;
import lime.taxi.key.lib.ngui.widgets.ButtonWithImageOval;

import org.jetbrains.annotations.Contract;

/**
 * ViewBinding-класс для frmfrommap.xml.
 */
public final class FromMapBinding {
	/**
	 * Set from a cast of the bound view in the final step of bind, and reachable only through
	 * getRoot.
	 */
	@NonNull
	private final LinearLayout root;

	public final Button imHereButton;
	/**
	 * ButtonWithImageOval is an app widget class. The view under btnSearchTo must be that class or
	 * a subclass, or the lookup throws ClassCastException.
	 */
	public final ButtonWithImageOval searchToButton;
	/**
	 * Bound as a CardView although its ID begins with btn, so the layout must declare a CardView,
	 * or a subclass, under btnWithOutTo.
	 */
	public final CardView withoutToCard;
	public final FloatingActionButton currentLocationButton;
	/**
	 * ImageView under ivWithOutTo, bound separately from withoutToCard.
	 */
	public final ImageView withoutToIcon;
	/**
	 * llBottomPanel and llBottomWithTips are two distinct IDs, each bound to its own LinearLayout
	 * field.
	 */
	public final LinearLayout bottomPanel;
	public final LinearLayout bottomWithTips;
	/**
	 * RecyclerView under rvAddressToTips. The binding attaches no adapter or layout manager, so
	 * the list shows nothing until one is set.
	 */
	public final RecyclerView addressTipsList;

	private FromMapBinding(
			@NonNull LinearLayout root,
			Button imHereButton,
			ButtonWithImageOval searchToButton,
			CardView withoutToCard,
			FloatingActionButton currentLocationButton,
			ImageView withoutToIcon,
			LinearLayout bottomPanel,
			LinearLayout bottomWithTips,
			RecyclerView addressTipsList) {
		this.root = root;
		this.imHereButton = imHereButton;
		this.searchToButton = searchToButton;
		this.withoutToCard = withoutToCard;
		this.currentLocationButton = currentLocationButton;
		this.withoutToIcon = withoutToIcon;
		this.bottomPanel = bottomPanel;
		this.bottomWithTips = bottomWithTips;
		this.addressTipsList = addressTipsList;
	}

	@NonNull
	public LinearLayout getRoot() {
		return root;
	}

	@NonNull
	public static FromMapBinding inflate(
			@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent,
			boolean attachToParent) {
		// Passing false keeps the return value the layout root, and the parent only supplies
		// layout parameters.
		View root = inflater.inflate(R.layout.frmfrommap, parent, false);
		if (attachToParent) {
			// Requires a non-null parent whenever attachToParent is true.
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	@Contract("_ -> new")
	public static FromMapBinding bind(@NonNull View view) {
		// The eight lookups run in declaration order; when several are missing, only the first is
		// reported.
		@SuppressLint("NonConstantResourceId")
		int idBtnImHere = R.id.btnImHere;
		Button imHereButton = view.findViewById(idBtnImHere);
		if (imHereButton == null) {
			//noinspection DataFlowIssue
			String resourceName = view.getResources().getResourceName(idBtnImHere);
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
		@SuppressLint("NonConstantResourceId")
		int idBtnSearchTo = R.id.btnSearchTo;
		ButtonWithImageOval searchToButton = view.findViewById(idBtnSearchTo);
		if (searchToButton == null) {
			//noinspection DataFlowIssue
			String resourceName = view.getResources().getResourceName(idBtnSearchTo);
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
		@SuppressLint("NonConstantResourceId")
		int idBtnWithOutTo = R.id.btnWithOutTo;
		CardView withoutToCard = view.findViewById(idBtnWithOutTo);
		if (withoutToCard == null) {
			//noinspection DataFlowIssue
			String resourceName = view.getResources().getResourceName(idBtnWithOutTo);
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
		@SuppressLint("NonConstantResourceId")
		int idFbCurrentLocation = R.id.fbCurrentLocation;
		// Each typed lookup must match the view's real class. A FloatingActionButton ID holding
		// another view type throws ClassCastException here, not NullPointerException.
		FloatingActionButton currentLocationButton = view.findViewById(idFbCurrentLocation);
		if (currentLocationButton == null) {
			//noinspection DataFlowIssue
			String resourceName = view.getResources().getResourceName(idFbCurrentLocation);
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
		@SuppressLint("NonConstantResourceId")
		int idIvWithoutTo = R.id.ivWithOutTo;
		ImageView withoutToIcon = view.findViewById(idIvWithoutTo);
		if (withoutToIcon == null) {
			//noinspection DataFlowIssue
			String resourceName = view.getResources().getResourceName(idIvWithoutTo);
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
		@SuppressLint("NonConstantResourceId")
		int idLlBottomPanel = R.id.llBottomPanel;
		LinearLayout bottomPanel = view.findViewById(idLlBottomPanel);
		if (bottomPanel == null) {
			//noinspection DataFlowIssue
			String resourceName = view.getResources().getResourceName(idLlBottomPanel);
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
		@SuppressLint("NonConstantResourceId")
		int idLlBottomWithTips = R.id.llBottomWithTips;
		LinearLayout bottomWithTips = view.findViewById(idLlBottomWithTips);
		if (bottomWithTips == null) {
			//noinspection DataFlowIssue
			String resourceName = view.getResources().getResourceName(idLlBottomWithTips);
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
		@SuppressLint("NonConstantResourceId")
		int idRvAddressToTips = R.id.rvAddressToTips;
		// The last required child. Once it is found, every field of the binding is non-null.
		RecyclerView addressTipsList = view.findViewById(idRvAddressToTips);
		if (addressTipsList == null) {
			//noinspection DataFlowIssue
			String resourceName = view.getResources().getResourceName(idRvAddressToTips);
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
		// A root that is not a LinearLayout throws ClassCastException here, after all eight
		// children were found.
		return new FromMapBinding(
				(LinearLayout) view,
				imHereButton,
				searchToButton,
				withoutToCard,
				currentLocationButton,
				withoutToIcon,
				bottomPanel,
				bottomWithTips,
				addressTipsList
		);
	}
}
