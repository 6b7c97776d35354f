package app.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * One callback per event; CompositeAnalyticsListener forwards every method unchanged to each
 * listener it holds, so adding a method here means adding its forwarding loop there.
 */
public interface AnalyticsListener {
    void onAbstract(String text);

    void onBlockEnd();

    void onBreak();

    void onValue(String value, long line);

    void onCase();

    void onCatch();

    void onClass(long value, int index, String text);

    void onConst(long value);

    void onContinue(String text);

    void onNumber(long value);

    void onDefault();

    void onDo();

    void onIdentifier(long value, int index, String text);

    void onElse();

    void onExtends(String text);

    void onEof();

    void onFinal();

    void onFinally();

    void onFor(String text);

    void onGoto(Object value);

    void onIf(double value, int count);

    void onImplements();

    void onImport();

    void onInstanceof();

    void onInterface();

    void onNative(long value);

    void onNew(String text);

    void onPackage(long value, boolean flag);

    void onPrivate(String text);

    void onProtected(Activity activity);

    void onPublic();

    void onReturn(Activity activity);

    void onStatic();

    void onStrictfp();

    void onSuper();

    void onSwitch(String text);

    void onSynchronized();

    void onThis();

    /**
     * The only method taking a Context and an Intent; two others take an Activity.
     */
    void onThrow(Context context, Intent intent);

    void onThrows();

    void onTransient();

    void onTry();

    void onVolatile();

    void onWhile(String text);

    void onSeparator();

    void logCallDispatcher();
}
