/*
 * Inflates the bonus bar into the main layout and updates it from the current config: with bonuses
 * enabled it shows the client's bonus balance, otherwise it hides the bar. Right after login the
 * icon blinks; other updates stop the blink.
 */
package lime.taxi.key.lib.ngui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.ui.binding.BonusBarBinding;

import app.client.ui.main.format.Formatters;

import lime.taxi.key.id14.R;
import lime.taxi.key.lib.service.ClientService;
import lime.taxi.taxiclient.webAPIv2.ParamRespConfig;

class BonusBarController {

    private final Animation blinkAnimation;
    private final BonusBarBinding binding;

    public BonusBarController(Context context, LayoutInflater layoutInflater, ViewGroup clientMainLayoutRoot) {
        // Attaching to the root adds the bar to the layout right away.
        binding = BonusBarBinding.inflate(layoutInflater, clientMainLayoutRoot, true);
        blinkAnimation = AnimationUtils.loadAnimation(context, R.anim.ringing);
    }

    private ClientService getService() {
        return ClientService.getInstance();
    }

    private void startBlinkAnimation() {
        // Does not restart the blink when an animation is already set, so repeated updates after
        // login do not reset it.
        if(binding.icon.getAnimation() == null) {
            binding.icon.startAnimation(blinkAnimation);
        }
    }

    public void updateBonusBar(boolean justLoggedIn) {
        Formatters formatters = getService().getSettings().getFormatters();
        ParamRespConfig config = getService().getSettings().getCurrentConfig();
        boolean bonusEnabled = config.isBonusEnabled();
        if(bonusEnabled) {
            double bonusSum = config.getClientInfo().getBonusSum();
            binding.bonusText.setText(binding.getRoot().getContext().getString(R.string.bonus_bar_balance
                , formatters.money.format(bonusSum)));
            binding.bonusLayout.setVisibility(View.VISIBLE);
            if(justLoggedIn) {
                // Posting delays the start until the icon's message queue runs it.
                binding.icon.post(() -> {
                    startBlinkAnimation();
                });
            } else {
                binding.icon.clearAnimation();
            }
        } else {
            // With bonuses off, the bar is hidden and any blink is stopped.
            binding.bonusLayout.setVisibility(View.GONE);
            binding.icon.clearAnimation();
        }
    }
}
