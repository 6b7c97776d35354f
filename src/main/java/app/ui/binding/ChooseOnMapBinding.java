/*
 * Binds the frmchooseonmap layout. bind finds the btnChoose button, the fbCurrentLocation floating
 * action button and the llBottomPanel layout under a LinearLayout root, throwing
 * NullPointerException for the first missing ID. inflate creates the layout and passes its root to
 * bind, attaching it to a parent only on request. All view references are final, so one binding
 * refers to exactly one inflated tree.
 */
package app.ui.binding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import lime.taxi.key.id14.R;

import org.jetbrains.annotations.Contract;

/**
 * ViewBinding-класс для frmchooseonmap.xml.
 *
 * Окно выбора точки на карте.
 */
public final class ChooseOnMapBinding {
	/**
	 * Filled from a cast of the bound view when the constructor is called, after all three lookups
	 * have passed; it is reachable only through getRoot.
	 */
	@NonNull private final LinearLayout root;

	public final Button chooseButton;
    public final FloatingActionButton currentLocationButton;
    public final LinearLayout bottomPanel;

    private ChooseOnMapBinding(
			@NonNull LinearLayout root,
			Button chooseButton,
            FloatingActionButton currentLocationButton,
            LinearLayout bottomPanel) {
		this.root = root;
		this.chooseButton = chooseButton;
        this.currentLocationButton = currentLocationButton;
        this.bottomPanel = bottomPanel;
    }

	@NonNull
	public LinearLayout getRoot() {
		return root;
	}

	@NonNull
	public static ChooseOnMapBinding inflate(
			@NonNull LayoutInflater inflater,
			@Nullable ViewGroup parent,
			boolean attachToParent) {
		// Inflated unattached, so the returned view is the layout root. addView below attaches it
		// when asked and needs a non-null parent.
		View root = inflater.inflate(R.layout.frmchooseonmap, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	@NonNull
	@Contract("_ -> new")
	public static ChooseOnMapBinding bind(@NonNull View view) {
		// Lookups run in the order choose button, location button, bottom panel; only the first
		// missing ID is reported.
		@SuppressLint("NonConstantResourceId")
		int idBtnChoose = R.id.btnChoose;
		Button chooseButton = view.findViewById(idBtnChoose);
		if (chooseButton == null) {
			//noinspection DataFlowIssue
			String resourceName = view.getResources().getResourceName(idBtnChoose);
			throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
		}
        @SuppressLint("NonConstantResourceId")
		int idFbCurrentLocation = R.id.fbCurrentLocation;
		// The view under fbCurrentLocation must be a Material FloatingActionButton or a subclass.
		// A different view type throws ClassCastException at this assignment.
		FloatingActionButton currentLocationButton = view.findViewById(idFbCurrentLocation);
		if (currentLocationButton == null) {
			//noinspection DataFlowIssue
			String resourceName = view.getResources().getResourceName(idFbCurrentLocation);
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
		// A root that is not a LinearLayout throws ClassCastException here, after every child has
		// been found.
		return new ChooseOnMapBinding(
                (LinearLayout) view,
                chooseButton,
                currentLocationButton,
                bottomPanel
        );
	}
}
