/*
 * Base for screens that show a web page in a retained fragment. One WebView is built once and
 * moved into the container of each new view. Every link goes through the WebViewClient: URLs
 * containing "_blank" end the flow through onErrorUrl or onSuccessUrl, and other URLs are loaded
 * by the same view. Page loading progress shows a dialog with id -2 while the fragment is started.
 * loadPostData sends a POST by loading an HTML form that submits itself.
 */
package lime.taxi.key.lib.ngui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

import kotlin.Unit;

import lime.taxi.key.id14.R;
import lime.taxi.key.lib.ngui.utils.debounce.OnClickListenerDebounceKt;

public abstract class AbstractWebViewCardFragment extends AbstractBaseFragment {

    /**
     * The WebView is kept across view recreation. onCreateView builds it once and adds it to each new
     * container, and onDetach removes it, because a View can have only one parent.
     */
    WebView webView = null;
    /**
     * Built in the instance initializer, so it exists before onCreateView attaches it to the
     * WebView.
     */
    WebViewClient webViewClient;
    FrameLayout container;

    {
        webViewClient = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                logger.logWarningText("onPageStarted url=" + url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                logger.logWarningText("shouldOverrideUrlLoading url=" + url);
                // Returning true stops the WebView's own loading, so each non-special URL is
                // loaded here by loadUrl and its later links come back through this method.
                if(!handleSpecialUrl(url))
                    view.loadUrl(url);
                return true;
            }
        };
    }

    /**
     *
     * @param view где показывать browser
     * @param htmlURL куда запостить
     * @param params данные для post запроса
     */
    protected static void loadPostData(WebView view, String htmlURL, Map<String, String> params) {
        // The form submits in the body's onload handler, so the target view needs JavaScript
        // enabled. Each key and value is HTML-escaped, e.g. a value a'b is written as a&#39;b;
        // with an empty map the form posts no fields.
        StringBuilder buf = new StringBuilder();
        buf.append("<html><head></head>");
        buf.append("<body onload='form1.submit()'>");
        buf.append(String.format("<form id='form1' action='%s' method='%s'>",
                TextUtils.htmlEncode(htmlURL), "post"));

        // write form elements
        for (Map.Entry<String, String> parameter : params.entrySet()) {
            buf.append(String.format(
                    "<input name='%s' type='hidden' value='%s' />",
                    TextUtils.htmlEncode(parameter.getKey()),
                    TextUtils.htmlEncode(parameter.getValue())));
        }

        // closue form after input elements
        buf.append("</form></body></html>");
        final String html = buf.toString();
        view.loadData(html, "text/html", "UTF-8");
    }

    abstract protected void onErrorUrl();
    abstract protected void onSuccessUrl();
    protected String getAppTitle() {
        return getString(R.string.config_app_name);
    }

    /**
     * A URL containing "_blank" ends the flow: if it also contains "_error" onErrorUrl runs,
     * otherwise onSuccessUrl. When getActivity() is null, the URL is loaded normally.
     */
    private boolean handleSpecialUrl(String url) {
        if(getActivity() == null)
            return false;
        // For example, ".../pay_blank_error" calls onErrorUrl, ".../pay_blank" calls onSuccessUrl,
        // and ".../pay" is loaded normally.
        if(url.contains(("_blank"))) {
            if(url.contains("_error"))
                onErrorUrl();
            else
                onSuccessUrl();
            return true;
        }
        return false;
    }

    protected void popBackStackIfViewDestroyed() {
        // Pops only while the view still exists.
        if(!isViewDestroyed())
            popBackStack();
    }

    /**
     * Returns Unit so it can be passed as the Kotlin function expected by
     * setOnClickListenerWithDebounce.
     */
    private Unit goBack() {
        popBackStack();
        return null;
    }

    public Unit handleBack() {
        goBack();
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the webView field, and the page it shows, across activity
        // recreation.
        setRetainInstance(true);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frmregistercard, container, false);

        final TextView title = root.findViewById(R.id.tvTitle);
        title.setText(getAppTitle());

        OnClickListenerDebounceKt.setOnClickListenerWithDebounce(root.findViewById(R.id.llBack), this::handleBack);
        this.container = root.findViewById(R.id.flWebContainer);
        if(webView == null) {
            // Created with the current activity as its context, only the first time onCreateView
            // runs.
            webView = new WebView(getActivity());
            webView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            webView.setWebViewClient(webViewClient);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress)
                {
                    // No dialog changes while stopped.
                    if(!isStarted())
                        return;
                    // -2 is the progress id used for page loading
                    if (progress < 100)
                        showProgressDialog(-2, null);
                    if (progress == 100)
                        dismissProgress(-2);
                }
            });
            WebSettings webSettings = webView.getSettings();
            webSettings.setBuiltInZoomControls(false);
            webSettings.setJavaScriptEnabled(true);
        }
        // A View may have only one parent, so it is taken out of the previous view's container
        // first.
        if(webView.getParent() instanceof ViewGroup)
            ((ViewGroup) webView.getParent()).removeView(webView);
        this.container.addView(webView);
        return root;
    }

    @Override
    public void onDetach() {
        // container is the one from the most recent onCreateView.
        container.removeView(webView);
        super.onDetach();
    }
}
