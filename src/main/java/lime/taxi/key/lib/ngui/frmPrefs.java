/*
 * Shows the user's settings screen: phone, name, email with its confirmation state, current
 * district and app version, all read from the Settings object held by ClientService. onCreateView
 * starts a background fetch of the user profile. When it finishes, onProgressFinished stores the
 * returned profile in Settings, saves it and redraws the screen through refreshProfile. Tapping
 * the district row starts a district load whose result fills a bottom sheet; picking an entry
 * saves it into the current config and reloads the order settings. The public methods returning
 * Unit are entry points that forward to private handlers.
 */
package lime.taxi.key.lib.ngui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.ui.binding.PrefsBinding;

import kotlin.Unit;

import lime.taxi.key.id14.R;
import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.ngui.utils.AlertUtils;
import lime.taxi.key.lib.ngui.utils.DialogBtnData;
import lime.taxi.key.lib.ngui.utils.ToastUtils;
import lime.taxi.key.lib.ngui.utils.debounce.OnClickListenerDebounceKt;
import lime.taxi.key.lib.service.ClientService;
import lime.taxi.key.lib.service.background.DistrictsLoadedTask;
import lime.taxi.key.lib.service.background.FetchUserPrefsTask;
import lime.taxi.key.lib.utils.PhoneNumberHelper;
import lime.taxi.taxiclient.webAPIv2.DistrictInfo;
import lime.taxi.taxiclient.webAPIv2.ParamRespConfig;

public class frmPrefs extends AbstractBaseFragment {

    /**
     * Fetched once in onCreateView, so onResume and refreshProfile, which read it, depend on
     * onCreateView having run first.
     */
    private Settings settings;
    /**
     * Created on the first non-empty district load and reused on later loads; onDestroyView
     * dismisses it so it does not stay on screen after the view is gone.
     */
    private BottomSheetDialog bottomSheet;
    /**
     * Row container inside the bottom sheet, cleared and refilled on every district load.
     */
    private LinearLayout districtListLayout;
    private PrefsBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = PrefsBinding.inflate(getLayoutInflater(), container, false);
        bindClickListeners(binding.getRoot());
        settings = ClientService.getInstance().getSettings();

        binding.versionText.setText(settings.getAppVersion());
        binding.navBar.titleText.setText(getTitle());

        // The result arrives later in onProgressFinished; until then the screen shows the values
        // already cached in Settings.
        startTrackedTask(new FetchUserPrefsTask(settings.getAuthRec()));
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null until a district list has been loaded at least once, hence the check.
        if (bottomSheet != null)
            bottomSheet.dismiss();
    }

    public String getTitle() {
        return getString(R.string.frmprefs_title);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from Settings each time the screen returns, so values changed while it was
        // hidden are shown.
        refreshProfile();

        // The prompt needs both a non-empty email and the flag, and the flag is cleared right
        // after, so one raised flag gives one prompt.
        if (!TextUtils.isEmpty(settings.getUserInfo().getUserProfile().getEmail()) && settings.isNeedShowDialogConfirmEmail()) {
            showEmailConfirmDialog();
            settings.setNeedShowDialogConfirmEmail(false);
        }
    }

    @Override
    protected void onProgressFinished(int what, Runnable task)
    {
        if(task instanceof FetchUserPrefsTask) {
            FetchUserPrefsTask taskCast = (FetchUserPrefsTask)task;
            // A null response or a null profile leaves both the cached profile and the screen
            // unchanged.
            if (taskCast.response != null && taskCast.response.getUserProfile() != null) {
                // Only the profile is replaced on the existing UserInfo, and the whole UserInfo is
                // saved, so the phone and the other fields keep their values.
                getService().getSettings().getUserInfo().setUserProfile(taskCast.response.getUserProfile());
                getService().getSettings().setAndSaveUserInfo(getService().getSettings().getUserInfo());
                refreshProfile();
            }
        }

        if (task instanceof DistrictsLoadedTask) {
            DistrictsLoadedTask tsk = (DistrictsLoadedTask) task;

            // A null or empty list shows a toast instead of the sheet.
            if (tsk.districts != null && tsk.districts.size() > 0) {
                if (bottomSheet == null) {
                    bottomSheet = new BottomSheetDialog(requireActivity());
                    View sheetView = requireActivity().getLayoutInflater().inflate(R.layout.fragment_bottom_sheet, null);
                    districtListLayout = sheetView.findViewById(R.id.llViews);

                    bottomSheet.setContentView(sheetView);
                }

                // Clearing first stops repeated loads from stacking a second title and duplicate
                // rows.
                districtListLayout.removeAllViews();
                View districtTitle = getLayoutInflater().inflate(R.layout.item_bottom_sheet_title_with_text, null);
                TextView titleText = districtTitle.findViewById(R.id.tvTitle);
                titleText.setText(getString(R.string.layout_district_title));
                districtListLayout.addView(districtTitle);

                for (DistrictInfo districtInfo : tsk.districts) {
                    View item = getLayoutInflater().inflate(R.layout.item_bottom_sheet_one_line, null);
                    TextView textView = item.findViewById(R.id.tvName);
                    textView.setText(districtInfo.getName());
                    // Each row's lambda captures its own DistrictInfo, so a tap saves exactly that
                    // entry.
                    item.setOnClickListener((view) -> this.onDistrictClicked(districtInfo, view));
                    districtListLayout.addView(item);
                }

                bottomSheet.show();
            } else {
                ToastUtils.showAndLogToast(requireActivity(), getResources().getString(R.string.frmpreft_not_loaded_districts));
            }
        }

        super.onProgressFinished(what, task);
    }

    /**
     * Writes the district into the current config, saves the config, then reloads the order
     * settings so they use the new district.
     */
    private void saveDistrict(DistrictInfo districtInfo) {
        ParamRespConfig config = getService().getSettings().getCurrentConfig();
        config.setDistrictInfo(districtInfo);
        getService().getSettings().setAndSaveCurrentConfig(config);
        getService().getOrderController().orderSettings.reload();
    }

    private void onDistrictClicked(DistrictInfo info, View view) {
        saveDistrict(info);
        bottomSheet.dismiss();
        // The label is read back from the config through settings rather than taken from info, so
        // it shows the value that was stored.
        binding.districtPrefWidget.setFirstLine(settings.getCurrentConfig().getDistrictInfo().getName());
    }

    /**
     * Hands the current config's district to the order controller and returns null where Unit is
     * declared, as do the other Unit-returning handlers.
     */
    private Unit reportDistrict() {
        ClientService.getInstance().getOrderController().applyDistrictInfo(settings.getCurrentConfig().getDistrictInfo());
        return null;
    }

    private Unit onLoadDistricts() {
        loadDistricts();
        return null;
    }

    private Unit onExitDialog() {
        showExitDialog();
        return null;
    }

    private Unit onUserInfoClick() {
        openUserInfoScreen();
        return null;
    }

    private Unit onLogout() {
        logout();
        return null;
    }

    private Unit onEmailConfirm() {
        showEmailConfirmDialog();
        return null;
    }

    private void openUserInfoScreen() {
        Intent intent = new Intent(getContext(), frmUserInfo.class);
        startActivity(intent);
    }

    private void showExitDialog() {
        AlertUtils.createDialog(
                getString(R.string.frmprefs_dialog_exit_confirm_title),
                getString(R.string.frmprefs_dialog_exit_confirm),
                new DialogBtnData(getString(R.string.dialog_button_cancel), null),
                new DialogBtnData(getString(R.string.frmprefs_button_exit), new PrefsCheckDistrictAction(this))
        ).show(getParentFragmentManager(), null);
    }

    private void logout() {
        // Leaves the screen by popping the back stack; this method clears nothing in Settings.
        popBackStack();
    }

    private void loadDistricts() {
        // Runs the district fetch with progress; the list comes back through onProgressFinished.
        startProgress(new DistrictsLoadedTask());
    }

    /**
     * Debounced listeners keep quick repeat taps from starting several loads or opening several
     * dialogs.
     */
    private void bindClickListeners(View view) {
        OnClickListenerDebounceKt.setOnClickListenerWithDebounce(view.findViewById(R.id.liPrefDistrict), new PrefsLoadDistrictsAction(this));
        OnClickListenerDebounceKt.setOnClickListenerWithDebounce(view.findViewById(R.id.btnExit), new PrefsExitDialogAction(this));
        OnClickListenerDebounceKt.setOnClickListenerWithDebounce(view.findViewById(R.id.btnEdit), new PrefsOpenUserInfoCallback(this));
        OnClickListenerDebounceKt.setOnClickListenerWithDebounce(view.findViewById(R.id.llBack), new PrefsLogoutCallback(this));
    }

    /**
     * The email is wrapped in an anchor tag and inserted into the formatted message, which
     * Html.fromHtml renders as a link.
     */
    private void showEmailConfirmDialog() {
        AlertUtils.titledDialog(
                getString(R.string.frmuserinfo_dialog_email_need_confirm_title),
                Html.fromHtml(String.format(getString(R.string.frmuserinfo_dialog_email_need_confirm),
                        " <a href=\"\">" + getService().getSettings().getUserInfo().getUserProfile().getEmail() + "</a>")))
        .show(getParentFragmentManager(), null);
    }

    /**
     * Redraws every profile field from Settings. The email row gets a click handler only when an
     * email is set and still needs confirming, and the handler is removed in every other branch,
     * so no handler is left over from an earlier state.
     */
    private void refreshProfile() {
        binding.phoneText.setText(PhoneNumberHelper.toInternationalFormat(settings.getUserInfo().getPhone()));

        // An empty or null user name shows the "not specified" text instead.
        if (TextUtils.isEmpty(settings.getUserInfo().getUserProfile().getUserName()))
            binding.userNameText.setText(R.string.frmprefs_username_not_specified);
        else
            binding.userNameText.setText(settings.getUserInfo().getUserProfile().getUserName());

        if (TextUtils.isEmpty(settings.getUserInfo().getUserProfile().getEmail())) {
            // INVISIBLE keeps the row's space in the layout, whereas the confirm hint uses GONE
            // and takes no space.
            binding.emailText.setVisibility(View.INVISIBLE);
            binding.emailInfoLayout.setOnClickListener(null);
            binding.emailConfirmText.setVisibility(View.GONE);
        } else {
            binding.emailText.setVisibility(View.VISIBLE);
            binding.emailText.setText(settings.getUserInfo().getUserProfile().getEmail());
            if (settings.getUserInfo().getUserProfile().isNeedEmailConfirm()) {
                binding.emailConfirmText.setVisibility(View.VISIBLE);
                OnClickListenerDebounceKt.setOnClickListenerWithDebounce(binding.emailInfoLayout, new PrefsEmailConfirmAction(this));
            } else {
                binding.emailInfoLayout.setOnClickListener(null);
                binding.emailConfirmText.setVisibility(View.GONE);
            }
        }

        binding.districtPrefWidget.setFirstLine(settings.getCurrentConfig().getDistrictInfo().getName());
    }

    /**
     * Public Unit-returning entry points, each delegating to its private handler and returning
     * null.
     */
    public Unit reportDistrictAction() {
        reportDistrict();
        return null;
    }

    public Unit loadDistrictsAction() {
        onLoadDistricts();
        return null;
    }

    public Unit exitDialogAction() {
        onExitDialog();
        return null;
    }

    public Unit userInfoAction() {
        onUserInfoClick();
        return null;
    }

    public Unit logoutAction() {
        onLogout();
        return null;
    }

    public Unit emailConfirmAction() {
        onEmailConfirm();
        return null;
    }
}
