/*
 * Shows one single-digit field per PIN digit during registration, validates the typed code and
 * passes the full PIN to the host activity through ICallback. It can also fill the fields from an
 * SMS the user agrees to share. Typing goes through one shared TextWatcher and key listener: focus
 * moves to the first empty field, non-digit input is wiped, and a digit in the last field triggers
 * submission. A once-a-second timer counts down from the session start time before the resend
 * button is enabled; that button opens a bottom sheet that either requests a new PIN or opens the
 * dialer with the configured phone number. onCreate starts SMS consent and registers the receiver,
 * the consent result comes back in onActivityResult, and onDestroy stops the timer and unregisters
 * the receiver.
 */
package lime.taxi.key.lib.ngui;

import android.app.Activity;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.Status;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.ui.binding.RegisterPinCodeBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kotlin.Unit;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import lime.taxi.key.id14.R;
import lime.taxi.key.lib.ngui.utils.debounce.OnClickListenerDebounceKt;
import lime.taxi.key.lib.ngui.widgets.PasswordEditText;
import lime.taxi.key.lib.service.background.UserSession;
import lime.taxi.key.lib.utils.PhoneNumberHelper;

import androidx.core.content.ContextCompat;

public class frmRegisterPinCode extends AbstractBaseFragment {

	/**
	 * Set in onCreateView; every view access below goes through it.
	 */
	private RegisterPinCodeBinding binding;

	public interface ICallback {
		void onPinEntered(String pin);
	};
	/**
	 * No-op callback, also restored in onDetach(), so late calls never need a null check.
	 */
	ICallback emptyCallback = session -> { };
	/**
	 * Replaced by the attaching activity in onAttach, and the cast there throws ClassCastException
	 * if the activity does not implement ICallback.
	 */
	ICallback callback = emptyCallback;

	/**
	 * Holds the fields in digit order, which getPinCode, fillPinFromSms and the focus logic all
	 * rely on; setupPinFields rebuilds it.
	 */
	private final List<PasswordEditText> pinFields = new ArrayList<>();
	/**
	 * Main-looper handler that reposts smsTimerTask; onDestroy removes everything queued on it.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Kept so onStop can cancel a shake that is still running.
	 */
	private ObjectAnimator shakeAnimator;
	/**
	 * Built on first open and reused on later opens; dialogContainer holds its title and option
	 * rows.
	 */
	private BottomSheetDialog resendDialog;
	private LinearLayout dialogContainer;

	/**
	 * Shared by every PIN field and reacts only to the delete key.
	 */
	private final View.OnKeyListener keyListener = this::onPinKey;

	private final TextWatcher textWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {
			// This runs after programmatic changes too (clearPinFields, fillPinFromSms,
			// deleteLastDigit), so focus always lands on the first empty field and typing advances
			// one field per digit.
			focusFirstEmptyPinField();
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Empty text, as produced by clearing a field, is ignored. The check uses the focused
			// field rather than the field whose text changed, on the basis that focus sits on the
			// field being typed into.
			if (s.length() > 0) {
				EditText editText = getFocusedPinField();
				// Only the first character is checked. Wiping a non-digit calls this watcher again
				// with empty text, which the length check skips.
				if (Character.isDigit(s.charAt(0)) == false) {
					editText.setText("");
				} else if (editText == pinFields.get(pinFields.size() - 1)) {
					submitPinIfComplete();
				}
				showPinError(false, null);
			}
		}
	};

	/**
	 * First run from onCreateView, then reposted every second until isViewDestroyed() is true.
	 * Example: the session started 12.5 s ago, so dt = 30000 − 12500 = 17500; the label shows 17
	 * and resend stays disabled. Once dt drops to 1000 ms or less, the label hides and resend is
	 * enabled.
	 */
	private final Runnable smsTimerTask = new Runnable() {
		public void run() {
			if (isViewDestroyed() == false) {
				UserSession session = getService().getOrderController().getSession();
				// In any other session state the countdown is hidden and resend stays disabled.
				if (session.getState() == 4) {
					long timeSms = session.getStartTime();

					final long timeout = 1000 * 30;
					long dt = timeout - (System.currentTimeMillis() - timeSms);
					if (dt > 1000) {
						// Integer division truncates, so 17500 ms shows as 17.
						final int timeDt = (int) (dt / 1000);

						binding.tvTime.setVisibility(View.VISIBLE);
						binding.tvTime.setText(String.format(getString(R.string.frmregister_pincode_pincode_timeout), timeDt));
						binding.btnResend.setEnabled(false);
					} else {
						binding.tvTime.setVisibility(View.GONE);
						binding.btnResend.setEnabled(true);
					}
				} else {
					binding.tvTime.setVisibility(View.GONE);
					binding.btnResend.setEnabled(false);
				}

				handler.postDelayed(this, 1000);
			}
		}
	};


	/**
	 * Acts only on SMS_RETRIEVED with a status and with getStatusCode() returning 0. Missing extras or
	 * status end silently.
	 */
	private final BroadcastReceiver smsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.google.android.gms.auth.api.phone.SMS_RETRIEVED".equals(intent.getAction())) {
				Bundle extras = intent.getExtras();
				if (extras == null) {
					return;
				}
				// Unchecked cast: an extra of another type would throw ClassCastException here.
				Status smsStatus = (Status) extras.get("com.google.android.gms.auth.api.phone.EXTRA_STATUS");
				if (smsStatus == null) {
					return;
				}
				if (smsStatus.getStatusCode() == 0) {
					// Ask the user for consent to read the received message
					Intent messageIntent = extras.getParcelable("com.google.android.gms.auth.api.phone.EXTRA_CONSENT_INTENT");
					try {
						// Request code 1 is the one onActivityResult checks for. If no activity
						// can show the consent screen, the user can still type the PIN by hand.
						startActivityForResult(messageIntent, 1);
					} catch (ActivityNotFoundException e) {
						// Ignore
					}
				}
			}
		}
	};

	/**
	 * Adds the title and both option rows only on the first call, then shows the same sheet on
	 * every call; the Unit return exists for Kotlin callers and is always null.
	 */
	private Unit createResendDialog() {
		if (resendDialog == null) {
			resendDialog = new BottomSheetDialog(Objects.requireNonNull(getContext()));
			View contentView = Objects.requireNonNull(getActivity()).getLayoutInflater().inflate(R.layout.fragment_bottom_sheet, null);
			dialogContainer = contentView.findViewById(R.id.llViews);
			resendDialog.setContentView(contentView);

			View titleView = getLayoutInflater().inflate(R.layout.item_bottom_sheet_title_with_text, null);
			TextView titleTV = titleView.findViewById(R.id.tvTitle);
			titleTV.setText(getString(R.string.frmregister_pincode_resend_title));
			dialogContainer.addView(titleView);

			View messageItemView = getLayoutInflater().inflate(R.layout.item_bottom_sheet_one_line, null);
			TextView messageTV = messageItemView.findViewById(R.id.tvName);
			messageTV.setText(getString(R.string.frmregister_pincode_messagebtn));
			messageItemView.setOnClickListener(this::onMessageOptionClick);
			dialogContainer.addView(messageItemView);

			View callItemView = getLayoutInflater().inflate(R.layout.item_bottom_sheet_one_line, null);
			TextView callTV = callItemView.findViewById(R.id.tvName);
			callTV.setText(getString(R.string.frmregister_pincode_callbtn));
			callItemView.setOnClickListener(this::onCallOptionClick);
			dialogContainer.addView(callItemView);
		}
		resendDialog.show();
		return null;
	}

	public static frmRegisterPinCode newInstance() {
		frmRegisterPinCode fragment = new frmRegisterPinCode();
		return fragment;
	}

	/**
	 * Clears both the layout and the list before adding fields, so a recreated view gets exactly
	 * getPinCodeLength() fields rather than duplicates. Tapping the container row refocuses the
	 * first empty field.
	 */
	private void setupPinFields() {
		binding.llPasswordEditorClick.setOnClickListener(this::onBackClick);
		binding.llPasswordEditor.removeAllViews();
		pinFields.clear();

		for (int i = 0; i < getPinCodeLength(); i++) {
			PasswordEditText editText = new PasswordEditText(Objects.requireNonNull(getContext()), null);

			editText.addTextChangedListener(textWatcher);

			editText.setOnKeyListener(keyListener);

			binding.llPasswordEditor.addView(editText);
			pinFields.add(editText);
		}
	}

	/**
	 * Resolves the colour resource for each field; requireContext() throws if the fragment is
	 * detached.
	 */
	private void setPinTextColor(int colorId) {
		for (int i = 0; i < pinFields.size(); i++) {
			pinFields.get(i).setTextColor(ContextCompat.getColor(requireContext(), colorId));
		}
	}

	/**
	 * ACTION_DIAL only opens the dialer with the number filled in; the user still places the call.
	 * The call is logged to analytics first.
	 */
	private void dialSupport() {
		getService().getAnalytics().logCallDispatcher();

		String number = getService().getSettings().getCurrentConfig().getTaxiphone();
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		startActivity(intent);
	}

	private void requestNewPin() {
		getService().getAnalytics().onRegistrationPinResend();
		getService().getOrderController().getSession().resendPinCode();
	}
	/**
	 * Both options dismiss the sheet before acting; these rows exist only inside resendDialog, so
	 * it is non-null here.
	 */
	private void onMessageOptionClick(View view) {
		resendDialog.dismiss();
		requestNewPin();
	}


	private void onCallOptionClick(View view) {
		resendDialog.dismiss();
		dialSupport();
	}

	/**
	 * smsTimerTask also enables and disables this button, so taps only arrive once the countdown
	 * has finished.
	 */
	private void setupResendButton(View view) {
		OnClickListenerDebounceKt.setOnClickListenerWithDebounce(view.findViewById(R.id.btnResend), this::openResendDialog);
	}

	/**
	 * Posted one second after an error. It restores black digits and clears every field; the
	 * watcher then refocuses field 0.
	 */
	private void resetPinErrorState() {
		setPinTextColor(R.color.app_black);
		clearPinFields();
	}

	//----------------------
	// Fill and clear fields
	//----------------------
	private void focusFirstEmptyPinField() {
		for (PasswordEditText editText : pinFields) {
			editText.updateBackground();
		}

		// Focuses the first empty field, or the last field when all are filled. Example with 4
		// fields holding "12": field 2 gets focus; with "1234", the loop reaches the last field
		// and focuses it.
		for (PasswordEditText editText : pinFields) {
			if (TextUtils.isEmpty(editText.getText())) {
				focusPinField(editText);
				return;
			} else if (editText == pinFields.get(pinFields.size() - 1)) {
				focusPinField(editText);
			}
		}
	}

	private void focusPinField(PasswordEditText editText) {
		editText.requestFocus();
		showKeyboard(editText);
	}

	private void clearPinFields() {
		for (int i = 0; i < pinFields.size(); i++) {
			pinFields.get(i).setText((""));
		}
	}

	/**
	 * Clears only the rightmost non-empty field, whichever field has focus. Example: "12_ _"
	 * becomes "1_ _ _".
	 */
	private void deleteLastDigit() {
		showPinError(false, null);
		for (int i = pinFields.size() - 1; i >= 0; i--) {
			EditText editText = pinFields.get(i);
			if (!TextUtils.isEmpty(editText.getText())) {
				editText.setText("");
				return;
			}
		}
	}

	/**
	 * Empty fields add nothing, so a result shorter than the configured length means some digits
	 * are missing.
	 */
	private String getPinCode() {
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < pinFields.size(); i++) {
			stringBuilder.append(pinFields.get(i).getText());
		}
		return stringBuilder.toString();
	}

	private void fillPinFromSms(String sms) {
		// Example with 4 fields: "Code 1234" reduces to "1234" and fills the fields, while "1234,
		// call 555" gives 7 digits and is ignored.
		if (sms.length() != getPinCodeLength()) {
			return;
		}
		// Each setText moves focus to the next empty field through the watcher, so the last digit
		// lands in the focused last field and the PIN is submitted automatically.
		for (int i = 0; i < pinFields.size(); i++) {
			pinFields.get(i).setText(String.valueOf(sms.charAt(i)));
		}
	}

	/**
	 * Falls back to the first field when no field has focus.
	 */
	private PasswordEditText getFocusedPinField() {
		for (PasswordEditText editText : pinFields) {
			if (editText.isFocused()) {
				return editText;
			}
		}
		return pinFields.get(0);
	}

	private int getPinCodeLength() {
		return getService().getSettings().getCurrentConfig().getPinCodeLength();
	}

	private String keepDigitsOnly(String str) {
		return str.replaceAll("[^0-9]", "");
	}

	/**
	 * Both the down and up events of delete are consumed, so the EditText never deletes in its own
	 * (possibly empty) field. The work runs only on ACTION_UP, so one press removes one digit.
	 */
	private boolean onPinKey(View v, int keyCode, KeyEvent event) {
		boolean consumed = false;

		if (keyCode == KeyEvent.KEYCODE_DEL) {
			if(event.getAction() == KeyEvent.ACTION_UP) {
				deleteLastDigit();
				focusFirstEmptyPinField();
			}

			consumed = true;
		}

		return consumed;
	}

	private void onBackClick(View v) {
		focusFirstEmptyPinField();
	}

	/**
	 * A short PIN shows the default error; a complete one clears the error and goes to the
	 * callback, which is the no-op after onDetach.
	 */
	private void submitPinIfComplete() {
		String pin = getPinCode();
		if (pin.length() != getPinCodeLength()) {
			showPinError(true, null);
			return;
		}
		binding.layPinCode.setError(null);
		callback.onPinEntered(pin);
	}

	/**
	 * With show true and no text, the default incorrect-PIN message is used; digits turn red, the
	 * row shakes, and resetPinErrorState runs 1000 ms later. With show false, only the message is
	 * cleared.
	 */
	private void showPinError(boolean show, String errorText) {
		if (show) {
			binding.layPinCode.setError(errorText == null ? getString(R.string.frmregister_pincode_incorrectpincode)
				: errorText);
			setPinTextColor(R.color.theme_text_color_error);
			shakePinFields();
			binding.layPinCode.postDelayed(this::resetPinErrorState, 1000);
		} else {
			binding.layPinCode.setError(null);
		}
	}

	private void shakePinFields() {
		// Keyframes are pixel offsets that end at 0, so the row returns to its place after the 800
		// ms shake; each error creates a new animator.
		shakeAnimator = ObjectAnimator.ofFloat(binding.llPasswordEditor, "translationX", 0, -30, 30, -10, 10, 0);
		shakeAnimator.setDuration(800);
		shakeAnimator.start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result of the SMS consent screen
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			String message = data.getStringExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
			if (message != null) {
				// The message is reduced to its digits, and fillPinFromSms uses them only if their
				// count equals the PIN length.
				fillPinFromSms(keepDigitsOnly(message));
			}
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity must implement ICallback.
		callback = (ICallback) context;
	}

	@Override
	public void onDestroy() {
		// Stops the repeating timer and unregisters the receiver registered in onCreate().
		handler.removeCallbacksAndMessages(null);
		Objects.requireNonNull(getActivity()).unregisterReceiver(smsReceiver);
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The sheet is dismissed but kept, so the next open shows the same instance again.
		if(resendDialog != null) {
			resendDialog.dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null sender means consent is requested for a message from any number. The receiver
		// only accepts broadcasts from senders holding the given permission, and registering in
		// onCreate pairs with unregistering in onDestroy.
		SmsRetriever.getClient(Objects.requireNonNull(getActivity())).startSmsUserConsent(null);

		IntentFilter intentFilter = new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
		getActivity().registerReceiver(smsReceiver, intentFilter, "com.google.android.gms.auth.api.phone.permission.SEND", null);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		callback = emptyCallback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = RegisterPinCodeBinding.inflate(inflater, container, false);
		View view = binding.getRoot();

		setupResendButton(view);

		String phoneFormat = PhoneNumberHelper.toInternationalFormat(getService().getOrderController().getSession().getPhone());
		// Spaces become non-breaking-space entities so Html.fromHtml never wraps the phone number
		// across lines.
		phoneFormat = phoneFormat.replace(" ", "&#160;");
		String allText = String.format(getString(R.string.frmreg_pincode_subhead), phoneFormat);
		binding.tvPhoneInfo.setText(Html.fromHtml(allText));

		// Runs once immediately so the resend button and countdown are correct before the first
		// one-second tick.
		smsTimerTask.run();
		setupPinFields();

		return view;
	}

	/**
	 * Unit-returning so it can serve as the Kotlin debounce click handler.
	 */
	public Unit openResendDialog() {
		createResendDialog();
		return null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Focuses the first empty field and shows the keyboard each time the screen returns.
		focusFirstEmptyPinField();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (shakeAnimator != null) {
			shakeAnimator.cancel();
		}
	}

	/**
	 * A session error reuses the wrong-PIN display with the error's own message (null falls back
	 * to the default) and is logged to analytics.
	 */
	public void onEventMainThread(UserSession.ErrorEvent event) {
		showPinError(true, event.message);
		getService().getAnalytics().onRegistrationFail(event.message);
	}
}
