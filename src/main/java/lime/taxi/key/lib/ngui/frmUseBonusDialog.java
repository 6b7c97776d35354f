/*
 * Decides whether the user can pay part of the order being composed with bonus, and shows a dialog
 * whose switch writes that choice into the order. showBonusDialogOrInvite opens frmInviteFriends
 * when referral info exists and the balance is effectively empty, and shows the dialog otherwise.
 * isBonusUsable, used by the dialog, requires bonuses to be enabled, getWithdogovor false, bonus
 * info in the cost estimate with paying allowed, and a balance above 0.01.
 */
package lime.taxi.key.lib.ngui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import app.client.ui.main.format.Formatters;

import lime.taxi.key.id14.R;
import lime.taxi.key.lib.dao.ComposingOrderData;
import lime.taxi.key.lib.service.ClientService;
import lime.taxi.taxiclient.webAPIv2.BonusInfo;
import lime.taxi.taxiclient.webAPIv2.ParamRespConfig;

public class frmUseBonusDialog {

	/**
	 * Returns null when bonuses are off or the invite screen was opened; otherwise returns the
	 * dialog, already shown.
	 */
	public static AlertDialog showBonusDialogOrInvite(final Context context) {
		ParamRespConfig config = ClientService.getInstance().getSettings().getCurrentConfig();
		if (!config.isBonusEnabled()) {
			return null;
		}
		double bonusSum = config.getClientInfo().getBonusSum();

		// A balance of exactly 0.01 counts as empty here, matching the > 0.01 rule in
		// isBonusUsable.
		if (config.getBonusInfoRef() != null && bonusSum <= 0.01) {
			context.startActivity(new Intent(context, frmInviteFriends.class));
			return null;
		} else {
			return createBonusDialog(context, null);
		}
	}

	public static AlertDialog createBonusDialog(final Context context, final DialogInterface.OnClickListener onClick) {
		View view = View.inflate(context, R.layout.frmusebonusdialog, null);

		ClientService appService = ClientService.getInstance();
		final ParamRespConfig currentConfig = appService.getSettings().getCurrentConfig();

		final ComposingOrderData order = appService.getOrderController().getComposingOrder();

		BonusInfo bonusInfo = (order.getEstimCostInfo() != null && order.getEstimCostInfo().getBonusInfo() != null)
			? order.getEstimCostInfo().getBonusInfo() : null;
		double bonusSum = currentConfig.getClientInfo().getBonusSum();

		// Switch state: not usable means off and locked; usable and required means on and locked;
		// otherwise it shows the order's current choice and can be changed.
		boolean enabled;

		boolean isBonusChecked = order.getWithbonus();

		if (!isBonusUsable()) {
			isBonusChecked = false;
			enabled = false;
		} else {
			enabled = true;
		}

		if (isBonusUsable() && currentConfig.isRequiredBonusPay()) {
			isBonusChecked = true;
			enabled = false;
		}

		final SwitchCompat bonusSwitch = view.findViewById(R.id.swUseBonus);
		bonusSwitch.setChecked(isBonusChecked);
		bonusSwitch.setEnabled(enabled);

		String bonusPayErrorMsg = (
			bonusInfo != null &&
			bonusInfo.getBonusPayErrorMsg() != null
		)
			? bonusInfo.getBonusPayErrorMsg()
			: "";

		// The error text is appended with no separator. Without bonus info, the message is a
		// generic error string followed by an empty error part.
		String bonusText = (
			bonusInfo == null
				? context.getString(R.string.app_error_common)
				: bonusInfo.getBonusPayInfo()
		) + bonusPayErrorMsg;

		Formatters formatters = ClientService.getInstance().getSettings().getFormatters();
		return new AlertDialog.Builder(context)
			.setTitle(context.getString(R.string.bonus_info_title, formatters.moneyFormatter.format(bonusSum)))
			.setMessage(bonusText)
			.setPositiveButton(R.string.app_continue, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					// The choice is saved only on Continue; closing the dialog any other way
					// leaves the order unchanged. Any caller listener runs afterwards.
					order.setWithbonus(bonusSwitch.isChecked());
					if (onClick != null) onClick.onClick(dialogInterface, i);
				}
			})
			.setView(view)
			.show();
	}

	/**
	 * Reads the current config and composing order on each call, so the result follows the latest
	 * cost estimate.
	 */
	public static boolean isBonusUsable() {
		ClientService appService = ClientService.getInstance();
		final ParamRespConfig currentConfig = appService.getSettings().getCurrentConfig();

		final ComposingOrderData order = appService.getOrderController().getComposingOrder();

		BonusInfo bonusInfo = (order.getEstimCostInfo() != null && order.getEstimCostInfo().getBonusInfo() != null)
			? order.getEstimCostInfo().getBonusInfo() : null;
		double bonusSum = currentConfig.getClientInfo().getBonusSum();

		return currentConfig.isBonusEnabled()
			&& !order.getWithdogovor()
			&& bonusInfo != null
			&& bonusInfo.getBonusPayEnabled()
			&& bonusSum > 0.01;
	}
}
