/*
 * Wraps a Kotlin callback as a view click listener that forwards at most one click per 500 ms
 * window, using a ready flag that a main-looper Runnable raises again after the delay.
 */
package lime.taxi.key.lib.ngui.utils.debounce;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class OnClickListenerDebounce implements View.OnClickListener {
    private boolean ready = true;
    private final Function1<View, Unit> callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long delayMillis = 500L;


    public OnClickListenerDebounce(Function1<? super View, Unit> callback) {
        this.callback = (Function1<View, Unit>) callback;
    }

    public final void debouncedClick(final View view) {
        // Further clicks are ignored until the delay has passed
        if (!this.ready) {
            return;
        }

        // Lowering the flag and scheduling its reset before invoking the callback keeps the
        // listener re-armed even if the callback throws; e.g. clicks at 0, 200 and 600 ms invoke
        // it at 0 and 600.
        this.ready = false;
        this.handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                ready = true;
            }
        }, this.delayMillis);
        this.callback.invoke(view);
    }

    @Override
    public void onClick(View v) {
        debouncedClick(v);
    }
}
