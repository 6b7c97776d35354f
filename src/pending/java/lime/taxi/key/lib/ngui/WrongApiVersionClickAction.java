package lime.taxi.key.lib.ngui;

import kotlin.jvm.functions.Function0;

/**
 * Adapts WrongApiVersionActivity.onActionClick to a Kotlin no-argument callback. It always returns
 * null, so callers get no value back.
 */
public final class WrongApiVersionClickAction implements Function0<Object>
{
    public final WrongApiVersionActivity activity;
    
    public WrongApiVersionClickAction(final WrongApiVersionActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final Object invoke() {
        this.activity.onActionClick();
        return null;
    }
}
