/*
 * Kotlin no-argument callback that captures a frmRedirect together with one UrlAddInfo when built,
 * so each later invoke passes that same info to onUrlAddInfoAction and returns null.
 */
package lime.taxi.key.lib.ngui;

import kotlin.jvm.functions.Function0;

import lime.taxi.taxiclient.webAPIv2.UrlAddInfo;

public final class RedirectUrlAddInfoAction implements Function0<Object>
{
    public final frmRedirect redirect;
    public final UrlAddInfo urlInfo;
    
    public RedirectUrlAddInfoAction(final frmRedirect redirect, final UrlAddInfo urlInfo) {
        this.redirect = redirect;
        this.urlInfo = urlInfo;
    }
    
    @Override
    public final Object invoke() {
        this.redirect.onUrlAddInfoAction(this.urlInfo);
        return null;
    }
}
