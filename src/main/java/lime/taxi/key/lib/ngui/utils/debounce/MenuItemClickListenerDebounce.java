/*
 * Wraps a Kotlin callback as a menu item click listener that passes on at most one click per 500
 * ms window: the first click lowers the ready flag, schedules its reset on the main looper and
 * invokes the callback, and clicks arriving while the flag is down are dropped.
 */
package lime.taxi.key.lib.ngui.utils.debounce;

import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class MenuItemClickListenerDebounce implements MenuItem.OnMenuItemClickListener {

    private boolean ready = true;
    private final Function1<MenuItem, Unit> callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long delayMillis = 500L;


    public MenuItemClickListenerDebounce(Function1<? super MenuItem, Unit> callback) {
        // The cast is unchecked; it only narrows the wildcard so invoke can take a MenuItem.
        this.callback = (Function1<MenuItem, Unit>) callback;
    }

    public final void debouncedClick(final MenuItem menuItem) {
        // Further clicks are ignored until the delay has passed
        if (!this.ready) {
            return;
        }

        // The flag is lowered and the reset scheduled before the callback runs, so the listener
        // re-arms after 500 ms even if the callback throws.
        this.ready = false;
        this.handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                ready = true;
            }
        }, this.delayMillis);
        this.callback.invoke(menuItem);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        debouncedClick(item);

        // True reports the click as consumed, also for clicks the debounce dropped.
        return true;
    }
}
