/*
 * Screen for entering a promo code. The code is either typed or prefilled once from settings, then
 * checked for length, uppercased and sent as a PromoCodeRequest through startProgress.
 * onProgressFinished passes the response to showPromoResult. A successful result shows a dialog
 * whose OK button closes the screen, and a failure shows the server's message.
 */
package lime.taxi.key.lib.ngui;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.ui.binding.PromoCodeBinding;

import java.util.Locale;

import kotlin.Unit;

import lime.taxi.key.id14.R;
import lime.taxi.key.lib.ngui.utils.AlertUtils;
import lime.taxi.key.lib.ngui.utils.DialogBtnData;
import lime.taxi.key.lib.ngui.utils.debounce.OnClickListenerDebounceKt;
import lime.taxi.key.lib.service.ClientService;
import lime.taxi.key.lib.service.background.PromoCodeRequest;
import lime.taxi.taxiclient.webAPIv2.BonusInfoRef;
import lime.taxi.taxiclient.webAPIv2.ParamRespSucces;

public class frmInputPromoCode extends AbstractBaseActivity {

    /**
     * Fetched once at construction and used to read the current config for the info texts.
     */
    private final ClientService serviceLocator;
    private PromoCodeBinding binding;

    public frmInputPromoCode() {
        serviceLocator = ClientService.getInstance();
    }

    /**
     * Pressing the keyboard's Go action submits; returning true consumes the event, and any other
     * action falls through to default handling.
     */
    private boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        if (id == EditorInfo.IME_ACTION_GO) {
            sendPromoCode();
            return true;
        }

        return false;
    }

    private Unit closeScreen() {
        finish();
        return null;
    }

    private Unit submitPromoCode() {
        sendPromoCode();
        return null;
    }

    private Unit dismissOnCancel() {
        finish();
        return null;
    }

    /**
     * Clears any stored code before validating so it is not prefilled again. Example: "  ab "
     * trims to length 2 and shows an error, while " abc1 " passes and is sent as "ABC1".
     * Locale.ROOT keeps uppercasing independent of the device language.
     */
    private void sendPromoCode() {
        getService().getSettings().setPromoCode(null);
        String promoCode = binding.promoCodeEdit.getText().toString();
        if (promoCode.trim().length() < 3) {
            binding.promoCodeLayout.setError(getString(R.string.frminputpromocode_incorrectpromocode));
            return;
        }
        binding.promoCodeLayout.setError(null);
        hideKeyboard(binding.promoCodeEdit);
        promoCode = promoCode.trim().toUpperCase(Locale.ROOT);
        PromoCodeRequest task = new PromoCodeRequest(promoCode);
        startProgress(task);
    }

    private void bindButtons() {
        OnClickListenerDebounceKt.setOnClickListenerWithDebounce(findViewById(R.id.btnOK), () -> submitPromoCode());
        OnClickListenerDebounceKt.setOnClickListenerWithDebounce(findViewById(R.id.btnCancel), () -> dismissOnCancel());
    }

    /**
     * On success an empty server message is replaced with a default text, and OK closes the
     * screen; on failure the server message is shown as is, and the screen stays open.
     */
    void showPromoResult(ParamRespSucces success) {
        if (success.isSuccess()) {
            String message = success.getMsg();
            if (TextUtils.isEmpty(message)) {
                message = getString(R.string.frminputpromocode_registeredsuccessful);
            }

            AlertUtils.createDialog(getString(R.string.frminputpromocode_registeredsucessful_title),
                    message, new DialogBtnData(getString(R.string.app_ok), () -> closeScreen()), null)
                    .show(getSupportFragmentManager(), null);

        } else {
            AlertUtils.textDialog(success.getMsg())
                    .show(getSupportFragmentManager(), null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = PromoCodeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.promoCodeEdit.setImeOptions(EditorInfo.IME_ACTION_GO);

        binding.promoCodeEdit.setOnEditorActionListener(
                (v, id, event) -> onEditorAction(v, id, event));

        // Only on first creation, so a recreated activity keeps what the user typed; the stored
        // code is read once and then cleared.
        if (savedInstanceState == null) {
            String prefill = getService().getSettings().getPromoCode();
            getService().getSettings().setPromoCode(null);

            if (!TextUtils.isEmpty(prefill)) {
                binding.promoCodeEdit.setText(prefill.toUpperCase(Locale.ROOT));
                // Places the cursor after the prefilled text.
                binding.promoCodeEdit.setSelection(binding.promoCodeEdit.length());
            }
        }

        bindButtons();

        // Without bonus info, the layout's own texts stay in place.
        BonusInfoRef bonusInfo = serviceLocator.getSettings()
                .getCurrentConfig().getBonusInfoRef();

        if (bonusInfo != null) {
            binding.infoText.setText(Html.fromHtml(bonusInfo.getRefBonusFriendInfo()));
            binding.titleText.setText(Html.fromHtml(bonusInfo.getRefBonusInviteInfoSubj()));
        }
    }

    @Override
    public void onProgressFinished(int id, Runnable data) {
        // The request object carries its response back, so it is read from the finished task.
        if (data instanceof PromoCodeRequest) {
            PromoCodeRequest task = (PromoCodeRequest) data;
            ParamRespSucces response = task.response;
            showPromoResult(response);
        }
    }

    /**
     * Public Unit wrappers for Kotlin callers; each delegates and returns null.
     */
    public Unit onCloseClick() {
        closeScreen();
        return null;
    }

    public Unit onSubmitClick() {
        submitPromoCode();
        return null;
    }

    public Unit onCancelClick() {
        dismissOnCancel();
        return null;
    }

}
