/*
 * Factory that wraps a callback in a MenuItemClickListenerDebounce, so each call yields a listener
 * with its own 500 ms debounce state.
 */
package lime.taxi.key.lib.ngui.utils.debounce;

import android.view.MenuItem;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public final class MenuItemClickListenerDebounceKt {


    @NotNull
    public static final MenuItem.OnMenuItemClickListener debounceMenuItemListener(
            @NotNull Function1<? super MenuItem, Unit> callback) {
        return new MenuItemClickListenerDebounce(callback);
    }

}
