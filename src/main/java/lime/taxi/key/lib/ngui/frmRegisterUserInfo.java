/*
 * Collects the user's name and an optional email after registration, validates both, and saves
 * them on the server as user preferences, reporting progress to the host activity through
 * ICallback. Pressing the button or the IME Go action on the email field runs submitForm, which
 * marks invalid fields or starts an UpdateUserPrefsTask authenticated with the session phone,
 * password and device details. onProgressFinished chains the tasks: a successful update starts a
 * FetchUserPrefsTask, and the profile it returns is stored in the session before
 * onRegistrationSucceeded. Editing a field clears its error.
 */
package lime.taxi.key.lib.ngui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import app.ui.binding.RegisterUserInfoBinding;

import kotlin.Unit;

import lime.taxi.key.id14.R;
import lime.taxi.key.lib.ngui.utils.AlertUtils;
import lime.taxi.key.lib.ngui.utils.SnackbarUtils;
import lime.taxi.key.lib.ngui.utils.debounce.OnClickListenerDebounceKt;
import lime.taxi.key.lib.service.ClientService;
import lime.taxi.key.lib.service.background.FetchUserPrefsTask;
import lime.taxi.key.lib.service.background.UpdateUserPrefsTask;
import lime.taxi.key.lib.service.background.UserSession;
import lime.taxi.taxiclient.webAPIv2.ParamReqAuthRec;
import lime.taxi.taxiclient.webAPIv2.ParamReqUpdateUserPrefs;

public class frmRegisterUserInfo extends AbstractBaseFragment {
	public interface ICallback {
		public void onRegistrationError();
		public void onRegistrationStarted();
		public void onRegistrationSucceeded();
	}

	/**
	 * No-op used before onAttach and restored in onDetach, so callbacks never need a null check.
	 */
	ICallback emptyCallback = new ICallback() {
		@Override
		public void onRegistrationError() { }
		@Override
		public void onRegistrationStarted() { }
		@Override
		public void onRegistrationSucceeded() { }
	};

	private RegisterUserInfoBinding binding;

	/**
	 * Set in onCreateView and used again in onProgressFinished to store the fetched profile.
	 */
	UserSession currentUser;
	ClientService appService;
	ICallback callback = emptyCallback;

	public frmRegisterUserInfo() {
		// Taken from the singleton at construction; submitForm and onProgressFinished use this,
		// while onCreateView reads the session through getService().
		appService = ClientService.getInstance();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		callback = (ICallback) context;
	}

	/**
	 * Clears the layout's error on any edit, so a stale message disappears as soon as the user
	 * types.
	 */
	private TextWatcher createClearErrorWatcher(final TextInputLayout textInputLayout) {
		return new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				textInputLayout.setError(null);
			}

			@Override
			public void afterTextChanged(Editable s) { }
		};
	}

	@Override
	public void onDetach() {
		super.onDetach();
		callback = emptyCallback;
	}

	@Override
	public void onPause() {
		super.onPause();
		hideKeyboard(binding.edUserName);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = RegisterUserInfoBinding.inflate(inflater, container, false);
		View view = binding.getRoot();
		OnClickListenerDebounceKt.setOnClickListenerWithDebounce(view.findViewById(R.id.btnOK), this::onSubmitClicked);

		currentUser = getService().getOrderController().getSession();

		binding.edUserName.setText(currentUser.getUserProfile().getUserName());
		if (!TextUtils.isEmpty(currentUser.getUserProfile().getUserName())) {
			// Puts the cursor at the end of a pre-filled name; an empty name needs no selection.
			binding.edUserName.setSelection(currentUser.getUserProfile().getUserName().length());
		}
		binding.edUserName.addTextChangedListener(createClearErrorWatcher(binding.layUserName));

		binding.edEmail.setText(currentUser.getUserProfile().getEmail());
		binding.edEmail.setImeOptions(EditorInfo.IME_ACTION_GO);
		binding.edEmail.setOnEditorActionListener(this::onEditorAction);
		binding.edEmail.addTextChangedListener(createClearErrorWatcher(binding.layEmail));

		return view;
	}

	@Override
	public void onResume() {
		// The keyboard is requested 100 ms later through a post on the name field, not right away.
		binding.edUserName.postDelayed(this::focusNameField, 100);
		super.onResume();
	}

	private void focusNameField() {
		showKeyboard(binding.edUserName);
	}

	/**
	 * Only IME Go submits; returning true stops the keyboard from handling it further.
	 */
	private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		if (actionId == EditorInfo.IME_ACTION_GO) {
			handled = true;
			submitForm();
		}
		return handled;
	}

	private boolean isValidEmail(String emailStr) {
		return TextUtils.isEmpty(emailStr) || !TextUtils.isEmpty(emailStr) && Patterns.EMAIL_ADDRESS.matcher(emailStr).matches();
	}

	public Unit onSubmitClicked() {
		submitForm();
		return null;
	}

	private void submitForm() {
		// Errors are cleared first so the getError() checks below reflect only this attempt.
		binding.layUserName.setError(null);
		binding.layEmail.setError(null);

		String userName = binding.edUserName.getText().toString().trim();
		String email = binding.edEmail.getText().toString().trim();

		if (TextUtils.isEmpty(userName)) {
			binding.edUserName.setFocusableInTouchMode(true);
			binding.edUserName.requestFocus();
			binding.edUserName.setSelection(binding.edUserName.getText().toString().length());
			binding.layUserName.setError(getString(R.string.frmregister_userinfo_incorrectusername));
		}

		if (!isValidEmail(email)) {
			// Email takes focus only when the name is valid, so focus stays on the first invalid
			// field.
			if (binding.layUserName.getError() == null) {
				binding.edEmail.setFocusableInTouchMode(true);
				binding.edEmail.requestFocus();
				binding.edEmail.setSelection(binding.edEmail.getText().toString().length());
			}
			binding.layEmail.setError(getString(R.string.frmregister_userinfo_incorrectemail));
		}

		// Nothing is sent while either field has an error.
		if (binding.layUserName.getError() == null && binding.layEmail.getError() == null) {
			UserSession session = appService.getOrderController().getSession();

			ParamReqAuthRec authRec = new ParamReqAuthRec(
				session.getPhone(),
				session.getPassword(),
				appService.getSettings().getCurrentConfig().getDistrictInfo().getIdx(),
				appService.getSettings().getDeviceid(),
				appService.getSettings().getDeviceModel(),
				appService.getSettings().getOsVersion(),
				appService.getSettings().getAppVersion()
			);

			ParamReqUpdateUserPrefs param = new ParamReqUpdateUserPrefs(authRec);
			param.getUserPreferencesMap().put("user_name", userName);
			// An empty email is sent as an empty string under "email".
			param.getUserPreferencesMap().put("email", email);
			callback.onRegistrationStarted();
			startTrackedTask(new UpdateUserPrefsTask(param));
		}
	}

	/**
	 * A null update response shows a generic snackbar; a failed one shows the server's message in
	 * a dialog. On success, the same auth record is used to fetch the profile.
	 */
	@Override
	protected void onProgressFinished(int taskId, Runnable task) {
		if (task instanceof UpdateUserPrefsTask) {
			UpdateUserPrefsTask updateUserPrefs = (UpdateUserPrefsTask) task;

			if (updateUserPrefs.response == null) {
				callback.onRegistrationError();
				SnackbarUtils.showAndLogSnackbarRes(getView(), R.string.app_error_common);
			} else if (!updateUserPrefs.response.isSuccess()) {
				callback.onRegistrationError();
				AlertUtils.textDialog(updateUserPrefs.response.getMsg()).show(getChildFragmentManager(), null);
			} else {
				startTrackedTask(new FetchUserPrefsTask(updateUserPrefs.request.getAuthrec()));
			}
		}

		if (task instanceof FetchUserPrefsTask) {
			callback.onRegistrationError();
			FetchUserPrefsTask fetchUserPrefs = (FetchUserPrefsTask) task;

			// Without a profile in the response, only a generic snackbar is shown. If the stored
			// profile needs email confirmation, a settings flag is set for a later dialog.
			if (fetchUserPrefs.response != null && fetchUserPrefs.response.getUserProfile() != null) {
				currentUser.setUserProfile(fetchUserPrefs.response.getUserProfile());
				if (currentUser.getUserProfile().isNeedEmailConfirm()) {
					appService.getSettings().setNeedShowDialogConfirmEmail(true);
				}
				callback.onRegistrationSucceeded();
				hideKeyboard(getView());
			} else {
				SnackbarUtils.showAndLogSnackbarRes(getView(), R.string.app_error_common);
			}
		}
		super.onProgressFinished(taskId, task);
	}
}
