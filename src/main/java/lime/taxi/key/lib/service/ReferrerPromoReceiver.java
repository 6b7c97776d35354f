/*
 * Receives a referrer broadcast, takes the taxipromo value from its referrer extra and stores it
 * as the promo code, then passes the intent to analytics.
 */
package lime.taxi.key.lib.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class ReferrerPromoReceiver extends BroadcastReceiver {
    private String getPromoFromReferrer(Intent intent){
        String referrer;

        if(intent==null)
            return null;

        referrer = intent.getStringExtra("referrer");

        if(TextUtils.isEmpty(referrer))
            return null;

        //prepend a fake host so the referrer can be parsed as a query string
        Uri dat = Uri.parse("http://aaa.xxx/?"+referrer);

        // Example: referrer "utm_source=x&taxipromo=ABC" yields "ABC". Without taxipromo the
        // result is null and nothing is saved.
        return dat.getQueryParameter("taxipromo");
    }

    private void applyReferrerPromo(Intent intent){
        String promo = getPromoFromReferrer(intent);
        if (!TextUtils.isEmpty(promo)) {
            Log.w("PROMO", "Referrer Promo is: "+promo);
            ClientService.getInstance().getSettings().setPromoCode(promo);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        applyReferrerPromo(intent);

        // Analytics is notified even when no promo was found.
        ClientService.getInstance().getAnalytics().onReferrerReceived(context, intent);
    }
}
