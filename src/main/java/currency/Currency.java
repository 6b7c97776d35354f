/*
 * Lists the supported currencies with their fraction-digit counts and turns a code string into
 * one, giving UNKNOWN for null or unmatched input.
 */
package currency;

public enum Currency {
    UNKNOWN(0), RUB(0), UAH(0), BYN(2), KZT(0);

    public int fractionDigits;

    Currency(int fractionDigits) {
        this.fractionDigits = fractionDigits;
    }

    public static Currency parseOrUnknown(String currency) {
        if (currency == null) {
            return UNKNOWN;
        } else {
            try {
                // valueOf needs the exact constant name, so "rub" or "RUB " becomes UNKNOWN.
                return Currency.valueOf(currency);
            } catch (IllegalArgumentException e) {
                return Currency.UNKNOWN;
            }
        }
    }
}
