/*
 * Static helpers that fill payment widgets for card, cash and contract payment, and keep the
 * stored payment choice and the coupon consistent with the current settings. Everything reads the
 * ClientService singleton's settings, so it must be set up before these are called.
 * PayTypeMenuBuilder builds a popup menu of bound cards plus an add-card item, with expired cards
 * rejected on click.
 */
package lime.taxi.key.lib.ngui.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.view.menu.MenuBuilder;

import androidx.appcompat.graphics.drawable.DrawableWrapper;
import androidx.core.content.ContextCompat;

import app.client.ui.main.format.Formatters;

import java.util.List;

import lime.taxi.key.id14.R;
import lime.taxi.key.lib.dao.ComposingOrderData;
import lime.taxi.key.lib.dao.UserInfo;
import lime.taxi.key.lib.ngui.ListItemWidget;
import lime.taxi.key.lib.ngui.widgets.PayItemWidget;
import lime.taxi.key.lib.service.ClientService;
import lime.taxi.taxiclient.webAPIv2.CardBindInfo;
import lime.taxi.taxiclient.webAPIv2.CouponInfo;
import lime.taxi.taxiclient.webAPIv2.ParamRespCheckOrder;

public class PayTypeHelper {
    /**
     * Fills the icon, the first line with the short PAN, and the coupon line or hint. It then
     * checks the card against the settings. If the card is expired, or is no longer bound, the
     * second line is overwritten, replacing any coupon text.
     */
    public static void bindCardPayment(PayItemWidget widget, CardBindInfo cardInfo, CouponInfo coupon, ComposingOrderData orderData) {
        widget.setIcon(ContextCompat.getDrawable(widget.getContext(), R.drawable.credit_card));
        widget.setFirstLine(widget.getResources().getString(R.string.pay_by_card, cardInfo.formattedPanSmall()));
        if (coupon != null) {
            bindCouponLine(widget, coupon);
        } else {
            bindCouponHint(widget, orderData);
        }
        // The lookup is by binding id, so a copy of the card kept in the order still reflects its
        // current state in the settings.
        CardBindInfo actualCard = ClientService.getInstance().getSettings().getCardByBindingId(cardInfo.getBindingId());
        if (actualCard != null) {
            if (actualCard.expired())
                widget.setSecondLine(widget.getResources().getString(R.string.card_expired));
            return;
        }
        widget.setSecondLine(widget.getResources().getString(R.string.card_not_exists));
    }

    /**
     * The nominal is formatted with the formatter from the settings.
     */
    private static void bindCouponLine(PayItemWidget widget, CouponInfo coupon) {
        Formatters formatters = ClientService.getInstance().getSettings().getFormatters();
        widget.setSecondLine(widget.getResources().getString(R.string.choosed_coupon_nominal, (formatters.nominal.format(coupon.getNominal()))));
    }

    /**
     * Same status logic as bindCardPayment, but with the full PAN and no coupon line.
     */
    public static void bindCardListItem(ListItemWidget widget, CardBindInfo cardInfo, CouponInfo coupon) {
        widget.setIcon(ContextCompat.getDrawable(widget.getContext(), R.drawable.credit_card));
        widget.setFirstLine(widget.getResources().getString(R.string.pay_by_card, cardInfo.formattedPan()));
        CardBindInfo actualCard = ClientService.getInstance().getSettings().getCardByBindingId(cardInfo.getBindingId());
        if (actualCard != null) {
            if (actualCard.expired())
                widget.setSecondLine(widget.getResources().getString(R.string.card_expired));
            return;
        }
        widget.setSecondLine(widget.getResources().getString(R.string.card_not_exists));
    }

    /**
     * Clears the order's coupon id when it matches no idx in the current config's coupon list. For
     * example, id 7 against idx values 3 and 5 is cleared. A null id is left as is, and coupons
     * with a null idx never match.
     */
    public static void removeInvalidCoupon(ComposingOrderData orderData) {
        Integer couponId = orderData.getCouponId();
        if (couponId != null) {
            boolean found = false;
            for (CouponInfo coupon : ClientService.getInstance().getSettings().getCurrentConfig().getCouponList()) {
                if (coupon.getIdx() != null && coupon.getIdx().equals(couponId)) {
                    found = true;
                }
            }
            if (!found) {
                orderData.setCouponId(null);
            }
        }
    }

    public static void bindCashPayment(PayItemWidget widget, CouponInfo coupon, ComposingOrderData orderData) {
        widget.setIcon(ContextCompat.getDrawable(widget.getContext(), R.drawable.cash));
        widget.setFirstLine(widget.getResources().getString(R.string.cash));
        if (coupon != null) {
            bindCouponLine(widget, coupon);
        } else {
            bindCouponHint(widget, orderData);
        }
    }

    /**
     * Acts only when coupons are enabled. It prunes an invalid coupon first so that a stale id
     * cannot hide the hint. The hint is shown when coupons exist, none is chosen, and the last
     * payment variant is not 2.
     */
    private static void bindCouponHint(PayItemWidget widget, ComposingOrderData orderData) {
        ClientService clientService = ClientService.getInstance();
        if (clientService.getSettings().getCurrentConfig().isCouponEnabled()) {
            removeInvalidCoupon(orderData);
            if (clientService.getSettings().getCurrentConfig().getCouponList().size() > 0 && orderData.getCouponId() == null && clientService.getSettings().getUserInfo().getLastPaymentVariant() != 2) {
                widget.setSecondLine(widget.getResources().getString(R.string.without_coupon));
            }
        }
    }

    /**
     * Repairs the stored payment variant before deriving the order's payment type. Variant 3 falls
     * back to 1 when its last card is null or absent from the bound cards. Variant 2 falls back to
     * 1 when a check response exists but has no Predlagdogovorid. Variant 0 becomes 1.
     */
    public static void normalizePaymentVariant(ComposingOrderData orderData) {
        UserInfo userInfo = ClientService.getInstance().getSettings().getUserInfo();
        if (userInfo.getLastPaymentVariant() == 3 && userInfo.getLastCardUsed() != null) {
            CardBindInfo lastCard = userInfo.getLastCardUsed();
            // Cards are matched by binding id, so last card "b1" against a bound list holding only
            // "b2" resets the variant to 1 and clears the card.
            if (!containsCardBinding(ClientService.getInstance().getSettings().getListCardBinds(), lastCard)) {
                userInfo.setLastPaymentVariant(1);
                userInfo.setLastCardUsed(null);
            }
        } else if (userInfo.getLastPaymentVariant() == 3 && userInfo.getLastCardUsed() == null) {
            userInfo.setLastPaymentVariant(1);
            userInfo.setLastCardUsed(null);
        }
        // With no check response yet, variant 2 is kept.
        if (userInfo.getLastPaymentVariant() == 2 && orderData.getRespCheckOrder() != null && orderData.getRespCheckOrder().getPredlagdogovorid() == null) {
            userInfo.setLastPaymentVariant(1);
        }
        if (userInfo.getLastPaymentVariant() == 0) {
            userInfo.setLastPaymentVariant(1);
        }
        // Saves before setting the payment type, so the stored info and the order agree on the
        // normalized variant.
        ClientService.getInstance().getSettings().setAndSaveUserInfo(userInfo);
        orderData.setPaymentType(userInfo.getPaymentType(orderData));
    }

    /**
     * The first line shows the Predlagdogovorname value. The second line shows the contract text,
     * replaced by the Predlagdogovorcomment value when the Predlagdogovorblock flag is set.
     */
    public static void bindContractPayment(PayItemWidget widget, ParamRespCheckOrder respCheckOrder) {
        widget.setIcon(ContextCompat.getDrawable(widget.getContext(), R.drawable.ic_work_grey600_24dp));
        widget.setFirstLine(respCheckOrder.getPredlagdogovorname());
        widget.setSecondLine(widget.getResources().getString(R.string.pay_under_contract));
        if (respCheckOrder.getPredlagdogovorblock()) {
            widget.setSecondLine(respCheckOrder.getPredlagdogovorcomment());
        }
    }

    /**
     * Compares binding ids with equals, so a card in the list with a null binding id throws a
     * NullPointerException.
     */
    private static boolean containsCardBinding(List<CardBindInfo> cardList, CardBindInfo targetCard) {
        for (CardBindInfo card : cardList) {
            if (card.getBindingId().equals(targetCard.getBindingId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects items into one MenuBuilder in call order; callers add cards and the add-card item,
     * then take the menu from getMenu. MenuBuilder is a restricted AndroidX API, hence the lint
     * suppressions.
     */
    public static class PayTypeMenuBuilder {
        private final Context context;
        private final MenuBuilder menu;

        @SuppressLint("RestrictedApi")
        public PayTypeMenuBuilder(Context context) {
            this.context = context;
            menu = new MenuBuilder(context);
        }

        @SuppressLint("RestrictedApi")
        private MenuItem addMenuItem(MenuBuilder menu, String title, int iconResId) {
            DrawableWrapper icon = new DrawableWrapper(ContextCompat.getDrawable(context, iconResId));
            icon.setTint(ContextCompat.getColor(menu.getContext(), R.color.theme_text_secondary));
            icon.setTintMode(PorterDuff.Mode.SRC_IN);
            return menu.add(title).setIcon(icon);
        }

        public void addCardItems(List<CardBindInfo> cards, final CardItemClickListener cardClickListener) {
            for (final CardBindInfo cardInfo : cards) {
                // Each listener stores its own card through withCard, so a click reports the card
                // of that item.
                MenuItem.OnMenuItemClickListener clickListener = new MenuItem.OnMenuItemClickListener() {
                    public CardBindInfo card;

                    public MenuItem.OnMenuItemClickListener withCard(CardBindInfo cardInfo) {
                        this.card = cardInfo;
                        return this;
                    }

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // An expired card shows a long toast and returns false, leaving the click
                        // unconsumed and never calling cardClickListener.
                        if (card.expired()) {
                            Toast.makeText(context, context.getString(R.string.paytypehelper_cardexpirederror), Toast.LENGTH_LONG).show();
                            return false;
                        }
                        cardClickListener.onCardSelected(card);
                        return true;
                    }
                }.withCard(cardInfo);
                addMenuItem(menu, cardInfo.formattedPan(), R.drawable.credit_card).setOnMenuItemClickListener(clickListener);
            }
        }

        public void addAddCardItem(MenuItem.OnMenuItemClickListener listener) {
            addMenuItem(menu, context.getString(R.string.paytypehelper_addcard), R.drawable.ic_plus).setOnMenuItemClickListener(listener);
        }

        public MenuBuilder getMenu() {
            return menu;
        }

        public interface CardItemClickListener {
            void onCardSelected(CardBindInfo cardInfo);
        }
    }
}
