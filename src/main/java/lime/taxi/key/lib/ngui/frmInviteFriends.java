/*
 * Invite screen that shows the user's referral code, copies the invite text when the code is
 * tapped, and shares it through a system chooser. The config and code are read once in the
 * constructor and used for the activity's lifetime. The share subject is read fresh from settings
 * at share time. buildInviteText supplies the same text to both the share and copy paths.
 */
package lime.taxi.key.lib.ngui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import app.ui.binding.InviteFriendsBinding;

import java.util.Objects;

import kotlin.Unit;

import lime.taxi.key.id14.R;
import lime.taxi.key.lib.ngui.utils.SnackbarUtils;
import lime.taxi.key.lib.ngui.utils.debounce.OnClickListenerDebounceKt;
import lime.taxi.key.lib.service.ClientService;
import lime.taxi.taxiclient.webAPIv2.ParamRespConfig;

public class frmInviteFriends extends AbstractBaseActivity {
    private InviteFriendsBinding binding;

    private final String promoCode;
    ParamRespConfig config;
    ClientService s;

    /**
     * Runs at instantiation, before onCreate, so the config must already be loaded in settings.
     */
    public frmInviteFriends() {
        s = ClientService.getInstance();
        config = s.getSettings().getCurrentConfig();
        promoCode = config.getClientInfo().getRefInviterCode();
    }

    /**
     * Puts a share icon, tinted with the inverse text colour, at the end of the invite button. The
     * debounced click goes through onShareClick and invokeListener to shareInvite.
     */
    private void bindShareButton() {
        View.OnClickListener action = this::shareInvite;

        Drawable icon = androidx.core.content.ContextCompat.getDrawable(getApplicationContext(), R.drawable.share);
        Objects.requireNonNull(icon).setColorFilter(
                androidx.core.graphics.BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                        androidx.core.content.ContextCompat.getColor(getApplicationContext(), R.color.theme_text_primary_inverse),
                        androidx.core.graphics.BlendModeCompat.SRC_IN));
        binding.inviteButton.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                icon,
                null);
        OnClickListenerDebounceKt.setOnClickListenerWithDebounce(binding.inviteButton, () -> onShareClick(action));
    }

    /**
     * The inviter code is passed four times, so the template can use up to four %s placeholders.
     * String.format ignores unused arguments. Without bonusInfoRef or its body, only the code is returned.
     */
    private String buildInviteText() {
        if (config.getBonusInfoRef() == null || config.getBonusInfoRef().getRefBonusInviteInfoBody() == null) {
            return promoCode;
        }
        // Example: a template "Use %s" with code ABC yields "Use ABC".
        return String.format(
                        config.getBonusInfoRef().getRefBonusInviteInfoBody(),
                        config.getClientInfo().getRefInviterCode(),
                        config.getClientInfo().getRefInviterCode(),
                        config.getClientInfo().getRefInviterCode(),
                        config.getClientInfo().getRefInviterCode());
    }

    /**
     * Logs the share with the "other" channel. A subject is added only when bonus info exists,
     * while the text is always set, and the chooser lets the user pick the receiving app.
     */
    private void shareInvite(View v) {
        getService().getAnalytics().onInviteSubmit("other");

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        if (getService().getSettings().getCurrentConfig().getBonusInfoRef() != null) {
            shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                    getService().getSettings().getCurrentConfig().getBonusInfoRef().getRefBonusInviteInfoSubj());
        }

        shareIntent.putExtra(Intent.EXTRA_TEXT, buildInviteText());
        shareIntent.setType("text/plain");

        Intent sendIntentChooser = Intent.createChooser(
                shareIntent, getString(R.string.frminvitefriends_invitefriends_title));
        startActivity(sendIntentChooser);
    }

    private Unit invokeListener(View.OnClickListener listener) {
        // The invite button is passed as the clicked view; shareInvite ignores it.
        listener.onClick(binding.inviteButton);
        return null;
    }

    /**
     * The full invite text is copied when present, else just the code. The snackbar names only the code.
     */
    private Unit copyPromoCode() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(buildInviteText());

        SnackbarUtils.showSnackbar(binding.inviteTitleLayout,
                getString(R.string.frminvitefriends_promocodecopiedtoclipboard, promoCode));
        return null;
    }

    private Unit closeScreen() {
        finish();
        return null;
    }

    private void bindClicks() {
        OnClickListenerDebounceKt.setOnClickListenerWithDebounce(binding.promoCodeText, () -> onCopyClick());
        OnClickListenerDebounceKt.setOnClickListenerWithDebounce(binding.cancelButton, () -> onCloseClick());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = InviteFriendsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // The inviter info is rendered as HTML only when present; otherwise the layout's default
        // text stays.
        if (config.getBonusInfoRef() != null && config.getBonusInfoRef().getRefBonusInviterInfo() != null)
        {
            Spanned html = Html.fromHtml(config.getBonusInfoRef().getRefBonusInviterInfo());
            binding.infoInviteText.setText(html);
        }
        binding.promoCodeText.setText(promoCode);

        bindClicks();
        bindShareButton();

        // Logs the form opening only on first creation, not after recreation.
        if (savedInstanceState == null) {
            getService().getAnalytics().onInviteFormOpened();
        }
    }

    /**
     * Public Unit wrappers for the debounced click lambdas; each delegates and returns null.
     */
    public Unit onShareClick(View.OnClickListener listener) {
        invokeListener(listener);
        return null;
    }

    public Unit onCopyClick() {
        copyPromoCode();
        return null;
    }

    public Unit onCloseClick() {
        closeScreen();
        return null;
    }
}
