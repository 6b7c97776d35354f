/*
 * Handles incoming Firebase push messages. A data payload with payloadtype 3 carries order info:
 * it is merged into the matching order controller or, at startup, saved and opened. Payloadtype 4
 * carries a registration secret key, which goes to the registration state as its pin. Any other
 * message has its title, body, payload and payloadtype copied into an intent that starts the
 * message screen after an analytics call. Uninstall-tracking messages are ignored.
 */
package lime.taxi.key.lib.service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;

import lime.taxi.key.lib.ngui.frmFcmMessage;
import lime.taxi.key.lib.service.appstates.ApplicationState;
import lime.taxi.key.lib.service.appstates.SettingsCheckState;
import lime.taxi.key.lib.service.order.OrderController;
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;
import lime.taxi.taxiclient.webAPIv2.ParamRespRegistrationSecretKey;

@SuppressLint("MissingFirebaseInstanceTokenRefresh")
public class LimeFirebaseMessagingService extends FirebaseMessagingService {

    private void logTaskDone() {
        Log.d("LimeFirebaseMsgService", "Short lived task is done.");
    }

    /**
     * Copies the creation time, address list, form comment and form data from the second argument
     * onto the first. The cost estimate's form id is copied only when both objects have cost info.
     * The first object is changed in place and returned.
     */
    private lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo mergeOrderInfo(lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo bestQuality,lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo opLongPool) {
        bestQuality.setCreatetime(opLongPool.getCreatetime());
        bestQuality.setAddressList(opLongPool.getAddressList());
        bestQuality.setFormComment(opLongPool.getFormComment());
        bestQuality.setFormData(opLongPool.getFormData());
        if ((opLongPool.getEstimCostInfo() != null) && (bestQuality.getEstimCostInfo() != null)) {
            bestQuality.getEstimCostInfo().setFormId(opLongPool.getEstimCostInfo().getFormId());
        }
        return bestQuality;
    }

    private void updateOrderData(ParamRespOrderInfo orderInfo) {
        Log.d("LimeFirebaseMsgService","updateOrderData start");
        Log.d("LimeFirebaseMsgService","updateOrderData orderInfo=" + orderInfo);
        ClientService service = ClientService.getInstance();
        ApplicationState st = service.getOrderController().getCurrentState();
        Log.d("LimeFirebaseMsgService","updateOrderData st=" + st);
        // In the startup settings-check state no controller is updated; instead the order is saved
        // asynchronously and opened by its ref id.
        if (st instanceof SettingsCheckState) {
            //поступил запрос на обновление данных от FCM при старте приложения
            //открываем погашенный заказ, а данные заказа запоминает ядро для последующей синхронизацио по ID Заказа
            service.getOrderController().orderProvider.saveOrdersAsync(orderInfo);
            service.openOrderRedirect(orderInfo.getRefId(), false);
        } else {
            Log.d("LimeFirebaseMsgService","updateOrderData try set new OI");
            // If no controller is returned for this ref id, the update is dropped.
            OrderController ordCont = service.getOrderWatcher(orderInfo.getRefId());
            if(ordCont!=null){
                lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo opLongPool = orderInfo;
                lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo bestQuality = ordCont.getOrderInfo();

                // The received order info is passed as the first argument, so it is the object
                // kept. It takes the creation time, addresses, form data and form id from the
                // controller's current order info before being applied.
                ordCont.updateOrderInfo(mergeOrderInfo(opLongPool, bestQuality));
            }
        }
        Log.d("LimeFirebaseMsgService","updateOrderData end");
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // This check runs before anything else, so such messages produce no logging, intent or
        // analytics.
        if(remoteMessage.getData().containsKey("af-uinstall-tracking"))
            return;
        String from = remoteMessage.getFrom();
        Log.d("LimeFirebaseMsgService", "From: " + from);
        if (remoteMessage.getData().size() > 0) {
            Log.d("LimeFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
            logTaskDone();
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("LimeFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
        final String payloadKey = "payload";
        final String payloadtypeKey = "payloadtype";
        Intent intent = new Intent();
        intent.setClass(this, frmFcmMessage.class);
        // NEW_TASK is needed to start an activity from a service context; with MULTIPLE_TASK, each
        // message may open in a separate task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        // Only title, body, payload and payloadtype become extras; other keys are skipped. A
        // payloadtype that is not an integer makes parseInt throw NumberFormatException, which is
        // not caught here.
        for (String key : remoteMessage.getData().keySet()) {
            if (key.equals("title") || key.equals("body") || key.equals(payloadKey)|| key.equals(payloadtypeKey)) {
                intent.putExtra(key, remoteMessage.getData().get(key));
                // Type 3: the payload is parsed as order info, and no screen is shown.
                if(key.equals(payloadtypeKey) && Integer.parseInt(remoteMessage.getData().get(key)) == 3) {
                    ObjectMapper objMapper = new ObjectMapper();
                    ParamRespOrderInfo orderInfo = null;
                    try {
                        // The payload is read from the message data, so the order in which keys
                        // are visited does not matter.
                        orderInfo = objMapper.readValue(remoteMessage.getData().get(payloadKey), ParamRespOrderInfo.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // A parse failure only prints the stack trace and leaves orderInfo null, so no
                    // update is made.
                    if (orderInfo != null) {
                        updateOrderData(orderInfo);
                    }
                    // Returning here skips the analytics call and the activity start.
                    return;
                }
                // Type 4: the payload carries a registration secret key, which is stored as the
                // registration pin; again no screen is shown.
                if(key.equals(payloadtypeKey) && Integer.parseInt(remoteMessage.getData().get(key)) == 4) {
                    ObjectMapper objMapper = new ObjectMapper();
                    ParamRespRegistrationSecretKey paramRegSecretKey = null;
                    try {
                        paramRegSecretKey = objMapper.readValue(remoteMessage.getData().get(payloadKey), ParamRespRegistrationSecretKey.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (paramRegSecretKey != null) {
                        ClientService.getInstance().getOrderController().registrationState.setPin(paramRegSecretKey.getSecretKey());
                    }
                    return;
                }
            }
        }

        // Reached only for messages without payloadtype 3 or 4. For example, data {title, body,
        // payloadtype "1"} starts the message screen with those three extras.
        ClientService.getInstance().getAnalytics().onFcmReceived();
        startActivity(intent);
    }

}
