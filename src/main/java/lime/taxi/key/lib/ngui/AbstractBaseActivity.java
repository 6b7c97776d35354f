/*
 * Base activity that gives each screen an owner id in ProgressManager, shows a progress dialog
 * fragment for each task started through it, and logs lifecycle steps. The owner id is restored
 * from saved state or newly assigned in onCreate, then the shared listener is registered under it.
 * When a task finishes, the listener removes that task's dialog and then calls the
 * onProgressFinished hook. The activity is subscribed to EventBus from onCreate until onDestroy.
 * Screen views, pauses and resumes go to analytics for every subclass except frmRedirect and
 * frmRegister.
 */
package lime.taxi.key.lib.ngui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.analytics.AnalyticsListener;

import de.greenrobot.event.EventBus;

import lime.taxi.key.id14.R;
import lime.taxi.key.lib.service.ClientService;
import lime.taxi.key.lib.service.background.ProgressManager;
import lime.taxi.key.lib.utils.AppLogger;

public abstract class AbstractBaseActivity extends AppCompatActivity {

    /**
     * Saved under "owner_id" in onSaveInstanceState, so a recreated instance registers its
     * listener again under the same id.
     */
    protected int ownerId = 0; //0 means no owner id assigned yet
    protected AppLogger logger = AppLogger.getInstance();
    protected AnalyticsListener activityTracker;

    private boolean destroyed = false;

    /**
     * Dismisses first and then runs the hook, so the hook sees the dialog already removed.
     */
    private ProgressManager.ProgressListener progressListener = new ProgressManager.ProgressListener() {
        @Override
        public void onFinished(int progressId, Runnable progressRunnable) {
            dismissProgress(progressId);
            onProgressFinished(progressId, progressRunnable);
        }
    };

    /**
     * Dialog tag for one task of this owner, e.g. owner 3 and progress 7 give "progress_3_7";
     * showProgressDialog and dismissProgress both find the dialog by this tag.
     */
    private String progressTag(int progressId) {
        return "progress_" +ownerId+"_"+progressId;
    }

    /**
     * Runs before onCreate, so ClientService.getInstance() must already be usable when the
     * activity object is built.
     */
    public AbstractBaseActivity() {
        ClientService service = getService();
        activityTracker = service.getAnalytics();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState ) {
        logger.logInfo(getClass().getSimpleName() + " onCreate");

        if(savedInstanceState !=null) {
            ownerId = savedInstanceState.getInt("owner_id", 0);
        }

        // A new id is taken only when none was restored, so recreation keeps the old id.
        if(ownerId == 0){
            ownerId = ProgressManager.getInstance().newOwnerId();
        }
        ProgressManager.getInstance().register(ownerId, progressListener);

        // greenrobot EventBus rejects a subscriber without an onEvent method; the empty onEvent
        // below gives every subclass one.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // воркэраунд для бага 19917
        String WORKAROUND_FOR_BUG_19917_KEY = "WORKAROUND_FOR_BUG_19917_KEY";
        String WORKAROUND_FOR_BUG_19917_VALUE = "WORKAROUND_FOR_BUG_19917_VALUE";

        outState.putString(WORKAROUND_FOR_BUG_19917_KEY, WORKAROUND_FOR_BUG_19917_VALUE);
        outState.putInt("owner_id", ownerId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Set before the rest of the teardown, so wasDestroyed() already returns true during it.
        destroyed = true;
        logger.logInfo(getClass().getSimpleName() + " onDestroy");
        // A recreated instance registers again with the id restored in onCreate.
        ProgressManager.getInstance().unregister(ownerId);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        logger.logInfo(getClass().getSimpleName() + " onNewIntent");
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        logger.logInfo(getClass().getSimpleName() + " onPause");
        // The same two classes are left out in onResume and onStart.
        if(!(this instanceof frmRedirect) && !(this instanceof frmRegister)) {
            activityTracker.onActivityPaused(this);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        logger.logInfo(getClass().getSimpleName() + " onResume");
        if(!(this instanceof frmRedirect)&& !(this instanceof frmRegister)) {
            activityTracker.onActivityResumed(this);
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        logger.logInfo(getClass().getSimpleName() + " onStart");
        super.onStart();
        // Called after super.onStart; onStop makes the matching onActivityStopped call.
        ClientApplication.getInstance().onActivityStarted();
        if (!(this instanceof frmRedirect) && !(this instanceof frmRegister)) {
            activityTracker.onScreenView(this.getClass().getSimpleName());
        }
    }

    @Override
    protected void onStop() {
        logger.logInfo(getClass().getSimpleName() + " onStop");
        super.onStop();
        ClientApplication.getInstance().onActivityStopped();
    }

    /**
     * Empty handler that only exists so the EventBus registration in onCreate has a subscriber
     * method.
     */
    public void onEvent(AbstractBaseActivity event) {
    }

    protected int startProgress(Runnable progressRunnable) {
        return startProgress(progressRunnable, null);
    }

    /**
     * The task is registered under this owner before the dialog is shown; the returned id is the
     * one that tags the dialog and later arrives in onFinished.
     */
    protected int startProgress(Runnable progressRunnable, String message) {
        final int progressId = ProgressManager.getInstance().start(ownerId, progressRunnable);
        showProgressDialog(progressId, message);
        return progressId;
    }
    protected void showProgressDialog(int progressId, String message) {
        // check if already shown
        String tag = progressTag(progressId);
        // For example, after recreation the fragment manager may already have restored a dialog
        // with this tag, and a second one is not added.
        if(getSupportFragmentManager().findFragmentByTag(tag) != null) {
            return;
        }

        // A task that finishes in the background may start the next one after the state is saved.
        getSupportFragmentManager().beginTransaction().add(ProgressDialogFragment.newInstance(
                message == null? getString(R.string.app_progress_default_message) : message
        ), tag).commitAllowingStateLoss();
    }

    /**
     * Does nothing when no dialog has this tag, e.g. for a task started with startTrackedTask.
     * commitAllowingStateLoss lets the removal happen even after state was saved.
     */
    protected void dismissProgress(int progressId) {
        String tag = progressTag(progressId);

        Fragment dialog = getSupportFragmentManager().findFragmentByTag(tag);
        if(dialog == null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(dialog).commitAllowingStateLoss();
    }

    /**
     * Hook for subclasses; it is called for every finished task of this owner, including ones
     * started without a dialog.
     */
    protected void onProgressFinished(int progressId, Runnable progressRunnable) {
    }

    protected ClientService getService() {
        return ClientService.getInstance();
    }

    protected ClientService getSession() {
        return getService();
    }

    public boolean wasDestroyed() {
        return destroyed;
    }


    protected void showKeyboard(View view) {
        InputMethodManager keyboard = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(view, 0);
        // Focus is requested after asking for the keyboard.
        view.requestFocus();
    }

    protected void hideKeyboard(View view) {
        InputMethodManager keyboard = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Starts the task without a dialog; on finish, dismissProgress finds nothing and only
     * onProgressFinished has an effect.
     */
    protected int startTrackedTask(Runnable progressRunnable) {
        return ProgressManager.getInstance().start(ownerId, progressRunnable);
    }
}
