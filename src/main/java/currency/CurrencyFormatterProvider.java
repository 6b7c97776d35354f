/*
 * Declares the lookup from a Currency to the formatter that renders it.
 */
package currency;

public interface CurrencyFormatterProvider {
    CurrencyFormatter getFormatter(Currency currency);
}
