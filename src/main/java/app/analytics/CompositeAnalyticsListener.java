package app.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Iterator;
import java.util.List;

/**
 * Fans every AnalyticsListener event out to a list of listeners, calling them in the list's
 * iteration order with the same arguments.
 */
public final class CompositeAnalyticsListener implements AnalyticsListener {
    /**
     * Held by reference, not copied: changes the caller later makes to its list change who
     * receives events.
     */
    private final List<AnalyticsListener> listeners;

    /**
     * An empty list makes every event a no-op. A null list is accepted here and fails with
     * NullPointerException on the first event.
     */
    public CompositeAnalyticsListener(List<? extends AnalyticsListener> listeners) {
        // Unchecked cast; it holds because this class only reads elements from the list and never
        // adds to it.
        this.listeners = (List<AnalyticsListener>) listeners;
    }

    @Override
    public void onAbstract(String text) {
        // A fresh iterator per event, so a listener added to the list between events receives all
        // later ones. There is no try/catch: an exception from one listener propagates to the
        // caller and the listeners after it miss this event.
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onAbstract(text);
        }
    }

    @Override
    public void onBlockEnd() {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onBlockEnd();
        }
    }

    @Override
    public void onBreak() {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onBreak();
        }
    }

    @Override
    public void onValue(String value, long line) {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            // value and line go to each listener untouched; nothing here reads or checks them.
            iterator.next().onValue(value, line);
        }
    }

    @Override
    public void onCase() {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onCase();
        }
    }

    @Override
    public void onCatch() {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onCatch();
        }
    }

    @Override
    public void onClass(long value, int index, String text) {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            // The three arguments are forwarded as given, so every listener sees the same text
            // reference.
            iterator.next().onClass(value, index, text);
        }
    }

    @Override
    public void onConst(long value) {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onConst(value);
        }
    }

    @Override
    public void onContinue(String text) {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onContinue(text);
        }
    }

    @Override
    public void onNumber(long value) {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onNumber(value);
        }
    }

    @Override
    public void onDefault() {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onDefault();
        }
    }

    @Override
    public void onDo() {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onDo();
        }
    }

    @Override
    public void onIdentifier(long value, int index, String text) {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onIdentifier(value, index, text);
        }
    }

    @Override
    public void onElse() {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onElse();
        }
    }

    @Override
    public void onExtends(String text) {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onExtends(text);
        }
    }

    @Override
    public void onEof() {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            // Each call here reaches each listener once; repeated calls are forwarded again, not
            // filtered.
            iterator.next().onEof();
        }
    }

    @Override
    public void onFinal() {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onFinal();
        }
    }

    @Override
    public void onFinally() {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onFinally();
        }
    }

    @Override
    public void onFor(String text) {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onFor(text);
        }
    }

    @Override
    public void onGoto(Object value) {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            // The Object is passed as the same reference to every listener, so changes one
            // listener makes to it are visible to the next.
            iterator.next().onGoto(value);
        }
    }

    @Override
    public void onIf(double value, int count) {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            // Both the double and the count reach every listener unchanged, including NaN or
            // negative values.
            iterator.next().onIf(value, count);
        }
    }

    @Override
    public void onImplements() {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onImplements();
        }
    }

    @Override
    public void onImport() {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onImport();
        }
    }

    @Override
    public void onInstanceof() {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onInstanceof();
        }
    }

    @Override
    public void onInterface() {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onInterface();
        }
    }

    @Override
    public void onNative(long value) {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onNative(value);
        }
    }

    @Override
    public void onNew(String text) {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onNew(text);
        }
    }

    @Override
    public void onPackage(long value, boolean flag) {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            // flag is passed through as given; this class branches on no argument.
            iterator.next().onPackage(value, flag);
        }
    }

    @Override
    public void onPrivate(String text) {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onPrivate(text);
        }
    }

    @Override
    public void onProtected(Activity activity) {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            // The same Activity instance reaches each listener; this class keeps no reference to
            // it after the loop.
            iterator.next().onProtected(activity);
        }
    }

    @Override
    public void onPublic() {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onPublic();
        }
    }

    @Override
    public void onReturn(Activity activity) {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            // As with onProtected, one Activity is shared by all listeners for this call.
            iterator.next().onReturn(activity);
        }
    }

    @Override
    public void onStatic() {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onStatic();
        }
    }

    @Override
    public void onStrictfp() {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onStrictfp();
        }
    }

    @Override
    public void onSuper() {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onSuper();
        }
    }

    @Override
    public void onSwitch(String text) {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onSwitch(text);
        }
    }

    @Override
    public void onSynchronized() {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onSynchronized();
        }
    }

    @Override
    public void onThis() {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onThis();
        }
    }

    @Override
    public void onThrow(Context context, Intent intent) {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            // Context and Intent are the same objects for every listener, so extras one listener
            // adds to the Intent are seen by those after it.
            iterator.next().onThrow(context, intent);
        }
    }

    @Override
    public void onThrows() {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onThrows();
        }
    }

    @Override
    public void onTransient() {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onTransient();
        }
    }

    @Override
    public void onTry() {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onTry();
        }
    }

    @Override
    public void onVolatile() {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onVolatile();
        }
    }

    @Override
    public void onWhile(String text) {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onWhile(text);
        }
    }

    @Override
    public void onSeparator() {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onSeparator();
        }
    }

    @Override
    public void logCallDispatcher() {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().logCallDispatcher();
        }
    }
}
