package lime.taxi.key.lib.ngui.suggest;

import java.io.Serializable;

/**
 * Which address a suggest screen searches for: SearchModeOne (a stop, by its ident) or
 * SearchModeTwo (the start or the destination). Only this package subclasses it.
 */
public abstract class SearchMode implements Serializable {
    SearchMode(Void sealed) {
    }
}
