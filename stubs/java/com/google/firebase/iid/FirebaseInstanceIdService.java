// Stand-in for firebase-iid's FirebaseInstanceIdService (see FirebaseInstanceId): the service the
// app's token-refresh handler extends; its onTokenRefresh is called when the token changes.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    public void onTokenRefresh() {
    }
}
