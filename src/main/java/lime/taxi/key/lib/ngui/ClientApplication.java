/*
 * Application subclass that installs the default EventBus when constructed and, only in the main
 * process, sets up the client service, notification channels and the map SDK. It counts started
 * activities to decide whether the app is in the foreground. When that count drops to zero, it
 * posts a delayed task on the main looper. After the inactivity timeout, the task restarts order
 * loading, or reschedules itself while an order is active. Activities must call onActivityStarted
 * and onActivityStopped in matching pairs, or the count and the foreground check go wrong.
 */
package lime.taxi.key.lib.ngui;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mapbox.mapboxsdk.Mapbox;

import java.lang.reflect.Method;

import de.greenrobot.event.EventBus;

import lime.taxi.key.id14.R;
import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.service.ClientService;
import lime.taxi.key.lib.service.appstates.SettingsCheckState;
import lime.taxi.key.lib.utils.AppLogger;
import lime.taxi.key.lib.utils.NotificationHelper;

public class ClientApplication
        extends
        Application
{
    private static ClientApplication instance;

    public ClientApplication()
    {
        super();
        instance = this;
        // With logNoSubscriberMessages off, events posted while nothing is subscribed are not
        // logged.
        EventBus.builder().logNoSubscriberMessages(false).installDefaultEventBus();
    }

    public static ClientApplication getInstance()
    {
        return instance;
    }

    @SuppressLint("DiscouragedPrivateApi")
    public static String getProcessName()
    {
        String procName = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            procName = Application.getProcessName();
        }
        else
        {
            try
            {
                Class activityThread = Class.forName("android.app.ActivityThread");
                Method currentProcessName = activityThread.getDeclaredMethod("currentProcessName");
                procName = (String) currentProcessName.invoke(null);
            }
            catch (final Exception ignore)
            {
            }
        }

        // Null becomes an empty string, so onCreate can call isEmpty and contains without a null
        // check.
        procName = (procName == null ? "" : procName);
        return procName;
    }

    private long foregroundCount = 0;

    private AppLogger logger;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void cancelInactivityExit()
    {
        // A null token removes every pending callback on this handler; in this class the only one
        // ever posted is the inactivity task.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs on the main looper once Settings.TIMEOUT_USERINACTIVITY_EXITAPP has passed without
     * being cancelled.
     */
    private Runnable inactivityExitTask = new Runnable()
    {
        @Override
        public void run()
        {
            ClientService service = ClientService.getInstance();

            if(service.getOrderController().orderProvider.hasActiveOrder())
            {
                logger.logInfo("Too long user inactivity, but app in ExecutingOrderOnServer state. Delay exiting.");
                // Rescheduling starts a full new timeout, so while an order stays active the check
                // repeats once per timeout period.
                scheduleInactivityExit();
            }
            else
            {
                logger.logWarningText("TO LONG USER INACTIVITY. EXITING...");
                service.getOrderController().restartLoading();
            }
        }
    };

    /**
     * Because any pending task is cancelled before posting, repeated calls leave at most one exit
     * task queued. While the controller is in SettingsCheckState nothing is posted, but the
     * activity timestamp is still updated.
     */
    public void scheduleInactivityExit()
    {
        updateLastUserActivity();

        cancelInactivityExit();

        if ((ClientService.getInstance().getOrderController().getCurrentState()) instanceof SettingsCheckState)
            return;

        handler.postDelayed(inactivityExitTask, Settings.TIMEOUT_USERINACTIVITY_EXITAPP);
    }

    public void updateLastUserActivity()
    {
        ClientService.getInstance().getSettings().updateLastUserActivityTS();
    }

    public boolean isInForeground()
    {
        return (foregroundCount > 0);
    }

    public void onActivityStarted()
    {
        // Only the change from zero to one started activity counts as entering the foreground, and
        // this cancels the pending exit.
        if (foregroundCount == 0)
        {
            logger.logInfo("Application In Foreground now");
            cancelInactivityExit();
        }
        foregroundCount++;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // secondary processes (name contains ':') skip the initialization
        if (getProcessName().isEmpty() || getProcessName().contains(":"))
        {
            return;
        }

        logger = AppLogger.getInstance();
        ClientService.getInstance().initialize(this);
        NotificationHelper.createNotificationChannels(this);
        Mapbox.getInstance(this, getString(R.string.mapbox_access_token));
        // Reached only in the main process, after the service, the channels and the map SDK are
        // set up.
        Log.i("OnCreate in process", getProcessName());
    }

    public void onActivityStopped()
    {
        foregroundCount--;
        // Reaching zero means the last started activity has stopped, so the inactivity countdown
        // begins.
        if (foregroundCount == 0)
        {
            logger.logInfo("Application In Background now");
            scheduleInactivityExit();
        }

        // Runs on every stop; when the count reached zero, scheduleInactivityExit has already made
        // the same update.
        updateLastUserActivity();
    }

}
