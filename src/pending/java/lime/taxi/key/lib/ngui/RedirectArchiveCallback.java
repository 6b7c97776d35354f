package lime.taxi.key.lib.ngui;

import kotlin.jvm.functions.Function0;

/**
 * Adapts frmRedirect's onArchiveWrapper to a Kotlin no-argument function; each invoke calls it on
 * the held target and returns null.
 */
public final class RedirectArchiveCallback
implements Function0 
{
    public final frmRedirect target;

    public RedirectArchiveCallback(frmRedirect target)
    {
        this.target = target;
    }

    @Override
    public final Object invoke()
    {
        this.target.onArchiveWrapper();
        return null;
    }
}
