/*
 * Shows a push message either as a plain title and body or inside a WebView, chosen by the
 * payloadtype extra. A null, empty or "0" type shows the text layout. "2" loads the payload as a
 * URL only when it has an http or https scheme. "1" renders the payload as base64-encoded HTML.
 * The read is reported to analytics on every creation, even without extras.
 */
package lime.taxi.key.lib.ngui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lime.taxi.key.id14.R;
import lime.taxi.key.lib.service.ClientService;

public class frmFcmMessage extends Activity {

    LinearLayout textLayout;
    TextView titleText;
    TextView bodyText;
    WebView webView;

    /**
     * Public with a single View parameter, which is the signature of a layout onClick handler; it
     * closes the screen.
     */
    public void onClickBtnCansel(View v) {
        finish();
    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frmfcmmessage);
        textLayout = findViewById(R.id.llText);
        titleText = findViewById(R.id.tvTitle);
        bodyText = findViewById(R.id.tvBody);
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // JavaScript is on for the loaded pages, while local file access stays off.
        webView.getSettings().setAllowFileAccess(false);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String title = extras.getString("title");
            String body = extras.getString("body");
            String payload = extras.getString("payload");
            String payloadtype = extras.getString("payloadtype");
            if (payloadtype == null || "".equals(payloadtype) || String.valueOf(0).equals(payloadtype)) {
                textLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                titleText.setText(title);
                bodyText.setText(body);
            } else {
                textLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                // Any other URL scheme leaves the WebView visible but empty.
                if (Integer.parseInt(payloadtype) == 2 && isWebUrl(payload)) {
                    webView.loadUrl(payload);
                }
                if (Integer.parseInt(payloadtype) == 1) {
                    // The payload must already be base64-encoded; the declared charset is used
                    // when decoding it.
                    webView.loadData(payload, "text/html; charset=utf-8", "base64");
                }
            }
        }
        ClientService.getInstance().getAnalytics().onFcmRead();
    }
}
