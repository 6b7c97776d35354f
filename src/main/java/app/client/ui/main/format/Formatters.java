/*
 * Creates, per Formatters instance, one Money around the RUB formatter of
 * CurrencyRegistry.getDefault() and points every Money field at it; Numbers wraps that same Money.
 * Money's own methods only forward to that formatter, while Numbers sends amounts to formatNumber
 * and money or cost to formatLong and formats distances itself. Percent, date and time formats are
 * separate java.text instances, and each alias field shares its target's object.
 */
package app.client.ui.main.format;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;

import currency.Currency;
import currency.CurrencyFormatter;
import currency.CurrencyRegistry;

/**
 * The app's display formats (Settings.getFormatters()): money in the app's currency through the
 * currency package, plain numbers, percents, dates and times. Several names refer to the same
 * formatter.
 */
public class Formatters {

    /**
     * Money amounts; format, formatMoney, formatCost and formatNominal give the long form.
     */
    public static class Money implements CurrencyFormatter {
        private final CurrencyFormatter formatter;

        /**
         * Package-private, so outside this package a Money is reached only through a Formatters
         * field.
         */
        Money(CurrencyFormatter formatter) {
            this.formatter = formatter;
        }

        @Override
        public String formatLong(Object value) {
            return formatter.formatLong(value);
        }

        @Override
        public String formatNumber(Object value) {
            return formatter.formatNumber(value);
        }

        @Override
        public String formatSymbol(Object value) {
            return formatter.formatSymbol(value);
        }

        public String format(Object value) {
            return formatLong(value);
        }

        public String formatMoney(Object value) {
            return formatLong(value);
        }

        public String formatCost(Object value) {
            return formatLong(value);
        }

        public String formatNominal(Object value) {
            return formatLong(value);
        }
    }

    /**
     * Plain numbers (distances, bonus amounts) and money through Money.
     */
    public static class Numbers {
        private final Money money;

        Numbers(Money money) {
            this.money = money;
        }

        public String formatAmount(Object value) {
            return money.formatNumber(value);
        }

        public String formatDistance(Object value) {
            // Builds a DecimalFormat on every call; 0.# keeps at most one fraction digit, drops a
            // zero one and adds no grouping, so 3.0 gives 3 and 3.25 gives 3.2 under half-even
            // rounding, with the default locale's decimal mark. A value that is not a Number makes
            // format throw IllegalArgumentException.
            return new java.text.DecimalFormat("0.#").format(value);
        }

        public String formatMoney(Object value) {
            return money.formatLong(value);
        }

        public String formatCost(Object value) {
            return money.formatLong(value);
        }
    }

    public final Money money = new Money(CurrencyRegistry.getDefault().getFormatter(Currency.RUB));
    /**
     * All ten Money fields hold the same object, so == is true between any two of them.
     */
    public final Money currency = money;
    public final Money currFmt = money;
    public final Money currencyFormatter = money;
    public final Money moneyFormatter = money;
    public final Money costFormatter = money;
    public final Money costFormat = money;
    public final Money priceFormatter = money;
    public final Money nominal = money;
    public final Money nominalFormatter = money;
    public final Numbers numbers = new Numbers(money);

    public final NumberFormat percentFormat = NumberFormat.getPercentInstance();
    public final DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    public final DateFormat dateTime = new SimpleDateFormat("dd.MM.yyyy HH:mm");
    public final DateFormat dateTimeFormat = dateTime;
    public final DateFormat time = new SimpleDateFormat("HH:mm");
    public final DateFormat timeFormat = time;

    {
        // Runs after the field initializers above it, so percentFormat exists; the percent
        // instance scales by 100, and with two fraction digits 0.1234 shows as 12.34 rather than
        // 12, next to the locale's percent sign.
        percentFormat.setMaximumFractionDigits(2);
    }
}
