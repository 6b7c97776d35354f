/*
 * Declares three string renderings of an amount: long, bare number and symbol.
 */
package currency;

public interface CurrencyFormatter {
    String formatLong(Object value);
    String formatNumber(Object value);
    String formatSymbol(Object value);
}
