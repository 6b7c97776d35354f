/*
 * Forwards the app's analytics callbacks to the Yandex AppMetrica SDK. Construction activates the
 * main metrica with apiKey, and also a secondary reporter when reporterApiKey is not empty. Each
 * callback maps to a fixed event name, sent either bare through reportEvent or with a small
 * parameter map through reportEventWithParams. Both helpers send to the main metrica and then to
 * the reporter when it exists. Activity pause and resume are passed on as session pause and resume
 * to both destinations.
 */
package app.analytics.yandex

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.analytics.AnalyticsListener
import com.yandex.metrica.IReporter
import com.yandex.metrica.MetricaEventHandler
import com.yandex.metrica.ReporterConfig
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig

/**
 * apiKey drives the main metrica. An empty reporterApiKey leaves reporter null, so every report
 * and session call then reaches only the main metrica.
 */
class YandexAnalytics(
    private val context: Context,
    private val apiKey: String,
    private val reporterApiKey: String
) : AnalyticsListener {

    /**
     * These strings are the exact event names sent to both destinations, so editing one changes
     * the name under which that event arrives.
     */
    private val screenViewEvent = "ScreenView"

    private val firstRunEvent = "First Run"

    private val registrationBeginEvent = "Registration Begin"
    private val registrationPinResendEvent = "Registration Pin Resend"
    private val registrationPinRecallEvent = "Registration Pin Recall"
    private val registrationSuccessEvent = "Registration Success"
    private val registrationFailEvent = "Registration Fail"

    private val orderNewEvent = "Order New"
    private val orderAddressLocateSuccessEvent = "Order Address Locate Success"
    private val orderAddressLocateFailEvent = "Order Address Locate Fail"
    private val orderCreateSubmitEvent = "Order Create Submit"
    private val orderCreateSuccessEvent = "Order Create Success"
    private val orderCreateFailEvent = "Order Create Fail"
    private val orderCancelEvent = "Order Cancel"
    private val orderCarFoundEvent = "Order Car Found"
    private val orderCarConfirmEvent = "Order Car Confirm"
    private val orderTripStartedEvent = "Order Trip Started"
    private val orderTripFinishedEvent = "Order Trip Finished"
    private val orderRateEvent = "Order Rate"
    private val callDispEvent = "Call Disp"
    private val callDriverEvent = "Call Driver"

    /**
     * Unlike the neighbouring constants, these four are not sent as event names. anyCarEvent and
     * specificCarEvent become parameter keys in onOrderCreateSubmit, and whileProgressEvent and
     * byServerEvent become values of the cause parameter on Order Cancel.
     */
    private val anyCarEvent = "Any Car"
    private val specificCarEvent = "Specific Car"
    private val whileProgressEvent = "While Progress"
    private val byServerEvent = "By Server"

    private val couponSubmitEvent = "Coupon Submit"
    private val couponSuccessEvent = "Coupon Success"
    private val couponFailEvent = "Coupon Fail"

    private val inviteFormOpenedEvent = "Invite Form Opened"
    private val inviteSubmitEvent = "Invite Submit"

    private val cardAddEvent = "Card Add"
    private val cardAddSuccessEvent = "Card Add Success"
    private val paymentCardSubmitEvent = "Payment Card Submit"
    private val paymentCardSuccessEvent = "Payment Card Success"
    private val paymentCardFailEvent = "Payment Card Fail"

    private val errorUserEvent = "Error User"
    private val agreeShowFormEvent = "Agree Show form"
    private val agreeAcceptEvent = "Agree Accept"

    private val alterOptShowIndicatorEvent = "AlterOpt Show Indicator"
    private val alterOptShowFormEvent = "AlterOpt Show Form"
    private val alterOptActivateEvent = "AlterOpt Activate"
    private val alterOptActivateErrorEvent = "AlterOpt Activate Error"

    private val fcmReceivedEvent = "FCM Received"
    private val fcmReadEvent = "FCM Read"

    private val criticalErrorEvent = "Critical Error"

    /**
     * Null when reporterApiKey is empty, and every use below goes through a safe call. Property
     * initializers run in declaration order, so this lookup happens before the init block calls
     * activateMetrica.
     */
    private val reporter: IReporter? = if(reporterApiKey.isNotEmpty()) YandexMetrica.getReporter(context, reporterApiKey) else null

    /**
     * Activation runs on construction, so building the object is enough to start sending events;
     * context must already be usable at that point.
     */
    init {
        activateMetrica()
    }

    /**
     * The main metrica is activated with location tracking on. The reporter is activated under the
     * same non-empty check that decides whether reporter was obtained, so the two stay consistent.
     */
    private fun activateMetrica() {
        //проинициализировать метрику
        val config = YandexMetricaConfig
                .newConfigBuilder(apiKey)
            .withLocationTracking(true)
            .build()
        YandexMetrica.activate(context, config)
        //проинициализировать репортер
        if(reporterApiKey.isNotEmpty())  {
            val config = ReporterConfig
                .newConfigBuilder(reporterApiKey)
                .build()
            YandexMetrica.activateReporter(context, config)
        }
    }

    /**
     * Main metrica first, then the same event name duplicated to the reporter if present.
     */
    private fun reportEvent(event: String) {
        YandexMetrica.reportEvent(event)
        reporter?.reportEvent(event)
    }

    /**
     * The map may hold null values, as onScreenView and onRegistrationFail pass nullable arguments
     * straight in; the same map goes to both destinations.
     */
    private fun reportEventWithParams(event: String, params: Map<String, Any?>) {
        YandexMetrica.reportEvent(event, params)
        reporter?.reportEvent(event, params)
    }

    /**
     * The view object is put into the map unconverted, under the key "view".
     */
    override fun onScreenView(view: Any?) {
        reportEventWithParams(screenViewEvent, mapOf("view" to view))
    }

    override fun onFirstRun() {
        reportEvent(firstRunEvent)
    }

    /**
     * Locate success and locate fail both carry the detect state under the same key "detectState",
     * so only the event name tells them apart.
     */
    override fun onOrderAddressLocateFail(detectState: String) {
        reportEventWithParams(orderAddressLocateFailEvent, mapOf("detectState" to detectState))
    }

    override fun onInviteSubmit(destination: String) {
        reportEventWithParams(inviteSubmitEvent, mapOf("destination" to destination))
    }

    override fun onRegistrationPinResend() {
        reportEvent(registrationPinResendEvent)
    }

    /**
     * Both cancellation callbacks share the Order Cancel event and differ only in the cause value,
     * giving {"cause": "By Server"} here and {"cause": "While Progress"} in
     * onOrderCancelWhileProgress.
     */
    override fun onOrderCancelByServer() {
        reportEventWithParams(orderCancelEvent, mapOf("cause" to byServerEvent))
    }

    override fun onOrderAddressLocateSuccess(detectState: String) {
        reportEventWithParams(orderAddressLocateSuccessEvent, mapOf("detectState" to detectState))
    }

    override fun onFcmReceived() {
        reportEvent(fcmReceivedEvent)
    }

    /**
     * Payment submit and success both report the amount under "cost" as a Long.
     */
    override fun onPaymentCardSuccess(cost: Long) {
        reportEventWithParams(paymentCardSuccessEvent, mapOf("cost" to cost))
    }

    override fun onAlterOptShowIndicator() {
        reportEvent(alterOptShowIndicatorEvent)
    }

    override fun onOrderCancelWhileProgress() {
        reportEventWithParams(orderCancelEvent, mapOf("cause" to whileProgressEvent))
    }

    override fun onFcmToken(token: String) {
    }

    override fun onIf(value: Double, count: Int) {
    }

    /**
     * Trip finished and create success send the same three parameters, for example {"cost": 500,
     * "optionId": 2, "optionName": name}.
     */
    override fun onOrderTripFinished(cost: Long, optionId: Int, optionName: String) {
        reportEventWithParams(orderTripFinishedEvent, mapOf("cost" to cost, "optionId" to optionId, "optionName" to optionName))
    }

    override fun onInviteFormOpened() {
        reportEvent(inviteFormOpenedEvent)
    }

    override fun onPaymentCardFail() {
        reportEvent(paymentCardFailEvent)
    }

    override fun onCallDriver() {
        reportEvent(callDriverEvent)
    }

    override fun logCallDispatcher() {
        reportEvent(callDispEvent)
    }

    /**
     * The failure cause string is sent unchanged, alongside the cost under "cost".
     */
    override fun onOrderCreateFail(cause: String, cost: Long) {
        reportEventWithParams(orderCreateFailEvent, mapOf("cause" to cause, "cost" to cost))
    }

    /**
     * No event is reported here. The referrer intent is handed straight to a new Yandex
     * MetricaEventHandler, and the context parameter shadows the constructor's context.
     */
    override fun onReferrerReceived(context: Context, intent: Intent) {
        MetricaEventHandler().onReceive(context, intent)
    }

    override fun onFcmRead() {
        reportEvent(fcmReadEvent)
    }

    override fun onCouponSubmit() {
        reportEvent(couponSubmitEvent)
    }

    override fun onOrderCarConfirm() {
        reportEvent(orderCarConfirmEvent)
    }

    override fun onAlterOptActivateError(errorMsg: String) {
        reportEventWithParams(alterOptActivateErrorEvent, mapOf("errorMsg" to errorMsg))
    }

    override fun onOrderNew() {
        reportEvent(orderNewEvent)
    }

    override fun onPaymentCardSubmit(cost: Long) {
        reportEventWithParams(paymentCardSubmitEvent, mapOf("cost" to cost))
    }

    override fun onRegistrationPinRecall() {
        reportEvent(registrationPinRecallEvent)
    }

    /**
     * The key, not the value, records the car choice. Cost 500 with isAnyCar true sends {"Any
     * Car": 500}; with false it sends {"Specific Car": 500}.
     */
    override fun onOrderCreateSubmit(cost: Long, isAnyCar: Boolean) {
        val key: String = if (isAnyCar) {
            anyCarEvent
        } else {
            specificCarEvent
        }
        reportEventWithParams(orderCreateSubmitEvent, mapOf(key to cost))
    }

    /**
     * The main metrica is given the activity, while the reporter's session calls take no argument.
     * Pause and resume should be called in matching pairs from the activity lifecycle.
     */
    override fun onActivityPaused(activity: Activity) {
        YandexMetrica.pauseSession(activity)
        reporter?.pauseSession()
    }

    override fun onActivityResumed(activity: Activity) {
        YandexMetrica.resumeSession(activity)
        reporter?.resumeSession()
    }

    override fun onAlterOptActivate() {
        reportEvent(alterOptActivateEvent)
    }

    /**
     * error may be null, and it is still sent under the key "error".
     */
    override fun onRegistrationFail(error: String?) {
        reportEventWithParams(registrationFailEvent, mapOf("error" to error))
    }

    override fun onRegistrationBegin() {
        reportEvent(registrationBeginEvent)
    }

    override fun onRegistrationSuccess() {
        reportEvent(registrationSuccessEvent)
    }

    override fun onOrderTripStarted() {
        reportEvent(orderTripStartedEvent)
    }

    override fun onOrderCreateSuccess(cost: Long, optionId: Int, optionName: String) {
        reportEventWithParams(orderCreateSuccessEvent, mapOf("cost" to cost, "optionId" to optionId, "optionName" to optionName))
    }

    /**
     * User errors and critical errors both carry the text under "message" and differ only in event
     * name.
     */
    override fun onUserError(message: String) {
        reportEventWithParams(errorUserEvent, mapOf("message" to message))
    }

    override fun onCriticalError(message: String) {
        reportEventWithParams(criticalErrorEvent, mapOf("message" to message))
    }

    /**
     * The rating is sent as a Long under "rate".
     */
    override fun onOrderRate(rate: Long) {
        reportEventWithParams(orderRateEvent, mapOf("rate" to rate))
    }

    override fun onCardAddSuccess() {
        reportEvent(cardAddSuccessEvent)
    }

    override fun onCouponFail() {
        reportEvent(couponFailEvent)
    }

    override fun onCardAdd() {
        reportEvent(cardAddEvent)
    }

    override fun onOrderCarFound() {
        reportEvent(orderCarFoundEvent)
    }

    override fun onUserAgreementAccept() {
        reportEvent(agreeAcceptEvent)
    }

    override fun onAlterOptShowForm() {
        reportEvent(alterOptShowFormEvent)
    }

    override fun onCouponSuccess() {
        reportEvent(couponSuccessEvent)
    }
}
