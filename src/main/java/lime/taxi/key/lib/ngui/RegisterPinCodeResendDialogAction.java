/*
 * Wraps one frmRegisterPinCode as a Kotlin no-argument callback: each invoke opens that form's
 * resend dialog and returns null as the result.
 */
package lime.taxi.key.lib.ngui;

import kotlin.jvm.functions.Function0;

public final class RegisterPinCodeResendDialogAction implements Function0<Object>
{
    public final frmRegisterPinCode registerPinCode;
    
    public RegisterPinCodeResendDialogAction(final frmRegisterPinCode registerPinCode) {
        this.registerPinCode = registerPinCode;
    }
    
    @Override
    public final Object invoke() {
        this.registerPinCode.openResendDialog();
        return null;
    }
}
