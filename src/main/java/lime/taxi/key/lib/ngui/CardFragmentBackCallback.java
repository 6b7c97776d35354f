/*
 * Adapts the fragment's back handling to a Kotlin no-argument function: each invoke calls
 * handleBack on the held fragment and returns null.
 */
package lime.taxi.key.lib.ngui;

import kotlin.jvm.functions.Function0;

public final class CardFragmentBackCallback
implements Function0 
{
    public final AbstractWebViewCardFragment target;

    public CardFragmentBackCallback(AbstractWebViewCardFragment target)
    {
        this.target = target;
    }

    @Override
    public final Object invoke()
    {
        this.target.handleBack();
        return null;
    }
}
