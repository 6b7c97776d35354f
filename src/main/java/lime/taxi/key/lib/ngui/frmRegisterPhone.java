/*
 * Collects a phone number for registration and passes it to the host activity in E.164 form. The
 * user picks a country from those both listed in the current config and supported by
 * libphonenumber, then types the national part. The dial code sits in a separate label, and a
 * TextWatcher keeps the field free of that code and rejects characters that would make an already
 * valid number invalid. The default country comes from the session phone, then the SIM, then the
 * device locale. The system phone-number hint picker opens when the view is created, and a picked
 * number is submitted at once.
 */
package lime.taxi.key.lib.ngui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import app.ui.binding.RegisterPhoneBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

import lime.taxi.key.id14.R;
import lime.taxi.key.lib.comm.ClientAgreeLicense;
import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.ngui.utils.debounce.OnClickListenerDebounceKt;
import lime.taxi.key.lib.service.background.UserSession;
import lime.taxi.key.lib.utils.PhoneNumberHelper;

public class frmRegisterPhone extends AbstractBaseFragment {
    /**
     * Null until applyCountry runs; while it is null the watcher leaves the text untouched.
     */
    private CountryListItem selectedCountry;
    /**
     * Built once in onCreate and only shown later; onDestroyView dismisses it.
     */
    private BottomSheetDialog countryDialog;

    /**
     * Installed on pause so that a number submitted while paused is not delivered to the host;
     * onResume hands the host back.
     */
    ICallback noOpCallback = phone -> {
    };
    /**
     * Starts as the no-op and is set to the host in onAttach and onResume; the host must implement
     * ICallback, or the cast throws ClassCastException.
     */
    ICallback callback = noOpCallback;
    private PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
    private RegisterPhoneBinding binding;

    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
            // Records the text before every edit so afterTextChanged can compare lengths and roll
            // back an edit.
            previousText = cs.toString();
        }

        private String previousText = "";

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (selectedCountry == null)
                return;
            String inputText = editable.toString();

            // do not let extra input turn an already valid number into an invalid one
            if (inputText.length() > previousText.length()) {
                // If the previous text plus the dial code formed a valid number and the longer new
                // text does not, the new text is dropped and the previous text is kept.
                if (PhoneNumberHelper.isValidPhoneNumber(concatDialCode(selectedCountry.dialCode, previousText))
                        && !PhoneNumberHelper.isValidPhoneNumber(concatDialCode(selectedCountry.dialCode, inputText))) {
                    inputText = previousText;
                }
            }
            showPhoneError(null);
            // The dial code is added before cleaning and stripped after, so a pasted number that
            // already starts with the code does not end up carrying it twice.
            String newText = PhoneNumberHelper.keepDigitsAndPlus(concatDialCode(selectedCountry.dialCode, inputText));
            newText = stripDialCode(selectedCountry.dialCode, newText);

            // replace fires this watcher again; the second pass produces the same text, so the
            // equality check ends the loop.
            if (!TextUtils.equals(editable, newText))
                editable.replace(0, editable.length(), newText);
        }
    };

    /**
     * Implemented by the host activity; receives the number already converted to E.164.
     */
    public interface ICallback {
        void onPhoneReady(String phone);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.callback = (ICallback) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Building the sheet here calls requireActivity, which needs the fragment to be attached.
        showCountryList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = RegisterPhoneBinding.inflate(inflater, container, false);
        View view = binding.getRoot();
        OnClickListenerDebounceKt.setOnClickListenerWithDebounce(view.findViewById(R.id.btnOK), new RegisterPhoneSubmitAction(this));
        OnClickListenerDebounceKt.setOnClickListenerWithDebounce(binding.llChooseCountry, new RegisterPhoneCountryDialogCallback(this));

        // Every new view starts with an empty registration session.
        getService().getOrderController().registrationState.clearSession();

        binding.edPhone.setImeOptions(EditorInfo.IME_ACTION_GO);
        binding.edPhone.setOnEditorActionListener((t, a, e) -> onEditorAction(t, a, e));
        binding.edPhone.addTextChangedListener(phoneWatcher);
        // Runs after the watcher is added, so the field clear done by applyCountry passes through
        // the watcher; on the first call selectedCountry is still null and the watcher returns
        // early.
        initDefaultCountry();
        requestPhoneHint();
        showUserAgreement();
        return view;
    }

    /**
     * Builds one row per available country; if building a row throws, that country is skipped
     * silently.
     */
    private void showCountryList() {
        countryDialog = new BottomSheetDialog(requireActivity());
        View sheetView = requireActivity().getLayoutInflater().inflate(R.layout.fragment_bottom_sheet, null);
        LinearLayout viewsLayout = sheetView.findViewById(R.id.llViews);

        countryDialog.setContentView(sheetView);
        View districtTitle = getLayoutInflater().inflate(R.layout.item_bottom_sheet_title, null);
        viewsLayout.addView(districtTitle);

        for (String isoCode : getAvailableCountries()) {
            try {
                CountryListItem listItem = createCountryItem(isoCode);
                View item = getLayoutInflater().inflate(R.layout.item_bottom_sheet_country, null);
                TextView textView = item.findViewById(R.id.tvCode);
                textView.setText(listItem.dialCode);

                textView = item.findViewById(R.id.tvName);
                textView.setText(listItem.countryName);

                LinearLayout layout = item.findViewById(R.id.llCountry);
                layout.setOnClickListener((view) -> this.onCountryClicked(listItem, view));
                viewsLayout.addView(item);
            } catch (Exception ignored) {}
        }
    }

    /**
     * The candidate is applied only if its upper-cased code is in getAvailableCountries. For
     * example, a SIM country of "gb" becomes "GB", matches, and is applied. If nothing matched,
     * the first available country is used.
     */
    private void initDefaultCountry() {
        String country = parseRegion(getService().getOrderController().getSession().getPhone());
        if (country == null) {
            TelephonyManager tm = (TelephonyManager) requireActivity().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                country = tm.getSimCountryIso();
            }
        }

        if (country == null) {
            country = Locale.getDefault().getCountry();
        }
        for (String isoCode : getAvailableCountries()) {
            if (country.toUpperCase(Locale.ROOT).equals(isoCode))
                applyCountry(createCountryItem(country.toUpperCase(Locale.ROOT)));
        }

        if (selectedCountry == null && !getAvailableCountries().isEmpty()) {
            applyCountry(createCountryItem(getAvailableCountries().get(0)));
        }
    }

    /**
     * Returns null for null, empty or unparsable input. The locale's country is used as the region
     * only when the number is not in international "+" form.
     */
    private String parseRegion(String number) {
        String country = null;
        if (number != null && !number.isEmpty()) {
            try {
                String numberText = number;
                Phonenumber.PhoneNumber phone = phoneUtil.parse(numberText, Locale.getDefault().getCountry());
                country = phoneUtil.getRegionCodeForNumber(phone);
            } catch (NumberParseException nle) {
            }
        }
        return country;
    }

    /**
     * The country name is shown in the device language. The dial code is "+" plus the calling
     * code, so "DE" gives "+49".
     */
    private CountryListItem createCountryItem(String isoCode) {
        Locale loc = new Locale(Locale.getDefault().getLanguage(), isoCode);
        String countryName = loc.getDisplayCountry();
        String dialCode = "+" + phoneUtil.getCountryCodeForRegion(isoCode);
        CountryListItem listItem = new CountryListItem(isoCode, countryName, dialCode);
        return listItem;
    }

    private String concatDialCode(String dialCode, String phone) {
        return dialCode + phone;
    }

    private String stripDialCode(String code, String phone) {
        // Removes the code text from the number wherever it occurs, leaving the national part.
        return phone.replace(code, "");
    }

    /**
     * Keeps the config's order and drops any code libphonenumber does not support; the list is
     * rebuilt on every call.
     */
    private List<String> getAvailableCountries() {
        List<String> countries = new ArrayList<>();
        for (String isoCode : getService().getSettings().getCurrentConfig().getCountryISOList()) {
            for (String systemCode: phoneUtil.getSupportedRegions()) {
                if (isoCode.equals(systemCode)) {
                    countries.add(isoCode);
                }
            }
        }

        return countries;
    }

    private void onCountryClicked(CountryListItem item, View view) {
        selectCountry(item);
        countryDialog.dismiss();
    }

    private Unit submitPhone() {
        submitEnteredPhone();
        return null;
    }

    private Unit showCountryDialogIfMultiple() {
        // With one country or none there is nothing to choose, so the sheet stays closed.
        if (getAvailableCountries().size() > 1)
            countryDialog.show();
        return null;
    }

    private boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        if (i == EditorInfo.IME_ACTION_GO) {
            submitEnteredPhone();
            return true;
        }

        return false;
    }

    /**
     * Joins the dial code label and the typed digits. A valid number is sent to the callback as
     * E.164 and the agreement is recorded. An invalid or unparsable number shows the error text
     * instead.
     */
    private void submitEnteredPhone() {
        try {
            String numberText = binding.tvPhoneCode.getText() + binding.edPhone.getText().toString();
            if (PhoneNumberHelper.isValidPhoneNumber(numberText)) {
                String number = PhoneNumberHelper.toE164(numberText);
                callback.onPhoneReady(number);
                saveUserAgreement();
                return;
            }
        } catch (NumberParseException nlep) {
        }

        showPhoneError(getResources().getString(R.string.frmregister_phone_incorrectphonenumber));
    }


    /**
     * Request code that onActivityResult uses to recognise the hint picker's result.
     */
    private int hintRequestCode = 1;

    private void requestPhoneHint() {
        try {
            HintRequest hintRequest = new HintRequest.Builder()
                    .setPhoneNumberIdentifierSupported(true)
                    .build();
            PendingIntent intent = Credentials.getClient(requireActivity())
                    .getHintPickerIntent(hintRequest);

            // Any failure to build or launch the picker is only logged; typing the number still
            // works.
            startIntentSenderForResult(intent.getIntentSender(), hintRequestCode, null, 0, 0, 0, null);
        } catch (Exception e) {
            logger.logError("requestHint", e);
        }
    }

    private void saveUserAgreement() {
        Settings settings = getService().getSettings();
        // A new record is stored only when none exists or its version differs from the config's
        // current agreement version, and the tracker is notified only then; submitting again under
        // the same version does nothing.
        if (settings.getClientAgreedLicense() == null || settings.getClientAgreedLicense().getAgreementVer() != settings.getCurrentConfig().getUserAgreementVer()) {
            settings.setClientAgreedLicense(new ClientAgreeLicense(false, settings.getCurrentConfig().getUserAgreementVer()));
            fragmentTracker.onUserAgreementAccept();
        }
    }
    private void selectCountry(CountryListItem item) {
        // Tapping the country the current number already belongs to keeps the typed digits; any
        // other choice goes through applyCountry, which clears the field.
        if (item.isoCode.equals(parseRegion(concatDialCode(binding.tvPhoneCode.getText().toString(), binding.edPhone.getText().toString()))))
            return;

        applyCountry(item);
    }

    private void applyCountry(CountryListItem item) {
        binding.tvPhoneCode.setText(item.dialCode);
        binding.edPhone.setText("");
        binding.edPhone.setSelection(binding.edPhone.getText().length());
        // Set after the field is cleared, so the watcher pass for that clear still uses the
        // previous country.
        selectedCountry = item;
    }

    private void showPhoneError(String error) {
        binding.layPhone.setError(error);
    }

    private void showUserAgreement() {
        String agreeText = getService().getSettings().getCurrentConfig().getUserAgreementUrl();

        // Without an agreement URL in the config the agreement line is hidden.
        if (!TextUtils.isEmpty(agreeText)) {
            Spanned spanned = Html.fromHtml(String.format(getResources().getString(R.string.frmregister_phone_user_agreement), agreeText));
            SpannableString string = new SpannableString(spanned);
            Linkify.addLinks(string, Linkify.WEB_URLS);
            binding.tvUserAgreement.setText(spanned);
            binding.tvUserAgreement.setMovementMethod(LinkMovementMethod.getInstance());
            binding.tvUserAgreement.setVisibility(View.VISIBLE);
        } else {
            binding.tvUserAgreement.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the hint request is handled; cancelling the picker leaves
        // the field as it was.
        if (requestCode == hintRequestCode && resultCode == Activity.RESULT_OK) {
            Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
            if(credential != null) {
                String phoneNumber = credential.getId();

                // The picked number normally carries a leading dial code, which is stripped to
                // match the separate code label.
                if (selectedCountry != null)
                    binding.edPhone.setText(stripDialCode(selectedCountry.dialCode, phoneNumber));
                else
                    binding.edPhone.setText(phoneNumber);

                binding.edPhone.setSelection(binding.edPhone.getText().length());
                // A picked number is submitted at once without waiting for the user.
                submitEnteredPhone();
            }
        }
    }

    public void onEventMainThread(UserSession.ErrorEvent event) {
        String errorMessage = event.message;

        // A null message falls back to the generic error text, but analytics still receives the
        // original value, which may be null.
        if (errorMessage == null)
            errorMessage = getResources().getString(R.string.app_error_common);

        showPhoneError(errorMessage);
        getService().getAnalytics().onRegistrationFail(event.message);
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, a submitted number goes to the no-op and does not reach the host.
        callback = noOpCallback;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hands the host back, cast from the activity rather than from the context given to
        // onAttach.
        callback = (ICallback) requireActivity();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (countryDialog != null)
            countryDialog.dismiss();
    }

    public Unit submitPhoneAction() {
        submitPhone();
        return null;
    }

    public Unit countryDialogAction() {
        showCountryDialogIfMultiple();
        return null;
    }

    /**
     * One selectable country: ISO region code, display name in the device language, and dial code
     * with a leading "+".
     */
    static class CountryListItem {
        public String isoCode;
        public String countryName;
        public String dialCode;

        public CountryListItem(String isoCode, String countryName, String dialCode) {
            this.isoCode = isoCode;
            this.countryName = countryName;
            this.dialCode = dialCode;
        }
    }
}
