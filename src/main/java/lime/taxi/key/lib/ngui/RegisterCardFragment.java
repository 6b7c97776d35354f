/*
 * Web-view screen for binding a payment card. With 3-D Secure data it posts that data to the given
 * URL. Otherwise, on first creation, it runs a registration task and then either loads the
 * returned URL or, when the response has ext entries, replaces itself with frmCardSetupAdd. A
 * success URL starts a card-list fetch. Any error opens a dialog whose OK button dismisses it and
 * calls popBackStackIfViewDestroyed.
 */
package lime.taxi.key.lib.ngui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.util.Objects;

import lime.taxi.key.id14.R;
import lime.taxi.key.lib.dao.UserInfo;
import lime.taxi.key.lib.ngui.orderprogress.frmOrderProgressOnMap;
import lime.taxi.key.lib.service.ClientService;
import lime.taxi.key.lib.service.background.CardBindListTask;
import lime.taxi.key.lib.service.background.RegisterCardTask;
import lime.taxi.key.lib.web.RegisterCard3dsInfo;
import lime.taxi.taxiclient.webAPIv2.CardBindInfo;

public class RegisterCardFragment extends AbstractWebViewCardFragment {
    private final static String PARAM_ORDER_REF_ID = "param_order_ref_id";

    /**
     * Set only by newInstance as a plain field, unlike orderRefId, which goes into the arguments
     * bundle; a fragment rebuilt from arguments alone has it null.
     */
    public RegisterCard3dsInfo card3dsInfo = null;

    private AlertDialog alertDialog;
    private String orderRefId;

    private void dismissAndClose(DialogInterface dialog, int which) {
        dialog.dismiss();
        popBackStackIfViewDestroyed();
    }

    public interface OnClickAddCard {
        void onConfirm();
    }

    private static RegisterCardFragment newInstance(RegisterCard3dsInfo card3dsInfo, String orderRefId) {
        RegisterCardFragment fragment = new RegisterCardFragment();
        final Bundle args = new Bundle();
        args.putString(PARAM_ORDER_REF_ID, orderRefId);
        fragment.setArguments(args);
        fragment.card3dsInfo = card3dsInfo;
        return fragment;
    }

    /**
     * The title parameter is a string resource id used as the dialog message. The dialog is stored
     * so onDestroyView can dismiss it.
     */
    private void showError(int title) {
        alertDialog = new AlertDialog.Builder(requireContext())
                .setTitle(getResources().getString(R.string.app_error_title))
                .setMessage(title)
                .setPositiveButton(R.string.app_ok, (dialog, which) -> dismissAndClose(dialog, which))
                .show();
    }

    public static void launch(AbstractBaseFragment from, RegisterCard3dsInfo card3dsInfo, String orderRefId) {
        from.replaceFragment(newInstance(card3dsInfo, orderRefId));
    }

    /**
     * The message is a default string, or the config's HTML text before adding a card, with plain
     * web addresses made clickable. On confirm, the callback runs first. From an order-progress
     * screen that has no order progress, nothing more happens; otherwise that screen scrolls to
     * the top, and a new card fragment without 3-D Secure data opens.
     */
    public static AlertDialog showConfirmDialog(AbstractBaseFragment context, RegisterCardFragment.OnClickAddCard onClickAddCard, String orderRefId) {
        Spanned spanned = new SpannedString(ClientApplication.getInstance().getResources().getString(R.string.card_register_confirm_message));

        String mess = ClientService.getInstance().getSettings().getCurrentConfig().getPayByCardInfo().getMessageBeforeAddCard();

        if (mess != null) {
            spanned = Html.fromHtml(ClientService.getInstance().getSettings().getCurrentConfig().getPayByCardInfo().getMessageBeforeAddCard());

            SpannableString s = new SpannableString(spanned);
            Linkify.addLinks(s, Linkify.WEB_URLS);
            // Linkify drops the links that the HTML already has, so they are put back.
            for (URLSpan link : spanned.getSpans(0, spanned.length(), URLSpan.class)) {
                s.setSpan(link, spanned.getSpanStart(link), spanned.getSpanEnd(link), spanned.getSpanFlags(link));
            }
            spanned = s;
        }

        TextView textView = new TextView(context.getContext());
        textView.setText(spanned);
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        // 20dp converted to pixels; at density 2.0 this gives 40px side padding and 20px top
        // padding.
        int dpAsPixels = (int) (20 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(dpAsPixels, dpAsPixels / 2, dpAsPixels, 0);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(ContextCompat.getColor(context.requireContext(), R.color.theme_text_primary));

        AlertDialog dialog = new AlertDialog.Builder(context.requireContext())
                .setTitle(R.string.card_register_confirm_title)
                .setView(textView)
                .setPositiveButton(R.string.card_register_yes_btn, (clickedDialog, which) -> {
                    if (onClickAddCard != null) {
                        onClickAddCard.onConfirm();
                    }
                    if (context instanceof frmOrderProgressOnMap) {
                        // Returning here skips replaceFragment, so no card screen opens.
                        if (((frmOrderProgressOnMap) context).getOrderProgress() == null)
                            return;
                        ((frmOrderProgressOnMap) context).scrollToTop();
                    }

                    context.replaceFragment(newInstance(null, orderRefId));

                })
                .setNegativeButton(R.string.app_cancel, null)
                .show();

        return dialog;
    }

    @Override
    public String getAppTitle() {
        return getString(R.string.registercardfragment_title);
    }


    @Override
    protected void onErrorUrl() {
        showError(R.string.card_register_error);
    }

    @Override
    protected void onSuccessUrl() {
        // The card list is handled in onProgressFinished, which looks for the newly bound card.
        startProgress(new CardBindListTask());
    }

    protected void loadRegistrationUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (alertDialog != null)
            alertDialog.dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireNonNull throws when the fragment was created without arguments, that is, not
        // through newInstance.
        orderRefId = Objects.requireNonNull(this.getArguments()).getString(PARAM_ORDER_REF_ID);
        View v = super.onCreateView(inflater, container, savedInstanceState);

        if (card3dsInfo != null) {
            loadPostData(webView, card3dsInfo.url, card3dsInfo.params);
        } else {
            // A saved state means the fragment is being recreated, so the analytics event and the
            // registration task are not repeated.
            if (savedInstanceState == null) {
                getService().getAnalytics().onCardAdd();

                startProgress(new RegisterCardTask());
            }
        }
        return v;
    }


    @Override
    protected void onProgressFinished(int progressTag, Runnable task) {

        if (task instanceof RegisterCardTask) {
            RegisterCardTask t = (RegisterCardTask) task;

            // Success needs a response, a result that reports success, and a URL. A failure shows
            // card_register_error when a response arrived and the general error when none did.
            if (t.response != null && t.response.result != null && t.response.result.isSuccess() && t.response.url != null) {
                // A non-empty ext list sends the user to the card setup screen instead of loading
                // the URL here.
                if (t.response.ext != null && t.response.ext.size() > 0) {
                    popBackStackIfViewDestroyed();
                    replaceFragment(frmCardSetupAdd.newInstance(t.response, orderRefId));
                } else {
                    loadRegistrationUrl(t.response.url);
                }
            } else {
                showError(t.response != null ? R.string.card_register_error : R.string.app_error_common);
            }
        }
        if (task instanceof CardBindListTask) {
            CardBindListTask t = (CardBindListTask) task;

            // A null list means the fetch gave no card data, which is reported as the general
            // error.
            if (t.cards == null) {
                showError(R.string.app_error_common);
            } else {
                getService().getAnalytics().onCardAddSuccess();

                CardBindInfo foundCard = null;

                // the new card is the first one not yet known locally
                if (t.bindingId != null) {
                    for (CardBindInfo c : t.cards) {
                        if (getService().getSettings().getCardByBindingId(t.bindingId, c.getBindingId()) == null) {
                            foundCard = c;
                            break;
                        }
                    }
                }

                // When bindingId is null, or every listed card passes the check, no card is found
                // and the registration error appears.
                if (foundCard != null) {

                    UserInfo userInfo = getService().getSettings().getUserInfo();

                    // The card is saved as last used in every case, but it is set on the composing
                    // order only when that order's refid equals orderRefId.
                    userInfo.setLastCardUsed(foundCard);
                    getService().getSettings().setAndSaveUserInfo(userInfo);

                    if (getService().getOrderSession().getComposingOrder().getRefid().equals(orderRefId)) {
                        getService().getOrderController().getComposingOrder().setCard(foundCard);
                    }

                    popBackStackIfViewDestroyed();
                } else {
                    showError(R.string.card_register_error);
                }
            }
        }
        // The base class handles the finished task after this class's own handling.
        super.onProgressFinished(progressTag, task);
    }
}
