/*
 * Builds one formatter per Currency, each pairing a Denomination of word forms with three
 * MessageFormat patterns for the long, symbol and bare-number forms, and hands them out through
 * getFormatter. Every formatter is made once per provider instance, which the registry creates
 * lazily. The 0.## pattern drops trailing zeros and has no grouping, while 0.00 always shows two
 * fraction digits; the decimal separator follows the default locale when the patterns are built.
 */
package currency.russian;

import currency.Currency;
import currency.CurrencyFormatter;
import currency.CurrencyFormatterProvider;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public class RussianCurrencyFormatProvider implements CurrencyFormatterProvider {

    /**
     * Blank forms give the UNKNOWN currency a denomination with no unit word.
     */
    private Declension noUnit = new ThreeFormDeclension("", "", "");

    private Declension rubles = new ThreeFormDeclension("рубль", "рубля", "рублей");
    private Declension hryvnia = new FourFormDeclension("гривна", "гривны", "гривен", "гривну");
    /**
     * Shared as the minor unit by the RUB, UAH and BYN denominations.
     */
    private Declension kopeks = new FourFormDeclension("копейка", "копейки", "копеек","копейку");

    private Declension tenge = new ThreeFormDeclension("тенге", "тенге", "тенге");

    /**
     * Serves UNKNOWN and a null currency; all three forms print only the number, so 12.5 yields
     * just 12.5 with no unit.
     */
    private DenominationFormatter unknownFormatter =
            new DenominationFormatter(new Denomination(noUnit, null),
                    new MessageFormat("{0,number,0.##}"),
                    new MessageFormat("{0,number,0.##}"),
                    new MessageFormat("{0,number,0.##}")
            );

    // The unit is separated from the number by a non-breaking space
    private DenominationFormatter rubFormatter =
            new DenominationFormatter(new Denomination(rubles, kopeks),
                    new MessageFormat("{0,number,0.##}\u00a0руб"),
                    new MessageFormat("{0,number,0.##}\u00a0р"),
                    new MessageFormat("{0,number,0.##}")
            );



    private DenominationFormatter uahFormatter =
            new DenominationFormatter(new Denomination(hryvnia, kopeks),
                    new MessageFormat("{0,number,0.##}\u00a0грн"),
                    new MessageFormat("{0,number,0.##}\u00a0\u20b4"),
                    new MessageFormat("{0,number,0.##}")
            );

    /**
     * 0.00 matches BYN's two fraction digits: an amount of 5 prints as 5.00 before the unit, where
     * RUB's 0.## prints just 5.
     */
    private DenominationFormatter bynFormatter =
            new DenominationFormatter(new Denomination(rubles, kopeks),
                    new MessageFormat("{0,number,0.00}\u00a0руб"),
                    new MessageFormat("{0,number,0.00}\u00a0\u0420"),
                    new MessageFormat("{0,number,0.00}")
            );

    /**
     * Tenge has no minor unit, so the minor declension is null.
     */
    private DenominationFormatter kztFormatter =
            new DenominationFormatter(new Denomination(tenge, null),
                    new MessageFormat("{0,number,0.##}\u00a0тг"),
                    new MessageFormat("{0,number,0.##}\u00a0\u0422"),
                    new MessageFormat("{0,number,0.##}")
            );

    /**
     * Instance initialisers run in source order, so this map must stay below the five formatter
     * fields; placed above them, it would store null for every currency.
     */
    Map<Currency, DenominationFormatter> formatters = new HashMap<Currency, DenominationFormatter>() {{
        put(Currency.UNKNOWN, unknownFormatter);
        put(Currency.RUB, rubFormatter);
        put(Currency.UAH, uahFormatter);
        put(Currency.BYN, bynFormatter);
        put(Currency.KZT, kztFormatter);
    }};

    @Override
    public CurrencyFormatter getFormatter(Currency currency) {
        DenominationFormatter formatter = formatters.get(currency);
        // All five Currency constants are keys, so the fallback is reached only when currency is
        // null.
        return (formatter == null) ? unknownFormatter : formatter;
    }


    /**
     * Wraps the value as argument 0 of the chosen pattern; it must be a Number, since
     * MessageFormat rejects other types for a number element with IllegalArgumentException.
     */
    static class DenominationFormatter implements CurrencyFormatter {
        public final Denomination denomination;
        public final MessageFormat longFormat;
        public final MessageFormat symbolFormat;
        public final MessageFormat numberFormat;

        DenominationFormatter(Denomination denomination, MessageFormat longFormat, MessageFormat symbolFormat, MessageFormat numberFormat) {
            this.denomination = denomination;
            this.longFormat = longFormat;
            this.symbolFormat = symbolFormat;
            this.numberFormat = numberFormat;
        }

        @Override
        public String formatLong(Object value) {
            return longFormat.format(new Object[] {value});
        }

        @Override
        public String formatNumber(Object value) {
            return numberFormat.format(new Object[] {value});
        }


        @Override
        public String formatSymbol(Object value) {
            return symbolFormat.format(new Object[] {value});
        }
    }
}
