/*
 * Inflates the coupon bar straight into the given container and keeps it in step with the current
 * config. While coupons are enabled, refresh shows the bonus balance formatted as money; otherwise
 * the bar is hidden. refresh also starts or clears a ringing animation on the bar's icon.
 */
package lime.taxi.key.lib.ngui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.ui.binding.CouponBarBinding;
import app.client.ui.main.format.Formatters;

import lime.taxi.key.id14.R;
import lime.taxi.key.lib.service.ClientService;

class CouponBarController {

    private final CouponBarBinding binding;
    private final Animation ringAnimation;

    public CouponBarController(Context context, LayoutInflater inflater, ViewGroup container) {
        this.binding = CouponBarBinding.inflate(inflater, container, true);
        ringAnimation = AnimationUtils.loadAnimation(context, R.anim.ringing);
    }

    private ClientService getCore() {
        return ClientService.getInstance();
    }

    /**
     * An animation is started only when the icon has none, so repeated refresh(true) calls do not
     * restart a ring that is already running.
     */
    private void startRingingIfNeeded() {
        if (binding.icon.getAnimation() == null) {
            binding.icon.startAnimation(ringAnimation);
        }
    }

    public void refresh(boolean playRing) {
        Formatters formatters = getCore().getSettings().getFormatters();
        if (getCore().getSettings().getCurrentConfig().isCouponEnabled()) {
            double bonusSum = getCore().getSettings().getCurrentConfig().getClientInfo().getBonusSum();
            binding.couponText.setText(binding.getRoot().getContext().getString(R.string.bonus_bar_balance, formatters.money.format(bonusSum)));
            binding.couponLayout.setVisibility(View.VISIBLE);
            if (playRing) {
                // Posting defers the start to the icon's message queue, and startRingingIfNeeded
                // checks again at that time.
                binding.icon.post(this::startRingingIfNeeded);
            } else {
                binding.icon.clearAnimation();
            }
        } else {
            // Clearing the animation here stops the icon from ringing while the bar is hidden.
            binding.couponLayout.setVisibility(View.GONE);
            binding.icon.clearAnimation();
        }
    }
}
