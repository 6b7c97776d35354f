/*
 * Picks a CurrencyFormatterProvider by language code, building each provider only on first request
 * and reusing that instance afterwards. Only Russian is registered, and any other or null language
 * falls back to it with a logged warning.
 */
package currency;

import currency.russian.RussianCurrencyFormatProvider;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

public class CurrencyRegistry {

    private static Logger logger = Logger.getLogger(CurrencyRegistry.class.getName());
    private static Map<String, Lazy2<CurrencyFormatterProvider>> registry = new HashMap<String, Lazy2<CurrencyFormatterProvider>>() {{
        put("ru", new Lazy2<CurrencyFormatterProvider>() {
            @Override
            protected CurrencyFormatterProvider create() {
                return new RussianCurrencyFormatProvider();
            }
        });
    }};

    public static CurrencyFormatterProvider getDefault() {
        String language = Locale.getDefault().getLanguage();
        return forLanguage(language);
    }

    /**
     * For example, a default locale of English gives "en", which misses the map, logs a warning
     * and returns the Russian provider, the same instance on each call.
     */
    public static CurrencyFormatterProvider forLanguage(String language) {
        Lazy2<CurrencyFormatterProvider> lazy = registry.get(language);
        if (lazy != null) {
            return lazy.get();
        } else {
            logger.warning("language " + language + " not found. Falling back to Russian");
            return registry.get("ru").get();
        }
    }

    /**
     * Runs create on the first get and keeps its result in value, so later calls return that same
     * object.
     */
    abstract static class Lazy2<T> {
        T value;

        public T get() {
            if (value == null) {
                value = create();
            }
            return value;
        }
        protected abstract T create();
    }
}
