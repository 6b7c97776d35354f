/*
 * Kotlin no-argument callback bound to one frmRedirect; each invoke calls its onNewOrderWrapper
 * and returns null.
 */
package lime.taxi.key.lib.ngui;

import kotlin.jvm.functions.Function0;

public final class RedirectNewOrderAction implements Function0<Object>
{
    public final frmRedirect redirect;
    
    public RedirectNewOrderAction(final frmRedirect redirect) {
        this.redirect = redirect;
    }
    
    @Override
    public final Object invoke() {
        this.redirect.onNewOrderWrapper();
        return null;
    }
}
