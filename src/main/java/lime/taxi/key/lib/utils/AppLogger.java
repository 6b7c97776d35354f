/*
 * Lazily created singleton that writes info and warning lines to the Android log. When installed
 * as an uncaught-exception handler it logs the crash, reports it to ClientService analytics, then
 * passes it to the handler that was the default when the logger was built.
 */
package lime.taxi.key.lib.utils;

import android.util.Log;

import lime.taxi.key.lib.service.ClientService;

public class AppLogger implements Thread.UncaughtExceptionHandler {
    /**
     * Captured once when the singleton is constructed; creating the instance only after installing
     * it as the default handler would make uncaughtException forward to itself.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    private static AppLogger instance;

    public static AppLogger getInstance() {
        if (instance == null)
            instance = new AppLogger();
        return instance;
    }

    public void release() {
    }

    public void logError(String description, Throwable e) {
        logException(false, description, e);
    }

    private static String tag() {
        return "";
    }

    public void log(boolean isInfo, String text) {
        if (isInfo)
            Log.i(tag(), text);
        else
            Log.w(tag(), text);
    }

    public void logWarning(String warning) {
        log(false, warning);
    }

    public void logInfo(String info) {
        log(true, info);
    }

    public void onMapTouched() {
        logInfo("map touched");
    }

    /**
     * Logs the class and method that called it.
     */
    public void trace() {
        // Element 0 is trace() itself, so element 1 is the method that called it.
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        log(true, caller.getClassName() + "." + caller.getMethodName());
    }

    public void logException(boolean isInfo, String additionDescription, Throwable e) {
        // Only the throwable's message is logged, not its stack trace; a null message prints as
        // the text null.
        log(isInfo, additionDescription + "\n\r" + e.getMessage());
    }

    public void reportException(String additionDescription, Throwable e) {
        logException(false, additionDescription, e);
        ClientService.getInstance().getAnalytics().onCriticalError(additionDescription + e.toString());
    }

    public void logWarningText(String text) {
        log(false, text);
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable ex) {
        reportException("UncaughtException: ", ex);
        // Handing the throwable on after reporting keeps the previous crash handling in effect.
        defaultHandler.uncaughtException(thread, ex);
    }
}
