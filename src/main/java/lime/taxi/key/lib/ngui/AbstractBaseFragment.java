/*
 * Fragment counterpart of the base activity: it keeps an owner id across recreation, shows
 * progress dialogs in its child fragment manager, and navigates by replacing or adding fragments
 * in R.id.fragment_content of the parent manager with back stack entries. Unlike the activity, it
 * registers with EventBus and ProgressManager in onActivityCreated and unregisters in
 * onDestroyView. Finish callbacks are therefore tied to the life of the fragment's view, not of
 * the fragment. Three flags record lifecycle state: started from onStart to onStop, viewDestroyed
 * from onDestroyView until the next onActivityCreated, and inactive outside onActivityCreated to
 * onDestroy.
 */
package lime.taxi.key.lib.ngui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.analytics.AnalyticsListener;

import app.client.ui.main.format.Formatters;

import de.greenrobot.event.EventBus;

import lime.taxi.key.id14.R;
import lime.taxi.key.lib.service.ClientService;
import lime.taxi.key.lib.service.background.ProgressManager;
import lime.taxi.key.lib.utils.AppLogger;

public abstract class AbstractBaseFragment extends Fragment {

    /**
     * Restored from "owner_id" in onCreate and saved in onSaveInstanceState, so the listener is
     * registered under the same id after recreation.
     */
    protected int ownerId = 0; //0 means no owner id assigned yet

    protected AppLogger logger = AppLogger.getInstance();
    protected AnalyticsListener fragmentTracker;
    protected Formatters formatters;

    /**
     * Read through isStarted(); it is true only between onStart and onStop.
     */
    private boolean started = false;
    private boolean viewDestroyed = false;
    /**
     * Starts true, becomes false in onActivityCreated and becomes true again in onDestroy.
     */
    private boolean inactive = true;


    /**
     * Removes the task's dialog from the child fragment manager, then calls the subclass hook.
     */
    private ProgressManager.ProgressListener progressListener = new ProgressManager.ProgressListener() {
        @Override
        public void onFinished(int progressId, Runnable progressRunnable) {
            dismissProgress(progressId);
            onProgressFinished(progressId, progressRunnable);
        }
    };

    /**
     * Differs in prefix from the activity tag, e.g. owner 4 and progress 2 give
     * "progress_frgmnt_4_2".
     */
    private String progressTag(int progressId) {
        return "progress_frgmnt_" +ownerId+"_"+progressId;
    }

    /**
     * Analytics and formatters are read from ClientService when the object is built, before any
     * lifecycle call.
     */
    public AbstractBaseFragment() {
        ClientService service = getService();
        fragmentTracker = service.getAnalytics();
        formatters = service.getSettings().getFormatters();
    }

    protected int startProgress(Runnable progressRunnable) {
        return startProgress(progressRunnable, null);
    }

    /**
     * The task is registered under ownerId and its id tags the dialog, so the listener can dismiss
     * it when the task finishes.
     */
    protected int startProgress(Runnable progressRunnable, String message) {
        final int progressId = ProgressManager.getInstance().start(ownerId, progressRunnable);
        showProgressDialog(progressId, message);
        return progressId;
    }
    protected void showProgressDialog(int progressId, String message) {
        // check if already shown
        String tag = progressTag(progressId);
        // Skips adding when a dialog with this tag is already in the child manager; repeated calls
        // with the same id, such as page loading progress, show one dialog.
        if(getChildFragmentManager().findFragmentByTag(tag) != null) {
            return;
        }

        // The default message is read from the application context rather than from the fragment.
        // show() adds the dialog to the child manager under the tag.
        ProgressDialogFragment.newInstance(
                message == null? ClientApplication.getInstance().getString(R.string.app_progress_default_message) : message
        ).show(getChildFragmentManager(), tag);
    }

    protected void onProgressFinished(int progressId, Runnable progressRunnable) {
    }

    /**
     * Animated replace with no back stack name.
     */
    protected int replaceFragment(Fragment fragment) {
        return replaceFragment(fragment, null, true);
    }

    /**
     * Replaces what R.id.fragment_content holds in the parent manager and adds a back stack entry,
     * so popBackStack returns to the previous fragment. Returns the commit id. The tag is used
     * only as the back stack entry name, not as a fragment tag.
     */
    protected int replaceFragment(Fragment fragment, String tag, boolean animated ) {

        FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();

        if(animated) {
            // The four animations cover enter and exit going forward, and enter and exit when
            // popping back.
            fragmentTransaction.setCustomAnimations
                    ( R.anim.fragment_slide_left_enter
                            , R.anim.fragment_slide_left_exit
                            , R.anim.fragment_slide_right_enter
                            , R.anim.fragment_slide_right_exit
                    );
        }
        fragmentTransaction.replace
                ( R.id.fragment_content
                        , fragment
                );
        fragmentTransaction.addToBackStack(tag);
        return fragmentTransaction.commit();
    }

    protected int addFragment(Fragment fragment) {
        return addFragment(fragment, "added", true);
    }

    /**
     * Unlike replaceFragment, the current fragment stays under the new one. The tag, "added" by
     * default, again becomes the back stack name.
     */
    protected int addFragment(Fragment fragment, String tag, boolean animated ) {
        FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();

        if(animated) {
            fragmentTransaction.setCustomAnimations
                    ( R.anim.fragment_slide_left_enter
                            , R.anim.fragment_slide_left_exit
                            , R.anim.fragment_slide_right_enter
                            , R.anim.fragment_slide_right_exit
                    );
        }
        fragmentTransaction.add
                ( R.id.fragment_content
                        , fragment
                );
        fragmentTransaction.addToBackStack(tag);
        return fragmentTransaction.commit();
    }

    /**
     * Pops the parent manager's top entry, which is the one added by replaceFragment or
     * addFragment.
     */
    protected void popBackStack() {
        getParentFragmentManager().popBackStack();
    }

    protected ClientService getService() {
        return ClientService.getInstance();
    }

    protected ClientService getSession() {
        return getService();
    }


    protected void hideKeyboard(View view) {
      // getActivity() must be non-null here, so the fragment has to be attached.
      InputMethodManager keyboard = (InputMethodManager) getActivity().
              getSystemService(Context.INPUT_METHOD_SERVICE);
      keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    protected void showKeyboard(View view) {
        InputMethodManager keyboard = (InputMethodManager) getActivity().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(view, 0);
        view.requestFocus();
    }

    protected void dismissProgress(int progressId) {
        String tag = progressTag(progressId);

        // Does nothing if no dialog has this tag, e.g. for tasks from startTrackedTask.
        Fragment dialog = getChildFragmentManager().findFragmentByTag(tag);
        if(dialog == null) {
            return;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.remove(dialog).commitAllowingStateLoss();
    }

    /**
     * Starts a task without a dialog; only onProgressFinished reacts to its end.
     */
    protected int startTrackedTask(Runnable progressRunnable) {
        return ProgressManager.getInstance().start(ownerId, progressRunnable);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.logInfo(getClass().getSimpleName() + " onCreate");
        super.onCreate(savedInstanceState);
        if(savedInstanceState !=null) {
            ownerId = savedInstanceState.getInt("owner_id", 0);
        }

        // A new id is taken only when none was restored.
        if(ownerId == 0){
            ownerId = ProgressManager.getInstance().newOwnerId();
        }
        // Every subclass takes part in the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        logger.logInfo(getClass().getSimpleName() + " onActivityCreated ");
        // Both flags are reset here because a fragment from the back stack gets a new view and
        // passes through this method again.
        inactive = false;
        viewDestroyed = false;
        // The empty onEvent below satisfies EventBus's need for a subscriber method. Registration
        // here is balanced by the unregister in onDestroyView.
        EventBus.getDefault().register(this);

        // Paired with unregister in onDestroyView, so the listener is attached only from onActivityCreated until onDestroyView.
        ProgressManager.getInstance().register(ownerId, progressListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        logger.logInfo(getClass().getSimpleName() + " onSaveInstanceState ");
        // outState is checked for null before writing the owner id.
        if(outState !=null) {
            outState.putInt("owner_id", ownerId);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Set again to false in onActivityCreated, when the fragment gets a new view (back stack).
        viewDestroyed = true;
        logger.logInfo(getClass().getSimpleName() + " onDestroyView");
        EventBus.getDefault().unregister(this);
        // From here until the next onActivityCreated, this fragment's listener is no longer
        // registered under its owner id.
        ProgressManager.getInstance().unregister(ownerId);
    }

    @Override
    public void onStart() {
        // Set before super.onStart. AbstractWebViewCardFragment reads isStarted() to skip dialog
        // changes while the fragment is stopped.
        started = true;
        logger.logInfo(getClass().getSimpleName() + " onStart");
        super.onStart();
        // Reported on every start, including when the fragment returns from the back stack.
        fragmentTracker.onScreenView(getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        logger.logInfo(getClass().getSimpleName() + " onResume");
        super.onResume();

    }

    @Override
    public void onPause() {
        logger.logInfo(getClass().getSimpleName() + " onPause");
        super.onPause();
    }


    @Override
    public void onStop() {
        // Cleared before super.onStop, so isStarted() is false during the rest of stopping.
        started = false;
        logger.logInfo(getClass().getSimpleName() + " onStop");
        super.onStop();
    }
    @Override
    public void onDestroy() {
        inactive = true;
        logger.logInfo(getClass().getSimpleName() + " onDestroy");
        super.onDestroy();
    }

    /**
     * Returns false unless a subclass overrides it.
     */
    public boolean allowsBackNavigation() {
        return false;
    }

    public void onEvent(AbstractBaseFragment event) {
    }

    public boolean isViewDestroyed() {
        return viewDestroyed;
    }

    public boolean isFragmentActive() {
        return !inactive;
    }

    public boolean isStarted() {
        return started;
    }

}
