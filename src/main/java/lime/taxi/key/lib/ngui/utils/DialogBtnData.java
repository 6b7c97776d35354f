/*
 * Immutable pair of a button label and the Kotlin Function0 action to run for it.
 */
package lime.taxi.key.lib.ngui.utils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DialogBtnData {
    private final Function0<Unit> action;
    private final String text;

    public DialogBtnData(String paramString, Function0<Unit> paramFunction0) {
        text = paramString;
        action = paramFunction0;
    }

    public final Function0<Unit> getAction()
    {
        return action;
    }

    public final String getText()
    {
        return text;
    }
}
