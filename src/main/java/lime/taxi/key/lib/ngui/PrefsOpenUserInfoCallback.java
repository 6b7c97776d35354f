package lime.taxi.key.lib.ngui;

import kotlin.jvm.functions.Function0;

/**
 * Function0 adapter that calls userInfoAction on target and returns null.
 */
public final class PrefsOpenUserInfoCallback
implements Function0 
{
    public final frmPrefs target;

    public PrefsOpenUserInfoCallback(frmPrefs target)
    {
        this.target = target;
    }

    @Override
    public final Object invoke()
    {
        this.target.userInfoAction();
        return null;
    }
}
