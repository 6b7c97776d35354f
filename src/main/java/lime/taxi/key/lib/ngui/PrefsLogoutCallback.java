package lime.taxi.key.lib.ngui;

import kotlin.jvm.functions.Function0;

/**
 * Function0 adapter that calls logoutAction on target and returns null.
 */
public final class PrefsLogoutCallback
implements Function0 
{
    public final frmPrefs target;

    public PrefsLogoutCallback(frmPrefs target)
    {
        this.target = target;
    }

    @Override
    public final Object invoke()
    {
        this.target.logoutAction();
        return null;
    }
}
