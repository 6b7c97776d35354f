/*
 * Relays each analytics event to every listener in one list, so callers can report to several
 * listeners through a single AnalyticsListener. Each method takes a fresh iterator over that list
 * and passes its own arguments to the same-named method of each element in turn. The list is the
 * only state, shared by all methods and read again on every call, with no locking and no copy
 * made. Nothing is caught, so a listener that throws ends delivery of that event to the listeners
 * after it.
 */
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
     * Holds the very list passed to the constructor, so adding or removing listeners through the
     * caller's reference changes who receives later events; a null element makes every event throw
     * NullPointerException once its turn comes, after the listeners before it have run.
     */
    private final List<AnalyticsListener> listeners;

    /**
     * The unchecked cast lets a list of any AnalyticsListener subtype be stored, and costs nothing
     * at run time because generics are erased; this class only reads elements, each typed as an
     * AnalyticsListener. A null list is accepted here and fails only at the first event, when
     * listeners.iterator() throws NullPointerException.
     */
    public CompositeAnalyticsListener(List<? extends AnalyticsListener> listeners) {
        this.listeners = (List<AnalyticsListener>) listeners;
    }

    /**
     * With an empty list the loop body never runs and the event is dropped without notice; with
     * listeners A then B, the call reaches A.onOrderAddressLocateFail(detectState) and, only after
     * that returns, B.onOrderAddressLocateFail(detectState).
     */
    @Override
    public void onOrderAddressLocateFail(String detectState) {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onOrderAddressLocateFail(detectState);
        }
    }

    /**
     * A new iterator is made per call, so repeated or nested events never share iteration state;
     * if a listener raises another event on this same object, that inner event reaches all
     * listeners before the outer loop moves on.
     */
    @Override
    public void onOrderCarFound() {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onOrderCarFound();
        }
    }

    /**
     * An exception from a listener leaves this method at once: for listeners A, B, C with B
     * throwing, A has already run, C never sees the event, and the caller receives B's exception.
     */
    @Override
    public void onFirstRun() {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onFirstRun();
        }
    }

    @Override
    public void onOrderCreateFail(String cause, long cost) {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            // cause and cost go to each listener untouched; nothing here reads or checks them.
            iterator.next().onOrderCreateFail(cause, cost);
        }
    }

    @Override
    public void onRegistrationPinResend() {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onRegistrationPinResend();
        }
    }

    /**
     * If the list changes while this loop runs, for example a listener registering another one,
     * the outcome is whatever that List's iterator does on concurrent modification; this class
     * takes no step of its own.
     */
    @Override
    public void onOrderCancelByServer() {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onOrderCancelByServer();
        }
    }

    @Override
    public void onOrderTripFinished(long cost, int optionId, String optionName) {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            // The three arguments are forwarded as given, so every listener sees the same
            // optionName reference.
            iterator.next().onOrderTripFinished(cost, optionId, optionName);
        }
    }

    @Override
    public void onOrderRate(long rate) {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onOrderRate(rate);
        }
    }

    @Override
    public void onInviteSubmit(String destination) {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onInviteSubmit(destination);
        }
    }

    @Override
    public void onPaymentCardSubmit(long cost) {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onPaymentCardSubmit(cost);
        }
    }

    @Override
    public void onFcmReceived() {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onFcmReceived();
        }
    }

    /**
     * Listeners run on the caller's thread, one after another, so a slow listener delays both the
     * caller and every listener after it.
     */
    @Override
    public void onAlterOptShowIndicator() {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onAlterOptShowIndicator();
        }
    }

    /**
     * cost and optionId are primitives passed by value and optionName is an immutable String, so
     * no listener can change what the next one receives.
     */
    @Override
    public void onOrderCreateSuccess(long cost, int optionId, String optionName) {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onOrderCreateSuccess(cost, optionId, optionName);
        }
    }

    @Override
    public void onOrderCancelWhileProgress() {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onOrderCancelWhileProgress();
        }
    }

    @Override
    public void onUserError(String message) {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onUserError(message);
        }
    }

    @Override
    public void onOrderCarConfirm() {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onOrderCarConfirm();
        }
    }

    @Override
    public void onInviteFormOpened() {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onInviteFormOpened();
        }
    }

    @Override
    public void onPaymentCardFail() {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onPaymentCardFail();
        }
    }

    @Override
    public void onOrderAddressLocateSuccess(String detectState) {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onOrderAddressLocateSuccess(detectState);
        }
    }

    /**
     * view goes out as one shared reference; if it is a mutable object, any change a listener
     * makes to it is seen by the listeners later in the list.
     */
    @Override
    public void onScreenView(Object view) {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onScreenView(view);
        }
    }

    /**
     * value and count are forwarded with no range check, so a NaN, negative or zero value reaches
     * each listener as given.
     */
    @Override
    public void onIf(double value, int count) {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onIf(value, count);
        }
    }

    @Override
    public void onCouponFail() {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onCouponFail();
        }
    }

    @Override
    public void onCallDriver() {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onCallDriver();
        }
    }

    @Override
    public void onCouponSubmit() {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onCouponSubmit();
        }
    }

    @Override
    public void onRegistrationPinRecall() {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onRegistrationPinRecall();
        }
    }

    @Override
    public void onPaymentCardSuccess(long cost) {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onPaymentCardSuccess(cost);
        }
    }

    /**
     * The token is handed to each listener and then dropped; this class keeps no copy, so nothing
     * of it stays here after the call.
     */
    @Override
    public void onFcmToken(String token) {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onFcmToken(token);
        }
    }

    @Override
    public void onOrderCreateSubmit(long cost, boolean isAnyCar) {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            // isAnyCar is passed through as given; this class branches on no argument.
            iterator.next().onOrderCreateSubmit(cost, isAnyCar);
        }
    }

    @Override
    public void onAlterOptActivateError(String errorMsg) {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onAlterOptActivateError(errorMsg);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onActivityPaused(activity);
        }
    }

    @Override
    public void onAlterOptActivate() {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onAlterOptActivate();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            // As with onActivityPaused, one Activity is shared by all listeners for this call.
            iterator.next().onActivityResumed(activity);
        }
    }

    @Override
    public void onOrderNew() {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onOrderNew();
        }
    }

    @Override
    public void onRegistrationBegin() {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onRegistrationBegin();
        }
    }

    @Override
    public void onRegistrationSuccess() {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onRegistrationSuccess();
        }
    }

    @Override
    public void onRegistrationFail(String error) {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onRegistrationFail(error);
        }
    }

    @Override
    public void onOrderTripStarted() {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onOrderTripStarted();
        }
    }

    @Override
    public void onCardAddSuccess() {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onCardAddSuccess();
        }
    }

    /**
     * context and intent are not read here; every listener gets the same two objects, so a
     * listener that changes the Intent's extras alters what later listeners see.
     */
    @Override
    public void onReferrerReceived(Context context, Intent intent) {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onReferrerReceived(context, intent);
        }
    }

    @Override
    public void onCouponSuccess() {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onCouponSuccess();
        }
    }

    @Override
    public void onCardAdd() {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onCardAdd();
        }
    }

    @Override
    public void onUserAgreementAccept() {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onUserAgreementAccept();
        }
    }

    @Override
    public void onAlterOptShowForm() {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onAlterOptShowForm();
        }
    }

    /**
     * The message is not logged or stored by this class itself; with an empty list it is recorded
     * nowhere.
     */
    @Override
    public void onCriticalError(String message) {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onCriticalError(message);
        }
    }

    @Override
    public void onFcmRead() {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onFcmRead();
        }
    }

    /**
     * The only method without the on prefix, yet it dispatches the same way, calling
     * logCallDispatcher on each listener in turn.
     */
    @Override
    public void logCallDispatcher() {
        Iterator<AnalyticsListener> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().logCallDispatcher();
        }
    }
}
