/*
 * Lets the user edit the profile name and email, with the phone number shown alongside. Saving
 * validates both fields and sends them in an UpdateUserPrefsTask; a successful reply starts a
 * FetchUserPrefsTask. onProgressFinished handles both replies in that order and closes the screen
 * only after the fetched profile has been stored. The public Unit methods are the targets of the
 * Function0 adapters wired to the OK button, the phone text and the exit dialog.
 */
package lime.taxi.key.lib.ngui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import kotlin.Unit;

import app.ui.binding.UserInfoBinding;
import lime.taxi.key.id14.R;
import lime.taxi.key.lib.dao.UserInfo;
import lime.taxi.key.lib.ngui.utils.AlertUtils;
import lime.taxi.key.lib.ngui.utils.DialogBtnData;
import lime.taxi.key.lib.ngui.utils.SnackbarUtils;
import lime.taxi.key.lib.ngui.utils.debounce.OnClickListenerDebounceKt;
import lime.taxi.key.lib.service.ClientService;
import lime.taxi.key.lib.service.background.FetchUserPrefsTask;
import lime.taxi.key.lib.service.background.UpdateUserPrefsTask;
import lime.taxi.key.lib.utils.PhoneNumberHelper;
import lime.taxi.taxiclient.webAPIv2.ParamReqUpdateUserPrefs;
import lime.taxi.taxiclient.webAPIv2.ParamRespSucces;
import lime.taxi.taxiclient.webAPIv2.ParamRespUserPrefs;

public class frmUserInfo extends AbstractBaseActivity {
  ClientService service = ClientService.getInstance();

  /**
   * Set from settings in onCreate; after a successful fetch its profile is replaced and the whole
   * object is saved back.
   */
  UserInfo userInfo;
  private UserInfoBinding binding;

  private boolean isEmptyOrValidEmail(String str) {
    return TextUtils.isEmpty(str) ||
      (!TextUtils.isEmpty(str) && Patterns.EMAIL_ADDRESS.matcher(str).matches());
  }

  /**
   * Hands the current config's district info to the order controller and returns null in place of
   * Unit.
   */
  private Unit updateDistrictInfo() {
    service.getOrderController().applyDistrictInfo(getService().getSettings().getCurrentConfig().getDistrictInfo());
    return null;
  }

  /**
   * GO from the email keyboard saves and consumes the event; other actions return false so default
   * handling continues.
   */
  private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    if (actionId == EditorInfo.IME_ACTION_GO) {
      saveProfile();
      return true;
    } else {
      return false;
    }
  }

  private void focusUserName() {
    showKeyboard(binding.nameInput);
  }

  private Unit submitProfile() {
    saveProfile(); return null;
  }

  private Unit confirmExit() {
    showExitDialog(); return null;
  }

  private void saveProfile() {
    // Errors from an earlier attempt are cleared first, or the final check would still see them
    // and block a corrected save.
    binding.nameLayout.setError(null);
    binding.emailLayout.setError(null);

    String userName = binding.nameInput.getText().toString().trim();
    String email = binding.emailInput.getText().toString().trim();

    if (TextUtils.isEmpty(userName)) {
      binding.nameInput.setFocusableInTouchMode(true);
      binding.nameInput.requestFocus();
      binding.nameInput.setSelection(binding.nameInput.getText().toString().length());
      binding.nameLayout.setError(getString(R.string.frmregister_userinfo_incorrectusername));
    }

    if (!isEmptyOrValidEmail(email)){
      // Email takes focus only when the name is valid, so the first bad field gets focus; a blank
      // name plus "abc" shows both errors with focus on the name.
      if (binding.nameLayout.getError() == null) {
        binding.emailInput.setFocusableInTouchMode(true);
        binding.emailInput.requestFocus();
        binding.emailInput.setSelection(binding.emailInput.getText().toString().length());
      }
      binding.emailLayout.setError(getString(R.string.frmregister_userinfo_incorrectemail));
    }

    // The request is sent only when neither layout holds an error, with the trimmed values under
    // the keys user_name and email.
    if (binding.nameLayout.getError() == null && binding.emailLayout.getError() == null) {
      ParamReqUpdateUserPrefs request = new ParamReqUpdateUserPrefs(service.getSettings().getAuthRec());
      request.getUserPreferencesMap().put("user_name", userName);
      request.getUserPreferencesMap().put("email", email);

      startProgress(new UpdateUserPrefsTask(request));
    }
  }

  /**
   * The cancel button runs the shared no-op UserInfoExitAction; the other button runs
   * UserInfoExitConfirmAction, which calls onDistrictTap.
   */
  private void showExitDialog() {
    AlertUtils.createDialog(
      getString(R.string.frmuserinfo_dialog_exit_confirm_title),
      getString(R.string.frmuserinfo_dialog_exit_confirm),

      new DialogBtnData(
        getString(R.string.dialog_button_cancel),
        UserInfoExitAction.instance),

      new DialogBtnData(
        getString(R.string.frmprefs_button_exit),
        new UserInfoExitConfirmAction(this))

    ).show(getSupportFragmentManager(), null);
  }

  /**
   * Both taps are debounced; btnOK reaches saveProfile through onSaveTap, and tvPhone reaches the
   * exit dialog through onExitTap.
   */
  private void bindClickListeners(){
    OnClickListenerDebounceKt.setOnClickListenerWithDebounce(findViewById(R.id.btnOK), new UserInfoSaveAction(this));
    OnClickListenerDebounceKt.setOnClickListenerWithDebounce(findViewById(R.id.tvPhone), new UserInfoPhoneClickAction(this));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    binding = UserInfoBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());
    bindClickListeners();
    userInfo = service.getSettings().getUserInfo();
    binding.phoneText.setText(PhoneNumberHelper.toInternationalFormat(userInfo.getPhone()));
    binding.nameInput.setText(userInfo.getUserProfile().getUserName());
    // Places the cursor after the prefilled name; skipped when the name is null or empty.
    if(!TextUtils.isEmpty(userInfo.getUserProfile().getUserName())){
      binding.nameInput.setSelection(userInfo.getUserProfile().getUserName().length());
    }
    binding.emailInput.setText(userInfo.getUserProfile().getEmail());
    binding.emailInput.setImeOptions(EditorInfo.IME_ACTION_GO);
    binding.emailInput.setOnEditorActionListener(
      (v, actionId, event) -> onEditorAction(v, actionId, event));
  }

  @Override
  public void onPause() {
    super.onPause();
    hideKeyboard(binding.nameInput);
  }

  @Override
  public void onResume() {
    // Focuses the name field and requests the keyboard 100 ms later through the view's message
    // queue, not during this call.
    binding.nameInput.postDelayed(() -> focusUserName(), 100);
    super.onResume();
  }

  @Override
  protected void onProgressFinished(int status, Runnable task) {
    if (task instanceof UpdateUserPrefsTask) {
      ParamRespSucces resp = ((UpdateUserPrefsTask) task).response;
      // A null response counts as an unknown error; a response with isSuccess false shows the
      // server's message in a dialog.
      if (resp == null) {
        SnackbarUtils.showAndLogSnackbarRes(binding.phoneText, R.string.app_error_common);
        // unknown error
      } else if (!resp.isSuccess()) {
        AlertUtils.textDialog(resp.getMsg()).show(getSupportFragmentManager(), null);
      } else {
        // The fetch starts only after a successful update, so the stored profile comes from the
        // server reply rather than from the typed values.
        startProgress(new FetchUserPrefsTask(service.getSettings().getAuthRec()));
      }
    }

    if (task instanceof FetchUserPrefsTask) {
      FetchUserPrefsTask fetch = (FetchUserPrefsTask)task;
      ParamRespUserPrefs resp = fetch.response;

      // The profile is stored and the screen finished only when the fetch returned a profile;
      // otherwise a snackbar shows the common error and the screen stays open.
      if (resp != null && resp.getUserProfile() != null) {
        userInfo.setUserProfile(((FetchUserPrefsTask)task).response.getUserProfile());
        getService().getSettings().setAndSaveUserInfo(userInfo);

        if (userInfo.getUserProfile().isNeedEmailConfirm()) {
          // The flag is only set here, never cleared, so a profile that needs no confirmation
          // leaves any earlier flag unchanged.
          service.getSettings().setNeedShowDialogConfirmEmail(true);
        }

        finish();
      } else {
        SnackbarUtils.showAndLogSnackbarRes(binding.phoneText, R.string.app_error_common);
        // unknown error
      }
    }
    // Base handling runs for every task, including tasks that neither branch above recognises.
    super.onProgressFinished(status, task);
  }

  /**
   * Called by the Function0 adapters; each of these entry points returns null in place of Unit.
   */
  public Unit onDistrictTap() {
    updateDistrictInfo(); return null;
  }

  public Unit onSaveTap() {
    submitProfile(); return null;
  }

  public Unit onExitTap() {
    confirmExit(); return null;
  }
}
