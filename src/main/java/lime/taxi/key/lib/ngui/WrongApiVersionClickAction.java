/*
 * Holds one WrongApiVersionActivity and forwards each invoke to its onActionClick, returning
 * Unit.INSTANCE rather than null so Kotlin callers get a real Unit value.
 */
package lime.taxi.key.lib.ngui;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Adapts WrongApiVersionActivity.onActionClick to a Kotlin no-argument callback.
 */
public final class WrongApiVersionClickAction implements Function0<Unit>
{
    public final WrongApiVersionActivity activity;
    
    public WrongApiVersionClickAction(final WrongApiVersionActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final Unit invoke() {
        this.activity.onActionClick();
        return Unit.INSTANCE;
    }
}
