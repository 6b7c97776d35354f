/*
 * Shows a titled web page in a WebView, with the title and starting url read back from the
 * arguments Bundle that newInstance fills. A link stays in the WebView when its host equals the
 * starting url's host or either host is a subdomain of the other. Any other link is handed to an
 * external app through an ACTION_VIEW intent, and is silently dropped if no app can take it. The
 * hardware back key walks the WebView history while there is any, posting the step to a
 * main-looper handler on key-up; the debounced back row pops the fragment instead.
 */
package lime.taxi.key.lib.ngui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import kotlin.Unit;

import lime.taxi.key.id14.R;
import lime.taxi.key.lib.ngui.utils.debounce.OnClickListenerDebounceKt;

public class frmBrowser extends AbstractBaseFragment {

    private String title;
    private String url;
    WebView webView;

    // defers back navigation to the main looper
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 1, which onKeyBack sends, triggers goBack; any other message code is
            // ignored.
            switch (msg.what) {
                case 1:
                    goBack();
                    break;
            }
        }
    };

    // detect the hard back button to navigate internally
    private boolean onKeyBack(View v, int keyCode, KeyEvent event) {
        // Both the down and the up event return true while history exists, so the host never sees
        // this back press, but navigation runs once, on ACTION_UP.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (webView.canGoBack()) ) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                handler.sendEmptyMessage(1);
            }
            return true;
        }
        return false;
    }

    /**
     * Bundle keys written by newInstance and read back by onCreateView.
     */
    public static String titleKey = "title";
    public static String urlKey = "url";

    public static frmBrowser newInstance(String title, String url) {
        Bundle args = new Bundle();
        args.putString(titleKey, title);
        args.putString(urlKey, url);
        frmBrowser browser = new frmBrowser();
        browser.setArguments(args);
        return browser;
    }

    private void goBack() {
        webView.goBack();
    }

    /**
     * Case-insensitive check that host equals domain or ends with a dot plus domain:
     * "m.example.com" against "example.com" is true, while "badexample.com" is false because the
     * dot is required. An empty domain never matches.
     */
    private static boolean isSameOrSubdomain(String host, String domain) {
        String h = host.toLowerCase(java.util.Locale.ROOT);
        String d = domain.toLowerCase(java.util.Locale.ROOT);
        return !d.isEmpty() && (h.equals(d) || h.endsWith("." + d));
    }

    public String getTitle() {
        return title;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frmbrowser, container, false);
        Bundle args = getArguments();
        // Without arguments, title and url both stay null.
        if (args != null) {
            title = args.getString(titleKey);
            url = args.getString(urlKey);
        }

        webView = v.findViewById(R.id.webView);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //open links to another domains in web browser
                String newUrlDomain = Uri.parse(url).getHost();
                // Compares against the fragment's starting url, not the page now shown, so
                // following links does not widen the set of hosts kept inside.
                String baseUrlDomain = Uri.parse(frmBrowser.this.url).getHost();

                if (newUrlDomain != null && baseUrlDomain != null
                        && (isSameOrSubdomain(newUrlDomain, baseUrlDomain) || isSameOrSubdomain(baseUrlDomain, newUrlDomain))) {
                    // Returning false lets the WebView load the link itself.
                    return false;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                    // no installed app can handle this link
                }

                // True tells the WebView not to load the link, even when no app took the intent.
                return true;
            }

        });

        webView.setOnKeyListener((view, keyCode, event) -> onKeyBack(view, keyCode, event));

        WebSettings webSettings = webView.getSettings();

        webSettings.setMinimumFontSize(18);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);

        // Loading comes after the client and settings are set, so the first page already uses
        // them.
        webView.loadUrl(this.url);

        TextView tvTitle = v.findViewById(R.id.tvTitle);

        tvTitle.setText(getTitle());

        OnClickListenerDebounceKt.setOnClickListenerWithDebounce(
                v.findViewById(R.id.llBack),
                this::onBackClicked
        );

        return v;
    }

    /**
     * Returns null as Unit to fit the Kotlin callback type expected by the debounce helper.
     */
    private Unit onBackClicked() {
        onBackTapped();

        return null;
    }

    private Unit onBackTapped() {
        popBackStack();

        return null;
    }
}
