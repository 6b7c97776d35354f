package lime.taxi.key.lib.ngui;

import kotlin.jvm.functions.Function0;

/**
 * Function0 adapter that calls countryDialogAction on target and returns null.
 */
public final class RegisterPhoneCountryDialogCallback
implements Function0 
{
    public final frmRegisterPhone target;

    public RegisterPhoneCountryDialogCallback(frmRegisterPhone target)
    {
        this.target = target;
    }

    @Override
    public final Object invoke()
    {
        this.target.countryDialogAction();
        return null;
    }
}
