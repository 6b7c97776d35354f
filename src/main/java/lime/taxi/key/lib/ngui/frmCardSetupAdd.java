/*
 * Collects a bank card's number, expiry and CVV and registers it by starting a RegisterCardTask
 * built from the ParamRespRegisterCard given to newInstance. Three TextWatchers reformat the
 * fields as the user types (a space after each four digits, a slash after the month, a
 * three-character CVV cap), color each field by the static validators, and move focus onward once
 * a field is complete. Submitting hides the keyboard, rechecks all three fields with the same
 * validators, and only then starts the task. When the task finishes, onProgressFinished passes its
 * request to the presenter, shows a snackbar and pops the form, launching RegisterCardFragment
 * with the order reference when the response carries regCardInfo.
 */
package lime.taxi.key.lib.ngui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import app.ui.binding.CardAddBinding;
import kotlin.Unit;

import lime.taxi.key.id14.R;
import lime.taxi.key.lib.ngui.utils.SnackbarUtils;
import lime.taxi.key.lib.ngui.utils.debounce.OnClickListenerDebounceKt;
import lime.taxi.key.lib.service.background.RegisterCardTask;
import lime.taxi.taxiclient.webAPIv2.ParamRespRegisterCard;

public class frmCardSetupAdd extends AbstractBaseFragment {
    /**
     * Set by newInstance and kept in the arguments Bundle, so a recreated form has it too.
     * submitCard passes it to RegisterCardTask.
     */
    public ParamRespRegisterCard registerCardResponse;

    /**
     * Order reference read from the arguments; used only when launching RegisterCardFragment after
     * a successful registration.
     */
    private String orderRefId;

    private CardAddBinding binding;

    private frmCardSetupAddPresenter presenter = new frmCardSetupAddPresenter();

    public static frmCardSetupAdd newInstance(ParamRespRegisterCard registerCardResponse, String orderRefId) {
        frmCardSetupAdd fragment = new frmCardSetupAdd();
        Bundle args = new Bundle();
        args.putString("param_order_ref_id", orderRefId);
        args.putSerializable("param_register_card", registerCardResponse);
        fragment.setArguments(args);

        fragment.registerCardResponse = registerCardResponse;
        return fragment;
    }

    //region Validation

    public static boolean isLuhnValid(String card) {
        try {
            String[] input = new String[card.length()];
            for (int i = 0; i < card.length(); i++) {
                input[i] = "" + card.charAt(i);
            }
            int sum = 0;
            // digits are taken in pairs from the right; the left one of each pair is doubled
            for (int i = card.length() - 1; i >= 0; i -= 2) {
                // i reaches 0 only for odd lengths, where the leftmost digit has no partner and is
                // added without doubling.
                if (i > 0) {
                    int num = Integer.parseInt(input[i - 1]) * 2;
                    if (num > 9) {
                        String digits = "" + num;
                        int firstDigit = Integer.parseInt(digits.substring(0, 1));
                        // Adds the two digits of a doubled value, so 8 doubled to 16 counts as 1 +
                        // 6 = 7.
                        num = Integer.parseInt(digits.substring(1)) + firstDigit;
                    }
                    sum += Integer.parseInt(input[i]) + num;
                } else {
                    sum += Integer.parseInt(input[0]);
                }
            }
            return sum % 10 == 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True for exactly three characters of any kind, digits or not; null throws inside and returns
     * false.
     */
    public static boolean isCvvValid(String card) {
        try {
            if (card.length() == 3) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Expects "MM/YY". The month must be between 1 and 12 and the two-digit year between 18 and 34
     * inclusive. For example, "07/25" passes. A missing "/" or a non-number throws and returns
     * false. The non-short-circuit & parses every part before deciding.
     */
    public static boolean isExpiryValid(String card) {
        try {
            String[] input = card.split("/");
            if ((Integer.parseInt(input[0]) >= 1) & (Integer.parseInt(input[0]) <= 12) & (Integer.parseInt(input[1]) >= 18) & (Integer.parseInt(input[1]) <= 34)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    //endregion

    private void bindClickListeners(View view) {
        OnClickListenerDebounceKt.setOnClickListenerWithDebounce(view.findViewById(R.id.btnAdd), this::onSubmitButton);
        OnClickListenerDebounceKt.setOnClickListenerWithDebounce(view.findViewById(R.id.llBack), this::onBackButton);
    }

    public String getTitle() {
        return getString(R.string.frmcardsetupadd_title);
    }

    /**
     * Keeps the card number in groups of four: typing "12345" becomes "1234 5", and deleting back
     * from "1234 5" to "1234 " also drops the trailing space.
     */
    public class CreditCardFormattingTextWatcher implements TextWatcher {
        private EditText editText;

        public CreditCardFormattingTextWatcher(EditText editText) {
            this.editText = editText;
        }

        /**
         * Set by onTextChanged before afterTextChanged runs: true when the edit removed characters
         * (before > 0), false for pure insertions; it picks between deleting and inserting the
         * separator.
         */
        private Boolean isAdding = false;

        @Override
        public void afterTextChanged(Editable s) {
            int length = s.toString().length();
            StringBuilder tempStr = new StringBuilder();
            tempStr.append(s.toString());
            // A length that is a multiple of five means the separator position was just reached,
            // one character before the end.
            if ((length > 0) && (length % 5 == 0)) {
                if (isAdding) {
                    tempStr.deleteCharAt(length - 1);
                } else {
                    tempStr.insert(length - 1, " ");
                }
                editText.setText(tempStr);
                editText.setSelection(editText.getText().length());
            }
            length = tempStr.toString().length();
            // 22 characters fits 18 digits in groups 4-4-4-4-2 plus four spaces.
            if (tempStr.toString().length() > 22) {
                tempStr.deleteCharAt(length - 1);
                editText.setText(tempStr);
                editText.setSelection(editText.getText().length());
            }
            // Validity is judged on digits only; a 16-digit number is complete at 19 characters
            // with spaces.
            String temp_num = s.toString().replace(" ", "");
            if (isLuhnValid(temp_num) && ((temp_num.length() == 16) || (temp_num.length() == 18))) {
                binding.expDateEdit.requestFocus();
                editText.setTextColor(ContextCompat.getColor(requireContext(), R.color.theme_text_primary));
            } else {
                editText.setTextColor(ContextCompat.getColor(requireContext(), R.color.theme_text_color_error));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (before == 0) {
                isAdding = false;
            } else {
                isAdding = true;
            }
        }
    }

    /**
     * Same pattern for "MM/YY": typing "072" becomes "07/2", deleting from "07/2" to "07/" drops
     * the slash, leaving "07", and text is capped at five characters.
     */
    public class CreditCardExpireFormattingTextWatcher implements TextWatcher {
        private EditText editText;

        public CreditCardExpireFormattingTextWatcher(EditText editText) {
            this.editText = editText;
        }

        private Boolean isAdding = false;

        @Override
        public void afterTextChanged(Editable s) {
            int length = s.toString().length();
            StringBuilder tempStr = new StringBuilder();
            tempStr.append(s.toString());
            if ((length > 0) && (length == 3)) {
                if (isAdding) {
                    tempStr.deleteCharAt(length - 1);
                } else {
                    tempStr.insert(length - 1, "/");
                }
                editText.setText(tempStr);
                editText.setSelection(editText.getText().length());
            }
            length = tempStr.toString().length();
            if (tempStr.toString().length() > 5) {
                tempStr.deleteCharAt(length - 1);
                editText.setText(tempStr);
                editText.setSelection(editText.getText().length());
            }
            // Focus jumps to the CVV field only for a complete valid date, such as "07/25".
            if (isExpiryValid(s.toString()) && (s.toString().length() == 5)) {
                binding.cvvEdit.requestFocus();
                editText.setTextColor(ContextCompat.getColor(requireContext(), R.color.theme_text_primary));
            } else {
                editText.setTextColor(ContextCompat.getColor(requireContext(), R.color.theme_text_color_error));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (before == 0) {
                isAdding = false;
            } else {
                isAdding = true;
            }
        }
    }

    public class CreditCardCvvFormattingTextWatcher implements TextWatcher {
        private EditText editText;

        public CreditCardCvvFormattingTextWatcher(EditText editText) {
            this.editText = editText;
        }

        private Boolean isAdding = false;

        @Override
        public void afterTextChanged(Editable s) {
            int length = s.toString().length();
            StringBuilder tempStr = new StringBuilder();
            tempStr.append(s.toString());
            length = tempStr.toString().length();
            // Trims anything past three characters by removing the final one.
            if (tempStr.toString().length() > 3) {
                tempStr.deleteCharAt(length - 1);
                editText.setText(tempStr);
                editText.setSelection(editText.getText().length());
            }
            // Reads the field itself rather than s, so the trimmed text is what gets colored.
            if (isCvvValid(editText.getText().toString())){
                editText.setTextColor(ContextCompat.getColor(requireContext(), R.color.theme_text_primary));
            } else {
                editText.setTextColor(ContextCompat.getColor(requireContext(), R.color.theme_text_color_error));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (before == 0) {
                isAdding = false;
            } else {
                isAdding = true;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires the arguments set by newInstance; restoring from them also covers a form
        // recreated without that call.
        orderRefId = getArguments().getString("param_order_ref_id");
        registerCardResponse = (ParamRespRegisterCard) getArguments().getSerializable("param_register_card");

        binding = CardAddBinding.inflate(inflater, container, false);

        View view = binding.getRoot();
        bindClickListeners(view);
        EditText cardNum = binding.cardNumEdit;
        CreditCardFormattingTextWatcher creditCardNumberFormattingTextWatcher = new CreditCardFormattingTextWatcher(cardNum);
        cardNum.addTextChangedListener(creditCardNumberFormattingTextWatcher);

        EditText cardExp = binding.expDateEdit;
        CreditCardExpireFormattingTextWatcher creditCardExpireFormattingTextWatcher = new CreditCardExpireFormattingTextWatcher(cardExp);
        cardExp.addTextChangedListener(creditCardExpireFormattingTextWatcher);

        EditText cardCvv = binding.cvvEdit;
        CreditCardCvvFormattingTextWatcher creditCardCvvFormattingTextWatcher = new CreditCardCvvFormattingTextWatcher(cardCvv);
        cardCvv.addTextChangedListener(creditCardCvvFormattingTextWatcher);

        // Resize mode lets the layout shrink above the soft keyboard so the fields stay visible.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        binding.toolbar.titleText.setText(getTitle());

        return view;
    }

    @Override
    public void onDestroyView() {
        // Runs before super.onDestroyView, while binding still refers to the form's views.
        hideKeyboard(binding.cardNumEdit);

        super.onDestroyView();
    }

    @Override
    protected void onProgressFinished(int actionResultCode, Runnable task) {
        // Only RegisterCardTask completions are handled here; every task, handled or not, still
        // reaches super afterwards.
        if (task instanceof RegisterCardTask) {
            RegisterCardTask registerCardTask = (RegisterCardTask) task;

            // The presenter turns the task's request into a result whose success, message and
            // response fields drive the branches below.
            frmCardSetupAddPresenter.ResultRegisterCard result = presenter.register(registerCardTask.request);

            if (result.success) {
                String informMessage = result.message;

                // A null message falls back to the generic success text.
                if (informMessage == null) {
                    informMessage = requireActivity().getResources().getString(R.string.card_register_success);
                }

                SnackbarUtils.showSnackbar(getView(), informMessage);

                // The form is popped in every branch; only a success whose response has
                // regCardInfo then launches RegisterCardFragment with the order reference.
                if (result.response.regCardInfo != null) {
                    popBackStack();
                    RegisterCardFragment.launch(this, result.response.regCardInfo, orderRefId);
                } else {
                    popBackStack();
                }
            } else {
                // A null response selects the general error text, any other failure the
                // card-specific one.
                if (result.response == null) {
                    SnackbarUtils.showAndLogSnackbarRes(getView(), R.string.app_error_common);
                } else {
                    SnackbarUtils.showAndLogSnackbarRes(getView(), R.string.card_register_error);
                }

                popBackStack();
            }
        }

        super.onProgressFinished(actionResultCode, task);
    }

    private void submitCard() {
        // Expects "MM/YY" as checked in validateAndSubmit; a missing slash or non-number would
        // throw here.
        String[] expiry = binding.expDateEdit.getText().toString().split("/");
        // Sends the year as four digits: "07/25" gives month "07" and year 2000 + 25 = "2025".
        String expiryValue = Integer.toString(2000 + Integer.parseInt(expiry[1]));

        startProgress(
                new RegisterCardTask(
                        registerCardResponse,
                        binding.cardNumEdit.getText().toString().replace(" ", ""),
                        expiry[0],
                        expiryValue,
                        binding.cvvEdit.getText().toString()
                )
        );
    }

    private void validateAndSubmit() {
        // Hides the soft keyboard from whichever view holds focus, if any, before checking the
        // fields.
        View focusedView = requireActivity().getCurrentFocus();

        if (focusedView != null) {
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }

        // Uses the same validators as the watchers; here the number check is Luhn only, while the
        // 16-or-18 digit rule lives in the number watcher's coloring.
        if (!frmCardSetupAdd.isLuhnValid(binding.cardNumEdit.getText().toString().replace(" ", "")) || !frmCardSetupAdd.isExpiryValid(binding.expDateEdit.getText().toString()) || !frmCardSetupAdd.isCvvValid(binding.cvvEdit.getText().toString())) {
            SnackbarUtils.showSnackbarRes(getView(), R.string.frmcardadd_notcorrect);
        } else {
            submitCard();
        }
    }

    /**
     * Returns null as Unit for the debounce helper's Kotlin callback type.
     */
    private Unit onSubmitButton() {
        validateAndSubmit();

        return null;
    }

    private Unit onBackButton() {
        closeScreen();

        return null;
    }

    private Unit closeScreen() {
        popBackStack();

        return null;
    }
}
