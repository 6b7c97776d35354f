/*
 * Declares each analytics event the app reports as a void callback, so a caller fires an event and
 * gets nothing back. AnalyticsListenerFactory builds a CompositeAnalyticsListener holding a
 * YandexAnalytics instance, so callers see one AnalyticsListener and every call passes on to each
 * listener the composite holds.
 */
package app.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * One callback per event; CompositeAnalyticsListener forwards every method unchanged to each
 * listener it holds, so adding a method here means adding its forwarding loop there.
 */
public interface AnalyticsListener {
    void onOrderAddressLocateFail(String detectState);

    void onOrderCarFound();

    void onFirstRun();

    /**
     * Of the failure callbacks, only this one carries a cost; the others that take arguments take
     * a single String.
     */
    void onOrderCreateFail(String cause, long cost);

    void onRegistrationPinResend();

    void onOrderCancelByServer();

    void onOrderTripFinished(long cost, int optionId, String optionName);

    void onOrderRate(long rate);

    void onInviteSubmit(String destination);

    void onPaymentCardSubmit(long cost);

    void onFcmReceived();

    void onAlterOptShowIndicator();

    /**
     * Same argument list as onOrderTripFinished: a long cost, an int optionId and a String
     * optionName.
     */
    void onOrderCreateSuccess(long cost, int optionId, String optionName);

    void onOrderCancelWhileProgress();

    void onUserError(String message);

    void onOrderCarConfirm();

    void onInviteFormOpened();

    void onPaymentCardFail();

    void onOrderAddressLocateSuccess(String detectState);

    /**
     * Typed as Object, so implementations receive any value and must check its type themselves.
     */
    void onScreenView(Object view);

    void onIf(double value, int count);

    void onCouponFail();

    void onCallDriver();

    void onCouponSubmit();

    void onRegistrationPinRecall();

    void onPaymentCardSuccess(long cost);

    void onFcmToken(String token);

    void onOrderCreateSubmit(long cost, boolean isAnyCar);

    void onAlterOptActivateError(String errorMsg);

    void onActivityPaused(Activity activity);

    void onAlterOptActivate();

    void onActivityResumed(Activity activity);

    void onOrderNew();

    void onRegistrationBegin();

    void onRegistrationSuccess();

    void onRegistrationFail(String error);

    void onOrderTripStarted();

    void onCardAddSuccess();

    /**
     * The only method taking a Context and an Intent; two others take an Activity.
     */
    void onReferrerReceived(Context context, Intent intent);

    void onCouponSuccess();

    void onCardAdd();

    void onUserAgreementAccept();

    void onAlterOptShowForm();

    void onCriticalError(String message);

    void onFcmRead();

    /**
     * The one callback named with log rather than on, and it takes no arguments.
     */
    void logCallDispatcher();
}
