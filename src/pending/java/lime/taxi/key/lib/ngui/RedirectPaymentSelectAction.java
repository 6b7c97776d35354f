/*
 * Kotlin no-argument callback bound to one frmRedirect; each invoke calls onPaymentSelectWrapper
 * on that form and returns null.
 */
package lime.taxi.key.lib.ngui;

import kotlin.jvm.functions.Function0;

public final class RedirectPaymentSelectAction implements Function0<Object>
{
    public final frmRedirect redirect;
    
    public RedirectPaymentSelectAction(final frmRedirect redirect) {
        this.redirect = redirect;
    }
    
    @Override
    public final Object invoke() {
        this.redirect.onPaymentSelectWrapper();
        return null;
    }
}
